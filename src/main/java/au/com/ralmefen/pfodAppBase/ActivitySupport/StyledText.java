/*
 * Holds parsed styled text with an emptiness flag and an optional insert position where a label
 * can be placed later. insertText and copy work on a new instance, leaving this one unchanged.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.text.SpannableStringBuilder;

public class StyledText {
    private boolean empty = false;
    private SpannableStringBuilder text;
    private int insertPos = -1;
    
    @Override
    public String toString() {
        return getText().toString();
    }
    
    /**
     * A valid insert position (in buildStyled, the separator's index) has its one char replaced by
     * label; otherwise label is appended. E.g. text 'ab|' with insertPos 2 and label 'x' gives
     * 'abx'.
     */
    public StyledText insertText(String label) {
        StyledText result = this.copy();
        int textLength = result.text.length();
        if ((insertPos >= 0) && (insertPos < textLength)) {
            // replace char with insertText
            result.text.replace(insertPos, insertPos +1, label);
        } else {
            // append to text - default
            result.text.insert(textLength,label);
        }
        return result;
    }
    
    public void setInsertPos(int pos) {
        insertPos = pos;
    }
    
    /**
     * Created on first access, so getText never returns null.
     */
    public SpannableStringBuilder getText() {
        if (text == null) {
            text = new SpannableStringBuilder();
        }
        return text;
    }
    
    public void setText(SpannableStringBuilder aString) {
        text = aString;
    }
    
    public void setEmpty(boolean aBoolean) {
        empty = aBoolean;
    }
    
    public StyledText copy() {
        StyledText clone = new StyledText();
        clone.setEmpty(empty);
        clone.setInsertPos(insertPos);
        SpannableStringBuilder textCopy = new SpannableStringBuilder(this.getText());
        clone.setText(textCopy);
        return clone;
    }
}
