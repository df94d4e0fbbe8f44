package au.com.ralmefen.pfodDesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.ServiceInfo;

import au.com.ralmefen.pfodAppBase.NewMenuViewActivity;
import au.com.ralmefen.pfodAppBase.ActivitySupport.pfodAppStateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The app's start: the launcher activity binds the service, connects to the bundled designer
 * connection, and the designer's main menu, computed by DesignerMsgProcessor, reaches the menu
 * screen through the app's own parser. Run alone, it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheDesignersMainMenu() throws Exception {
        AppRunner runner = new AppRunner().start();
        String screen = runner.screenText();
        System.out.println("First screen:\n" + screen);
        assertEquals(NewMenuViewActivity.class, runner.top().getClass());
        assertTrue(screen, screen.contains("Start new Menu\n"));
        assertTrue(screen, screen.contains("Help\n"));
        // what Android asks of the service's foreground notice: a small icon, a channel and a type
        Notification notice = Shadows.shadowOf(runner.service).getLastForegroundNotification();
        assertNotNull(notice.getSmallIcon());
        assertNotNull(runner.app.getSystemService(NotificationManager.class).getNotificationChannel(notice.getChannelId()));
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE, runner.app.getPackageManager()
                .getServiceInfo(new ComponentName(runner.app, pfodAppStateService.class), 0).getForegroundServiceType());
    }
}
