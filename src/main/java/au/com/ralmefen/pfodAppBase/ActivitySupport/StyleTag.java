/*
 * Records an open style tag by its letter and the output position where its span began. Equality
 * and hash use only the letter, so a closing tag matches the innermost open tag with that letter,
 * whatever its position.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class StyleTag extends MarkupTag {
    final char style;   // 'b','i', or 'u'
    
    @Override
    public String toString() {
        Character startChar = new Character((char)style);
        String displayString = "Style:" + startChar.toString();
        displayString = displayString + " strIdx:" + this.getPosition();
        return displayString;
    }
    
    @Override
    public int hashCode() {
        return ((char)style);
    }
    
    @Override
    public boolean equals(Object object) {
        boolean retval = false;
        if (object instanceof StyleTag) {
            StyleTag backgroundTag = (StyleTag) object;
            if (backgroundTag.style == this.style) {
                retval = true;
            }
        }
        return retval;
    }
    public StyleTag(char name,int position) {
        super(position);
        style = name;
    }
    
}
