package au.com.ralmefen.pfodAppBase.menu;

/**
 * Identifies the pfod protocol version.
 */
public enum ProtocolVersion {
   /**
    * The declaration order fixes ordinal().
    */
   V1, V1_optimized, V2, NONE,
}
