/*
 * Helpers shared by the Robolectric tests. A test starts BackendServer, logs in through
 * LoginActivity, which keeps the MainActivity controller and every service it runs in static
 * fields, and can then play a GATT toy and connect to it. stopServer must end each test, since it
 * destroys that main screen and those services and clears them before stopping the backend.
 * waitUntil drives the main looper while background threads work, and the other helpers wait
 * through it.
 */
package com.renterel.ble.foloveyou;

import android.bluetooth.BluetoothProfile;
import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.renterel.ble.foloveyou.adapter.BluetoothSearchAdapter;
import com.renterel.ble.foloveyou.constant.SampleGattAttributes;
import com.renterel.ble.foloveyou.constant.ServerConfig;
import com.renterel.ble.foloveyou.service.BluetoothService;
import com.renterel.ble.foloveyou.ui.activity.BluetoothSearchActivity;
import com.renterel.ble.foloveyou.ui.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stand-in backend, waiting on the main looper, services, log-in. */
public final class TestSupport {
    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    /** The main screen and the services the test has run, ended in stopServer as Android ends them. */
    private static ActivityController<MainActivity> main;
    /**
     * Filled by runStartedServices and emptied in stopServer.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in backend with an empty store. */
    public static void startServer() throws IOException {
        BackendServer.start();
    }

    /** Ends the main screen and the services that ran, then stops the stand-in backend. */
    public static void stopServer() {
        if (main != null) {
            // Pause, stop and destroy in lifecycle order, so the activity's teardown code runs as
            // on a device.
            main.pause().stop().destroy();
            main = null;
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // Cleared so the next test does not destroy these services a second time.
        services.clear();
        BackendServer.stop();
    }

    /** Runs the main looper (its clock moves on with it) until the condition holds, for up to 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, while each pass moves the looper's clock by 50 ms, so
        // looper time can run ahead of the 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Runs every task due within the next 50 ms of looper time, including delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // Real sleep gives background threads, such as network calls to BackendServer,
                // time to finish between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and starts each service the app has asked to start, as Android would. */
    public static void runStartedServices() {
        Intent intent;
        // Each call removes the intent from the queue, so a service is started only once.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
            try {
                // Created, then started with flags 0 and start id 1, and kept so stopServer can
                // destroy it.
                services.add(Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, skipping intents without a component. */
    public static Intent nextStartedActivity() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Waits until the app starts an activity of that class and returns its intent. */
    public static Intent awaitStarted(Class<?> activity) {
        // A one-slot array lets the lambda hand its result out.
        Intent[] found = new Intent[1];
        waitUntil(activity.getSimpleName() + " started", () -> {
            Intent intent = nextStartedActivity();
            // Other activities started in the meantime are taken off the queue and lost.
            while (intent != null && !activity.getName().equals(intent.getComponent().getClassName())) {
                intent = nextStartedActivity();
            }
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }

    /** Creates an account on the stand-in backend, as the register screen does. */
    public static void register(String uid, String password) throws IOException {
        // Sent as a GET with the values URL-encoded in the query; the email is built from uid.
        String url = ServerConfig.BASE + "/mobile_app/reg.php?uid=" + enc(uid) + "&email=" + enc(uid + "@users.example")
                + "&password=" + enc(password) + "&type=android&app_type=folove";
        try (InputStream in = new URL(url).openStream()) {
            // Reading the whole body waits for the request to complete; the reply is not checked.
            in.readAllBytes();
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Logs in through the login screen, runs the services it starts, and opens the main screen. */
    public static MainActivity login(String uid, String password) {
        // A fresh login screen built without an intent each time.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_accountNumber)).setText(uid);
        ((EditText) login.findViewById(R.id.et_enterPassword)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // peek leaves the service in the queue, for runStartedServices to take.
        waitUntil("the socket service started", () -> shadowOf(app()).peekNextStartedService() != null);
        runStartedServices();
        // Waits for the MainActivity intent that the login screen starts.
        Intent intent = awaitStarted(MainActivity.class);
        // The previous main screen is ended first, so only one MainActivity lives at a time.
        if (TestSupport.main != null) {
            TestSupport.main.pause().stop().destroy();
        }
        TestSupport.main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Starts the services that MainActivity's own start-up asked for.
        runStartedServices();
        return TestSupport.main.get();
    }

    /** The GATT toy that connectDevice plays. */
    public static final String DEVICE_MAC = "C4:7C:8D:00:00:01";

    /** Turns Bluetooth and location on and grants background location, as the search screen needs. */
    public static BluetoothAdapter bluetoothOn() {
        BluetoothAdapter adapter = app().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The search screen needs this grant in addition to Bluetooth and GPS being on.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return adapter;
    }

    /** Lets the next scan find a device of that name and scan record; returns the device. */
    public static BluetoothDevice advertise(String mac, String name, byte[] scanRecord) {
        BluetoothAdapter adapter = bluetoothOn();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // The result has RSSI -50 and timestamp 0; it is held by the scanner's shadow and reported
        // to the next scan.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), -50, 0));
        return device;
    }

    /** Opens the search screen from Tab1's connection icon (it scans at once) and taps the row of that device. */
    public static BluetoothSearchActivity searchAndTap(MainActivity main, String mac) {
        // The click starts BluetoothSearchActivity, which begins scanning when it opens.
        main.findViewById(R.id.iv_connection).performClick();
        BluetoothSearchActivity search = Robolectric.buildActivity(BluetoothSearchActivity.class,
                awaitStarted(BluetoothSearchActivity.class)).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_search);
        List<com.clj.fastble.data.BleDevice> rows = ((BluetoothSearchAdapter) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getMac().equals(mac)) {
                // Measure and layout at 1080 by 1920 make the list bind its rows, without which
                // findViewHolderForAdapterPosition returns null.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return search;
            }
        }
        // Fails the test if the scan did not list the device.
        throw new AssertionError(mac + " not listed");
    }

    /** connectDevice with the first service set. */
    public static List<String> connectDevice(MainActivity main) {
        return connectDevice(main, SampleGattAttributes.YJ_BLE_Service, SampleGattAttributes.YJ_BLE_READ_WRITE,
                SampleGattAttributes.YJ_BLE_NOTIFY);
    }

    /**
     * Plays a GATT toy "LOV-1" (DEVICE_MAC) that offers the service with a write and a notify characteristic, finds it
     * from Tab1's icon and taps it, then waits until the app counts it connected and the search screen closes. Returns
     * the live list of the values written to the toy's write characteristic.
     */
    public static List<String> connectDevice(MainActivity main, String service, String write, String notify) {
        // Synchronised because the written values are added from whichever thread writes the
        // characteristic, while the test reads the list.
        List<String> writes = Collections.synchronizedList(new ArrayList<>());
        // getAiDouData finds no manufacturer structure in these three bytes, so the toy is not
        // treated as an AiDou device.
        BluetoothDevice device = advertise(DEVICE_MAC, "LOV-1", new byte[]{2, 1, 6});
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // Each write is recorded as text in the platform's default charset before it is
                // stored.
                writes.add(new String(value));
                return super.setValue(value);
            }
        });
        BluetoothGattCharacteristic notifying = new BluetoothGattCharacteristic(UUID.fromString(notify),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // The notify characteristic needs a writable descriptor for the app to turn notifications
        // on.
        notifying.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notifying);
        // Runs when the app calls connectGatt, giving that connection the service to discover and
        // letting the notify characteristic notify.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(gattService);
            shadowOf(gatt).allowCharacteristicNotification(notifying);
        });
        BluetoothSearchActivity search = searchAndTap(main, DEVICE_MAC);
        // The app connects after the tap, asynchronously, so the test waits for a GATT object to
        // exist.
        waitUntil("connectGatt", () -> !shadowOf(device).getBluetoothGatts().isEmpty());
        // Tells the first GATT object it is connected, which sends the connection callback to the
        // app.
        shadowOf(device).getBluetoothGatts().get(0).connect();
        // Reads the static state that BluetoothService keeps, so it also reflects a connection
        // left over from an earlier test.
        waitUntil("the device connected", () -> BluetoothService.mConnectionState == BluetoothProfile.STATE_CONNECTED);
        waitUntil("the search screen closing", search::isFinishing);
        return writes;
    }

    /** Asserts that the stand-in server's last request to path, the app's, had no password in its address. */
    public static void assertSentWithoutPasswordInAddress(String path) {
        List<String> sent = BackendServer.requests().stream().filter(r -> r.contains(path)).collect(java.util.stream.Collectors.toList());
        // Fails when the path was never requested or when its last request contains "password"
        // anywhere in its text.
        if (sent.isEmpty() || sent.get(sent.size() - 1).contains("password")) {
            throw new AssertionError(path + " sent as " + sent);
        }
    }
}
