/*
 * Lets the user pick an integer in a server-given range with a SeekBar or by typing a scaled
 * number, then sends it after the server's command. handleServiceReady builds the views and
 * listeners, then restoreSettings loads the command, range, prompt, scale, offset, unit and sign
 * flag from the connection bundle. The integer current is displayed as (current + offset) * scale,
 * and applyInputText maps typed text back to current and stores it in the bundle. valid decides
 * whether sendNumber sends, and updatingText marks text set by the code so that applyInputText
 * ignores it.
 */
package au.com.ralmefen.pfodAppBase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionController;
import au.com.ralmefen.pfodAppBase.ActivitySupport.MarkupSpanner;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RenderCache;
import au.com.ralmefen.pfodAppBase.ActivitySupport.RowState;
import au.com.ralmefen.pfodAppBase.ActivitySupport.StateConstants;
import au.com.ralmefen.pfodAppBase.ActivitySupport.ToastPosition;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.comms.MessageType;

@SuppressLint("Registered")
public class XSliderViewActivity  extends PfodBaseActivity implements EditTextBackListener {

    private TextView promptView;
    private LinearLayout contentLayout;

    /**
     * Stores every incoming bundle on deviceConnection before looking at it; only an empty-command
     * reply is handled, by closing through onBackPressed. Without a session it dismisses the
     * screen and reports the bundle as handled.
     */
    @Override
    public boolean dispatchBundle(Bundle bundle, boolean isResend) {
        final MessageType messageType = MessageType.fromBundle(bundle);
        ConnectionController appState = getAppState();
        if (appState == null) {
            onDismiss();
            return true;
        }
        boolean handled = false;
        deviceConnection.setBundle(bundle);
        switch (messageType) {
            case MESSAGE_EMPTY_COMMAND:
                // A pfod OK(empty response) has been received. Close the slider
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }


    @Override
    public void postCloseMessage(String actualCmd, final CmdType cmdType) {
        // After the superclass has handled the message, onUiSetup runs.
        super.postCloseMessage(actualCmd, cmdType);
        onUiSetup();
    }

    protected final boolean logEnabled = false;

    SeekBar seekBar;
    EditTextBack inputText;

    int current;   // current slider value, min to max
    private String command; // to send to pfod server

    private int max; // max slider value - used to calc seekBar.setProgress
    int min; // min slider value - used to calc seekBar.setProgress

    private String prompt;

    String unit = "";
    /**
     * Display value = (current + offset) * scale; addPlusSign and unit only affect formatting.
     */
    double scale = 1.0;
    boolean addPlusSign = false; // used to format the values
    double offset = 0;

    // constant text Conversion
    private double dmin = 0.0;
    private double dmax = 1.0;
    private String dminStr = "0";
    private String dmaxStr = "1";

    boolean updatingText = false; // set when the input text is being updated

    /**
     * Cleared at the start of each applyInputText and set again only when the typed number is in
     * range; restoreSettings sets it to true.
     */
    boolean valid = false;

    @Override
    protected synchronized boolean handleServiceReady() {
        boolean result = false;
        if (!super.handleServiceReady()) {
            return false;
        }
        setupContentView(LayoutIds.x_slider_input, true);
        promptView = (TextView) findViewById(ViewIds.numericinput_prompt);
        contentLayout = (LinearLayout) findViewById(ViewIds.linearLayout);

        // set up prompt
        final RowState promptRow = RenderCache.renderLine(prompt);
        int bgColor = promptRow.getColor();
        if (promptRow.useDefaultColor()) {
            bgColor = StateConstants.tertiaryState.getColourNo();
        }
        // ORing with 0xff000000 forces full alpha, so a 24-bit colour number is drawn opaque.
        promptView.setBackgroundColor(0xff000000 | bgColor);
        contentLayout.setBackgroundColor(0xff000000 | bgColor);
        promptView.setTextColor(0xff000000 | StateConstants.secondaryState.getColourNo());
        promptView.setText(MarkupSpanner.applyBlackWhiteColor(promptRow.getText(), bgColor));

        inputText = (EditTextBack) findViewById(ViewIds.numericinput_text);
        inputText.setBackListener(this);
        inputText.setOnEditorActionListener(new SliderEditorActionListener(this));
        inputText.setOnTouchListener(new SliderTouchListener(this));
        inputText.setOnFocusChangeListener(new SliderFocusListener(this));
        inputText.addTextChangedListener(new InputTextWatcher(this));

        seekBar = (SeekBar) findViewById(ViewIds.seekBar1);
        seekBar.setOnSeekBarChangeListener(new SliderSeekBarListener(this));

        restoreSettings(deviceConnection.getBundle(), false, false);
        ImageButton okButton = (ImageButton) findViewById(ViewIds.AcceptButton);
        okButton.setOnClickListener(new SliderClickListener(this));
        result = true;
        return result; // all handled
    }


    /**
     * An empty bundle changes nothing. Otherwise it reads every setting, normalises the range and
     * scale, and refreshes the prompt, text and seek bar.
     */
    public void restoreSettings(Bundle savedInstanceState, boolean validOnly, boolean isResend) {
        if (savedInstanceState.size() == 0) {
            return;
        }

        ConnectionController appState = getAppState();
        if (appState == null) {
            onDismiss();
            return;
        }

        command = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.numericInputCmd");
        max = savedInstanceState.getInt("au.com.ralmefen.pfodAppBase.numericInputMax");
        current = savedInstanceState.getInt("au.com.ralmefen.pfodAppBase.numericInputCurrent");
        // restore the saved varaibles
        this.min = savedInstanceState.getInt("au.com.ralmefen.pfodAppBase.numericInputMin");
        prompt = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.numericInputPrompt");
        scale = savedInstanceState.getDouble("au.com.ralmefen.pfodAppBase.numericInputScale");
        addPlusSign = savedInstanceState.getBoolean("au.com.ralmefen.pfodAppBase.numericAddPlusSign");
        offset = savedInstanceState.getDouble("au.com.ralmefen.pfodAppBase.numericInputOffset");
        unit = savedInstanceState.getString("au.com.ralmefen.pfodAppBase.numericInputUnit");

        // set up prompt
        final RowState promptRow = RenderCache.renderLine(prompt);
        int bgColor = promptRow.getColor();
        if (promptRow.useDefaultColor()) {
            bgColor = StateConstants.tertiaryState.getColourNo();
        }
        promptView.setBackgroundColor(0xff000000 | bgColor);
        contentLayout.setBackgroundColor(0xff000000 | bgColor);
        promptView.setTextColor(0xff000000 | StateConstants.secondaryState.getColourNo());
        promptView.setText(MarkupSpanner.applyBlackWhiteColor(promptRow.getText(), bgColor));

        inputText.setEnabled(true);
        // make sure min <= max
        if (min > max) {
            // For example, min 10, max 0 and current 15 become min 0, max 10 and current 10.
            int tmp = min;
            min = max;
            max = tmp;
        }
        if (current > max) {
            current = max;
        }
        if (current < min) {
            current = min;
        }
        // range is [min, max]
        if (Double.isInfinite(scale)) {
            appState.showToast("Scale invalid number, replaced with 1.0", ToastPosition.BOTTOM);
            scale = 1.0;
        }
        if (Double.isInfinite(offset)) {
            appState.showToast("Offset invalid number, replaced with 0.0", ToastPosition.BOTTOM);
            offset = 0.0;
        }
        // Example: min 0, max 100, offset -50 and scale 0.1 give dmin -5.0 and dmax 5.0.
        dmin = (min + offset) * scale;
        dmax = (max + offset) * scale;
        // When min is the integer nearest -offset, dmin becomes exactly 0.0. For example, offset
        // 10.3 and min -10 give 0.0 instead of 0.3 * scale.
        if (min == (int) Math.rint(-offset)) {
            dminStr = "0.0";
            dmin = 0.0; // set dmin to exactly 0.0
        }
        if (max == (int) Math.rint(-offset)) {
            dmaxStr = "0.0";
            dmax = 0.0; // set dmax to exactly 0.0
        }
        // Example: scale -2, min 0, max 10 and offset 0 give dmin 0 and dmax -20, which are
        // swapped to -20 and 0.
        if (dmax < dmin) { // allow for neg. scale
            double tmp = dmin;
            dmin = dmax;
            dmax = tmp;
        }
        // these are the lables
        dminStr = MenuRow.createRowKey("", "", min, scale, "", addPlusSign, offset).toString();
        dmaxStr = MenuRow.createRowKey("", "", max, scale, "", addPlusSign, offset).toString();

        final RowState row = MenuRow.createRowKey("", unit, current, scale, "", addPlusSign, offset);
        updatingText = true; // the screen's own label, not user input
        inputText.setText(row.getText().toString());

        appState.showToast("Number between " + dminStr + " and " + dmaxStr, ToastPosition.BOTTOM);
        valid = true;
        updateSeekBar(max, current, min); // its input type change sets the text again
        updatingText = false;

    }


    /**
     * The SeekBar runs from 0, so everything is shifted by min. For example, min -5, max 5 and
     * current 2 give max 10 and progress 7.
     */
    private void updateSeekBar(int max, int current, int min) {
        seekBar.setMax(max - min);
        seekBar.setProgress(current - min);
        // use plain text input for very large or very small values
        if ((Math.abs(dmax) >= 1.0E5) || ((Math.abs(dmin) > 0.0) && (Math.abs(dmin) < 1.0E-3))) {
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            inputText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_CLASS_NUMBER);
        }

    }

    @Override
    public void onEditTextUpdated(EditTextBack view, String s) {

        updatingText = true;
        final RowState row = MenuRow.createRowKey("", unit, current, scale, "", addPlusSign, offset);
        inputText.setText(row.getText().toString());
        updatingText = false;
    }

    /**
     * Parses typed text and, when it lies in [dmin, dmax], rounds it back to the nearest integer
     * current and stores it. Empty text uses current's own display value, which is in range, so
     * current is re-stored unchanged.
     */
    final void applyInputText(String newText) {
        ConnectionController appState = getAppState();
        if (appState == null) {
            onDismiss();
            return;
        }

        if (updatingText) return; // not user news

        valid = false;
        double newValue = (current + offset) * scale; // start with current value
        if (newText.length() > 0) {
            double tmp;
            try {
                tmp = Double.parseDouble(newText);
            } catch (Throwable e) {

                String dmsg = "Number must between " + dminStr + " and " + dmaxStr + " (inclusive)";
                inputText.setError(dmsg);
                return;
            }
            newValue = tmp;
        }
        // Out-of-range numbers show an error and leave current and the bundle as they were, so
        // valid stays false.
        if (newValue < dmin) {
            String dmsg = "Number can not be less than " + dminStr;
            inputText.setError(dmsg);
            newValue = dmin;
            // don't update the bundle
        } else if (newValue > dmax) {
            String dmsg = "Number can not be greater than " + dmaxStr;
            inputText.setError(dmsg);
            newValue = dmax;
        } else {
            // map back to integer from double
            current = (int) Math.floor(newValue / scale - offset  + 0.5);
            // and make sure in range
            if (current < min) {
                current = min;
            }
            if (current > max) {
                current = max;
            }
            valid = true;
            // Stored so that a later restoreSettings from this bundle starts at the new value.
            deviceConnection.getBundle().putInt("au.com.ralmefen.pfodAppBase.numericInputCurrent", current);
        }

    }

    /**
     * Sends the command followed by the current value.
     */
    void sendNumber(int current) {
        // The parameter shadows the field. When valid, command "A" and value 73 send "A`73" and
        // close the screen.
        if (valid) {
            String value = command + '`' + current; // send current value
            postCloseMessage(value, CmdType.NORMAL);
        }
    }
}
