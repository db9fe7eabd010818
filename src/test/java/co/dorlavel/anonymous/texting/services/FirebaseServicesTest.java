/*
 * Robolectric tests for the push and token services, run against the in-process server from
 * TestSupport. A push with no screen open must post a notification. With the conversation open, a
 * push must append an inbound row. With MainActivity showing the inbox, a push must update that
 * number's row and the unread total. A token refresh must log the device in. Every test starts
 * through TestSupport.newDevice, directly or via inboundText, so the server device and the
 * SharedData counters start fresh.
 */
package co.dorlavel.anonymous.texting.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.SecretTextApplication;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.data.InboxData;
import co.dorlavel.anonymous.texting.data.MessageData;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.ui.activity.MainActivity;
import co.dorlavel.anonymous.texting.ui.activity.MessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {
    /**
     * The number used for every push and for the seeded server text.
     */
    private static final String NUMBER = "12125551234";

    private static void push(String text) {
        Map<String, String> data = new HashMap<>();
        data.put("message", text);
        data.put("receiverNumber", NUMBER);
        // Builds a data-only RemoteMessage and hands it straight to a freshly set-up service,
        // bypassing Firebase delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server", data));
        // Runs the work the service posted to the main thread, so the assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A fresh device with one unread text from NUMBER on the server.
    private static void inboundText() throws Exception {
        // The stub server's receiveMessage stores one inbound "hi" from NUMBER for the new device.
        TestSupport.post("receiveMessage", "deviceid", TestSupport.newDevice(), "receiverNumber", NUMBER, "sms_text", "hi");
    }

    @Test
    public void pushWithNoScreenOpenNotifies() throws Exception {
        TestSupport.newDevice();
        SecretTextApplication app = SecretTextApplication.getInstance();
        // No activity is current, which is the case this test exercises.
        assertNull(app.getCurrentActivity());
        push("hello");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        // Reads the notification posted under id 2 and checks that its text is the push body.
        assertEquals("hello", notifications.getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushAppendsToTheOpenConversation() throws Exception {
        inboundText();
        Intent intent = new Intent(SecretTextApplication.getInstance(), MessageActivity.class).putExtra("receiver_number", NUMBER);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // Waits until the conversation's read has loaded the one stored text, so the push is
        // appended after the full read that replaces the list.
        TestSupport.waitFor(() -> SharedData.mMessageArray.size() == 1);
        push("yo");
        // The count goes through the ListView's adapter: the stored text plus the pushed one.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        MessageData last = SharedData.mMessageArray.get(1);
        assertEquals("inbound", last.mSMSType);
        assertEquals("yo", last.mSMSText);
    }

    @Test
    public void pushBumpsTheInboxRow() throws Exception {
        inboundText();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the inbox read to report the single unread text.
        TestSupport.waitFor(() -> SharedData.mTotalUnreadSMSCount == 1);
        push("yo");
        InboxData row = SharedData.mInboxArray.get(0);
        // The row's unread count goes from 1 to 2 and its text becomes the push body.
        assertEquals(2, row.mUnreadCount);
        assertEquals("yo", row.mText);
        // The time must be a plain yyyy-MM-dd HH:mm:ss stamp, and the actual value is shown as the
        // failure message.
        assertTrue(row.mCreatedAt, row.mCreatedAt.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(2, SharedData.mTotalUnreadSMSCount);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        View view = list.getAdapter().getView(0, null, list);
        // A fresh row view is built, so no recycled state matters. A stamp under 60 seconds old
        // reads "just now".
        assertEquals("just now", ((TextView) view.findViewById(R.id.txt_time_ago)).getText().toString());
    }

    @Test
    public void tokenRefreshLogsTheDeviceIn() throws Exception {
        String device = TestSupport.newDevice();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The server keeps the token unseen: its answer shows only in the service's log.
        TestSupport.waitFor(() -> !ShadowLog.getLogsForTag("RefreshToken").isEmpty());
        // Checks the first entry logged under that tag.
        assertEquals("Success", ShadowLog.getLogsForTag("RefreshToken").get(0).msg);
        // Asks the server for the device's state directly and checks its credit count.
        assertEquals(5, TestSupport.post("login", "deviceid", device).getInt("credits"));
    }
}
