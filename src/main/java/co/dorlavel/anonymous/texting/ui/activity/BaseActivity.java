/*
 * Base class for the app's screens. It listens for the incoming-message broadcast while a screen
 * is in the foreground, updates inbox state, and locks the app behind the passcode screen on
 * resume. onResume registers the receiver and records this activity as the application's current
 * one, and onPause undoes both, so only the resumed screen reacts to a broadcast. Subclasses set
 * mFirstCalled before starting an activity whose return should not bring up the passcode screen.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.SecretTextApplication;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.InboxData;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.ui.dialog.CustomProgressDialog;
import co.dorlavel.anonymous.texting.utils.Constants;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BaseActivity extends AppCompatActivity {

    /**
     * True for the first onResume after creation and after any launch the code marks as expected.
     * onResume clears it, so any later resume without it set again asks for the passcode when one
     * exists.
     */
    public boolean mFirstCalled = true;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().compareTo(Constants.BROADCAST_ACTION) == 0) {
                receivedNotification(intent);
            }
        }
    };

    /**
     * A chat screen open on the sender's number takes the message itself and skips the unread
     * counters. The first screen ignores the message, and so does the passcode screen unless it
     * was opened from an inactive return. Every other case, a chat screen for another number
     * included, falls through to update the inbox.
     */
    public void receivedNotification(Intent intent) {
        String receiverNumber = intent.getStringExtra("receiverNumber");
        String dateString = intent.getStringExtra("dateString");
        String messageBody = intent.getStringExtra("messageBody");

        // 만약 (이 클래스가 MessageActivity이면) -->
        if (this.getClass() == MessageActivity.class) {
            // MessageActivity를 얻는다
            MessageActivity messageActivity = (MessageActivity) this;

            if (messageActivity.mReceiverNumber.compareTo(receiverNumber) == 0) {
                // 메세지 리시브를 한다
                messageActivity.receiveMessage(messageBody, dateString);
                return;
            }
        // 그렇지 않고 (만약 FirstActivity이면) -->
        } else if (this.getClass() == FirstActivity.class) {
            return;
        // 그렇지 않고 (만약 EnterPasscodeActivity이면) -->
        } else if (this.getClass() == EnterPasscodeActivity.class) {
            EnterPasscodeActivity enterPasscodeActivity = (EnterPasscodeActivity) this;

            if (enterPasscodeActivity.mFromInactive == false) {
                return;
            }


        }

        //SharedData.mInboxArray에 있는 InboxData array에서 --->
        int count = SharedData.mInboxArray.size();
        // Only the first entry with a matching number is updated; if none matches, the inbox
        // entries stay as they are but the total unread count below still rises by one.
        for (int i = 0; i < count; i++) {
            // InboxData를 얻고
            InboxData inboxData = SharedData.mInboxArray.get(i);
            // 만약 (inboxData의 receiverNumber와 receiverNumber가 같다면)-->
            if (inboxData.mReceiverNumber.compareTo(receiverNumber) == 0) {
                // inboxData의 unreadCount를 1 더하고
                inboxData.mUnreadCount++;
                // inboxData의 text를 messageBody로 한다
                inboxData.mText = messageBody;
                // inboxData의 createdAt를 dateString로 한다
                inboxData.mCreatedAt = dateString;
                break;
            }
        }

        // SharedData.mTotalUnreadSMSCount를 1 증가한다.
        SharedData.mTotalUnreadSMSCount++;

        // DataManagement의 saveInboxArray()를 호출한다
        DataManagement.getInstance().saveInboxArray();

        // 만약 (이 클래스가 MainActivity이면) -->
        if (this.getClass() == MainActivity.class) {
            // MainActivity를 얻고
            MainActivity mainActivity = (MainActivity) this;
            // mainActivity.receiveNewMessage() 호출한다
            mainActivity.receiveNewMessage();
        }


    }

    public void reviewApp(){
        // Marked reviewed before launching, so the prompt stops even when no app handles the
        // market link.
        LocalStorage.getInstance().setReviewed();
        // The market: scheme needs an app that handles it. Without one, startActivity throws
        // ActivityNotFoundException, which is swallowed so the screen stays open.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try{
            // Set so that returning from the store does not bring up the passcode prompt.
            mFirstCalled = true;
            startActivity(goToMarket);
        }catch (ActivityNotFoundException ex){}
    }

    public void showMessage(String title, String message) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(title);
        // With setCancelable(false) the dialog closes only through the OK button, whose listener
        // adds nothing to the automatic dismissal.
        alertDlg.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDlg.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Clears the launcher badge count whenever any screen comes to the front.
        ShortcutBadger.removeCount(this);
        // Paired with unregisterReceiver in onPause, so the receiver is registered only while this
        // screen is resumed.
        this.registerReceiver(mMessageReceiver, new IntentFilter(Constants.BROADCAST_ACTION));

        SecretTextApplication.getInstance().setCurrentActivity(this);

        // 만약 mFirstCalled이면 -->
        if (mFirstCalled) {
            // 다만 mFirstCalled를 false로 한다
            mFirstCalled = false;
        } else {
            // 그렇지 않고 (passcode가 설정되어져 있다면)-->
            if (SharedData.mPasscode.length() > 0) {

                //만약 (this.getClass()가 FirstActivity 또는 this.getClass()가 EnterPasscodeActivity이면)
                if (this.getClass() == FirstActivity.class || this.getClass() == EnterPasscodeActivity.class) {

                } else {
                    // EnterPasscodeActivity를 호출하고
                    Intent intent = new Intent(this, EnterPasscodeActivity.class);
                    // The extra marks the passcode screen as opened by this lock.
                    intent.putExtra("from_inactive", true);
                    startActivity(intent);

                    // Set so that coming back from the passcode screen does not ask again at once.
                    mFirstCalled = true;
                }


            }
        }

    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
        this.unregisterReceiver(this.mMessageReceiver);


    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();

    }

    private void clearReferences() {
        Activity currentActivity = SecretTextApplication.getInstance().getCurrentActivity();
        // Clears only when this activity is still the recorded one, so a screen that has already
        // registered itself is not wiped.
        if (this.equals(currentActivity)) {
            SecretTextApplication.getInstance().setCurrentActivity(null);
        }
    }

    public void showProgressDialog() {
        CustomProgressDialog.showProgressBar(this, false, "");
    }

    public void hideProgressDialog() {
        CustomProgressDialog.hideProgressBar();
    }
}
