/*
 * Inflates every layout in R.layout and looks up the listed item ids in each option menu, so a
 * missing resource id or a broken custom view fails here rather than on a device. A bare activity
 * supplies the context, the inflater and the menu inflater. The navigation row's left arrow is
 * also checked for a real drawable size.
 */
package au.com.ralmefen.pfodAppBase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Every layout the screens use inflates with its custom views, every option menu has the items its
 * handler tests, and the navigation arrows have an intrinsic size.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsInflateAndMenusHoldTheirItems() throws Exception {
        // A plain Activity gives a themed context without starting any of the app's screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Reflection walks every field of R.layout, so a new layout is covered without editing
        // this test.
        for (Field layout : R.layout.class.getFields()) {
            // Inflating against a parent without attaching it resolves the layout params, and
            // fails on any custom view that cannot be built.
            View view = inflater.inflate(layout.getInt(null), parent, false);
            assertNotNull(layout.getName(), view);
        }

        View navigation = inflater.inflate(LayoutIds.v2_navigation_row, parent, false);
        ImageButton left = (ImageButton) navigation.findViewById(ViewIds.ButtonLeft);
        // An intrinsic width above 0 shows the arrow image has a real size of its own.
        assertTrue(left.getDrawable().getIntrinsicWidth() > 0);

        // In each row, the first id is the menu resource and the rest are item ids its handler
        // tests, each of which must be found.
        int[][] menus = {
                {MenuIds.option_menu, ViewIds.progress_menu, ViewIds.raw_data, ViewIds.clear_image_cache, ViewIds.connections_menu, ViewIds.quit_menu, ViewIds.debug_data, ViewIds.about},
                {MenuIds.sms_initial_option_menu, ViewIds.raw_data, ViewIds.clear_image_cache, ViewIds.connections_menu, ViewIds.quit_menu, ViewIds.debug_data, ViewIds.about},
                {MenuIds.connection_list_menu, ViewIds.add_edit_connections_menu, ViewIds.about, ViewIds.quit_menu},
                {MenuIds.edit_connection_list_menu, ViewIds.about, ViewIds.done_menu},
                {MenuIds.deleteconnection_menu, ViewIds.sound, ViewIds.clear_image_cache, ViewIds.clear_menu_cache, ViewIds.delete_connection_menu}};
        for (int[] items : menus) {
            // The PopupMenu is used only to get an empty Menu to inflate into.
            Menu menu = new android.widget.PopupMenu(activity, parent).getMenu();
            activity.getMenuInflater().inflate(items[0], menu);
            for (int i = 1; i < items.length; i++) {
                assertNotNull(menu.findItem(items[i]));
            }
        }
    }
}
