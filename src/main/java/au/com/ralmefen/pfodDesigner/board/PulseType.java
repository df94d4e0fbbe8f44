/*
 * Lists the pulse options for an output, each with a display label and a short storage code.
 * Labels join into one backslash-separated choice string, and codes and ordinals map back to
 * constants with NONE as the fallback.
 */
package au.com.ralmefen.pfodDesigner.board;

public enum PulseType {
  NONE    ("No Pulse",     "none"),
  LOW     ("Pulsed Low (\u2595\u2581\u258f)", "low"),
  HIGH    ("Pulsed High (\u2595\u2594\u258f)", "high");

  private final String label;
  private final String code;
  
  public String getCode() {
    return code;
  }



  public String getLabel() {
    return label;
  }

  public static String joinLabels() {
    StringBuilder sb = new StringBuilder();
    boolean first=true;
    for (PulseType t : PulseType.values()) {
      if (!first) {
        sb.append("\\");
      }
      sb.append(t.getLabel());
      first = false;
    }
    return sb.toString();
  }
  
  private PulseType(String label, String code) {
    this.label = label;
    this.code = code;
  }
  
  
  public static PulseType fromOrdinal(int o) {
    for (PulseType f : PulseType.values()) {
      if (o == f.ordinal()) return f;
    }
    return NONE;
  }  
  
  public static PulseType fromCode(String desc) {
    // Null, blank and unknown codes all give NONE; matching is exact, so "Low" does not match
    // "low".
    if (desc == null || desc.trim().length() == 0) {
      return PulseType.NONE;
    }
    for (PulseType t : PulseType.values()) {
      if (t.getCode().equals(desc)) {
        return t;
      }
    }
    return PulseType.NONE;
  }  
}
