package com.renterel.ble.foloveyou;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renterel.ble.foloveyou.constant.ServerConfig;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the stand-in backend, waiting on the main looper, services, log-in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The main screen and the services the test has run, ended in stopServer as Android ends them. */
    private static ActivityController<MainActivity> main;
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
            main.pause().stop().destroy();
            main = null;
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        BackendServer.stop();
    }

    /** Runs the main looper (its clock moves on with it) until the condition holds, for up to 20 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and starts each service the app has asked to start, as Android would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app().getPackageManager().resolveService(intent, 0).serviceInfo.name;
            try {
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
        Intent[] found = new Intent[1];
        waitUntil(activity.getSimpleName() + " started", () -> {
            Intent intent = nextStartedActivity();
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
        String url = ServerConfig.BASE + "/mobile_app/reg.php?uid=" + enc(uid) + "&email=" + enc(uid + "@users.example")
                + "&password=" + enc(password) + "&type=android&app_type=folove";
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Logs in through the login screen, runs the services it starts, and opens the main screen. */
    public static MainActivity login(String uid, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_accountNumber)).setText(uid);
        ((EditText) login.findViewById(R.id.et_enterPassword)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        waitUntil("the socket service started", () -> shadowOf(app()).peekNextStartedService() != null);
        runStartedServices();
        Intent intent = awaitStarted(MainActivity.class);
        if (TestSupport.main != null) {
            TestSupport.main.pause().stop().destroy();
        }
        TestSupport.main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        runStartedServices();
        return TestSupport.main.get();
    }
}
