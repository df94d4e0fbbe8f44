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
class AppRunner {
    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    pfodAppStateService service;

    AppRunner start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent serviceIntent = new Intent(app, pfodAppStateService.class);
        service = Robolectric.buildService(pfodAppStateService.class, serviceIntent).create().get();
        IBinder binder = service.onBind(serviceIntent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, pfodAppStateService.class), binder);
        screens.add(Robolectric.buildActivity(pfodDesigner.class).setup());
        settle();
        return this;
    }

    /** The screen on top. */
    Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /** The texts the top screen shows, one a line, list rows included. */
    String screenText() {
        StringBuilder text = new StringBuilder();
        collect(top().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if ((view instanceof TextView) && (((TextView) view).getText().length() > 0)) {
            text.append(((TextView) view).getText()).append('\n');
        }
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

    /** Runs queued work and the designer's thread until the app starts nothing more. */
    void settle() {
        for (int round = 0; round < 50; round++) {
            boolean busy = false;
            for (int i = 0; i < 20; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            dropFinished();
            Intent next = nextStarted();
            if (next != null) {
                deliver(next);
                busy = true;
            }
            if (!busy) {
                return;
            }
        }
    }

    private Intent nextStarted() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Intent next = Shadows.shadowOf(screens.get(i).get()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        return shadowApp.getNextStartedActivity();
    }

    private void deliver(Intent intent) {
        String target = intent.getComponent().getClassName();
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get().getClass().getName().equals(target)) {
                screen.pause();
                screen.newIntent(intent);
                screen.resume();
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target);
            screens.get(screens.size() - 1).pause();
            screens.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dropFinished() {
        for (int i = screens.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (screen.get().isFinishing()) {
                Activity done = screen.get();
                screen.pause().stop().destroy();
                screens.remove(i);
                ActivityController<? extends Activity> below = screens.get(i - 1);
                org.robolectric.shadows.ShadowActivity.IntentForResult request =
                        Shadows.shadowOf(below.get()).peekNextStartedActivityForResult();
                int resultCode = Shadows.shadowOf(done).getResultCode();
                Intent data = Shadows.shadowOf(done).getResultIntent();
                Shadows.shadowOf(below.get()).receiveResult(new Intent(app, done.getClass()), resultCode, data);
                below.resume();
            }
        }
    }
}
