/*
 * Runs each designer job from a fresh AppRunner, finding rows and choices by the text they show.
 * Each test then checks either screenText, where each \n in an expected string marks a boundary
 * between shown texts, or the sketch that readSketch loads from external storage.
 * newDesignWithToggleButton is the common start and leaves the item's editing screen on top. Two
 * tests start a second AppRunner after the first, so the second sees only what the first saved.
 * Within a test, each step acts on whichever screen the previous step left on top.
 */
package au.com.ralmefen.pfodDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import au.com.ralmefen.pfodAppBase.SingleListSelectionViewActivity;
import au.com.ralmefen.pfodAppBase.StreamingRawDataViewActivity;
import au.com.ralmefen.pfodAppBase.TextInputViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The designer's jobs, each run from the app's start by taps, picks and text entered in the app's
 * own screens, with DesignerMsgProcessor answering through the app's parser.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignerJobsTest {

    /**
     * Goes from the main menu to a new menu, then Add Menu Item, a toggle button from the choices,
     * and finally its text; it ends on that item's editing screen.
     */
    private static AppRunner newDesignWithToggleButton(String text) {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Add Menu Item");
        // Add Menu Item must have opened the choice list, because pick reads the list on top.
        assertEquals(SingleListSelectionViewActivity.class, app.top().getClass());
        app.pick("Button to toggle");
        app.tapRow("Edit Button Text");
        assertEquals(TextInputViewActivity.class, app.top().getClass());
        app.enterText(text);
        return app;
    }

    /** The sketch that Write Code to file last saved. */
    private static String readSketch() throws java.io.IOException {
        // Read from the external storage directory that AppRunner.start marks as mounted.
        File sketch = new File(Environment.getExternalStorageDirectory(), "pfodAppRawData/pfodDesigner.txt");
        return new String(Files.readAllBytes(sketch.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newDesignOpensItsEditingScreenAndSurvivesARestart() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        String screen = app.screenText();
        // The heading and the menu name are separate texts, hence the newline between them; a new
        // design is named Menu_1.
        assertTrue(screen, screen.contains("Editing\nMenu_1\n"));
        assertTrue(screen, screen.contains("Add Menu Item\n"));

        AppRunner restarted = new AppRunner().start();
        screen = restarted.screenText();
        // The restarted app offers this row only because the first run left the design saved.
        assertTrue(screen, screen.contains("Edit existing Menu"));
    }

    @Test
    public void toggleButtonItemGetsAPinAndItsText() {
        AppRunner app = newDesignWithToggleButton("Lamp");
        String screen = app.screenText();
        // The exact prefix pins the order: title, connection state, Quit, then the item heading,
        // the menu it belongs to and the item's text.
        assertTrue(screen, screen.startsWith("pfodDesigner\nConnected\nQuit\nEditing Menu Item from\nMenu_1\nLamp\n"));
        // A new toggle button is given pin D4 and starts LOW.
        assertTrue(screen, screen.contains("Connected to pin D4"));
        assertTrue(screen, screen.contains("Pin D4 is LOW"));

        // Back leaves the item screen for the menu's editing screen, where Preview Menu is
        // offered.
        app.back();
        app.tapRow("Preview Menu");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Lamp\n"));
    }

    @Test
    public void writeCodeShowsAndSavesTheSketchForTheDesign() throws Exception {
        AppRunner app = newDesignWithToggleButton("Lamp");
        app.back();
        app.tapRow("Generate Code");
        app.tapRow("Write Code to file");
        // Writing the code ends on the raw data screen, which reports where the code went.
        assertEquals(StreamingRawDataViewActivity.class, app.top().getClass());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("code written to"));

        String code = readSketch();
        assertTrue(code, code.contains("Lamp"));
        assertTrue(code, code.contains("void sendMainMenu()"));
        // The first item takes command letter A, and its pin D4 appears in the code as 4.
        assertTrue(code, code.contains("cmd_A_pin = 4"));
    }

    @Test
    public void sketchKeepsEachEscapeInsideOnePrint() throws Exception {
        AppRunner app = newDesignWithToggleButton("Lamp");
        app.back();
        app.tapRow("Edit prompt");
        app.tapRow("Edit prompt text");
        // 70 quotes are 140 escaped bytes, so they run across two print boundaries 63 bytes apart
        app.enterText(new String(new char[70]).replace('\0', '"') + "garden");
        app.back();
        app.tapRow("Generate Code");
        app.tapRow("Write Code to file");
        String code = readSketch();
        // The pattern looks for an odd run of backslashes (a lone one after any pairs) just before
        // a closing quote and "));", which is how a split escape pair would show.
        assertTrue(code, code.contains("garden"));
        // a print that ends on the first half of an escape pair would escape its own closing quote
        assertFalse(code, java.util.regex.Pattern.compile("(?<!\\\\)(\\\\\\\\)*\\\\\"\\)\\);").matcher(code).find());
    }

    @Test
    public void helpExplainsTheMainMenu() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Help");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Main Help"));
        assertTrue(screen, screen.contains("Start new Menu will create a new empty menu."));

        // the Editing Menu's help is one row marked <ex i>: its text shows and it takes no tap
        app.back();
        app.tapRow("Start new Menu");
        app.tapRow("Help");
        screen = app.screenText();
        assertTrue(screen, screen.contains("Editing Menu Help\nPreview Menu shows the menu as the pfodApp will show it."));
        android.widget.ListView list = (android.widget.ListView) app.top().findViewById(au.com.ralmefen.pfodAppBase.ViewIds.listview);
        // Row 0 is built fresh from the adapter. Its text view takes no tap, so tapRow would pass
        // this row over.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(au.com.ralmefen.pfodAppBase.ViewIds.text).isClickable());
    }

    @Test
    public void renameRefusesAnEmptyNameAndRenamesTheMenu() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Change Menu Name");
        // The app treats a name made only of spaces as empty.
        app.enterText("   ");
        assertTrue(app.screenText(), app.screenText().contains("New Name was empty"));
        // Back leaves the error message for the menu's editing screen, where the second try
        // starts.
        app.back();
        app.tapRow("Change Menu Name");
        app.enterText("Garden");
        assertTrue(app.screenText(), app.screenText().contains("Editing\nGarden\n"));
    }

    @Test
    public void promptTextIsEdited() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Edit prompt");
        app.tapRow("Edit prompt text");
        app.enterText("Garden lights");
        // The new prompt text is the first text after Quit, in the place of the menu's heading.
        assertTrue(app.screenText(), app.screenText().startsWith("pfodDesigner\nConnected\nQuit\nGarden lights\n"));
    }

    @Test
    public void emptySubMenuButtonIsDeleted() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Add Menu Item");
        app.pick("Sub-menu");
        app.back();
        app.tapRow("Delete Items");
        // Delete Items lists the item by its command name, subMenu_A.
        assertTrue(app.screenText(), app.screenText().contains("subMenu_A"));
        // Tapping the row deletes the item at once, and with it gone no items are left.
        app.tapRow("Sub-menu");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Deleted subMenu"));
        assertTrue(screen, screen.contains("No more items to delete."));
    }

    @Test
    public void itemTextMarkupIsShownStyledNotAsTags() {
        // The tags are not shown as text: only Lamp appears, both on the item screen and as the
        // last row of the menu list.
        AppRunner app = newDesignWithToggleButton("<b><r>Lamp</b>");
        String screen = app.screenText();
        assertTrue(screen, screen.startsWith("pfodDesigner\nConnected\nQuit\nEditing Menu Item from\nMenu_1\nLamp\n"));
        app.back();
        app.tapRow("Edit Menu");
        screen = app.screenText();
        assertTrue(screen, screen.endsWith("\nLamp\n"));
    }

    @Test
    public void boardChoiceSelectsTheCodeGenerator() throws Exception {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Generate Code");
        app.tapRow("Using Serial");
        // Tapping the connection row opens the choice of link, and Ethernet opens the boards;
        // after Back, the chosen board names the code generator.
        app.tapRow("Ethernet");
        app.pick("Arduino Ethernet Shield");
        app.back();
        assertTrue(app.screenText(), app.screenText().contains("Using Arduino Ethernet Shield\n"));
        app.tapRow("Write Code to file");

        String code = readSketch();
        assertTrue(code, code.contains("#include <Ethernet.h>"));
        // For this empty menu, the sketch includes the Ethernet library and a reply that carries
        // the default prompt.
        assertTrue(code, code.contains("pfodApp msg {.} --> {.<prompt not set>}"));
    }

    @Test
    public void itemsInsideASubMenuAreEditedAtTheirOwnLevel() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Add Menu Item");
        app.pick("Sub-menu");
        // Tapping the sub-menu item opens a menu of its own, named subMenu_A, and items added
        // there belong to that level.
        app.tapRow("Sub-menu");
        assertTrue(app.screenText(), app.screenText().contains("Editing\nsubMenu_A\n"));
        app.tapRow("Add Menu Item");
        app.pick("Button to toggle");
        app.tapRow("On power up and after reset");
        assertEquals(SingleListSelectionViewActivity.class, app.top().getClass());
        // Choosing HIGH as the power-up state shows on the item screen as the pin's state.
        app.pick("HIGH");
        String screen = app.screenText();
        // The heading names the sub-menu's button text as the level the item belongs to.
        assertTrue(screen, screen.startsWith("pfodDesigner\nConnected\nQuit\nEditing Menu Item from\nSub-menu\nToggle Button\n"));
        assertTrue(screen, screen.contains("Pin D4 is HIGH"));
    }

    @Test
    public void eachKindOfItemIsAddedAndSubMenusStopAtTheDeepestLevel() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Add Menu Item");
        app.pick("Slider to set");
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Output is Low\n"));
        assertTrue(screen, screen.contains("Connected to pin D4"));
        app.back();
        app.tapRow("Add Menu Item");
        app.pick("This menu item just sends");
        assertTrue(app.screenText(), app.screenText().startsWith("pfodDesigner\nConnected\nQuit\nEditing Menu Item from\nMenu_1\nButton\n"));
        app.back();
        app.tapRow("Add Menu Item");
        app.pick("Sub-menu");
        app.tapRow("Sub-menu");
        app.tapRow("Add Menu Item");
        // One level down, Sub-menu is still offered.
        assertTrue(app.screenText().contains("Sub-menu"));
        app.pick("Sub-menu");
        app.tapRow("Sub-menu");
        app.tapRow("Add Menu Item");
        screen = app.screenText();
        assertTrue(screen, screen.contains("This menu item just sends"));
        // Two levels down it is no longer offered, while plain buttons still are.
        assertTrue(screen, !screen.contains("Sub-menu"));
    }

    @Test
    public void existingDesignOpensAndAnEmptyOneIsDeleted() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.back();
        app.tapRow("Edit existing Menu");
        // Menu_1 is saved even with no items, and it is listed both for editing and, being empty,
        // for deletion.
        app.tapRow("Menu_1");
        assertTrue(app.screenText(), app.screenText().contains("Editing\nMenu_1\n"));
        app.back();
        assertTrue(app.screenText(), app.screenText().contains("Select Menu to Edit\nMenu_1\n"));
        app.back();
        app.tapRow("Delete empty Menu");
        app.tapRow("Menu_1");
        assertTrue(app.screenText(), app.screenText().contains("No more empty Menus to delete."));
        app.back();
        String screen = app.screenText();
        // With the only design deleted, the main menu ends with the rows it shows before any
        // design exists.
        assertTrue(screen, screen.endsWith("Start new Menu\nHelp\n"));
    }

    @Test
    public void usedCommandLettersAreNotOfferedAndBoldToggles() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Add Menu Item");
        app.pick("This menu item just sends");
        app.back();
        app.tapRow("Add Menu Item");
        app.pick("This menu item just sends");
        app.tapRow("Change command char");
        assertEquals(SingleListSelectionViewActivity.class, app.top().getClass());
        String screen = app.screenText();
        // The second button's letter choice lists B and C right after the help text; A, held by
        // the first button, is left out.
        assertTrue(screen, screen.contains("clicks this menu item.\n\nB\nC\n"));
        app.back();
        app.tapRow("Set Bold");
        screen = app.screenText();
        // Set Bold flips to Clear Bold on the same screen.
        assertTrue(screen, screen.contains("Clear Bold\n"));
        assertTrue(screen, !screen.contains("Set Bold\n"));
    }

    @Test
    public void movedItemsReloadInTheirNewOrderAfterARestart() {
        AppRunner app = new AppRunner().start();
        app.tapRow("Start new Menu");
        app.tapRow("Add Menu Item");
        app.pick("This menu item just sends");
        app.tapRow("Edit Button Text");
        app.enterText("First");
        app.back();
        app.tapRow("Add Menu Item");
        app.pick("Slider to set");
        app.back();
        app.tapRow("Move Items Up/Down");
        // The slider's row reads Output is; picking First as the place puts the slider above it.
        app.tapRow("Output is");
        app.pick("First");
        assertTrue(app.screenText(), app.screenText().contains("Select the Item to be moved\nOutput is \nFirst\n"));

        AppRunner restarted = new AppRunner().start();
        restarted.tapRow("Edit existing Menu");
        restarted.tapRow("Menu_1");
        restarted.tapRow("Preview Menu");
        String screen = restarted.screenText();
        // After a restart, the preview shows the slider with its Low and High labels and then
        // First, so the new order was saved.
        assertTrue(screen, screen.contains("<prompt not set>\nOutput is Low\nLow\nHigh\nFirst\n"));
    }
}
