/*
 * Each test starts its own AppRunner, which brings up the app already linked to the designer, and
 * then feeds one or more device messages with receive or stream. After each message the test
 * inspects the views of app.top(), the activity now in front. User actions such as enterText,
 * pick, accept, tapRow, back or a click then make the app send a command, and the designer's
 * answer opens the next screen. To see what was sent, a test opens the debug view with
 * menu(debug_data) and searches its log, where commands the app sent appear with a leading "<".
 */
package au.com.ralmefen.pfodAppBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ralmefen.pfodDesigner.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device messages fed as bytes through the app's own link (DeviceConnection and PfodParser) open
 * their screens with the message's fields; the user's answer leaves through the app's send path
 * to the device, here the designer, whose reply shows next.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMessagesTest {

    /**
     * Looks up spans only over the first place part occurs in text, and returns the first one
     * found of the given kind. The assertion fails the test, rather than returning null, when no
     * span of that kind covers part.
     */
    private static <T> T span(CharSequence text, String part, Class<T> kind) {
        Spanned spanned = (Spanned) text;
        int at = text.toString().indexOf(part);
        T[] spans = spanned.getSpans(at, at + part.length(), kind);
        assertTrue("no " + kind.getSimpleName() + " on " + part, spans.length > 0);
        return spans[0];
    }

    /**
     * Asks the adapter for a fresh row view with no recycled view to reuse, so the row reflects
     * the adapter's current data even though it is never attached to the list.
     */
    private static TextView rowText(AppRunner app, int index) {
        ListView list = (ListView) app.top().findViewById(ViewIds.listview);
        View row = list.getAdapter().getView(index, null, list);
        return (TextView) row.findViewById(ViewIds.text);
    }

    @Test
    public void menuWithMarkupShowsStyledPromptAndRows() {
        AppRunner app = new AppRunner().start();
        // The asserts below show how the tags map: <b> makes the prompt bold, <r> makes the text
        // red 0xFFFF0000, <bg bl> paints the row background blue 0xFF0000FF, and <+2> enlarges the
        // text.
        app.receive("{.<b>Bold</b> prompt|A~<r>Red row|B~<bg bl><+2>Big row}");
        assertEquals(NewMenuViewActivity.class, app.top().getClass());

        CharSequence prompt = ((TextView) app.top().findViewById(ViewIds.menu_prompt)).getText();
        assertEquals(Typeface.BOLD, span(prompt, "Bold", StyleSpan.class).getStyle());

        CharSequence red = rowText(app, 0).getText();
        assertEquals(0xFFFF0000, span(red, "Red row", ForegroundColorSpan.class).getForegroundColor());

        TextView big = rowText(app, 1);
        // The tags are stripped, so only the words remain as shown text, with the styling carried
        // by spans.
        assertEquals("Big row", big.getText().toString());
        assertTrue(span(big.getText(), "Big row", RelativeSizeSpan.class).getSizeChange() > 1.0f);
        // The background must be a ColorDrawable set on the TextView itself; any other drawable
        // type fails the cast.
        assertEquals(0xFF0000FF, ((android.graphics.drawable.ColorDrawable) big.getBackground()).getColor());
    }

    @Test
    public void textInputSendsTheEnteredText() {
        AppRunner app = new AppRunner().start();
        app.receive("{'.~Enter a name}");
        assertEquals(TextInputViewActivity.class, app.top().getClass());
        // screenText ends every shown text with a newline, so the trailing "\n" matches the prompt
        // as a whole text and not as a prefix.
        assertTrue(app.screenText().contains("Enter a name\n"));
        app.enterText("Bob");
        // the designer answers the command ".~Bob" with its main menu
        assertEquals(NewMenuViewActivity.class, app.top().getClass());
        assertTrue(app.screenText().contains("Start new Menu\n"));
    }

    @Test
    public void textInputDropsReservedCharactersAndKeepsToItsLimit() {
        AppRunner app = new AppRunner().start();
        // The "`3" field caps the entry at three characters, as the "abcd" to "abc" step below
        // shows.
        app.receive("{'.`3~Enter a code}");
        android.widget.EditText input = (android.widget.EditText) app.top().findViewById(ViewIds.textinput_text);
        // The reserved "|" is removed as the text is set, and an error explaining the escapes is
        // put on the field instead.
        input.setText("a|b");
        assertEquals("ab", input.getText().toString());
        assertEquals("The chars { } | ` ~ can not be entered.\n Use their &#nnn; escape sequences instead.", String.valueOf(input.getError()));
        input.setText("abcd");
        assertEquals("abc", input.getText().toString());
        // Accepting sends the screen's command "." followed by "~" and the entered text.
        app.accept();
        app.menu(ViewIds.debug_data);
        assertTrue(app.screenText(), app.screenText().contains("<{.~abc}"));
    }

    @Test
    public void numberInputKeepsToItsRangeAndSendsTheNumber() {
        AppRunner app = new AppRunner().start();
        // Fields are read from the asserts below: current value 20, upper limit 30, lower limit
        // 10, and the unit " C" shown after the number.
        app.receive("{#.~Set temperature|20`30`10~ C}");
        android.widget.EditText input = (android.widget.EditText) app.top().findViewById(ViewIds.numericinput_text);
        // the screen's own label with its unit is not taken as typed input
        assertEquals("20 C", input.getText().toString());
        // The starting value lies within 10 to 30, so the field shows no error.
        assertEquals(null, input.getError());
        input.setText("35");
        assertEquals("Number can not be greater than 30", String.valueOf(input.getError()));
        input.setText("5");
        assertEquals("Number can not be less than 10", String.valueOf(input.getError()));
        // a touch shows the number alone for editing; Done takes it, moves the bar and shows the unit
        input.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("20", input.getText().toString());
        input.setText("25");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("25 C", input.getText().toString());
        // The bar counts from the lower limit: 25 minus 10 gives progress 15.
        assertEquals(15, ((android.widget.SeekBar) app.top().findViewById(ViewIds.seekBar1)).getProgress());
        app.accept();
        app.menu(ViewIds.debug_data);
        // The answer carries the number alone, without its unit.
        assertTrue(app.screenText(), app.screenText().contains("<{.`25}"));
    }

    @Test
    public void selectionListsAndNumberInputOpenWithTheirFields() {
        AppRunner app = new AppRunner().start();
        // The "`1" field preselects index 1, which is Beta.
        app.receive("{?.`1~Pick one|Alpha|Beta}");
        assertEquals(SingleListSelectionViewActivity.class, app.top().getClass());
        ListView list = (ListView) app.top().findViewById(ViewIds.listview);
        assertTrue(list.isItemChecked(1));
        // A single-choice list sends as soon as a row is picked, and the designer answers with its
        // main menu.
        app.pick("Alpha");
        assertTrue(app.screenText().contains("Start new Menu\n"));

        app.receive("{*.~Pick many|Alpha|Beta|Gamma}");
        assertEquals(MultiListSelectionViewActivity.class, app.top().getClass());
        assertTrue(app.screenText().contains("Pick many\nAlpha\nBeta\nGamma\n"));
        app.pick("Alpha");
        app.pick("Gamma");
        app.accept();
        app.menu(ViewIds.debug_data);
        // The picked rows go out as their indexes, Alpha as 0 and Gamma as 2, each after a "`".
        assertTrue(app.screenText(), app.screenText().contains("<{.`0`2}"));
        // Leaves the debug view so the next message opens from the list screen.
        app.back();

        // a long command leaves room in the answer for five choices only
        String longCommand = new String(new char[240]).replace('\0', 'x');
        app.receive("{*" + longCommand + "~Pick many|o1|o2|o3|o4|o5|o6|o7}");
        // Only o1 to o5 are kept; o6 and o7 are dropped to fit the answer's length.
        assertEquals(5, ((ListView) app.top().findViewById(ViewIds.listview)).getAdapter().getCount());

        app.receive("{#.~Set level|5`10`0}");
        assertEquals(XSliderViewActivity.class, app.top().getClass());
        android.widget.SeekBar bar = (android.widget.SeekBar) app.top().findViewById(ViewIds.seekBar1);
        // With a lower limit of 0, progress equals the value 5 and the bar's maximum equals the
        // upper limit 10.
        assertEquals(5, bar.getProgress());
        assertEquals(10, bar.getMax());
    }

    @Test
    public void plotMessageAndCsvLinesFillThePlot() {
        AppRunner app = new AppRunner().start();
        // The two fields after the title make up the plot's two entries checked below.
        app.receive("{=Plot title|Volts`0|Amps`1}");
        assertEquals(PlotActivity.class, app.top().getClass());
        // a line counts once the one before it has ended
        app.stream("\n1,2\n3,4\n5,9\n");
        PlotView plot = (PlotView) app.top().findViewById(ViewIds.plot_view);
        // Three complete lines give three points; the first "\n" only ends whatever partial line
        // came before.
        assertEquals(3, plot.points.size());
        assertEquals(2, plot.entries.size());
        // The bounds take in the values of both columns: the lowest is 1 and the highest is 9.
        assertEquals(1.0, plot.yBounds.getMin(), 0.0);
        assertEquals(9.0, plot.yBounds.getMax(), 0.0);
    }

    @Test
    public void streamingMessageWithoutPlotShowsTheLines() throws InterruptedException {
        AppRunner app = new AppRunner().start();
        app.receive("{=Logged data}");
        assertEquals(StreamingRawDataViewActivity.class, app.top().getClass());
        // The lines start with "\n" so that the first one is counted, and each ends with "\n" so
        // that the last one is counted too.
        app.stream("\nfirst line\nsecond line\n");
        // the screen looks for new lines twice a second
        Thread.sleep(1000);
        // Runs the main-thread work left pending, so the lines found during the sleep reach the
        // view.
        app.settle();
        assertTrue(app.screenText(), app.screenText().contains("Logged data\n"));
        assertTrue(app.screenText(), app.screenText().contains("first line\nsecond line\n"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void newStyleMenuShowsItsRowsAndATapSendsTheRowsCommand() {
        AppRunner app = new AppRunner().start();
        // a new-style row takes its background from the tags of its command part
        app.receive("{,~V2 prompt|.~Press me|B~Level`5`10`0|<bg bl>C~Blue row|A~Plain row|D~Text only`5`10`0~%~10~0~t}");
        assertEquals(V2_NewMenuViewActivity.class, app.top().getClass());
        String screen = app.screenText();
        // Row 0 has command "." and text "Press me", so a tap on it sends "." below.
        assertTrue(screen, screen.contains("V2 prompt\nPress me\n"));
        // a slider row's value text stands above its end texts and bar; format t keeps the value text alone
        assertTrue(screen, screen.contains("Level5\n0\n10\nBlue row\nPlain row\nText only5%\n"));
        assertTrue(screen, screen.endsWith("Text only5%\n"));
        ListView list = (ListView) app.top().findViewById(ViewIds.listview);
        // Row 3 is the plain row and row 4 is the format-t row; both show only their text view,
        // while the slider row at index 1 shows its text layout.
        for (int row : new int[]{3, 4}) {
            View shown = list.getAdapter().getView(row, null, list);
            assertEquals(View.VISIBLE, shown.findViewById(ViewIds.text).getVisibility());
            assertEquals(View.GONE, shown.findViewById(ViewIds.text_layout).getVisibility());
        }
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(ViewIds.text_layout).getVisibility());
        View blue = list.getAdapter().getView(2, null, list);
        // The row is never attached to a window, so it is measured and laid out by hand at 480
        // pixels wide before drawing. Real pixels depend on the native graphics mode set on this
        // test.
        blue.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        blue.layout(0, 0, 480, blue.getMeasuredHeight());
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(480, blue.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        blue.draw(new android.graphics.Canvas(drawn));
        // The middle pixel must be blue, which proves that the <bg bl> tag on the command part is
        // actually painted, not just set.
        assertEquals(0xFF0000FF, drawn.getPixel(240, blue.getMeasuredHeight() / 2));
        app.tapRow("Press me");
        // the designer answers the command "." with its main menu
        assertTrue(app.screenText().contains("Start new Menu\n"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void imageRowLoadsTheDevicesImageAndATouchSendsItsPosition() throws Exception {
        // Builds a 40x30 PNG and wraps it as a device answer: "{+`", the byte count, "|", the raw
        // bytes, then "}".
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
        answer.write(("{+`" + png.size() + "|").getBytes("UTF-8"));
        answer.write(png.toByteArray());
        answer.write('}');

        AppRunner app = new AppRunner().start();
        // Holding the link's lock keeps the designer from answering the row's load command, so the
        // row still reads "Retrieving image" and the test's own answer is the one the app takes.
        synchronized (app.link()) {
            app.receive("{,~Image prompt|+X~img}");
            assertTrue(app.screenText(), app.screenText().contains("Image prompt\nRetrieving image\n"));
            // the answer to the load command "img`0" that the row sent
            app.receive(answer.toByteArray());
        }
        // Lets the decoded image reach the row once the lock is released.
        app.settle();
        assertTrue(app.screenText(), !app.screenText().contains("Retrieving image"));
        ListView list = (ListView) app.top().findViewById(ViewIds.listview);
        android.widget.ImageView image = (android.widget.ImageView) list.getAdapter().getView(0, null, list).findViewById(ViewIds.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // a tap in the middle of the shown image is sent in the units of the 40x30 original
        long now = android.os.SystemClock.uptimeMillis();
        // The tap lands at the centre of the shown image, whatever size it is scaled to.
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        // A down and an up event 50 ms apart make up the tap.
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
        // The image is cached under the name "img", and its length equals the PNG's byte count, so
        // the bytes are stored as received.
        java.io.File cached = au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionData.getImageFile("img");
        assertEquals(png.size(), cached.length());
        // Clearing the image cache deletes that file.
        app.menu(ViewIds.clear_image_cache);
        assertTrue(!cached.exists());
        app.menu(ViewIds.debug_data);
        String log = app.screenText();
        assertTrue(log, log.contains("<{img`0}"));
        // Half of 40 is 20 and half of 30 is 15, so the position is in the original image's units,
        // not in screen pixels.
        assertTrue(log, log.contains("<{X`20`15`0}"));
    }

    @Test
    public void smsWaitingScreenNamesTheDeviceIgnoresBackAndQuits() {
        AppRunner app = new AppRunner().start();
        // what the link does when an SMS connection starts to connect
        app.service.getCurrentSession().launchSmsWaiting();
        app.settle();
        assertEquals(SMSwaitingForConnectionViewActivity.class, app.top().getClass());
        assertTrue(app.screenText(), app.screenText().contains("Waiting for a response from pfodDesigner by SMS\n"));
        // Back is ignored on this screen, and the test checks that it is still in front.
        app.back();
        assertEquals(SMSwaitingForConnectionViewActivity.class, app.top().getClass());
        // Only Quit leaves the waiting screen.
        app.click(ViewIds.ButtonQuit);
        assertTrue(app.top().getClass() != SMSwaitingForConnectionViewActivity.class);
    }

    @Test
    public void unansweredCommandTimesOut() throws InterruptedException {
        AppRunner app = new AppRunner().start();
        synchronized (app.link()) {
            // the designer takes no command while this lock is held
            app.tapRow("Start new Menu");
            // the bundled connection waits 15 s for an answer
            Thread.sleep(16000);
            // Runs the pending timeout work while the designer is still blocked, so the timeout
            // toast is raised.
            app.settle();
        }
        assertEquals("Timed out waiting for response from\n  pfodDesigner", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutViewAndCloseAppMessage() {
        AppRunner app = new AppRunner().start();
        app.menu(ViewIds.about);
        assertEquals(AboutViewActivity.class, app.top().getClass());
        assertTrue(app.screenText().contains("Version 0"));
        app.back();
        // A "{!" message shows its text as a toast.
        app.receive("{!Bye now}");
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Bye now"));
    }

    @Test
    public void navigationMenuAndItsUpdate() {
        AppRunner app = new AppRunner().start();
        // a navigation menu with a prompt and no rows is not shown
        app.receive("{^Empty prompt}");
        assertFalse(app.screenText(), app.screenText().contains("Empty prompt"));
        app.receive("{^Nav prompt|A~Left|B~Right|C~Up|D~Down|.~Home}");
        assertEquals(NavigationMenuViewActivity.class, app.top().getClass());
        // Rows are shown in arrow order (Up, Left, Home, Right, Down), not in the order they were
        // received.
        assertTrue(app.screenText(), app.screenText().contains("Nav prompt\nUp\nLeft\nHome\nRight\nDown\n"));
        // The ":" update replaces the prompt and row A's text, while the other rows keep theirs.
        app.receive("{:Updated prompt|A~Left2}");
        assertTrue(app.screenText(), app.screenText().contains("Updated prompt\nUp\nLeft2\nHome\nRight\nDown\n"));
    }

    @Test
    public void rawDataAndDebugViewsShowTheLinksText() {
        AppRunner app = new AppRunner().start();
        // Text received before the raw data view opens is still shown once the view opens.
        app.stream("raw text before\n");
        app.menu(ViewIds.raw_data);
        assertEquals(RawDataViewActivity.class, app.top().getClass());
        assertTrue(app.screenText(), app.screenText().contains("Raw Data View\nraw text before\n"));
        app.back();
        app.menu(ViewIds.debug_data);
        assertEquals(DebugViewActivity.class, app.top().getClass());
        String screen = app.screenText();
        // "<{.}" is the first command the app sends. The next line is the designer's main menu as
        // received, which carries no "<".
        assertTrue(screen, screen.contains("<{.}\n"));
        assertTrue(screen, screen.contains("|a~<w>Start new Menu|c~<w>Help}"));
    }

    @Test
    public void slidingANewStyleSliderRowSendsItsValue() {
        AppRunner app = new AppRunner().start();
        // A slider row with value 5, upper limit 10 and lower limit 0.
        app.receive("{,~V2 prompt|B~Level`5`10`0}");
        ListView list = (ListView) app.top().findViewById(ViewIds.listview);
        View row = list.getAdapter().getView(0, null, list);
        android.widget.SeekBar bar = (android.widget.SeekBar) row.findViewById(ViewIds.seekBar);
        // the bar runs at double resolution: value 5 of 0..10
        assertEquals(10, bar.getProgress());
        android.widget.SeekBar.OnSeekBarChangeListener slide = org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        slide.onStartTrackingTouch(bar);
        // setProgress alone is not taken as a user's move. The listener is therefore called in the
        // order a drag gives: start, a change marked as from the user, then stop.
        bar.setProgress(14);
        slide.onProgressChanged(bar, 14, true);
        slide.onStopTrackingTouch(bar);
        app.settle();
        // Progress 14 at double resolution is value 7.
        assertTrue(app.screenText(), app.screenText().contains("Level7\n"));
        app.menu(ViewIds.debug_data);
        // The value is sent once tracking stops.
        assertTrue(app.screenText(), app.screenText().contains("<{B`7}"));
    }

    @Test
    public void newStyleNavigationRowSendsItsArrowsCommandAndTakesUpdates() {
        AppRunner app = new AppRunner().start();
        app.receive("{,~Nav prompt|^X~Left|^Y~Right|^U~Up|^V~Down|^.~Home}");
        // the left and right labels stand under their arrows, below Home
        assertTrue(app.screenText(), app.screenText().contains("Nav prompt\nUp\nHome\nLeft\nRight\nDown\n"));
        // an update of the second slot shows at once
        app.receive("{;~Nav prompt|^Y~Faster}");
        assertTrue(app.screenText(), app.screenText().contains("Home\nLeft\nFaster\n"));
        ListView list = (ListView) app.top().findViewById(ViewIds.listview);
        // The Up button sends U, the command of the "^U" row.
        list.getAdapter().getView(0, null, list).findViewById(ViewIds.ButtonUp).performClick();
        app.settle();
        app.menu(ViewIds.debug_data);
        assertTrue(app.screenText(), app.screenText().contains("<{U}"));
    }

    @Test
    public void twoStateNumberRowTogglesBetweenItsValues() {
        AppRunner app = new AppRunner().start();
        // Lower limit 5 and upper limit 6 give a bar with two steps, so a tap flips the value
        // between 5 and 6.
        app.receive("{,~V2 prompt|B~Pump `5`6`5}");
        ListView list = (ListView) app.top().findViewById(ViewIds.listview);
        android.widget.SeekBar bar = (android.widget.SeekBar) list.getAdapter().getView(0, null, list).findViewById(ViewIds.seekBar);
        app.tapRow("Pump");
        // Progress 1 is 6 minus the lower limit 5.
        assertEquals(1, bar.getProgress());
        assertTrue(app.screenText(), app.screenText().contains("Pump 6\n"));
        app.tapRow("Pump");
        assertEquals(0, bar.getProgress());
        assertTrue(app.screenText(), app.screenText().contains("Pump 5\n"));
        app.menu(ViewIds.debug_data);
        String log = app.screenText();
        // The first tap sent 6 and the second sent 5, in that order.
        assertTrue(log, log.indexOf("<{B`5}") > log.indexOf("<{B`6}"));
    }

    @Test
    public void backSendsTheBackCommandAndTheDeviceAnswers() {
        AppRunner app = new AppRunner().start();
        // The tap sends the row's command "a", and back then sends "."; the designer answers "."
        // with its main menu.
        app.tapRow("Start new Menu");
        app.back();
        assertTrue(app.screenText().contains("Start new Menu\n"));
        app.menu(ViewIds.debug_data);
        String log = app.screenText();
        // Finds "<{.}" only after "<{a}", so the "." sent at start is not what makes the test
        // pass.
        assertTrue(log, log.indexOf("<{.}", log.indexOf("<{a}")) > 0);
    }
}
