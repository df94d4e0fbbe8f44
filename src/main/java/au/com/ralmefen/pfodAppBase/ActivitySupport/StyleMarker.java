/*
 * SpanMarker tagged with a style char. equals and hashCode use only that char, so two markers with
 * the same style at different string indexes count as equal. For example, 'b' at 3 equals 'b' at
 * 10 in any hash set or list search.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

class StyleMarker extends SpanMarker {

    final char style;

    public String toString() {
        String thisStr = "Style:" + style;
        thisStr += " strIdx:" + getPosition();
        return thisStr;
    }

    public int hashCode() {
        int hash = (int) style;
        return hash;
    }

    public boolean equals(Object obj) {
        // don't check idx
        return obj instanceof StyleMarker && ((StyleMarker) obj).style == this.style;
    }

    public StyleMarker(char s, int idx) {
        super(idx);
        style = s;
    }


}
