/*
 * Exercises the conversation screen for the fixed number N against the server reached through
 * TestSupport.post. open() launches MessageActivity in steps, recording in mStored the rows shown
 * right after create, then waits until no progress dialog is showing. The tests cover
 * stored-then-server history and loading older messages on refresh. They also cover the no-credit
 * and too-long send paths, the inbox row and credits after sends, the review prompt, and HTTP and
 * offline failures. The helpers read list rows, type and send, read the latest alert, and press
 * its positive button.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.InboxData;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.MessageData;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
import co.dorlavel.anonymous.texting.utils.AsyncTaskUtils;

import static co.dorlavel.anonymous.texting.TestSupport.newDevice;
import static co.dorlavel.anonymous.texting.TestSupport.post;
import static co.dorlavel.anonymous.texting.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * Shared with DetailActivityTest; displayed as +1 (212) 555-1234.
     */
    static final String N = "12125551234";
    /**
     * Rows visible after create() and before start(), filled by open().
     */
    List<String> mStored;

    @Test
    public void showsStoredCopyThenServerAndLoadsOlder() throws Exception {
        String id = newDevice();
        List<String> all = new ArrayList<>();
        // 21 server messages: the first load shows the newest 20 (m2..m21), so only a refresh can
        // bring in m1.
        for (int i = 1; i <= 21; i++) {
            post("receiveMessage", "deviceid", id, "receiverNumber", N, "sms_text", "m" + i);
            all.add("m" + i);
        }
        MessageData m = new MessageData();
        m.mID = "0";
        m.mPhoneNumber = N;
        m.mSMSType = "inbound";
        m.mSMSText = "stored";
        m.mCreatedAt = "2020-01-01 00:00:00";
        SharedData.mMessageArray = new ArrayList<>(Arrays.asList(m));
        // Saves this one-message array as N's local copy, which create() shows before the server
        // answers.
        DataManagement.getInstance().saveMessageArray(N);
        MessageActivity a = open(-1);
        assertEquals(Arrays.asList("stored"), mStored);
        assertEquals(all.subList(1, 21), rows(a));
        SwipeRefreshLayout s = a.findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(s, "mListener")).onRefresh();
        waitFor(() -> rows(a).size() == 21);
        assertEquals(all, rows(a));
        // only the last 20 are stored
        DataManagement.getInstance().saveMessageArray(N);
        DataManagement.getInstance().readMessageArray(N);
        assertEquals(20, SharedData.mMessageArray.size());
        // After the re-read, m1 is absent from the displayed rows as well.
        assertFalse(rows(a).contains("m1"));
    }

    @Test
    public void noCreditsOffersGetCredits() throws Exception {
        newDevice();
        MessageActivity a = open(-1);
        send(a, "hi");
        // mCredits is not raised here as in the other send tests, and the send is refused with
        // no_credits.
        assertEquals(a.getString(R.string.no_credits), dialog());
        // The positive button must lead to GetCreditsActivity.
        click();
        assertEquals(GetCreditsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendsToANewNumberKeepingOneInboxRow() throws Exception {
        String id = newDevice();
        SharedData.mCredits = 9;
        MessageActivity a = open(-1);
        // 161 characters, which this dialog refuses; nothing is sent and the list stays empty.
        send(a, new String(new char[161]).replace('\0', 'x'));
        assertEquals(a.getString(R.string.message_length_exceed), dialog());
        send(a, "a");
        waitFor(() -> rows(a).size() == 1);
        // A Cyrillic letter checks that non-ASCII text is sent and shown intact.
        send(a, "ж");
        waitFor(() -> rows(a).size() == 2);
        assertEquals(Arrays.asList("a", "ж"), rows(a));
        assertEquals(2, post("readMessage", "deviceid", id, "receiverNumber", N).getJSONArray("messages").length());
        // The two sends take 9 credits down to 3, 6 in all.
        assertEquals(3, SharedData.mCredits);
        // Sending to a new number leaves exactly one inbox row, holding the latest text.
        assertInbox("ж");
        // The server assigns a number to the new contact, and the app must have stored the same
        // one for N.
        String plivo = post("readInbox", "deviceid", id).getJSONArray("contacts").getJSONObject(0).getString("plivo_number");
        assertFalse(plivo.trim().isEmpty());
        assertEquals(plivo, DataManagement.getInstance().readContactData(N).mPlivoNumber);
    }

    @Test
    public void tenthSendAsksForAReview() throws Exception {
        newDevice();
        SharedData.mCredits = 5;
        // mMessageCount starts at 10, so the send made here brings up the are_you_enjoying prompt.
        SharedData.mMessageCount = 10;
        InboxData row = new InboxData();
        row.mReceiverNumber = N;
        row.mText = "old";
        row.mCreatedAt = "2020-01-01 00:00:00";
        SharedData.mInboxArray.add(row);
        // This existing row is passed to open() as index 0 and must be updated in place, not
        // duplicated, as assertInbox checks.
        DataManagement.getInstance().insertInboxData(row);
        MessageActivity a = open(0);
        send(a, "hi");
        waitFor(() -> a.getString(R.string.are_you_enjoying).equals(dialog()));
        assertInbox("hi");
        // Yes to enjoying leads to the review question; yes again marks the app reviewed and opens
        // a market: link.
        click();
        assertEquals(a.getString(R.string.would_you_like_to_leave), dialog());
        click();
        assertTrue(LocalStorage.getInstance().getReviewed());
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
    }

    @Test
    public void networkErrors() throws Exception {
        newDevice();
        SharedData.mCredits = 5;
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Any path other than /empty answers 404 with a one-byte body, which yields no JSON
        // object.
        s.createContext("/", e -> { e.sendResponseHeaders(404, 1); e.getResponseBody().write('x'); e.close(); });
        // A 204 reply with length -1 sends no body; the result still carries the status and a null
        // jsonObject.
        s.createContext("/empty", e -> { e.sendResponseHeaders(204, -1); e.close(); });
        s.start();
        String url = "http://localhost:" + s.getAddress().getPort() + "/x";
        HttpTaskResult r = request("GET", url);
        assertEquals(404, r.statusCode);
        assertNull(r.jsonObject);
        r = request("POST", "http://localhost:" + s.getAddress().getPort() + "/empty");
        assertEquals(204, r.statusCode);
        assertNull(r.jsonObject);
        s.stop(0);
        // With every network marked disconnected, a request reports status 0.
        for (NetworkInfo n : ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertEquals(0, request("GET", url).statusCode);
        MessageActivity a = open(-1);
        // Opening the screen offline shows no_internet_connection; a send then ends in
        // can_not_deliver.
        assertEquals(a.getString(R.string.no_internet_connection), dialog());
        send(a, "hi");
        waitFor(() -> a.getString(R.string.can_not_deliver).equals(dialog()));
    }

    private static HttpTaskResult request(String type, String url) throws Exception {
        // A one-element array lets the listener lambda hand its result back to the polling code.
        HttpTaskResult[] r = new HttpTaskResult[1];
        SecretTextListener<HttpTaskResult> l = x -> r[0] = x;
        AsyncTaskUtils.execute(new SecretTextTask(RuntimeEnvironment.getApplication(), type, new ArrayList<>(), l), url);
        waitFor(() -> r[0] != null);
        return r[0];
    }

    private MessageActivity open(int index) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("receiver_number", N).putExtra("inbox_index", index);
        // Only create() runs first, so mStored captures the rows before the later lifecycle steps
        // and the server reply replace them.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, i).create();
        mStored = rows(c.get());
        c.start().postCreate(null).resume().visible();
        // Loading counts as done once no ProgressDialog is showing.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return c.get();
    }

    private static List<String> rows(MessageActivity a) {
        ListView l = a.findViewById(R.id.listView);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // getView builds each row fresh, so text is read even for rows never laid out on
            // screen.
            r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.txt_message)).getText().toString());
        }
        return r;
    }

    private static void send(MessageActivity a, String text) {
        ((EditText) a.findViewById(R.id.edit_message)).setText(text);
        a.findViewById(R.id.send_button).performClick();
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert has been shown; String.valueOf turns the CharSequence message
        // into a String.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static void click() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button posts, such as the next dialog or an activity start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertInbox(String text) {
        // The first pass checks the in-memory array; the update step then reloads it from storage,
        // and the second pass checks that copy.
        for (int k = 0; k < 2; k++, DataManagement.getInstance().readInboxArray()) {
            assertEquals(1, SharedData.mInboxArray.size());
            assertEquals(text, SharedData.mInboxArray.get(0).mText);
        }
    }
}
