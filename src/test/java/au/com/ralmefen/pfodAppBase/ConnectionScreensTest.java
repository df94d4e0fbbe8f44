/*
 * Drives the app through AppRunner under Robolectric: each test starts the app at its first
 * screen, moves through menus, rows and buttons, then checks the class of the top activity, the
 * screen text and the latest toast. Since this variant refuses new connections, helper methods
 * build and start the intents that the add buttons would send, so the editors and device lists can
 * still be reached. The Bluetooth and BLE tests first set up shadows for permissions, bonded
 * devices, scan results and a GATT offering a UART service. The QR test writes a code picture and
 * points a system property at it before scanning.
 */
package au.com.ralmefen.pfodAppBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;

import au.com.ralmefen.pfodAppBase.ActivitySupport.ConnectionManager;
import au.com.ralmefen.pfodDesigner.AppRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * The connection screens reached from the app's start: the list of saved connections, connecting
 * with a tap, Quit, the editor's field checks and this variant's refusal of new connections.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreensTest {

    @Test
    public void connectionsListHoldsTheBundledConnectionAndATapConnects() {
        // Each test starts its own AppRunner from the first screen.
        AppRunner app = new AppRunner().start();
        app.menu(ViewIds.connections_menu);
        assertEquals(ConnectionViewActivity.class, app.top().getClass());
        // The screen text is given as the failure message; rows appear one per line, the header
        // first, then the single bundled connection.
        assertTrue(app.screenText(), app.screenText().contains("Select a connection to connect\npfodDesigner\n"));

        // Tapping the row connects, and the designer's main menu comes up.
        app.tapRow("pfodDesigner");
        assertEquals(NewMenuViewActivity.class, app.top().getClass());
        assertTrue(app.screenText().contains("Start new Menu\n"));
    }

    @Test
    public void quitStopsTheServiceAndClosesTheScreen() {
        AppRunner app = new AppRunner().start();
        app.menu(ViewIds.quit_menu);
        // Quit must both stop the service from within itself and finish the top screen.
        assertTrue(Shadows.shadowOf(app.service).isStoppedBySelf());
        assertTrue(app.top().isFinishing());
    }

    @Test
    public void newConnectionsAreRefusedInThisVariant() {
        AppRunner app = new AppRunner().start();
        app.menu(ViewIds.connections_menu);
        app.menu(ViewIds.add_edit_connections_menu);
        assertEquals(EditConnectionViewActivity.class, app.top().getClass());
        // The WiFi add button opens no editor here: the list stays on top and a toast explains
        // why.
        app.click(ViewIds.ButtonWifiAdd);
        assertEquals(EditConnectionViewActivity.class, app.top().getClass());
        assertEquals("New connections cannot be added to pfodDesigner", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds what a blank WiFi editor is given: empty name, address, host and password, port 0,
     * type W and a timeout of 10000.
     */
    private static Intent wifiEditor(AppRunner app) {
        Intent editor = new Intent(app.top(), NewWifiConnectionViewActivity.class);
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_name", "");
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_address", "");
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_host", "");
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_port", 0);
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_type", "W");
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_password", "");
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 10000);
        return editor;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedQrPictureFillsThePasswordField() throws Exception {
        File picture = File.createTempFile("qrcode", ".png");
        // A 200 by 200 QR code of the text secret42, copied pixel by pixel into an RGB image,
        // black for set modules and white otherwise.
        BitMatrix matrix = new QRCodeWriter().encode("secret42", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", picture);
        // The picture's path is set before the app starts and is cleared in finally, so no other
        // test sees it.
        System.setProperty("zxing.capture.picture", picture.getPath());
        try {
            AppRunner app = new AppRunner().start();
            app.menu(ViewIds.connections_menu);
            app.open(wifiEditor(app));
            app.click(ViewIds.scan_button);
            assertEquals(NewWifiConnectionViewActivity.class, app.top().getClass());
            // The editor stays on top, and its password field holds the scanned text.
            assertEquals("secret42", ((EditText) app.top().findViewById(ViewIds.new_password_text)).getText().toString());
        } finally {
            System.clearProperty("zxing.capture.picture");
        }
    }

    @Test
    public void wifiEditorChecksHostAndPort() {
        AppRunner app = new AppRunner().start();
        app.menu(ViewIds.connections_menu);
        app.open(wifiEditor(app));
        assertEquals(NewWifiConnectionViewActivity.class, app.top().getClass());
        // a pasted password ends at its line break
        EditText password = (EditText) app.top().findViewById(ViewIds.new_password_text);
        // The leading space and everything from the line break onward are dropped.
        password.setText(" key1\nmore");
        assertEquals("key1", password.getText().toString());

        app.click(ViewIds.ButtonSave);
        // With every field blank, the host is the first check to fail.
        assertEquals("Host name or IP is blank", ShadowToast.getTextOfLatestToast());

        ((EditText) app.top().findViewById(ViewIds.new_host_name_text)).setText("10.1.1.1");
        ((EditText) app.top().findViewById(ViewIds.new_port_text)).setText("abc");
        app.click(ViewIds.ButtonSave);
        // A port that isn't a number is refused with the positive-number message.
        assertEquals("Port must be a positive number", ShadowToast.getTextOfLatestToast());

        // a host outside the local network is reached over the mobile network
        ((EditText) app.top().findViewById(ViewIds.new_host_name_text)).setText("example.com");
        ((EditText) app.top().findViewById(ViewIds.new_port_text)).setText("80");
        ((EditText) app.top().findViewById(ViewIds.new_connection_name_text)).setText("Web");
        app.click(ViewIds.ButtonSave);
        // The toast names the connection, Web, and the save still goes ahead, closing the editor.
        assertEquals("Turn off WiFi to reach Web over mobile data", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top().getClass() != NewWifiConnectionViewActivity.class);
    }

    @Test
    public void editingTheBundledConnectionChecksTheTimeoutAndKeepsItsName() {
        AppRunner app = new AppRunner().start();
        app.menu(ViewIds.connections_menu);
        app.menu(ViewIds.add_edit_connections_menu);
        // In the edit list, tapping the bundled connection opens the Bluetooth editor.
        app.tapRow("pfodDesigner");
        assertEquals(NewBluetoothConnectionViewActivity.class, app.top().getClass());
        assertTrue(app.screenText(), app.screenText().contains("Editing pfodDesigner\n"));

        ((EditText) app.top().findViewById(ViewIds.new_connection_timeout_text)).setText("abc");
        app.click(ViewIds.ButtonSave);
        // A timeout that isn't a number blocks the save.
        assertEquals("Timeout is not a number", ShadowToast.getTextOfLatestToast());

        ((EditText) app.top().findViewById(ViewIds.new_connection_timeout_text)).setText("20");
        ((EditText) app.top().findViewById(ViewIds.new_connection_name_text)).setText("Renamed");
        app.click(ViewIds.ButtonSave);
        // A valid timeout lets the save return to the list, which keeps the bundled name and never
        // shows the new one.
        assertEquals(EditConnectionViewActivity.class, app.top().getClass());
        String screen = app.screenText();
        assertTrue(screen, screen.contains("Click a connection to edit it\npfodDesigner\n"));
        assertTrue(screen, !screen.contains("Renamed"));
    }

    /**
     * Opens Connections, then Add/Edit, and returns that list so tests can start activities from
     * it.
     */
    private static EditConnectionViewActivity editList(AppRunner app) {
        app.menu(ViewIds.connections_menu);
        app.menu(ViewIds.add_edit_connections_menu);
        return (EditConnectionViewActivity) app.top();
    }

    private static void openPairedDeviceList(AppRunner app, EditConnectionViewActivity edit) {
        // the request that the Bluetooth add button makes where new connections are allowed
        Intent list = new Intent(edit, DeviceListActivity.class);
        // The list receives edit.getUnsavedBondedDevices() as its pairedDevices extra and is
        // started with request code 10.
        list.putStringArrayListExtra("au.com.ralmefen.pfodAppBase.pairedDevices", edit.getUnsavedBondedDevices());
        edit.startActivityForResult(list, 10);
        // settle lets the started activity come up before its class is checked.
        app.settle();
        assertEquals(DeviceListActivity.class, app.top().getClass());
    }

    @Test
    public void pairedDeviceListFeedsTheBluetoothEditor() {
        // Granted before the app starts, so the list may read bonded devices.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        AppRunner app = new AppRunner().start();
        EditConnectionViewActivity edit = editList(app);
        openPairedDeviceList(app, edit);
        // With nothing bonded the list shows a None paired row; tapping it returns to the edit
        // list.
        app.tapRow("None paired");
        assertEquals(EditConnectionViewActivity.class, app.top().getClass());

        BluetoothDevice pump = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        Shadows.shadowOf(pump).setName("Pump");
        // One bonded device is given before the list is opened a second time.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(pump)));
        openPairedDeviceList(app, edit);
        // Each device row shows its name, then its address.
        assertTrue(app.screenText(), app.screenText().contains("Pump\n00:11:22:33:44:55\n"));
        app.tapRow("Pump");
        assertEquals(NewBluetoothConnectionViewActivity.class, app.top().getClass());
        // The Bluetooth editor opens with the picked device's name already filled in.
        assertEquals("Pump", ((EditText) app.top().findViewById(ViewIds.new_connection_name_text)).getText().toString());
        app.click(ViewIds.ButtonSave);
        // saved, but this variant keeps its one bundled connection only
        assertEquals(EditConnectionViewActivity.class, app.top().getClass());
        // endsWith proves nothing follows the bundled row, so the saved Pump is not listed.
        assertTrue(app.screenText(), app.screenText().endsWith("Click a connection to edit it\npfodDesigner\n"));
    }

    @Test
    public void bleScanListsADeviceAndItsUartServiceFeedsTheBleEditor() {
        // Scanning needs both permissions, an enabled adapter and the LE system feature, all set
        // before the app starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        AppRunner app = new AppRunner().start();
        EditConnectionViewActivity edit = editList(app);
        // the request that the BLE add button makes where new connections are allowed
        Intent list = new Intent(edit, BleDeviceListActivity.class);
        // The list returned by edit.setupToolbar() goes in as the knownBLEdevices extra, with
        // request code 19.
        list.putStringArrayListExtra("au.com.ralmefen.pfodAppBase.knownBLEdevices", edit.setupToolbar());
        edit.startActivityForResult(list, 19);
        app.settle();
        assertEquals(BleDeviceListActivity.class, app.top().getClass());

        BluetoothDevice sensor = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        Shadows.shadowOf(sensor).setName("Sensor");
        // One scan result, signal strength -40 and an empty scan record, is fed through the single
        // LE scan callback the list registered.
        Shadows.shadowOf(adapter).getSingleLeScanCallback().onLeScan(sensor, -40, new byte[0]);
        app.settle();
        assertTrue(app.screenText(), app.screenText().contains("Sensor\nAA:BB:CC:DD:EE:01\n"));

        app.tapRow("Sensor");
        // Tapping the row makes the list's bluetoothState connect, and its GATT is taken from
        // there.
        BluetoothGatt gatt = ((BleDeviceListActivity) app.top()).bluetoothState.getConnection();
        // A service with one characteristic that both notifies and accepts writes, carrying the
        // 2902 descriptor that setServiceFound writes to turn on notifications.
        BluetoothGattService uart = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic txRx = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        txRx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(txRx);
        // The service is made discoverable before the connection is reported, so discovery after
        // connecting finds it.
        Shadows.shadowOf(gatt).addDiscoverableService(uart);
        Shadows.shadowOf(gatt).notifyConnection("AA:BB:CC:DD:EE:01");
        app.settle();
        // A found UART service moves on to the BLE editor, which shows the device's address.
        assertEquals(ConnectionEditActivity.class, app.top().getClass());
        assertTrue(app.screenText(), app.screenText().contains("AA:BB:CC:DD:EE:01"));
    }

    @Test
    public void bleListOnADeviceWithoutBleClosesWithAnError() {
        AppRunner app = new AppRunner().start();
        EditConnectionViewActivity edit = editList(app);
        // Without the LE feature or permissions, the list is started with no extras; its error
        // result is expected to unwind to the app's launcher activity.
        edit.startActivityForResult(new Intent(edit, BleDeviceListActivity.class), 19);
        app.settle();
        // the list's error result closes each screen above the start
        assertEquals(au.com.ralmefen.pfodDesigner.pfodDesigner.class, app.top().getClass());
    }

    @Test
    public void smsEditorChecksThePhoneNumber() {
        AppRunner app = new AppRunner().start();
        EditConnectionViewActivity edit = editList(app);
        // the blank SMS editor that the SMS add button opens where new connections are allowed
        Intent editor = wifiEditor(app);
        // The WiFi editor intent is reused, switched to the SMS editor with type S, a timeout of
        // 180000 and confirmation Y, then started with request code 13.
        editor.setClass(edit, NewSMSConnectionViewActivity.class);
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_type", "S");
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_timeout", 180000);
        editor.putExtra("au.com.ralmefen.pfodAppBase.device_confirm_menu_selection", "Y");
        edit.startActivityForResult(editor, 13);
        app.settle();
        assertEquals(NewSMSConnectionViewActivity.class, app.top().getClass());
        // The editor shows the 180000 timeout as 3, and the Y extra checks the confirm box.
        assertEquals("3", ((EditText) app.top().findViewById(ViewIds.new_sms_connection_timeout_text)).getText().toString());
        assertTrue(((android.widget.CheckBox) app.top().findViewById(ViewIds.confirm)).isChecked());

        app.click(ViewIds.ButtonSave);
        // A blank phone number is refused; once a number is given, the save returns to the list.
        assertEquals("Phone number is blank", ShadowToast.getTextOfLatestToast());
        ((EditText) app.top().findViewById(ViewIds.new_phone_number_text)).setText("0400123456");
        app.click(ViewIds.ButtonSave);
        assertEquals(EditConnectionViewActivity.class, app.top().getClass());
    }

    @Test
    public void pickedSoundIsKeptWithTheConnectionUntilItIsDeleted() {
        AppRunner app = new AppRunner().start();
        editList(app);
        app.tapRow("pfodDesigner");
        app.menu(ViewIds.sound);
        // The sound menu sends a ringtone picker request, which the runner records in
        // systemRequests instead of opening it.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, app.systemRequests.get(0).getAction());
        Uri chime = Uri.parse("content://media/internal/audio/media/7");
        // Answering with the chime URI, then saving, stores that sound with the connection.
        app.answer(Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        app.click(ViewIds.ButtonSave);

        app.tapRow("pfodDesigner");
        app.menu(ViewIds.sound);
        // The second picker request offers the saved URI as the existing ringtone.
        assertEquals(chime, app.systemRequests.get(1).getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        // deleted, the bundled connection comes back new, with the default sound
        app.answer(Activity.RESULT_CANCELED, null);
        // A cancelled answer closes the picker first, so the delete menu then acts on the editor.
        app.menu(ViewIds.delete_connection_menu);
        assertEquals(EditConnectionViewActivity.class, app.top().getClass());
        app.tapRow("pfodDesigner");
        app.menu(ViewIds.sound);
        // The third request shows the default sound path, since deleting dropped the picked sound.
        assertEquals(Uri.parse(ConnectionManager.getDefaultSoundPath()), app.systemRequests.get(2).getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }
}
