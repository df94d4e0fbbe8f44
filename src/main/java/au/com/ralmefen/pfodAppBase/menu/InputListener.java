/*
 * Receives a number, a text line or a unit string through three setters.
 */
package au.com.ralmefen.pfodAppBase.menu;

public interface InputListener {

	public void setNumber(Integer aNumber);
	
	public void setText(String aLine);
	
	public void setUnit(String unit);
}
