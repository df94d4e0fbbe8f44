/*
 * Lists the idle timeout choices as display labels with millisecond durations. They can be joined
 * into one backslash-separated choice string and looked up by ordinal or by duration.
 */
package au.com.ralmefen.pfodDesigner.board;

public enum IdleTimeout {
  NONE ("None", 0),
  SEC_1("1 sec",1000),
  SEC_5 ("5 sec",5000),
  SEC_30 ("30 sec",30000),
  MIN_5 ("5 min",300000),
  MIN_15 ("15 min",900000);

  private final String label;
  private final int durationMs;
  
  public int getDurationMs() {
    return durationMs;
  }

  public String getLabel() {
    return label;
  }

  /**
   * Gives the labels in declaration order with a single backslash between them, e.g. "None" then
   * "1 sec".
   */
  public static String joinLabels() {
    StringBuilder sb = new StringBuilder();
    boolean first=true;
    for (IdleTimeout t : IdleTimeout.values()) {
      if (!first) {
        sb.append("\\");
      }
      sb.append(t.getLabel());
      first = false;
    }
    return sb.toString();
  }
  
  private IdleTimeout(String label, int durationMs) {
    this.label = label;
    this.durationMs = durationMs;
  }
  
  
  public static IdleTimeout fromOrdinal(int o) {
    for (IdleTimeout f : IdleTimeout.values()) {
      if (o == f.ordinal()) return f;
    }
    return NONE;
  }  
  
  /**
   * Rounds up to the next listed duration: 2000 gives SEC_5, 1000000 gives MIN_15, and zero or any
   * negative value gives NONE.
   */
  public static IdleTimeout fromDuration(int durMs) {
    if (durMs == 0) {
      return NONE;
    }
    for (IdleTimeout t : IdleTimeout.values()) {
      if (durMs <= t.durationMs) {
        return t;
      }
    }
    IdleTimeout [] ends = IdleTimeout.values();
    return ends[ends.length-1];
  }  
  
}
