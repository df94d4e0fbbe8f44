package au.com.ralmefen.pfodAppBase.ActivitySupport;

/**
 * The enum ValidationResult
 */
public enum ValidationResult {
  /**
   * Result of a validation, with DELETE_ON_FAIL as a third case.
   */
  VALID, INVALID, DELETE_ON_FAIL
}
