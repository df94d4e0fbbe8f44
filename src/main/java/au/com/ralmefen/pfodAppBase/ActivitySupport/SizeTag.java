/*
 * Records an open size tag: its signed step count, the source digit range and its output position.
 * cumulative is the size plus all enclosing sizes and is what applySizeSpan renders. Equality and
 * hash use only size, so a closer matches the innermost open tag of equal size.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class SizeTag extends MarkupTag {
    int size = 0;
    private int startIndex;
    private int endIndex;
    
    public SizeTag(int s, int start, int end, int position) {
        super(position);
        size = s;
        startIndex = start;
        endIndex = end;
    }
    
    private int cumulative = 0;
    public int getCumulative() {
        return cumulative;
    }
    
    /**
     * Called once the parent's total is known, e.g. size -1 under a parent total of 3 gives 2.
     */
    public void accumulate(int parentTotal) {
        cumulative = size + parentTotal;
    }
    
    @Override
    public String toString() {
        int length = endIndex - startIndex + 1;
        if (length < 0) {
            length = 0;
        }
        String displayString = "";
        // Positive sizes get an explicit plus sign, e.g. "FontSize:+2 cum:5 strIdx:4".
        if (size == 0) {
            displayString += "FontSize:0";
        } else if (size > 0) {
            displayString += "FontSize:+" + size;
        } else {
            displayString += "FontSize:" + size;
        }
        displayString = displayString + " cum:" + cumulative;
        displayString = displayString + " strIdx:" + this.getPosition();
        return displayString;
    }
    
    @Override
    public int hashCode() {
        return size;
    }
    
    @Override
    public boolean equals(Object object) {
        boolean retval = false;
        if (object instanceof SizeTag) {
            SizeTag sizeTag = (SizeTag) object;
            if (sizeTag.size == this.size) {
                retval = true;
            }
        }
        return retval;
    }
}
