/*
 * Holds three shared Colour constants for primary, secondary and tertiary states.
 */
package au.com.ralmefen.pfodAppBase.ActivitySupport;

public interface StateConstants {
  final Colour primaryState = Colour.white;
  final Colour secondaryState = Colour.silver;
  final Colour tertiaryState = Colour.black;


}
