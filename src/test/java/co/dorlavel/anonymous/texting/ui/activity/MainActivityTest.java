/*
 * Opens MainActivity through the launcher path and checks its navigation drawer. It verifies the
 * credit label, and that the toolbar's home button opens and then closes the drawer. It also
 * checks that drawer items 1, 2 and 0 show the get-credits, settings and inbox fragments with
 * matching titles. frames() advances time and draws so the drawer slide can run. assertScreen
 * checks the fragment in R.id.container against the activity title.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.SecretTextApplication;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.ui.fragment.GetCreditsFragment;
import co.dorlavel.anonymous.texting.ui.fragment.InboxFragment;
import co.dorlavel.anonymous.texting.ui.fragment.SettingFragment;
import co.dorlavel.anonymous.texting.ui.navigationdrawer.NavigationDrawerFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerShowsCreditsAndSwitchesScreens() throws Exception {
        TestSupport.newDevice();
        SecretTextApplication app = SecretTextApplication.getInstance();
        MainActivity main = (MainActivity) TestSupport.next(TestSupport.start(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        // The drawer comes from getFragmentManager, while the screens live in the support fragment
        // manager used by assertScreen.
        NavigationDrawerFragment drawer = (NavigationDrawerFragment)
                main.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        assertEquals("Credits: 5", ((TextView) main.findViewById(R.id.txt_credits)).getText().toString());
        assertScreen(main, InboxFragment.class, R.string.inbox);

        Toolbar toolbar = main.findViewById(R.id.toolbar_actionbar);
        // The navigation button is found by type; the loop keeps the last ImageButton child of the
        // toolbar.
        View home = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) home = toolbar.getChildAt(i);
        }
        assertFalse(drawer.isDrawerOpen());
        // isDrawerOpen is checked only after frames() has let the slide run.
        home.performClick();
        frames(main);
        assertTrue(drawer.isDrawerOpen());
        home.performClick();
        frames(main);
        assertFalse(drawer.isDrawerOpen());

        ListView list = main.findViewById(R.id.drawer_list);
        list.performItemClick(null, 1, 1);
        assertScreen(main, GetCreditsFragment.class, R.string.getcredits);
        list.performItemClick(null, 2, 2);
        assertScreen(main, SettingFragment.class, R.string.settings);
        list.performItemClick(null, 0, 0);
        assertScreen(main, InboxFragment.class, R.string.inbox);
    }

    // Robolectric draws no frames by itself; the drawer slides in computeScroll on each frame
    private static void frames(Activity main) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms advance about 960 ms, each followed by a draw that lets computeScroll
        // move the drawer.
        for (int i = 0; i < 60; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void assertScreen(MainActivity main, Class<? extends Fragment> type, int title) {
        // Idling first runs the fragment switch posted by the item click.
        shadowOf(getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(type, shown.getClass());
        // The title must follow the fragment, e.g. R.string.settings after item 2.
        assertEquals(main.getString(title), main.getTitle().toString());
    }
}
