/*
 * Drives the app as a user and the system would, all on the test thread. start builds and binds
 * the service and shows the launcher screen; each action method then does one thing to the top
 * screen and calls settle. settle runs the main looper, closes finished screens and hands their
 * results down, then delivers the intents that were started, and repeats until nothing new
 * happens. screens is the back stack with the top at its end, and systemRequests keeps intents
 * that name no activity. start must run first, because most methods read service or the top
 * screen.
 */
package au.com.ralmefen.pfodDesigner;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of Android for the app under Robolectric: runs the real pfodAppStateService and
 * binds it, starts the launcher activity, and delivers every activity intent the app starts, as
 * the system would (a new screen, or a new intent to a single-top screen already running), with
 * results handed back to the screen that asked for them.
 */
public class AppRunner {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is the launcher screen and is never dropped; the last entry is the one every action
     * works on.
     */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Null until start has run.
     */
    public pfodAppStateService service;
    /** What the app asks of the system itself, such as the ringtone picker; see {@link #answer}. */
    public final List<Intent> systemRequests = new ArrayList<>();

    public AppRunner start() {
        // Set before any screen starts, so the app finds external storage mounted from its first
        // check on; readSketch in DesignerJobsTest reads from that storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent serviceIntent = new Intent(app, pfodAppStateService.class);
        service = Robolectric.buildService(pfodAppStateService.class, serviceIntent).create().get();
        // Registering this binder makes a bindService call with this intent receive the binder of
        // the service built above.
        IBinder binder = service.onBind(serviceIntent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, pfodAppStateService.class), binder);
        // as on Android, unbinding does not report the service as disconnected
        Shadows.shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // setup takes the launcher screen through create, start and resume before the first
        // settle.
        screens.add(Robolectric.buildActivity(pfodDesigner.class).setup());
        // Lets the designer's first menu reach the screen before start returns.
        settle();
        return this;
    }

    /** The screen on top. */
    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** The texts the top screen shows, one a line, list rows included. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        collect(top().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view hides its whole subtree, so no text inside it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line, so there is one line per text shown.
        if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
            text.append(((TextView) view).getText()).append('\n');
        }
        // Rows are built fresh from the adapter with no view to reuse, so rows off screen are read
        // too. The else keeps the ListView's own children from being read a second time. A list
        // with no adapter adds nothing.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; (list.getAdapter() != null) && (i < list.getAdapter().getCount()); i++) {
                collect(list.getAdapter().getView(i, null, list), text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Taps the first row of the top screen's list that shows the given text and takes a tap (rows
     * that ignore taps are passed over, as a user would), then lets the app answer.
     */
    public void tapRow(String label) {
        ListView list = findList(top().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            collect(row, text);
            // contains, not equals, so any row whose text includes the label matches, and the
            // first such row wins.
            if (text.toString().contains(label)) {
                // With an item listener the list handles the tap; otherwise the tap goes to the
                // row's text view, or to the row itself if it has none.
                if (list.getOnItemClickListener() != null) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                } else {
                    View target = row.findViewById(au.com.ralmefen.pfodAppBase.ViewIds.text);
                    target = (target != null) ? target : row;
                    // Moves on to later rows, so a row that shows the label but takes no tap never
                    // ends the search.
                    if (!target.isClickable()) {
                        continue;
                    }
                    // The row is a new view from the adapter, so the click reaches the listeners
                    // the adapter set on it, not a view on screen.
                    target.performClick();
                }
                settle();
                return;
            }
        }
        // Reached only when no row both matched and took a tap; the message lists what the screen
        // showed.
        throw new AssertionError("no row " + label + " in\n" + screenText());
    }

    /** Types the text into the top screen's text input and presses its accept button. */
    public void enterText(String text) {
        ((android.widget.EditText) top().findViewById(au.com.ralmefen.pfodAppBase.ViewIds.textinput_text)).setText(text);
        // Without accept, the entered text stays in the field and the app never receives it.
        accept();
    }

    /** Presses the accept button of the top screen. */
    public void accept() {
        top().findViewById(au.com.ralmefen.pfodAppBase.ViewIds.AcceptButton).performClick();
        settle();
    }

    /** Picks the first choice of the top screen's selection list that shows the given text. */
    public void pick(String label) {
        ListView list = findList(top().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the adapter's item turned into a string, not the row's shown text.
            if (String.valueOf(list.getAdapter().getItem(i)).contains(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no choice " + label + " in\n" + screenText());
    }

    /**
     * Feeds the bytes of a device's answer into the app's own link: the parser is set to wait for
     * an answer, as when the app sends a command, and each byte is parsed as its reader thread does.
     */
    public void receive(String message) {
        receive(message.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Feeds these bytes, binary data included, as {@link #receive(String)} does. */
    public void receive(byte[] message) {
        link().protocol.setWaitForStart2();
        feed(message);
    }

    /** Feeds text that the device sends unasked, such as raw data lines, with no answer awaited. */
    public void stream(String text) {
        feed(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void feed(byte[] message) {
        au.com.ralmefen.pfodAppBase.comms.DeviceConnection link = link();
        // All bytes are parsed on the test thread first, and then settle runs the app's reaction
        // to the whole message.
        for (byte b : message) {
            link.protocol.parseByte(b);
        }
        settle();
    }

    /**
     * The app's link to its device, here the designer. While the caller holds its lock, the
     * designer takes no command, so {@link #receive} can give the answer a device would.
     */
    public au.com.ralmefen.pfodAppBase.comms.DeviceConnection link() {
        // Casts without the checks awaitingReply makes, so it needs a current session whose
        // listener is a DeviceConnection.
        return (au.com.ralmefen.pfodAppBase.comms.DeviceConnection) service.getCurrentSession().getListener();
    }

    /** Chooses an item of the top screen's options menu. */
    public void menu(int itemId) {
        Shadows.shadowOf(top()).clickMenuItem(itemId);
        settle();
    }

    /** Starts a screen by intent, as the host does for the app's own start requests. */
    public void open(Intent intent) {
        deliver(intent);
        settle();
    }

    /** Clicks the view with this id on the top screen. */
    public void click(int viewId) {
        top().findViewById(viewId).performClick();
        settle();
    }

    /** Gives the system's answer to the latest of {@link #systemRequests}, as the picker would. */
    public void answer(int resultCode, Intent data) {
        // Uses the newest request, so it throws when none has been recorded; the top screen gets
        // the result as if it had asked for it.
        Shadows.shadowOf(top()).receiveResult(systemRequests.get(systemRequests.size() - 1), resultCode, data);
        settle();
    }

    /** Presses Back on the top screen. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /**
     * Depth first, so the first ListView in child order is returned; null when the screen has
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs queued work and the designer's thread until the app starts nothing more. */
    public void settle() {
        // Runs up to 50 rounds. Each round runs the looper 20 times with a 20 ms real sleep after
        // each run (about 400 ms, which gives the designer's thread time to post work), then moves
        // the clock 600 ms so that short delayed tasks run. The 50 rounds cap the wait near 20 s
        // of real time.
        for (int round = 0; round < 50; round++) {
            for (int i = 0; i < 20; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            // Finished screens go first, so the screen below is resumed with its result before new
            // intents are looked at.
            dropFinished();
            List<Intent> started = startedIntents();
            // Stops when nothing was started, no delayed work is due within 5 s and no reply is
            // awaited. An awaited reply on its own keeps the loop going for the first 10 rounds
            // only.
            if (started.isEmpty() && !workDueSoon() && !(awaitingReply() && (round < 10))) {
                return;
            }
            for (Intent intent : started) {
                // Delivered in the order collected; the next round runs whatever these screens
                // start.
                deliver(intent);
            }
        }
    }

    /** True while the app waits for the device's answer to a command it sent. */
    private boolean awaitingReply() {
        // With no service, no session or no DeviceConnection, no reply can be pending, so this
        // gives false instead of failing.
        if ((service == null) || (service.getCurrentSession() == null)
                || !(service.getCurrentSession().getListener() instanceof au.com.ralmefen.pfodAppBase.comms.DeviceConnection)) {
            return false;
        }
        return ((au.com.ralmefen.pfodAppBase.comms.DeviceConnection) service.getCurrentSession().getListener()).protocol.isParsing();
    }

    /** True when the main thread has delayed work due within the next few seconds. */
    private boolean workDueSoon() {
        java.time.Duration next = Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        long now = android.os.SystemClock.uptimeMillis();
        // A zero time means nothing is scheduled. With the clock at 10000 ms, a task at 12000 ms
        // counts as due soon and keeps settle going; a task at 20000 ms does not.
        return (next.toMillis() > 0) && (next.toMillis() - now < 5000);
    }

    /** Every activity intent started since the last call, oldest first. */
    private List<Intent> startedIntents() {
        List<Intent> started = new ArrayList<>();
        // Screens go first, bottom to top, then intents started from the application context. Each
        // call takes the intents out, so none is delivered twice.
        for (ActivityController<? extends Activity> screen : screens) {
            drain(Shadows.shadowOf(screen.get()).getNextStartedActivity(), screen.get(), started);
        }
        drain(Shadows.shadowOf(app).getNextStartedActivity(), null, started);
        return started;
    }

    private void drain(Intent first, Activity from, List<Intent> into) {
        List<Intent> newestFirst = new ArrayList<>();
        for (Intent next = first; next != null; ) {
            newestFirst.add(next);
            next = (from != null) ? Shadows.shadowOf(from).getNextStartedActivity() : Shadows.shadowOf(app).getNextStartedActivity();
        }
        // Appends the intents in reverse of the order the shadow returned them.
        for (int i = newestFirst.size() - 1; i >= 0; i--) {
            into.add(newestFirst.get(i));
        }
    }

    private void deliver(Intent intent) {
        // An intent without a component is meant for the system, such as a picker. It is only
        // recorded here, and answer gives its result.
        if (intent.getComponent() == null) {
            systemRequests.add(intent);
            return;
        }
        String target = intent.getComponent().getClassName();
        for (int i = 0; i < screens.size(); i++) {
            ActivityController<? extends Activity> screen = screens.get(i);
            // An existing screen of the target class is reused only when the intent carries
            // CLEAR_TOP, SINGLE_TOP or REORDER_TO_FRONT. The search starts at the bottom, so the
            // lowest matching screen is the one used.
            if (screen.get().getClass().getName().equals(target)
                    && ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0)) {
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    // CLEAR_TOP closes every screen above the reused one, topmost first.
                    while (screens.size() > i + 1) {
                        screens.remove(screens.size() - 1).pause().stop().destroy();
                    }
                }
                // The pause, newIntent, resume order is what a running activity goes through when
                // a new intent reaches it.
                screen.pause();
                screen.newIntent(intent);
                screen.resume();
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target);
            // The current top is paused before the new screen is built and shown over it.
            screens.get(screens.size() - 1).pause();
            screens.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            // The target class must be on the test's classpath.
            throw new IllegalStateException(e);
        }
    }

    private void dropFinished() {
        // Runs from the top down to index 1, so a removal never shifts the screens still to be
        // checked, and the launcher screen at index 0 is never closed.
        for (int i = screens.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                Activity done = screen.get();
                screen.pause().stop().destroy();
                screens.remove(i);
                ActivityController<? extends Activity> below = screens.get(i - 1);
                // The result code and data are whatever the finished screen set before it
                // finished.
                int resultCode = Shadows.shadowOf(done).getResultCode();
                Intent data = Shadows.shadowOf(done).getResultIntent();
                try {
                    // The result is matched through a new intent naming the finished screen's
                    // class; receiveResult throws when the screen below did not start that class
                    // for a result.
                    Shadows.shadowOf(below.get()).receiveResult(new Intent(app, done.getClass()), resultCode, data);
                } catch (RuntimeException notForResult) {
                    // the screen was not started for a result
                }
                // Resumed whether or not a result was taken, so the screen below becomes the
                // active one again.
                below.resume();
            }
        }
    }
}
