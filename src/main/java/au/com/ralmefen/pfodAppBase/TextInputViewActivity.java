/*
 * Lets the user type text to send back to the device, with the command, starting text, prompt and
 * length limit taken from the bundle. handleServiceReady sets the layout, paints the prompt,
 * attaches TextInputWatcher to the edit box, loads the bundle and gives the accept button
 * TextInputSendClickListener. loadFromBundle caps the text length so that the command bytes plus
 * the text bytes stay within 251 UTF-8 bytes. If the command alone uses up that room, it hides the
 * accept button. After a close message is posted, onUiSetup queues TextInputRunnable on the main
 * looper while the input is enabled.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

@SuppressLint("Registered") public class TextInputViewActivity extends PfodBaseActivity {

  EditText inputView;
  private TextView promptView;
  private RelativeLayout layout;
  private String text;
  private String prompt;
  String cmd;

  /**
   * Text limit in UTF-8 bytes, replaced by loadFromBundle.
   */
  int maxLength = 250;
  String specialChars = "{}`|~";
  boolean accepting = false;
  boolean invalid = false;
  boolean initialized = false;

  @Override
  public boolean dispatchBundle(Bundle inputBundle, boolean reloadFromStore) {
    boolean handled = false;
    MessageType messageType = MessageType.fromBundle(inputBundle);
    if (getAppState() == null) {
      onDismiss();
      handled = true;
    } else {
      // The bundle is stored even when it is not handled, so handleServiceReady loads from it.
      deviceConnection.setBundle(inputBundle);
      if (messageType == MessageType.MESSAGE_EMPTY_COMMAND) {
        onBackPressed();
        handled = true;
      }
    }
    return handled;
  }

  @Override
  public void postCloseMessage(String postCmd, CmdType cmdType) {
    super.postCloseMessage(postCmd, cmdType);
    // After the base class sends the message, UI setup runs again.
    onUiSetup();
  }

  @Override
  protected void onUiSetup() {
    if (inputView.isEnabled()) {
      // only important if activity is enabled
      // post a Runnable to the main event loop
      Handler handler = new Handler(Looper.getMainLooper());
      // A Handler on the main looper runs the runnable on the UI thread, whatever thread this is
      // called from.
      handler.post(new TextInputRunnable(this));
    }
  }

  // true if the UTF-8 encoded text is longer than maxL bytes
  boolean exceedsMaxLength(Editable text, int  maxL) {
    // Counts bytes, not characters: "héllo" is 5 characters but 6 bytes, so with maxL 5 the result
    // is true.
    int length = TextFilter.toUtf8Bytes(text.toString()).length;
    if (length > maxL) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected synchronized boolean handleServiceReady() {
    boolean handled = false;
    if (super.handleServiceReady()) {
      setupContentView(LayoutIds.text_input, true);
      promptView = (TextView) this.findViewById(ViewIds.textinput_prompt);
      layout = (RelativeLayout) this.findViewById(ViewIds.relative);
      // Painted from the prompt field's current value; loadFromBundle paints it again once the
      // bundle's prompt is read.
      RowState rowState = RenderCache.renderLine(prompt);
      int stateColor = rowState.getColor();
      if (rowState.isFlashing()) {
        stateColor = StateConstants.tertiaryState.getColourNo();
      }
      promptView.setBackgroundColor(stateColor | 0xFF000000);
      layout.setBackgroundColor(stateColor | 0xFF000000);
      promptView.setTextColor(StateConstants.secondaryState.getColourNo() | 0xFF000000);
      Spanned promptMsg = MarkupSpanner.applyBlackWhiteColor(rowState.getText(), stateColor);
      promptView.setText(promptMsg);

      inputView = (EditText) findViewById(ViewIds.textinput_text);
      // The watcher is attached before loadFromBundle sets the starting text, so setText also
      // reaches it.
      inputView.addTextChangedListener(new TextInputWatcher(this));

      // Must follow the lookups of inputView, promptView and layout, because loadFromBundle uses
      // all three.
      loadFromBundle(deviceConnection.getBundle(), false, false);

      ImageButton inputSendButton = (ImageButton) this.findViewById(ViewIds.AcceptButton);
      inputSendButton.setOnClickListener(new TextInputSendClickListener(this));
      handled = true;
    }
    return handled;
}


  public void loadFromBundle(Bundle inputBundle, boolean reload, boolean isOptionsMenuChange) {
    if (inputBundle.size() != 0) {
        ConnectionController connection = getAppState();
        if (connection == null) {
          // lost everything
          onDismiss();
        } else {
          cmd = inputBundle.getString("au.com.ralmefen.pfodAppBase.textInputCmd");
          text = inputBundle.getString("au.com.ralmefen.pfodAppBase.textInputText");
          prompt = inputBundle.getString("au.com.ralmefen.pfodAppBase.textInputPrompt");
          // A missing key gives 1024, and zero or negative values are also replaced by 1024 below.
          maxLength = inputBundle.getInt("au.com.ralmefen.pfodAppBase.numericInputMax", 1024);
          // no spec
          if (maxLength <= 0) {
            maxLength = 1024;
          }
          // Enabling the input here is what lets onUiSetup queue its runnable.
          inputView.setEnabled(true);
          RowState rowState = RenderCache.renderLine(prompt);
          int stateColor = rowState.getColor();
          if (rowState.isFlashing()) {
            stateColor = StateConstants.tertiaryState.getColourNo();
          }
          promptView.setBackgroundColor(stateColor | 0xFF000000);
          layout.setBackgroundColor(stateColor | 0xFF000000);
          promptView.setTextColor(StateConstants.secondaryState.getColourNo() | 0xFF000000);
          Spanned promptMsg = MarkupSpanner.applyBlackWhiteColor(rowState.getText(), stateColor);
          promptView.setText(promptMsg);

          // room left for the text after the command
          int maxCmdLength = 251 - TextFilter.toUtf8Bytes(cmd).length;
          if (maxCmdLength < 1) {
            maxCmdLength = 0;
          }
          // The tighter of the bundle's limit and the room left after the command wins.
          maxLength = Math.min(maxLength, maxCmdLength);
          // No room means the command alone fills the limit. The prompt then gets a notice in
          // front, is repainted, the accept button is hidden and an error toast is shown.
          if (maxLength <= 0) {
            maxLength = 0;// no returned string allowed
            // remove accept button
            prompt = "Command is too long to send back to pfodDevice.\n" +
                             "So Accept button is disabled\n\n" + prompt;
            rowState = RenderCache.renderLine(prompt);
            stateColor = rowState.getColor();
            if (rowState.isFlashing()) {
              stateColor = StateConstants.tertiaryState.getColourNo();
            }
            promptView.setBackgroundColor(stateColor | 0xFF000000);
            layout.setBackgroundColor(stateColor | 0xFF000000);
            promptView.setTextColor(StateConstants.secondaryState.getColourNo()| 0xFF000000);
            promptMsg = MarkupSpanner.applyBlackWhiteColor(rowState.getText(), stateColor);
            promptView.setText(promptMsg);

            ImageButton textInputSendButton = (ImageButton) this.findViewById(ViewIds.AcceptButton);
            //hide  Accept button
            textInputSendButton.setVisibility(View.GONE);
            maxLength = 1024;
            TextFilter.showErrorToast("Accept Button disabled\nbecause the command is too long");
          } else {
            // show length limit. alert
            connection.showErrorToast("Length of text limited to " + maxLength, ToastPosition.BOTTOM);
          }
					// The starting text is set last, after maxLength has its final value.
					inputView.setText(text);
				}
    }
  }
}
