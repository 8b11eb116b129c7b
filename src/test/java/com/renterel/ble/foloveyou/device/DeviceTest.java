/*
 * Exercises the Bluetooth features of MainActivity, BluetoothSearchActivity and BluetoothService
 * under Robolectric, with devices advertised through TestSupport and a GATT connection whose
 * callback the tests drive directly. Each test starts the server, registers and logs in toyowner,
 * and turns Bluetooth on before acting; writes to a connected toy are collected as strings by
 * TestSupport.connectDevice and awaited with waitUntil. AiDou devices are never connected over
 * GATT: the app speaks to them through advertisements, which RecordingAdvertiser records as byte
 * payloads for awaitAdvertised to match by position.
 */
package com.renterel.ble.foloveyou.device;

import android.bluetooth.BluetoothProfile;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.clj.fastble.data.BleDevice;
import com.renterel.ble.foloveyou.MainActivity;
import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.TestSupport;
import com.renterel.ble.foloveyou.adapter.BluetoothSearchAdapter;
import com.renterel.ble.foloveyou.constant.SampleGattAttributes;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.activity.AddNewFriendActivity;
import com.renterel.ble.foloveyou.ui.activity.BluetoothSearchActivity;
import com.renterel.ble.foloveyou.ui.fragment.Home_Fragment_Mine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static com.renterel.ble.foloveyou.TestSupport.app;
import static com.renterel.ble.foloveyou.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device jobs, from the main screen, with Robolectric's Bluetooth shadows as the toy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingAdvertiser.class)
public class DeviceTest {
    /**
     * The device that connectDevice connects over GATT; gatt() finds its connection by this
     * address.
     */
    private static final String GATT_MAC = TestSupport.DEVICE_MAC;
    /**
     * An address advertised with no name, only the manufacturer record below.
     */
    private static final String AIDOU_MAC = "C4:7C:8D:00:00:02";
    /** Flags, then the 0x2626 manufacturer record: battery 77 at byte 13, id 0x12 0x34. */
    private static final byte[] AIDOU_RECORD = {2, 1, 6, 0x13, (byte) 0xff, 0x26, 0x26,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 77, 0x12, 0x34};

    private MainActivity main;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.register("toyowner", "secret1");
        main = TestSupport.login("toyowner", "secret1");
        adapter = TestSupport.bluetoothOn();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private BluetoothGatt gatt() {
        // The first GATT opened to GATT_MAC; before any connection the get(0) throws
        // IndexOutOfBoundsException.
        return shadowOf(adapter.getRemoteDevice(GATT_MAC)).getBluetoothGatts().get(0);
    }

    /** The toy's notify characteristic of that service. */
    private BluetoothGattCharacteristic notifier(String service, String notify) {
        return gatt().getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(notify));
    }

    /**
     * Idles before the click so the dialog is showing, and after it so the work the click posts
     * has run.
     */
    private void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableOf(View view) {
        // The resource id the ImageView's drawable was created from, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static void awaitWrite(List<String> writes, String value) {
        waitUntil(value + " written", () -> writes.contains(value));
    }

    @Test
    public void scanListsLovAndAiDouDevicesWhileTheRippleRuns() {
        // Three advertisers: a LOV-1 named device, the nameless AiDou record and an unrelated
        // Headset; only the first two must be listed, each once.
        TestSupport.advertise(GATT_MAC, "LOV-1", new byte[]{2, 1, 6});
        TestSupport.advertise(AIDOU_MAC, null, AIDOU_RECORD);
        TestSupport.advertise("C4:7C:8D:00:00:03", "Headset", new byte[]{2, 1, 6});
        main.findViewById(R.id.iv_connection).performClick();
        BluetoothSearchActivity search = Robolectric.buildActivity(BluetoothSearchActivity.class,
                TestSupport.awaitStarted(BluetoothSearchActivity.class)).create().get();
        RecyclerView list = search.findViewById(R.id.rv_search);
        List<String> macs = new ArrayList<>();
        for (BleDevice d : ((BluetoothSearchAdapter) list.getAdapter()).getData()) {
            macs.add(d.getMac());
        }
        assertEquals(Set.of(GATT_MAC, AIDOU_MAC), new HashSet<>(macs));
        assertEquals(2, macs.size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ripple_view).getVisibility());
        // After six seconds of looper time the ripple must be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, search.findViewById(R.id.ripple_view).getVisibility());
    }

    @Test
    public void connectingAGattDeviceSubscribesAndSendsBatteryAndTheSavedMode() {
        // The mode saved under MADA must be written to the toy after connecting, with a semicolon
        // appended, just as Battery; is.
        app().getSharedPreferences("MADA", Context.MODE_PRIVATE).edit().putString("MADA", "Mada:3|40").commit();
        List<String> writes = TestSupport.connectDevice(main);
        assertTrue(shadowOf(gatt()).isConnected());
        assertEquals(R.drawable.connection2, drawableOf(main.findViewById(R.id.iv_connection)));
        awaitWrite(writes, "Battery;");
        awaitWrite(writes, "Mada:3|40;");
    }

    /** Waits for that many AiDou packets to the scanned device's id (0x12 0x34) of that type, command and value. */
    private static void awaitAdvertised(String what, int count, int type, int command, int value) {
        // Copies the list first, because the advertising thread may add payloads while the stream
        // runs. Offsets 10, 12 and 13 hold type, command and value, and 14 and 15 the id taken
        // from the scanned record.
        waitUntil(what, () -> new ArrayList<>(RecordingAdvertiser.payloads).stream().filter(p -> p[10] == type
                && p[12] == command && p[13] == value && p[14] == 0x12 && p[15] == 0x34).count() >= count);
    }

    @Test
    public void aiDouDeviceIsConnectedCommandedAndDisconnectedByAdvertisements() {
        RecordingAdvertiser.payloads.clear();
        TestSupport.advertise(AIDOU_MAC, null, AIDOU_RECORD);
        TestSupport.searchAndTap(main, AIDOU_MAC);
        // Connecting shows as a type 0, command 1, value 0 packet, and the battery of 77 in the
        // record becomes sb_power.
        awaitAdvertised("the connect burst", 1, 0, 1, 0);
        assertTrue(BluetoothService.isBeaconDeviceConnect());
        assertEquals(77, BluetoothService.sb_power);

        // The same ACTION_SEND broadcast that a GATT toy receives as a write reaches the AiDou
        // device as a type 0, command 3 advertisement carrying 12.
        app().sendBroadcast(new Intent(BluetoothService.ACTION_SEND).putExtra("STR", "Vibrate:12;"));
        awaitAdvertised("the vibrate advertisement", 1, 0, 3, 12);

        // With a device connected the icon asks to disconnect; confirming clears the beacon state
        // at once, while the type 1, command 2 packets follow on their own thread.
        main.findViewById(R.id.iv_connection).performClick();
        confirm();
        assertFalse(BluetoothService.isBeaconDeviceConnect());
        // The whole burst, so that its thread has ended with this test.
        awaitAdvertised("the disconnect burst", 10, 1, 2, 0);
    }

    @Test
    public void sendWritesTheCommandToTheWriteCharacteristic() {
        List<String> writes = TestSupport.connectDevice(main);
        app().sendBroadcast(new Intent(BluetoothService.ACTION_SEND).putExtra("STR", "Vibrate:12;"));
        awaitWrite(writes, "Vibrate:12;");
    }

    /** A toy with the second service set gets the writes and gives the notifications on that set. */
    @Test
    public void batteryNotificationOfTheSecondServiceShowsOnMine() {
        // With the second service set passed, Battery; must still be written, now through that
        // set's write characteristic.
        List<String> writes = TestSupport.connectDevice(main, SampleGattAttributes.YJ_BLE_Service_2,
                SampleGattAttributes.YJ_BLE_READ_WRITE_2, SampleGattAttributes.YJ_BLE_NOTIFY_2);
        awaitWrite(writes, "Battery;");
        main.findViewById(R.id.ll_mine).performClick();
        BluetoothGatt g = gatt();
        // Calls the GATT callback as if the toy notified STA:85%; the looper idle then lets Mine's
        // progress bar take the new value.
        shadowOf(g).getGattCallback().onCharacteristicChanged(g,
                notifier(SampleGattAttributes.YJ_BLE_Service_2, SampleGattAttributes.YJ_BLE_NOTIFY_2), "STA:85%".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(85, BluetoothService.sb_power);
        assertEquals(85, ((ProgressBar) main.findViewById(R.id.pb_electricity)).getProgress());
    }

    /** The first service's handler reads the three reply formats and drops acknowledgements and values over 100. */
    @Test
    public void batteryRepliesOfTheFirstServiceInEachFormat() {
        TestSupport.connectDevice(main);
        BluetoothGatt g = gatt();
        BluetoothGattCharacteristic notify = notifier(SampleGattAttributes.YJ_BLE_Service, SampleGattAttributes.YJ_BLE_NOTIFY);
        // Pairs of reply and sb_power expected afterwards; a dropped reply keeps the value before
        // it, so OK 50; and STA:101% both leave the 76 set by 76;.
        String[][] replies = {{"STA:64%", "64"}, {"76;", "76"}, {"OK 50;", "76"}, {"STA:101%", "76"}, {"42", "42"}};
        for (String[] reply : replies) {
            shadowOf(g).getGattCallback().onCharacteristicChanged(g, notify, reply[0].getBytes());
            // The reply is the assertion message, so a failure names the format that broke.
            assertEquals(reply[0], Integer.parseInt(reply[1]), BluetoothService.sb_power);
        }
    }

    @Test
    public void disconnectFromTab1ClosesTheLinkAndResetsTheIcon() {
        TestSupport.connectDevice(main);
        // Mine's connection icon must follow the link state as well as Tab1's, connected here and
        // reset after the disconnect.
        View mineIcon = Home_Fragment_Mine.newInstance().getView().findViewById(R.id.iv_connection);
        assertEquals(R.drawable.connection2, drawableOf(mineIcon));
        main.findViewById(R.id.iv_connection).performClick();
        confirm();
        // The state changes asynchronously, so the wait comes before the checks on the closed GATT
        // and on both icons.
        waitUntil("the disconnection", () -> BluetoothService.mConnectionState == BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(gatt()).isClosed());
        assertEquals(R.drawable.connection1, drawableOf(main.findViewById(R.id.iv_connection)));
        assertEquals(R.drawable.connection1, drawableOf(mineIcon));
    }

    @Test
    public void mineDeviceControlsSendTheirCommandsAndSaveTheMode() {
        List<String> writes = TestSupport.connectDevice(main);
        main.findViewById(R.id.ll_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox light = main.findViewById(R.id.sb_equipmentLighting);
        // Lighting starts checked once connected, so the first tap sends Light:off; and the second
        // Light:on;.
        assertTrue(light.isChecked());
        light.performClick();
        awaitWrite(writes, "Light:off;");
        light.performClick();
        awaitWrite(writes, "Light:on;");
        ((SeekBar) main.findViewById(R.id.gc_seekbar)).setProgress(50);
        awaitWrite(writes, "Mada:1|50;");
        main.findViewById(R.id.ll_gc).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        awaitWrite(writes, "Mada:3|50;");
        // The power switch asks for confirmation before PowerOff; is written.
        main.findViewById(R.id.sb_deviceSwitch).performClick();
        confirm();
        awaitWrite(writes, "PowerOff;");
        // Pausing must store the last mode under MADA, checked right after; resuming brings the
        // activity back to the resumed state.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertEquals("Mada:3|50", app().getSharedPreferences("MADA", Context.MODE_PRIVATE).getString("MADA", null));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    @Test
    public void tab1DeviceMenuOpensSearchAndAddFriend() {
        main.findViewById(R.id.iv_device).performClick();
        // The device icon opens a popup whose first row starts the search and whose second starts
        // AddNewFriendActivity; choosing a row dismisses the popup, so the second choice reopens
        // it.
        LinearLayout rows = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_content);
        rows.getChildAt(0).performClick();
        TestSupport.awaitStarted(BluetoothSearchActivity.class);
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        main.findViewById(R.id.iv_device).performClick();
        rows = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_content);
        rows.getChildAt(1).performClick();
        TestSupport.awaitStarted(AddNewFriendActivity.class);
    }
}
