package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.text.SpannableStringBuilder;

public class RowState {
    private SpannableStringBuilder text;
    private Integer color = null;
    private boolean colorSet = false;

    private boolean flashing = false;
    private int cursorIndex = -1;  // cursor position in the row, -1 if none set
    private boolean empty = false;
    private boolean ignored = false;
    private boolean locked = false;

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return getText().toString();
    }

    /**
     * Returns an edited copy and leaves this row alone. E.g. cursor 2 on "abcd", writing "XY"
     * gives "abXYd".
     */
    public RowState writeText(String s) {
        RowState newRowState = this.copy();
        // overwrite the char at the cursor index or append to end if none set
        int textLength=newRowState.text.length();
        if ((cursorIndex < 0) || (cursorIndex >= textLength)) {
            newRowState.text.insert(textLength, s);
        } else {
            // have a valid cursor position
            newRowState.text.replace(cursorIndex, cursorIndex + 1, s);  // overwrite char at cursor position    
        }
        return newRowState; // leave cursorIndex unchanged
    }

    public void setCursorIndex(int index) {
        cursorIndex = index;
    }

    public SpannableStringBuilder getText() {
        // never return null
        if (text == null) {
            text = new SpannableStringBuilder();
        }
        return text;
    }

    public int getColor() {
        return (color == null) ? 0 : color;
    }

    /**
     * May store null; getText then replaces it with an empty builder.
     */
    public void setText(SpannableStringBuilder text) {
        this.text = text;
    }

    /**
     * colorSet never goes back to false, so a later null keeps the row marked as set while
     * getColor returns 0.
     */
    public void setColor(Integer color) {
        if (color != null) {
            colorSet = true;
        }
        this.color = color;
    }

    public boolean useDefaultColor() {
        return !colorSet;
    }

    public boolean isFlashing() {
        return flashing;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    /**
     * The text is copied into a new builder, so edits to the clone don't reach this row.
     */
    public RowState copy() {
        RowState clone = new RowState();
        clone.color = this.color;
        clone.colorSet = this.colorSet;
        clone.flashing = this.flashing;
        clone.cursorIndex = this.cursorIndex;
        clone.empty = this.empty;
        clone.ignored = this.ignored;
        clone.locked = this.locked;
        // always run setText or getText to make sure not null
        clone.text = new SpannableStringBuilder(this.getText());
        return clone;
    }
}
