package au.com.ralmefen.pfodAppBase.menu;

/**
 * Identifies the type of row
 *
 */
public enum RowType {

    /**
     * The declaration order gives the ordinals used by getViewType and fromOrdinal. Inserting or
     * reordering constants changes those numbers.
     */
    DISABLED_ROW(null),
    TEXT_ROW(null),
    NUMERIC_ROW(null),
    SLIDER_ROW(null),
    SLIDER_TEXT_ROW(null),
    NAVIAGATION_ROW(null),
    V2_BUTTON(""),
    V2_LABEL("!"),
    V2_NAVIGATION_ROW("^"),
    V2_IMAGE_ROW("+"),
    NOT_SET(null);

    private final String prefix;
    private static RowType[] allTypes = RowType.values();

    RowType(String menuPrefix) {
        this.prefix = (menuPrefix != null) ? menuPrefix.trim() : menuPrefix;
    }

    /**
     *
     * @return prefix, if prefix is null = "" is returned
     */
    public String getPrefix() {
        String prefix = (this.prefix == null) ? "" : this.prefix;
        return prefix;
    }

    /**
     *
     * @param i
     * @return RowType for the supplied ordinal, or NOT_SET if out of bounds.
     */
    public static RowType fromOrdinal(int i) {
        RowType t = NOT_SET;
        // Negative or too-large ordinals give NOT_SET instead of throwing.
        if ((i >= 0) && (i < allTypes.length)) {
            t = allTypes[i];
        }
        return t;
    }

    /**
     *
     * @param text to check for markers
     * @return V2_BUTTON if the trimmed text is empty,
     * V2_LABEL if the text contains !,
     * else the type whose prefix equals the trimmed text,
     * or NOT_SET if there is none
     */
    public static RowType fromText(String text) {
        String t = (text == null) ? "" : text;
        RowType rt = RowType.NOT_SET;
        t = t.trim();
        // The order of checks matters. Empty wins first, then any "!" anywhere ("+!" gives
        // V2_LABEL), then an exact prefix match ("^" gives V2_NAVIGATION_ROW, "^x" gives NOT_SET).
        if (t.length() == 0) {
            rt = RowType.V2_BUTTON;
        } else if (t.contains("!")) {
            rt = RowType.V2_LABEL;
        } else {
            String strippedT = t.replace("!", "");
            for (int i = 0; i < allTypes.length; i++) {
                String prefix = allTypes[i].getPrefix();
                if (strippedT.equals(prefix)) {
                    rt = allTypes[i];
                    break;
                }
            }
        }
        return rt;
    }
}
