package au.com.ralmefen.pfodAppBase;

import android.view.View;
import au.com.ralmefen.pfodAppBase.ActivitySupport.CmdType;

/**
 * A class to process the input including a copy of the input received into the
 * message
 * 
 */

class TextInputSendClickListener implements View.OnClickListener {
    final TextInputViewActivity activity;

    TextInputSendClickListener(TextInputViewActivity activity) {
      this.activity = activity;
    }

	/**
	 * The command and the input are joined with '~'. Example: cmd "A" with input "1\r2" sends
	 * "A~12".
	 */
	public void onClick(View v) {
		String cmd = activity.cmd;
		// strip any returns \r from input before sending
		String value = activity.inputView.getEditableText().toString()
				.replace("\r", "");
		cmd = cmd + '~' + value;
		activity.postCloseMessage(cmd, CmdType.NORMAL);
	}
}
