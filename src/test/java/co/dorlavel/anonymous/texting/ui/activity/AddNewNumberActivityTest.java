/*
 * Robolectric tests for the number-entry screen. They cover reaching it from MainActivity's
 * floating button and handing the number back, the keypad's digit cap, delete and validation, and
 * the long-press popup that pastes from the clipboard or picks from a stub contacts provider. The
 * helpers press keypad keys by grid index, read the shown number, trigger the enter menu item
 * directly and tap popup rows. Each test begins on a fresh device from TestSupport.newDevice.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewNumberActivityTest {
    /**
     * Set by open or directly by a test; every helper acts on it.
     */
    private AddNewNumberActivity mActivity;

    private void open(Intent intent) throws Exception {
        TestSupport.newDevice();
        mActivity = Robolectric.buildActivity(AddNewNumberActivity.class, intent).setup().get();
    }

    // Presses keypad keys: digits, or 'x' for delete (index 11; 0 is index 10).
    private void keys(String keys) {
        GridLayout grid = mActivity.findViewById(R.id.grid_layout);
        // Maps each key to its grid child: '1' to 0, '9' to 8, '0' to 10, 'x' to 11.
        for (char c : keys.toCharArray()) grid.getChildAt(c == 'x' ? 11 : c == '0' ? 10 : c - '1').performClick();
    }

    private String shown() {
        return ((TextView) mActivity.findViewById(R.id.txt_phone_number)).getText().toString();
    }

    private void enter() {
        // Calls onOptionsItemSelected directly with the item from the shadow's options menu,
        // without a real tap.
        mActivity.onOptionsItemSelected(shadowOf(mActivity).getOptionsMenu().findItem(R.id.enter_number));
    }

    // Long-presses the number and taps the popup's item (0 paste, 1 contacts).
    private void popup(int item) {
        mActivity.findViewById(R.id.phonenumber_layout).performLongClick();
        // The latest popup window's content is expected to be a ListView.
        ListView list = (ListView) shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView();
        // The child view, position and id passed are all the item index.
        list.performItemClick(list.getChildAt(item), item, item);
    }

    @Test
    public void fabEntryOpensTheConversation() throws Exception {
        TestSupport.newDevice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        // MainActivity starts this screen for a result. Capturing the request lets its intent both
        // build the activity and be matched when the result is returned below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        mActivity = Robolectric.buildActivity(AddNewNumberActivity.class, request.intent).setup().get();
        keys("2125551234");
        // Ten digits show in the full "(xxx) xxx-xxxx" form.
        assertEquals("(212) 555-1234", shown());
        enter();
        assertTrue(mActivity.isFinishing());
        // The result code is the app's own constant, not RESULT_OK.
        assertEquals(Constants.RESULT_CODE_NEW_PHONE_NUMBER_INPUTED, shadowOf(mActivity).getResultCode());

        // Feeding the result back to MainActivity makes it start MessageActivity for the entered
        // number.
        shadowOf(main).receiveResult(request.intent, Constants.RESULT_CODE_NEW_PHONE_NUMBER_INPUTED, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        // The number reaches MessageActivity with a leading 1 added to the ten typed digits.
        assertEquals("12125551234", next.getStringExtra("receiver_number"));
        // The default is 0, so reading -1 shows the extra was set.
        assertEquals(-1, next.getIntExtra("inbox_index", 0));
    }

    @Test
    public void keypadEditsAndInvalidNumbersGetAnError() throws Exception {
        open(null);
        // Eleven digits are typed, and the last one is ignored, so the display stays at ten.
        keys("21255512345");
        assertEquals("(212) 555-1234", shown());
        // Seven deletes leave three digits, shown as "(212)".
        keys("xxxxxxx");
        assertEquals("(212)", shown());
        // Entering a three-digit number brings up the error dialog.
        enter();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter a valid phone number.", shadowOf(dialog).getMessage().toString());
        // The dialog is dismissed through its positive button before typing continues.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Three deletes clear the field, and then ten digits beginning with 1 are typed.
        keys("xxx1234567890");
        assertEquals("(123) 456-7890", shown());
        enter();
        // A dialog is showing and the screen stays open, so this number is refused as well.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(mActivity.isFinishing());
    }

    // One contact, the same row answering for the contact and its phones.
    public static class Contacts extends ContentProvider {
        /**
         * The provider needs no setup, so creation just reports success.
         */
        public boolean onCreate() { return true; }
        /**
         * Ignores every argument and returns the same single row for any query.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "has_phone_number", "data1"});
            // Id 7 matches the contact URI used below, has_phone_number is "1", and data1 holds
            // the number in a formatted style.
            c.addRow(new Object[] {"7", "1", "+1 646-555-0199"});
            return c;
        }
        /**
         * The remaining methods do nothing, because the test only reads from the provider.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void longPressPastesOrPicksFromContacts() throws Exception {
        open(null);
        // Registered under the contacts authority, so the activity's contact queries land in the
        // stub above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        popup(1);
        Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The pick result is delivered directly, with a contact URI ending in the row's id 7.
        mActivity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        // "+1 646-555-0199" is shown as its ten digits, without the country code.
        assertEquals("(646) 555-0199", shown());
        enter();
        // The entered number is stored with a leading 1.
        assertEquals("16465550199", SharedData.mInputedPhoneNumber);

        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "123-456-7890"));
        // Pasting "123-456-7890" leaves the shown number unchanged.
        popup(0);
        assertEquals("(646) 555-0199", shown());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "+1 (212) 555-1234"));
        popup(0);
        // Pasting "+1 (212) 555-1234" replaces the shown number with its ten digits.
        assertEquals("(212) 555-1234", shown());
        enter();
        // After entering, the stored number again carries the leading 1.
        assertEquals("12125551234", SharedData.mInputedPhoneNumber);
    }
}
