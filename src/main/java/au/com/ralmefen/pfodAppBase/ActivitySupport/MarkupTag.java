/*
 * Base of the stacked tags: holds the output position where a tag's current span began, with -1
 * meaning cleared.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class MarkupTag {
    private int position;
    MarkupTag(int position) {
        this.position = position;
    }
    public void clearPosition() {
        position = -1;
    }
    
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        if (this.position != -1) {
        }
        this.position = position;
    }
}
