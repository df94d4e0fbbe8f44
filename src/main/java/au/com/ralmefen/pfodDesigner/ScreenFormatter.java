package au.com.ralmefen.pfodDesigner;

import au.com.ralmefen.pfodAppBase.TextFilter;
import au.com.ralmefen.pfodAppBase.menu.MenuRow;
import au.com.ralmefen.pfodAppBase.menu.RowType;

/**
 * Static utilities for formatting screens and tracking available
 * command letters.
 */
public class ScreenFormatter {
    // letter flags still available 0=A to 25=Z, 26=a to 51=z
    private static char[] letterFlags = new char[26 + 26];

    public static String formatErrorScreen(String item) {
        return "{=<bg w><r><+2>An Error Occurred</+2>\n<bl><-1>Use back button\nto return to previous menu.}\n=========================\n" + item + "\n=========================\n";
    }


    public static String formatNotCompletedScreen(String item) {
        return "{=<bg w><bl><+2>Requested not be Completed</+2>\n<bl><-1>Use back button\nto return to previous menu.}\n=========================\n" + item + "\n=========================\n";
    }

    public static int getLetterCount() {
        return letterFlags.length;
    }

    /**
     * Reset the letter flags so that A-Z and a-z are all available.
     */
    public static char[] fillLetterFlags() {
        // initialize to blank spaces
        for (int ix = 0; ix < letterFlags.length; ix++) {
            letterFlags[ix] = ' ';
        }
        // A-Z available
        for (int ch = 65, ix = 0; ix < 26; ch++, ix++) {
            letterFlags[ix] = (char) (ch);
        }
        // a-z available
        for (int ch = 97, ix = 0; ix < 26; ch++, ix++) {
            letterFlags[ix + 26] = (char) (ch);
        }
        return letterFlags;
    }

    /**
     * Mark a command letter as used if it is A-Z or a-z.
     */
    public static char[] markLetter(char command_ch) {
        // For example, 'C' (67) clears index 2 and 'c' (99) clears 99-97+26 = 28. Characters
        // outside A-Z and a-z are ignored.
        if ((command_ch >= 65) && (command_ch <= 90)) {
            letterFlags[command_ch - 65] = ' ';
        } else if ((command_ch >= 97) && (command_ch <= 122)) {
            letterFlags[command_ch - 97 + 26] = ' ';
        }
        return letterFlags;
    }

    /**
     * Build a sub-screen item from a parsed pfodAppBase menu header row.
     */
    public static MenuItem2 createSubScreenFromHeader(PfodMenu screen, MenuRow header) {
        return createSubScreenFromParams(screen,
                header.getText(), header.getValue(), header.getCurrent(),
                header.getMax(), header.getMin(), header.getScaleStr(), header.getOffsetStr(),
                header.getUnit(), header.getRowType());
    }

    /**
     * Create a screen item and append it to the current screen's item list.
     */
    public static MenuItem2 createSubScreenFromParams(PfodMenu screen, String textTag, String command, int resp_offset,
                                                      int maxSends, int minSends, String scale, String offset, String unit, RowType rowType) {
        MenuItem2 newItem = new MenuItem2();
        newItem.configure(textTag, command, resp_offset, maxSends, minSends, unit, scale, offset, rowType);

        // A null firstItem means the list is empty, so the new item becomes both head and tail.
        // Otherwise the return value of appendNext becomes the new tail.
        if (screen.firstItem == null) {
            screen.firstItem = newItem;
            screen.lastItem = newItem;
        } else { // append to end of list
            screen.lastItem = (MenuItem2) screen.lastItem.appendNext(newItem); // append to end of existing menu
        }
        newItem.setColorSource(screen);
        return newItem;
    }

    /**
     * Mark the screen command letter and sub-screen command letters as used.
     */
    public static char[] collectLetters(char[] letters, PfodMenu screen) {
        // mark Screen command
        char menu_ch = screen.getMenuId().charAt(0);
        markLetter(menu_ch);
        MenuItem2 subScreen = screen.firstItem;
        while (subScreen != null) {
            markLetter(subScreen.getText().charAt(0));
            subScreen = (MenuItem2) subScreen.getNext();
        }
        return letterFlags;
    }

    /**
     * Build pfod display tags for the supplied text style.
     */
    public static String buildTextStyleTag(TextStyle style) {
        // Tags are built in this order: background, foreground, font size, bold, italic,
        // underline, extended. A colour name wins over a numeric colour.
        String ret = "";

                // order is BG color, FG color, font size, B I U, extend
                Integer color = null;
                if (style.getBackgroundName().trim().length() != 0) {
                    ret += "<bg " + style.getBackgroundName().trim() + ">";

                } else {
                    color = style.getBackgroundColor();
                    if (color != null) {
                        ret += "<bg " + TextFilter.toPaddedHex(color) + ">";
                    }
                }

                if (style.getForegroundName().trim().length() != 0) {
                    ret += "<" + style.getForegroundName().trim() + ">";
                } else {
                    color = style.getForegroundColor();
                    if (color != null) {
                        ret += "<" + TextFilter.toPaddedHex(color) + ">";
                    }
                }

                Integer fontIncrement = style.getFontSize();
                if (fontIncrement != null) {
                    // Positive sizes get a plus sign: 2 gives "<+2>", -1 gives "<-1>" and 0 gives
                    // "<0>".
                    ret += "<" + ((fontIncrement > 0) ? "+" : "") + fontIncrement + ">";
                }

                if (style.isBold()) {
                    ret += "<b>";
                }

                if (style.isItalic()) {
                    ret += "<i>";
                }

                if (style.isUnderline()) {
                    ret += "<u>";
                }

                // <ex [f][s][i]> // fill  // strokeWidth // invert
                if (style.isExtended()) {
                    ret += "<ex ";
                    if (style.isExFill()) {
                        // fill = true
                        ret += "f";
                    }
                    if (style.isExStroke()) {
                        // stroke = true
                        ret += "s";
                    }
                    if (style.isExInvert()) {
                        ret += "i";
                    }
                    ret += ">";
                }

        return ret;
    }

}
