/*
 * Shows a list of options for multiple selection, built from a bundle that carries the options,
 * the prompt, a command and the positions to check. handleServiceReady sets up the list view and
 * calls loadFromBundle with the bundle kept in deviceConnection, then applies the checks.
 * dispatchBundle stores each incoming bundle and closes the screen when the message is an empty
 * command. The number of options offered is capped by a limit derived from the command's UTF-8
 * length, and a command too long for any result hides the accept button.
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

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

import java.util.ArrayList;

public class MultiListSelectionViewActivity extends PfodBaseActivity {
  private String[] options = new String[0];
  // so on down stops selection all items flashing as re-drawn on up
  private Spanned[] optionSpans = new Spanned[0];
  /**
   * Positions to show as checked, held as Integer values and rebuilt without duplicates by
   * loadFromBundle.
   */
  ArrayList selectedPositions = new ArrayList();
  private String prompt = "";
  private TextView promptText;
  private RelativeLayout rootLayout;
  /**
   * Command text from the bundle; its byte length sets how many options can be offered.
   */
  String command = "";

  @Override
  public boolean dispatchBundle(Bundle bundle, boolean mockTest) {
    if (getAppState() == null) {
      onDismiss();
      return true;
    }
    // The bundle is stored before its type is checked, so it can be rebuilt from later. Only the
    // empty-command message is handled here and returns true; every other type returns false.
    deviceConnection.setBundle(bundle);
    MessageType msgType = MessageType.fromBundle(bundle);

    if (MessageType.MESSAGE_EMPTY_COMMAND == msgType) {
      onBackPressed();
      return true;
    }
    return false;

  }

  @Override
  public void postCloseMessage(String title, CmdType cmdType) {
    super.postCloseMessage(title, cmdType);
    // After the base close handling, the UI is set up again through onUiSetup.
    onUiSetup();
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected synchronized boolean handleServiceReady() {
    if (!super.handleServiceReady()) {
      return false;
    }

    setupContentView(LayoutIds.multiselection_list, true);
    ListView listView = getListView();
    listView.setItemsCanFocus(false);
    // Multiple choice mode keeps a checked state for each row, which setItemChecked below relies
    // on.
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    listView.setScrollbarFadingEnabled(false);
    // Set up the ListView's click listener
    listView.setOnItemClickListener(itemClickListener);
    View.OnClickListener buttonListener;

    // restore last control
    Bundle restore = deviceConnection.getBundle();

    loadFromBundle(restore, false, false);

    ImageButton button = (ImageButton) findViewById(ViewIds.AcceptButton);
    buttonListener = new MultiListSendClickListener(this);
    button.setOnClickListener(buttonListener);

    // clear list
    for (int i = 0; i < options.length; i++) {
      // Reapplies the checks after loadFromBundle: every row is cleared first, then each stored
      // position is checked.
      listView.setItemChecked(i, false);
    }
    for (int i = 0; i < selectedPositions.size(); i++) {
      listView.setItemChecked((Integer) selectedPositions.get(i), true);
    }
    return true;
  }


  /**
   * Maps a byte length to an option limit using integer division. Length 2 gives 86, 30 gives 85 -
   * 9 = 76, 230 gives 85 - 75 = 10, 231 gives 9, and 251 gives 9 - 10 = -1.
   */
  private int sizeCost(int txtLen) {
    int result;
    if (txtLen < 3) {
      result = 86;
    } else if (txtLen < 231) {
      //        = 85 - (L-3)/3
      result = 85 - ((txtLen - 3)/3);
    } else {
      // = 9 - (L-231) / 2
      result = 9 - ((txtLen - 231)/2);
    }
    return result;
  }

  private int commandSizeLimit(String cmd) {
    //sizeCost(L) = 86 if L < 3 or = 85 - (L-3)/3 if L =  3-231, = 9 - (L-231)/2 if L= 232+

    byte[] utf8Bytes = TextFilter.toUtf8Bytes(cmd);
    // The length counts UTF-8 bytes rather than characters, so non-ASCII text lowers the limit
    // faster.
    int len = utf8Bytes.length;
    int result = sizeCost(len);
    // Any limit below 1, such as -1 for a 251-byte command, is returned as 0, which loadFromBundle
    // treats as no room for a result.
    if (result < 1) {
      result = 0; // command all by itself is too long
    }
    return result;
  }

  public void loadFromBundle(Bundle savedInstanceState, boolean mockTest, boolean remove) {
    // An empty bundle leaves the earlier options, prompt and selections as they were.
    if (savedInstanceState.size() == 0) {
      return;
    }
    ListView listView = getListView();
    listView.setEnabled(true);
    // remove duplicate selections
    ArrayList<Integer> selected = savedInstanceState.getIntegerArrayList("au.com.ralmefen.pfodAppBase.multiselectSelected");
    // A repeated position keeps only its first copy, so [2, 2, 5] becomes [2, 5].
    selectedPositions = new ArrayList();
    for (int i = 0; i < selected.size(); i++) {
      Integer idI = (Integer) selected.get(i);
      if (!selectedPositions.contains(idI)) {
        selectedPositions.add(idI);
      }
    }
    ArrayList<String> multiselectItems = savedInstanceState.getStringArrayList("au.com.ralmefen.pfodAppBase.multiselectItems");
    options =  multiselectItems.toArray(new String[multiselectItems.size()]);

    prompt = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.multiselectPrompt");
    command = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.multiselectCmd");

    // if the command leaves no room for the result,
    // disable the accept button in the UI
    int sizeLimit = commandSizeLimit(command);
    if (sizeLimit < 1) {
      prompt = "Command too long to allow result to be sent back to pfodDevice.\n"
          + "The Accept button has been disabled.\n\n" + prompt;
      ImageButton acceptButton = (ImageButton) findViewById(ViewIds.AcceptButton);
      acceptButton.setVisibility(View.GONE); // disable it
      sizeLimit = options.length; // so no more limit, as not going to accept response
      TextFilter.showErrorToast("Accept Button disabled\nbecause the command is too long");
    }

    promptText = (TextView) findViewById(ViewIds.multselect_text);
    rootLayout = (RelativeLayout) findViewById(ViewIds.relative);

    RowState promptState = RenderCache.renderLine(prompt);
    int lineBackground = promptState.getColor();
    // if clear background command then use the default background color
    if (promptState.useDefaultColor()) {
      lineBackground = StateConstants.tertiaryState.getColourNo();
    }
    // use argb
    promptText.setBackgroundColor(0xff000000 | lineBackground);
    rootLayout.setBackgroundColor(0xff000000 | lineBackground);
    promptText.setTextColor(0xff000000 | StateConstants.secondaryState.getColourNo().intValue());
    promptText.setText(MarkupSpanner.applyBlackWhiteColor(promptState.getText(), lineBackground));
    // Only the first sizeLimit options are kept. With a 30-byte command the limit is 76, so 100
    // options are cut to 76 and a toast explains it.
    if (sizeLimit < options.length) {
      String[] lines = new String[sizeLimit];
      for (int i = 0; i < sizeLimit; i++) {
        lines[i] = options[i];
      }
      options = lines;
      TextFilter.showErrorToast("Some options not shown\nbecause there are too many.");
    }
    // Each option is rendered against the same background as the prompt, so its black or white
    // markup colors suit that background.
    optionSpans = new Spanned[options.length];
    for (int i = 0; i < options.length; i++) {
      // use Spanned for display
      RowState optionState = RenderCache.renderLine(options[i]);
      optionSpans[i] = MarkupSpanner.applyBlackWhiteColor(optionState.getText(), lineBackground);
    }

    ArrayAdapter<Spanned> checkedAdapter = new ArrayAdapter<Spanned>(this, LayoutIds.multiselection_row, optionSpans);
    getListView().setAdapter(checkedAdapter);

    // clear list
    for (int i = 0; i < options.length; i++) {
      listView.setItemChecked(i, false);
    }
    for (int i = 0; i < selectedPositions.size(); i++) {
      int idx = (Integer) selectedPositions.get(i);
      // Positions beyond the possibly shortened options are skipped, so a stored selection past
      // the cut is not checked.
      if ((idx < options.length) && (idx >= 0)) {
        listView.setItemChecked((Integer) selectedPositions.get(i), true);
      }
    }
  }


  /**
   * Set the on-click listener for the listview
   */
  private AdapterView.OnItemClickListener itemClickListener = new MultiListItemClickListener(this);
}
