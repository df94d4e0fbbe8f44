/*
 * Keeps a reference to the TextMarkupBuilder it belongs to.
 */
package au.com.ralmefen.pfodAppBase.menu;

public class MarkupHolder {
    final TextMarkupBuilder owner;

    protected MarkupHolder(TextMarkupBuilder owner) {
        this.owner = owner;
    }

}
