package au.com.ralmefen.pfodDesigner;

/**
 * Text formatting state used while building screen items and styled labels.
 */
public interface TextStyle {
    void setBackgroundColor(Integer backgroundColor);

    void setBackgroundName(String backgroundName);

    boolean isBold();

    boolean isItalic();

    void setBold(boolean isBold);

    void setItalic(boolean isItalic);

    String getForegroundName();

    void setForegroundName(String foregroundName);

    Integer getForegroundColor();

    void setForegroundColor(Integer foregroundColor);

    /**
     * Null means no size tag is emitted. Positive values are written with a leading plus.
     */
    Integer getFontSize();

    void setFontSize(Integer fontSize);

    Integer getBackgroundColor();

    /**
     * buildTextStyleTag trims this and the foreground name without a null check, so return "" when
     * no name is set.
     */
    String getBackgroundName();

    boolean isUnderline();

    void setUnderline(boolean isUnderline);

    void clearStyle();

    void clearText();

    boolean isExtended();

    void setExtended(boolean isExtended);

    boolean isExFill();

    void setExFill(boolean isExFill);

    boolean isExStroke();

    void setExStroke(boolean isExStroke);

    boolean isExInvert();

    void setLineWidth(int lineWidth);
}
