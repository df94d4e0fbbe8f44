/*
 * Declares the text formatting state that ScreenFormatter.buildTextStyleTag turns into pfod
 * display tags: background and foreground as a name or an Integer color, an optional font size
 * step, bold, italic, underline, and the extended fill, stroke and invert flags. The builder uses
 * a non-blank color name in preference to the Integer color, and writes the extended flags only
 * when isExtended is true.
 */
package au.com.ralmefen.pfodDesigner;

/**
 * Text formatting state used while building screen items and styled labels.
 */
public interface TextStyle {
    void setBackgroundColor(Integer backgroundColor);

    void setBackgroundName(String backgroundName);

    boolean isBold();

    boolean isItalic();

    void setExFill(boolean isExFill);

    void setExInvert(boolean isExInvert);

    String getForegroundName();

    void setForegroundName(String foregroundName);

    Integer getForegroundColor();

    void setForegroundColor(Integer foregroundColor);

    Integer getFontSize();

    void setFontSize(Integer fontSize);

    Integer getBackgroundColor();

    String getBackgroundName();

    boolean isUnderline();

    void setExStroke(boolean isExStroke);

    void clearStyle();

    void clearText();

    boolean isExtended();

    void setBold(boolean isBold);

    boolean isExFill();

    void setItalic(boolean isItalic);

    boolean isExStroke();

    void setUnderline(boolean isUnderline);

    boolean isExInvert();

    void setLineWidth(int lineWidth);
}
