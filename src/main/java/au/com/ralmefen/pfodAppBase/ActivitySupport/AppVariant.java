/*
 * Lists the app variants, each with a standalone flag and a display name that toString returns.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public enum AppVariant {
  PFOD_APP(false),
  PFOD_DEMO("pfodDemo"),
  PFOD_DESIGNER("pfodDesigner"),
  PFOD_DESIGNER_V2("pfodDesignerV2");

  private final boolean standalone;

  private final String displayName;

  public boolean isStandalone() {
    return standalone;
  }

  /**
   * Used by PFOD_DEMO, PFOD_DESIGNER and PFOD_DESIGNER_V2, which are therefore all standalone.
   */
  AppVariant(String displayName) {
    this.standalone = true;
    this.displayName = displayName;
  }

  /**
   * Only PFOD_APP uses this constructor, so it is the one variant shown as pfodApp and, with false
   * passed, not standalone.
   */
  AppVariant(boolean standalone) {
    this.standalone = standalone;
    this.displayName = "pfodApp";
  }

  @Override
  public String toString() {
    return displayName;
  }
}
