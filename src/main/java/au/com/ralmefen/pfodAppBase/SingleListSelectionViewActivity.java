/*
 * Presents a single-choice list sent by the device and sends the chosen index back, appended to
 * the device's command. loadFromBundle reads the items, prompt, preselected index and command from
 * the stored bundle, colours the prompt and background from the prompt's rendered row state and
 * fills the list. Item clicks go to SingleListItemClickListener, and getContentRoot posts the
 * reply built from command and selectedIndex. The accept button is hidden, and a bundle marked as
 * an empty command acts like pressing back.
 */
package au.com.ralmefen.pfodAppBase;

import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

public class SingleListSelectionViewActivity extends PfodBaseActivity {

  private TextView promptView;
  private RelativeLayout layout;
  /**
   * items and displayItems are parallel: displayItems[i] is the rendered text of items[i].
   */
  private String[] items = {};
  private Spanned[] displayItems = {};
  private String prompt = "";
  // used to build post message
  private String command = "";

  private AdapterView.OnItemClickListener itemClickListener = new SingleListItemClickListener(this);

  /**
   * Set from the bundle; getContentRoot sends whatever value it holds.
   */
  int selectedIndex;

  public SingleListSelectionViewActivity() {
    super();
  }

  @Override
  public boolean dispatchBundle(Bundle inputBundle, boolean reloadFromStore) {
    boolean handled = false;
    // Read before the app-state check but used only when the state exists.
    MessageType messageType = MessageType.fromBundle(inputBundle);
    if (getAppState() == null) {
      onDismiss();
      handled = true;
    } else {
      // The bundle is stored even when it is not handled, and handleServiceReady loads the list
      // from the stored bundle.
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
  protected synchronized boolean handleServiceReady() {
    boolean handled = false;
    if (super.handleServiceReady()) {
      if (getAppState() == null) {
        onDismiss();
      } else {
        // Reuses the multiselection layout; single choice comes from the choice mode set below and
        // the hidden accept button.
        setupContentView(LayoutIds.multiselection_list, true);

        ImageButton acceptButton = (ImageButton) findViewById(ViewIds.AcceptButton);
        acceptButton.setVisibility(View.GONE);

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setScrollbarFadingEnabled(false);

        listView.setOnItemClickListener(itemClickListener);
        loadFromBundle(deviceConnection.getBundle(), false, false);

        // Checks the bundle's index again after the list is loaded.
        listView.setItemChecked(selectedIndex, true);
        handled = true;
      }
    }
    return handled;
}


  final void getContentRoot() {
    // The reply is the command, a backquote, then the index, so command "A" with index 2 sends
    // "A`2".
    postCloseMessage(command + '`' + selectedIndex, CmdType.NORMAL);
  }

  public void loadFromBundle(Bundle inputBundle, boolean reload, boolean isOptionsMenuChange) {
    // An empty bundle leaves the current list and prompt unchanged.
    if (inputBundle.size() != 0) {
      ListView listView = getListView();
      listView.setEnabled(true);
      // Bundle.getInt returns 0 when the key is missing, so the first item becomes the default.
      selectedIndex = inputBundle.getInt("au.com.ralmefen.pfodAppBase.singleSelected");
      // list of items to choose from
      ArrayList<String> items0 = inputBundle.getStringArrayList("au.com.ralmefen.pfodAppBase.singleselectItems");
      // convert ArrayList<String> to String[]
      items = items0.toArray(new String[items0.size()]);
      prompt = inputBundle.getString("au.com.ralmefen.pfodAppBase.singleselectPrompt");

      // command to send back
      command = inputBundle.getString("au.com.ralmefen.pfodAppBase.singleselectCmd");

      promptView = (TextView) findViewById(ViewIds.multselect_text);
      layout = (RelativeLayout) findViewById(ViewIds.relative);

      RowState rowState = RenderCache.renderLine(prompt);
      int stateColor = rowState.getColor();
      // Flashing rows use the tertiary state colour instead of their own.
      if (rowState.isFlashing()) {
        stateColor = StateConstants.tertiaryState.getColourNo();
      }
      // OR-ing with 0xFF000000 sets the alpha byte to fully opaque, so the colour is never drawn
      // transparent.
      promptView.setBackgroundColor(stateColor | 0xFF000000);
      layout.setBackgroundColor(stateColor | 0xFF000000);
      promptView.setTextColor(StateConstants.secondaryState.getColourNo() | 0xFF000000);
      Spanned prompt = MarkupSpanner.applyBlackWhiteColor(rowState.getText(), stateColor);
      promptView.setText(prompt);

      displayItems = new Spanned[items.length];
      for (int i = 0; i < items.length; i++) {
        rowState = RenderCache.renderLine(items[i]);
        // Every item is spanned against the prompt's stateColor, not its own row colour.
        displayItems[i] = MarkupSpanner.applyBlackWhiteColor(rowState.getText(),
                stateColor);
      }
      ArrayAdapter<Spanned> adapter = new ArrayAdapter<Spanned>(
              this, LayoutIds.singleselection_row, displayItems);
      getListView().setAdapter(adapter);

      // uncheck all items
      for (int i = 0; i < items.length; i++) {
        // Clears checks left by a previous load before the new index is marked.
        listView.setItemChecked(i, false);
      }

      // Out-of-range indexes, negatives included, leave nothing checked; with 3 items only 0 to 2
      // are marked.
      if ((selectedIndex >= 0) && (selectedIndex < items.length)) {
        listView.setItemChecked(selectedIndex, true);
      }
    }
  }


}
