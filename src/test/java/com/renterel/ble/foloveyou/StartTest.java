/*
 * Robolectric test of the start path: the manifest's launcher is LoadingActivity, LoadingActivity
 * starts LoginActivity, and the login screen shows its login button and account field.
 */
package com.renterel.ble.foloveyou;

import android.content.Intent;

import com.renterel.ble.foloveyou.ui.activity.LoadingActivity;
import com.renterel.ble.foloveyou.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheLoginScreen() {
        // Robolectric builds the manifest's application class, so start-up code in MyApplication
        // has run before this point.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        // Read straight after setup, so LoadingActivity must have started LoginActivity by the
        // time setup returns; a null here fails the next line with an exception.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // isShown needs the view and all its parents visible, not just the view itself.
        assertTrue(login.findViewById(R.id.tv_login).isShown());
        assertTrue(login.findViewById(R.id.et_accountNumber).isShown());
    }
}
