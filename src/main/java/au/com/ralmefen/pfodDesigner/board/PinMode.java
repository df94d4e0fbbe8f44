/*
 * Names the ways a pin can be driven, with Unavailable marking a pin already in use; fromLabel
 * maps stored labels back and returns Digital_Low when none match.
 */
package au.com.ralmefen.pfodDesigner.board;

public enum PinMode {
  Unavailable("Unavailable", false, false),
  Digital_Low("Digital_Low", false, false),
  Digital_High("Digital_High", false, false),
  /**
   * Its label is "PWM", not the constant name, so fromLabel must be given "PWM".
   */
  Digital_PWM("PWM", false, false),
  Analog("Analog", false, true);

  private String label = "";
  private boolean pulsable = false;
  private boolean analogOnly = false;

  private PinMode(String label, boolean pulsableIn, boolean analogOnlyIn) {
    this.label = label;
    pulsable = pulsableIn;
    analogOnly = analogOnlyIn;
  }

  public String getLabel() {
    return label;
  }

  public static PinMode fromLabel(String s) {
    for (int i = 0; i < PinMode.values().length; i++) {
      if (PinMode.values()[i].label.equals(s)) {
        return PinMode.values()[i];
      }
    }
    return Digital_Low;
  }
}
