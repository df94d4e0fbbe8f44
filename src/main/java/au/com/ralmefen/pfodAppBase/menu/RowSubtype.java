package au.com.ralmefen.pfodAppBase.menu;

/**
 * Identifies the subtype of row
 *
 */
public enum RowSubtype {

    /**
     * Prefixes repeat: four use "!", three use "", two use "+". fromPrefix returns the first in
     * declaration order, so "!" gives SUBTYPE_LABEL, "" gives SUBTYPE_BUTTON and "+" gives
     * SUBTYPE_IMAGE_ROW. Reordering changes these results.
     */
    SUBTYPE_LABEL("!", "", true),
    SUBTYPE_LABEL_TEXT ("!", null, true),
    SUBTYPE_LABEL_NUMERIC("!", null, true),
    SUBTYPE_IMAGE_ROW("+", "", false, true),
    SUBTYPE_IMAGE_LABEL("+", "!", true, true),
    SUBTYPE_IMAGE_LABEL_ALT("!", "+", true, true),
    SUBTYPE_BUTTON("", ""),
    SUBTYPE_BUTTON_TEXT("", null),
    SUBTYPE_BUTTON_NUMERIC ("", null),
    SUBTYPE_NAVIGATION_ROW("^", ""),
    /**
     * fromPrefix turns null into "", so a search never returns this constant through a match; it
     * is only the fallback.
     */
    SUBTYPE_NOT_SET(null, null);

    private final String prefix;
    private final String suffix;
    private final boolean leadingFlag;
    private final boolean trailingFlag;

    public boolean isLeadingFlag() {
        return leadingFlag;
    }

    public boolean isTrailingFlag() {
        return trailingFlag;
    }

    /**
     * Cached because values() returns a new array on every call.
     */
    private static RowSubtype[] allTypes = RowSubtype.values();

    RowSubtype(String menu_prefix, String menu_suffix) {
        this(menu_prefix, menu_suffix, false);
    }

    RowSubtype(String menu_prefix, String menu_suffix, boolean hasLeadingFlag) {
        this(menu_prefix, menu_suffix, hasLeadingFlag, false);
    }

    RowSubtype(String menu_prefix, String menu_suffix, boolean hasLeadingFlag, boolean hasTrailingFlag) {
        leadingFlag = hasLeadingFlag;
        trailingFlag = hasTrailingFlag;
        this.prefix = (menu_prefix != null) ? menu_prefix.trim() : menu_prefix;
        this.suffix = (menu_suffix != null) ? menu_suffix.trim() : menu_suffix;
    }


    /**
     *
     * @return the combined prefix and suffix
     */
    public String getLabel() {
        // Null parts are skipped. SUBTYPE_IMAGE_LABEL gives "+!", SUBTYPE_LABEL_TEXT gives "!" and
        // SUBTYPE_NOT_SET gives "".
        String label = "";
        if (prefix != null) {
            label = label + prefix;
        }
        if (suffix != null) {
            label = label + (suffix);
        }
        return label;
    }

    /**
     *
     * @param prefix, null is treated as ""
     * @return the subtype whose prefix matches the prefix, or SUBTYPE_NOT_SET if none
     */
    public static RowSubtype fromPrefix(String prefix) {
       String p2 = (prefix == null) ? "" : prefix;
        RowSubtype t = SUBTYPE_NOT_SET;
        for (int i = 0; i < allTypes.length; i++) {
            if (p2.equals(allTypes[i].prefix)) {
                t = allTypes[i];
                break;
            }
        }
        return t;
    }

    /**
     * @param prefix
     * @param rowType
     * @return the subtype matching the rowType's prefix and the remaining suffix,
     * else the subtype matching the rowType's prefix, or SUBTYPE_NOT_SET if rowType is null
     */
    public static RowSubtype fromPrefixAndType(String prefix, RowType rowType) {
        RowSubtype t = SUBTYPE_NOT_SET;
        if (rowType != null) {
            // Types with a null prefix, such as TEXT_ROW, get "" here and so match the button
            // subtypes. prefix must not be null here.
            String menuPrefix = rowType.getPrefix();
            // remove the row type's prefix before comparing suffixes
            String trimmedPrefix = prefix.replace(menuPrefix, "");
            // replace removes every occurrence of menuPrefix, not just a leading one. Example:
            // V2_IMAGE_ROW with "+!" leaves "!", giving SUBTYPE_IMAGE_LABEL; with "+" it leaves
            // "", giving SUBTYPE_IMAGE_ROW. Subtypes with a null suffix never match here.
            for (int i = 0; i < allTypes.length; i++) {
                String allTypes_prefix = allTypes[i].prefix;
                if (menuPrefix.equals(allTypes_prefix) && (trimmedPrefix.equals(allTypes[i].suffix))) {
                    // found prefix and suffix
                    t = allTypes[i];
                    break; // done
                }
            }
            // Falls back to the first subtype with the row type's prefix.
            if (t == SUBTYPE_NOT_SET) {
                // no suffix matched so match on the row type's prefix only
                t = fromPrefix(menuPrefix);
            }
        }
        // else not a valid RowType return NOT_SET
        return t;
    }

}
