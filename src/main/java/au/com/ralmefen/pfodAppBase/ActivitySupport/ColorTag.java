/*
 * Records an open colour tag: its colour (null for the bw tag), the source range of the tag name,
 * and the output position where its span began. Equality and hash depend only on the colour, so a
 * closing tag with the same colour finds its opener on the tag stack.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class ColorTag extends MarkupTag {
    // default to white
    Integer color = 0xffffff;   // Needs to be Integer to pick up null
    private int startIndex;
    private int endIndex;
    /**
     * start and end are inclusive source indexes, so a name at indexes 3 to 5 has length 3.
     */
    public ColorTag(Integer c, int start, int end, int position) {
        super(position);
        color = c;
        startIndex = start;
        endIndex = end;
    }
    
    @Override
    public String toString() {
        int length = endIndex - startIndex + 1;
        if (length < 0) {
            length = 0;
        }
        // The tag name is read back from MarkupSpanBuilder's current static source, by index.
        String displayString =  "FontColor:" + new String(MarkupSpanBuilder.source.getChars(), startIndex, length);
        displayString = displayString + " strIdx:" + this.getPosition();
        return displayString;
    }
    
    @Override
    public boolean equals(Object object) {
        boolean retval = false;
        if (object instanceof ColorTag) {
            ColorTag colorTag =(ColorTag) object;
            // Two null colours (bw tags) match each other, and a null never matches a set colour.
            if (colorTag.color != null && this.color !=null) {
                // if there is a color set then they have to match
                if (colorTag.color.intValue() == this.color.intValue()) {
                    retval = true;
                }
            } else if (colorTag.color == null && this.color == null) {
                retval = true;
            }
        }
        return retval;
    }
    
    @Override
    public int hashCode() {
        int result = 0;
        if (color != null) {
            result = color.intValue();
        }
        return result;
    }
}
