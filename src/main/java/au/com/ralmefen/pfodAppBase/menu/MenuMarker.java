/*
 * Declares no methods, so implementing it only tags a type.
 */
package au.com.ralmefen.pfodAppBase.menu;

public interface MenuMarker {
	
}
