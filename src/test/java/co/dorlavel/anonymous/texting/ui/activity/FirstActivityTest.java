/*
 * Launches the app and checks the three ways FirstActivity can end. A signed-in device lands on
 * MainActivity with 5 credits. A refused login shows an alert dialog. A saved passcode sends the
 * user to EnterPasscodeActivity. Each test first calls TestSupport.newDevice().
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import co.dorlavel.anonymous.texting.SecretTextApplication;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.SharedData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void signsInTakesTheCreditsAndOpensTheInbox() throws Exception {
        // Checked before newDevice runs, so it covers the identifier the app built at startup.
        assertTrue(SharedData.mDeviceIdentifier.startsWith("Android_"));
        TestSupport.newDevice();
        SecretTextApplication app = SecretTextApplication.getInstance();
        // Starts from the intent the package manager resolves as the launch entry, as a launcher
        // would.
        Activity first = TestSupport.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        Activity next = TestSupport.next(first);

        assertEquals(MainActivity.class, next.getClass());
        assertEquals(5, SharedData.mCredits);
        // The first screen finishes itself once the next one is started.
        assertTrue(first.isFinishing());
    }

    @Test
    public void aFailedLoginShowsAnError() throws Exception {
        TestSupport.newDevice();
        SharedData.mDeviceIdentifier = "";  // the server refuses a request without a device id
        Robolectric.buildActivity(FirstActivity.class).setup();

        // The error dialog appears only after the login reply returns, so the test polls instead
        // of checking right after setup.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aSavedPasscodeOpensTheUnlockScreenAndTheStartDoesNotLock() throws Exception {
        TestSupport.newDevice();
        LocalStorage.getInstance().setPasscode("1234");
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();

        assertEquals(EnterPasscodeActivity.class, TestSupport.next(first.get()).getClass());
        // Pausing and resuming the first screen must not queue another unlock screen.
        first.pause().resume();
        assertNull(shadowOf(first.get()).getNextStartedActivity());
    }
}
