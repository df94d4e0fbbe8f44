package au.com.ralmefen.pfodAppBase.ActivitySupport;

import android.text.SpannableStringBuilder;

public class RowState {
    private SpannableStringBuilder text;
    private Integer position = null;
    private boolean positionSet = false;

    private boolean wrapped = false;
    private int cursorIndex = -1;  // cursor position in the row, -1 if none set
    private boolean hidden = false;
    private boolean visible = false;
    private boolean locked = false;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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

    public int getPosition() {
        return (position == null) ? 0 : position;
    }

    /**
     * May store null; getText then replaces it with an empty builder.
     */
    public void setText(SpannableStringBuilder text) {
        this.text = text;
    }

    /**
     * positionSet never goes back to false, so a later null keeps the row marked as set while
     * getPosition returns 0.
     */
    public void setPosition(Integer position) {
        if (position != null) {
            positionSet = true;
        }
        this.position = position;
    }

    public boolean isPositionUnset() {
        return !positionSet;
    }

    public boolean isWrapped() {
        return wrapped;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The text is copied into a new builder, so edits to the clone don't reach this row.
     */
    public RowState copy() {
        RowState clone = new RowState();
        clone.position = this.position;
        clone.positionSet = this.positionSet;
        clone.wrapped = this.wrapped;
        clone.cursorIndex = this.cursorIndex;
        clone.hidden = this.hidden;
        clone.visible = this.visible;
        clone.locked = this.locked;
        // always run setText or getText to make sure not null
        clone.text = new SpannableStringBuilder(this.getText());
        return clone;
    }
}
