/*
 * Runs the same credit checks against both places the rows appear: MainActivity switched to its
 * Get Credits drawer item, and the standalone GetCreditsActivity. screens() builds both on a fresh
 * device. click() taps a row and returns the alert message it produced. The tests cover the six
 * purchase rows without billing, a completed purchase adding credits locally and on the server,
 * the review row, and the ad row.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetCreditsTest {
    /**
     * The six purchase rows; rows 7 and 8 are tested on their own.
     */
    private static final int[] ROWS = {R.id.layout_row_1, R.id.layout_row_2, R.id.layout_row_3,
            R.id.layout_row_4, R.id.layout_row_5, R.id.layout_row_6};

    // MainActivity on its Get Credits drawer item, and GetCreditsActivity.
    private static Activity[] screens() throws Exception {
        TestSupport.newDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return new Activity[] {main, Robolectric.buildActivity(GetCreditsActivity.class).setup().get()};
    }

    private static String click(Activity activity, int row) {
        // Clearing first makes getLatestAlertDialog return this click's dialog, not one left over
        // from an earlier row.
        ShadowAlertDialog.reset();
        activity.findViewById(row).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void purchaseRowsWithoutBillingShowAnError() throws Exception {
        for (Activity activity : screens()) {
            for (int row : ROWS) {
                assertEquals(activity.getString(R.string.iap_non_available), click(activity, row));
            }
        }
    }

    @Test
    public void completedPurchaseAddsCredits() throws Exception {
        Activity[] screens = screens();
        ((MainActivity) screens[0]).onProductPurchased(Constants.PRODUCT_ID_1, null);
        TestSupport.waitFor(() -> "100 Credits Added!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(105, SharedData.mCredits);
        assertEquals("Credits: 105", ((TextView) screens[0].findViewById(R.id.txt_credits)).getText().toString());

        ((GetCreditsActivity) screens[1]).onProductPurchased(Constants.PRODUCT_ID_6, null);
        TestSupport.waitFor(() -> "2000 Credits Added!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2105, SharedData.mCredits);
        assertEquals(2105, TestSupport.post("login", "deviceid", SharedData.mDeviceIdentifier).getInt("credits"));
    }

    @Test
    public void reviewRowMarksReviewedAndOpensTheStore() throws Exception {
        for (Activity activity : screens()) {
            // Clearing preferences resets the reviewed flag, so each screen's run proves that
            // screen sets the flag itself.
            LocalStorage.getInstance().getSharedPreferences().edit().clear().commit();
            activity.findViewById(R.id.layout_row_7).performClick();
            assertTrue(LocalStorage.getInstance().getReviewed());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The store link must name this app's own package.
            assertEquals("market://details?id=co.dorlavel.anonymous.texting", intent.getDataString());
        }
    }

    @Test
    public void adRowWithoutAnAdShowsAnError() throws Exception {
        for (Activity activity : screens()) {
            assertEquals(activity.getString(R.string.ad_non_available), click(activity, R.id.layout_row_8));
        }
    }
}
