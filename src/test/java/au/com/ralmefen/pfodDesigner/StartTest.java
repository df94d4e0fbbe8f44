/*
 * One check of the launch path; it relies on AppRunner.start settling until the designer's first
 * menu has been parsed, so the assertions and the printed text both come from a finished screen.
 */
package au.com.ralmefen.pfodDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.ralmefen.pfodAppBase.NewMenuViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: the launcher activity binds the service, connects to the bundled designer
 * connection, and the designer's main menu, computed by DesignerMsgProcessor, reaches the menu
 * screen through the app's own parser. Run alone, it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheDesignersMainMenu() {
        AppRunner runner = new AppRunner().start();
        String screen = runner.screenText();
        System.out.println("First screen:\n" + screen);
        // The screen class is checked before the texts, so a failure first shows that the wrong
        // screen is on top.
        assertEquals(NewMenuViewActivity.class, runner.top().getClass());
        assertTrue(screen, screen.contains("Start new Menu\n"));
        assertTrue(screen, screen.contains("Help\n"));
    }
}
