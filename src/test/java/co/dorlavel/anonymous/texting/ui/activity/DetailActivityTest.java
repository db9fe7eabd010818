/*
 * Drives the contact detail screen under Robolectric. A MessageActivity for number N opens
 * DetailActivity from its details menu item. The test checks the formatted numbers, types an alias
 * and notes, and saves them. It then confirms that both the server's readInbox reply and local
 * contact storage hold the new values. The helpers build the launch intent, read a TextView, and
 * flatten a stored contact into alias/notes/number.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.data.ContactData;
import co.dorlavel.anonymous.texting.data.DataManagement;

import static co.dorlavel.anonymous.texting.ui.activity.MessageActivityTest.N;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Test
    public void showsAndSavesTheContact() throws Exception {
        // newDevice returns the device id that the later readInbox request needs.
        String id = TestSupport.newDevice();
        DataManagement dm = DataManagement.getInstance();
        // Stored before the activity opens, so the detail screen can show it formatted in
        // txt_my_number.
        dm.savePlivoNumber(N, "15550001111");
        MessageActivity m = Robolectric.buildActivity(MessageActivity.class, intent()).setup().get();
        assertEquals("+1 (212) 555-1234", m.getTitle().toString());
        m.onOptionsItemSelected(new RoboMenuItem(R.id.details));
        DetailActivity d = (DetailActivity) TestSupport.next(m);
        assertEquals("+1 (555) 000-1111", text(d, R.id.txt_my_number));
        assertEquals("+1 (212) 555-1234", text(d, R.id.txt_receiver_number));
        // A fresh contact has no alias, so the field starts empty.
        assertEquals("", text(d, R.id.txt_alias));
        ((TextView) d.findViewById(R.id.txt_alias)).setText("Bob");
        ((TextView) d.findViewById(R.id.txt_notes)).setText("gym");
        d.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Polls for the contact_saved toast before querying the server, so the check reads the
        // values this save wrote.
        TestSupport.waitFor(() -> d.getString(R.string.contact_saved).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject c = TestSupport.post("readInbox", "deviceid", id).getJSONArray("contacts").getJSONObject(0);
        assertEquals("Bob gym", c.getString("alias") + " " + c.getString("notes"));
        // Changing the number afterwards must keep the saved alias and notes, as the next
        // assertion shows.
        dm.savePlivoNumber(N, "15550002222");
        assertEquals("Bob/gym/15550002222", contact(N));
        // A newly created MessageActivity now titles itself with the alias instead of the
        // formatted number.
        assertEquals("Bob", Robolectric.buildActivity(MessageActivity.class, intent()).create().get().getTitle().toString());
        // blank fields are stored as one space
        ContactData blank = new ContactData();
        // Only the receiver number is set, so every other field is written blank; "1" keeps this
        // record apart from N's.
        blank.mReceiverNumber = "1";
        dm.writeContactData(blank);
        assertEquals(" / / ", contact("1"));
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("receiver_number", N);
    }

    private static String text(DetailActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Joins alias, notes and mPlivoNumber with slashes, e.g. Bob/gym/15550002222, so one equality
     * covers all three fields.
     */
    private static String contact(String number) {
        ContactData c = DataManagement.getInstance().readContactData(number);
        return c.mAlias + "/" + c.mNotes + "/" + c.mPlivoNumber;
    }
}
