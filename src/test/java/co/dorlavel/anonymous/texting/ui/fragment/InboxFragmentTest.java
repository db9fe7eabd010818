package co.dorlavel.anonymous.texting.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.TestSupport;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.ui.activity.MainActivity;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import static co.dorlavel.anonymous.texting.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {
    private String mId;
    private ListView mList;

    // A new device with texts from 1212555100i, i = 0..n-1 (the last one newest).
    private void texts(int n) throws Exception {
        mId = TestSupport.newDevice();
        for (int i = 0; i < n; i++) text("1212555" + (1000 + i), "t" + i);
    }

    private MainActivity start(int rows) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mList = activity.findViewById(R.id.listView);
        TestSupport.waitFor(() -> mList.getCount() == rows);
        return activity;
    }

    private void text(String number, String text) throws Exception {
        post("receiveMessage", "deviceid", mId, "receiverNumber", number, "sms_text", text);
    }

    private String row(int index, int id) {
        return ((TextView) mList.getChildAt(index).findViewById(id)).getText().toString();
    }

    private int stored() {
        DataManagement.getInstance().readInboxArray();
        return SharedData.mInboxArray.size();
    }

    @Test
    public void showsRowsAndLoadsTheNextPageAtTheEnd() throws Exception {
        texts(21);
        post("readMessage", "deviceid", mId, "receiverNumber", "12125551020");
        post("saveContact", "deviceid", mId, "receiverNumber", "12125551019", "alias", "Bob", "notes", "");
        start(20);
        assertEquals("+1 (212) 555-1020", row(0, R.id.txt_receiver_number));
        assertEquals("just now", row(0, R.id.txt_time_ago));
        assertEquals("t20", row(0, R.id.txt_last_message));
        assertEquals(View.INVISIBLE, mList.getChildAt(0).findViewById(R.id.unread_sign_view).getVisibility());
        assertEquals("Bob", row(1, R.id.txt_receiver_number));
        assertEquals(View.VISIBLE, mList.getChildAt(1).findViewById(R.id.unread_sign_view).getVisibility());
        assertEquals(20, SharedData.mTotalUnreadSMSCount);
        assertEquals(20, stored());

        mList.setSelection(19);
        TestSupport.waitFor(() -> mList.getCount() == 21);
        assertEquals("12125551000", SharedData.mInboxArray.get(20).mReceiverNumber);
        assertEquals(21, stored());
    }

    @Test
    public void pullToRefreshStillLoadsAfterAFailedPage() throws Exception {
        texts(21);
        MainActivity activity = start(20);
        // Requests now run inline; offline, the next-page request answers statusCode 0.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] all = manager.getAllNetworkInfo();
        for (NetworkInfo info : all) shadowOf(manager).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        mList.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, mList.getCount());

        for (NetworkInfo info : all) shadowOf(manager).setNetworkInfo(info.getType(), info);
        text("12125559999", "new");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestSupport.waitFor(() -> SharedData.mInboxArray.get(0).mReceiverNumber.equals("12125559999"));
        assertEquals(22, SharedData.mTotalUnreadSMSCount);
    }

    @Test
    public void deletesAConfirmedConversation() throws Exception {
        texts(1);
        text("12125552000", "a");
        text("12125552000", "b");
        start(2);
        ((SwipeRevealLayout) mList.getChildAt(0)).open(false);
        mList.getChildAt(0).findViewById(R.id.delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, mList.getCount());

        mList.getChildAt(0).findViewById(R.id.delete_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> mList.getCount() == 1);
        assertEquals("+1 (212) 555-1000", row(0, R.id.txt_receiver_number));
        assertEquals(1, post("readInbox", "deviceid", mId).getJSONArray("inbox").length());
        assertEquals(1, stored());
        assertEquals(1, SharedData.mTotalUnreadSMSCount);
    }
}
