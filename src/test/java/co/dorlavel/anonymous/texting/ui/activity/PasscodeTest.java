/*
 * Covers the passcode lock in three flows. The first is entering the code on
 * EnterPasscodeActivity. The second is being sent there when an activity resumes with a passcode
 * set. The third is setting a code through ChangePasscodeActivity from the settings drawer item.
 * type() presses keypad cells by index, and dots() counts entry dots by the drawable of their
 * background. started() runs a second of main-looper time before reading the next started
 * activity. settings() keeps its MainActivity in mMain so a test can pause and resume it
 * afterwards.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.SharedData;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * The four entry indicators that dots() inspects.
     */
    private static final int[] DOTS = {R.id.dot_1_layout, R.id.dot_2_layout, R.id.dot_3_layout, R.id.dot_4_layout};

    private static ActivityController<EnterPasscodeActivity> unlock() throws Exception {
        TestSupport.newDevice();
        SharedData.mPasscode = "1234";
        return Robolectric.buildActivity(EnterPasscodeActivity.class).setup();
    }

    // keys: digits, '_' the unused key, '<' delete
    private static void type(Activity a, String keys) {
        ViewGroup grid = a.findViewById(R.id.grid_layout);
        for (char c : keys.toCharArray()) {
            // Grid cells 0..11: digits 1-9 at 0-8, the unused key at 9, 0 at 10, delete at 11;
            // e.g. '4' gives '4' - '1' = 3.
            grid.getChildAt(c == '_' ? 9 : c == '<' ? 11 : c == '0' ? 10 : c - '1').performClick();
        }
    }

    private static int dots(Activity a, int drawable) {
        int n = 0;
        for (int id : DOTS) {
            // Compares the resource id the background was created from, so filled, shaking and
            // empty states are told apart by drawable.
            if (shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId() == drawable) n++;
        }
        return n;
    }

    private static Intent started(Activity a) {
        // The screen reacts after a delay, as the wrong-code test shows, so a second passes before
        // the check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void rightCodeOpensTheInbox() throws Exception {
        Activity a = unlock().get();
        // Types 1, 2, 9, the unused key, then delete: the unused key adds nothing and delete drops
        // the 9, leaving 2 filled dots.
        type(a, "129_<");
        assertEquals(2, dots(a, R.drawable.circle_bg));
        // 3 and 4 complete 1234.
        type(a, "34");
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongCodeShakesAndClearsTheDots() throws Exception {
        Activity a = unlock().get();
        type(a, "1235");
        // A wrong fourth digit turns all four dots to the shake drawable.
        assertEquals(4, dots(a, R.drawable.circle_shake_bg));
        assertNull(started(a));
        // After the second has passed, the dots are back to empty strokes and no screen has
        // started.
        assertEquals(4, dots(a, R.drawable.circle_stroke_bg));
        type(a, "1234");
        assertEquals(MainActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void returningToAScreenAsksForThePasscode() throws Exception {
        TestSupport.newDevice();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Set after setup, so only the resume sees a passcode.
        SharedData.mPasscode = "1234";
        main.pause().resume();
        Intent lock = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EnterPasscodeActivity.class.getName(), lock.getComponent().getClassName());
        // With from_inactive set, a correct code just finishes the unlock screen and starts
        // nothing new.
        assertTrue(lock.getBooleanExtra("from_inactive", false));
        Activity a = TestSupport.start(lock);
        type(a, "1234");
        assertTrue(a.isFinishing());
        assertNull(started(a));
    }

    @Test
    public void theUnlockScreenDoesNotLockItself() throws Exception {
        ActivityController<EnterPasscodeActivity> unlock = unlock();
        unlock.pause().resume();
        // Resuming the unlock screen itself must not start another copy of it.
        assertNull(shadowOf(unlock.get()).getNextStartedActivity());
    }

    /**
     * MainActivity built by settings(), kept so a test can drive its lifecycle after the passcode
     * changes.
     */
    private ActivityController<MainActivity> mMain;

    private Activity settings() throws Exception {
        TestSupport.newDevice();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) mMain.get().findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        mMain.get().findViewById(R.id.layout_change_passcode).performClick();
        Activity change = TestSupport.next(mMain.get());
        assertEquals(ChangePasscodeActivity.class, change.getClass());
        return change;
    }

    private static void set(Activity a, String code, String confirm) {
        ((TextView) a.findViewById(R.id.txt_new_passcode)).setText(code);
        ((TextView) a.findViewById(R.id.txt_confirm_passcode)).setText(confirm);
        a.findViewById(R.id.set_button).performClick();
    }

    @Test
    public void settingsSavesANewPasscode() throws Exception {
        Activity a = settings();
        set(a, "4321", "4321");
        assertTrue(a.isFinishing());
        assertEquals("4321", LocalStorage.getInstance().getPasscode());
        assertEquals("4321", SharedData.mPasscode);
        // Resuming MainActivity right after the code was set starts no unlock screen.
        mMain.pause().resume();
        assertNull(shadowOf(mMain.get()).getNextStartedActivity());
    }

    @Test
    public void wrongLengthOrMismatchIsRefused() throws Exception {
        Activity a = settings();
        set(a, "123", "123");
        assertEquals(a.getString(R.string.enter_4_digit_pass), message());
        set(a, "1234", "1235");
        assertEquals(a.getString(R.string.enter_identical_pass), message());
        assertFalse(a.isFinishing());
        // After both refusals, the stored passcode is still empty.
        assertEquals("", LocalStorage.getInstance().getPasscode());
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        String m = shadowOf(d).getMessage().toString();
        // Dismissed so the next set() call's dialog is checked on its own.
        d.dismiss();
        return m;
    }
}
