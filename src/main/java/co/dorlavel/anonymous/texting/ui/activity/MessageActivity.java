/*
 * Shows one phone conversation: it loads the thread from the server, lets the user page back
 * through older messages with a pull-to-refresh gesture, and sends new messages that cost credits.
 * Sends and both kinds of read go through SecretTextTask. All three share one mRequestLoading
 * flag, so only one request runs at a time and a call made while one is pending is dropped.
 * Messages live in the shared SharedData.mMessageArray, which MessageAdapter renders.
 * showMessageList notifies the adapter, and an observer on the adapter scrolls to the last row
 * when mRequireScrollToBottom is set. A successful send also creates or updates this number's row
 * in SharedData.mInboxArray, and may count toward the review prompt.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.ContactData;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.InboxData;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.MessageData;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
import co.dorlavel.anonymous.texting.ui.adapter.MessageAdapter;
import co.dorlavel.anonymous.texting.utils.AsyncTaskUtils;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.JSONParser;
import co.dorlavel.anonymous.texting.utils.JSONUtils;
import co.dorlavel.anonymous.texting.utils.NumberUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    /**
     * Number of the other party, taken from the "receiver_number" intent extra. It is sent as
     * receiverNumber in every request and used as the key for stored contact and message data.
     */
    public String mReceiverNumber;

    private EditText mEditMessage;
    private Button mSendButton;
    private ListView mListView;
    private MessageAdapter mAdapter;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Stays true until a read succeeds, and onResume sets it back to true. While it is true,
     * pulling to refresh does nothing, because there is no paging cursor from the server yet.
     */
    private boolean mOfflineMode = true;
    /**
     * Set before a send or read task starts and cleared in its completion callback. While it is
     * set, sendMessage, readMessages and readBeforeMessages return at once.
     */
    private boolean mRequestLoading = false;
    /**
     * Paging cursor from the server's "next_max_identifier". An empty value means there are no
     * older messages to fetch, or no read has finished yet.
     */
    private String mNextMaxIdentifier = "";
    /**
     * Read by the adapter observer on every data change. It decides whether the list jumps to the
     * newest message.
     */
    private boolean mRequireScrollToBottom;
    /**
     * Position of this conversation in SharedData.mInboxArray, or -1 when no inbox row exists yet.
     * In that case the first successful send appends a row and stores its index here.
     */
    private int mInboxIndex;
    private TextView mTxtTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null){
            actionbar.setElevation(0);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing "inbox_index" extra gives -1, so the first send will create a new inbox entry.
        mInboxIndex = getIntent().getIntExtra("inbox_index", -1);
        mReceiverNumber = getIntent().getStringExtra("receiver_number");

        // The message list is shared across screens, so it is emptied here. Otherwise the previous
        // conversation's messages would show until the first read completes.
        if(SharedData.mMessageArray == null){
            SharedData.mMessageArray = new ArrayList<>();
        }else{
            SharedData.mMessageArray.clear();
        }

        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.details:
                detailButtonClicked();
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    private void initialize(){
        mListView = (ListView) findViewById(R.id.listView);
        mSendButton = (Button)findViewById(R.id.send_button);
        mEditMessage = (EditText)findViewById(R.id.edit_message);
        mSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pulling down loads the page of messages older than the first one shown.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                readBeforeMessages();
            }
        });

        mSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        if(mSendButton != null) {
            setSendEnabled(false);
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendButtonClicked();
                }
            });
        }
        if(mEditMessage != null) {
            mEditMessage.addTextChangedListener(mTextWatcher);
            // Runs on every layout pass. When the keyboard opens, the list scrolls to the newest
            // message. Pull-to-refresh is disabled while the keyboard is up, so scrolling the
            // shortened list can't start a load of older messages.
            mEditMessage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(isKeyboardShown(mEditMessage.getRootView())){
                        if(mAdapter.getCount() > 0){
                            mListView.smoothScrollToPosition(mAdapter.getCount()-1);
                        }

                        mSwipeContainer.setEnabled(false);
                    }else{
                        mSwipeContainer.setEnabled(true);
                    }
                }
            });
        }

        // The observer scrolls to the last row after each data change only when
        // mRequireScrollToBottom is set. Loads of older messages clear that flag, so the user
        // keeps their place.
        mAdapter = new MessageAdapter(this);
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(mRequireScrollToBottom && mAdapter.getCount() > 0) {
                    mListView.setSelection(mAdapter.getCount() - 1);
                }
            }
        });

        mListView.setAdapter(mAdapter);

        ContactData contactData = DataManagement.getInstance().readContactData(mReceiverNumber);

        // A blank or whitespace-only alias falls back to the formatted phone number as the title.
        if(contactData != null && contactData.mAlias.trim().length() > 0) {
            setTitle(contactData.mAlias.trim());
        }else {
            setTitle(NumberUtils.formattedPhoneNumberContryCode(mReceiverNumber));
        }

        // Asks DataManagement for the stored messages of this number, which the screen can show
        // before onResume's server read returns.
        DataManagement.getInstance().readMessageArray(mReceiverNumber);
    }

    private boolean isKeyboardShown(View rootView) {
        /* the keyboard counts as shown when the visible frame is more than 128dp short of the root view */
        final int softKeyboardHeight = 128;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // heightDiff is how many pixels of the root view lie below the visible window frame. For
        // example, at density 2.0 the threshold is 256 px, so a 600 px gap counts as keyboard
        // shown and a 48 px gap does not.
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > softKeyboardHeight * dm.density;
    }

    private void detailButtonClicked(){
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("receiver_number", mReceiverNumber);
        mFirstCalled = true;
        startActivity(intent);
    }

    private void sendButtonClicked(){
        // Messages longer than 160 characters are rejected locally and never sent. For example,
        // 161 characters shows the length error, and the text stays in the box.
        final int MAX_LENGTH = 160;
        String message = mEditMessage.getText().toString();

        // The button is disabled before any check, so even after an error it stays disabled until
        // the text watcher sees the text change.
        setSendEnabled(false);
        dismissKeyboard();

        // The credit check comes first: with zero or negative credits, the purchase prompt appears
        // whatever the message length.
        if(SharedData.mCredits <= 0){
            noCreditsProc();
        }else if(message.length() > MAX_LENGTH){
            showMessage(getString(R.string.error), getString(R.string.message_length_exceed));
        }else{
            sendMessage(message);
        }
    }

    private void sendMessage(final String message){
        // mRequestLoading is shared with the reads, so a send during a reload is dropped, not
        // queued. The send button was already disabled by the caller and stays that way until the
        // text changes.
        if(mRequestLoading) return;
        mRequestLoading = true;

        showProgressDialog();

        String url = Constants.mSendMessageURL;
        String[] params = { url };
        ArrayList<BasicNameValuePair> listNameValues = new ArrayList<BasicNameValuePair>();
        listNameValues.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        listNameValues.add(new BasicNameValuePair("sms_text", message));
        listNameValues.add(new BasicNameValuePair("receiverNumber", mReceiverNumber));
        // The outgoing number is sent empty, and the server's chosen number comes back in the
        // response's data object. It is saved per receiver.
        listNameValues.add(new BasicNameValuePair("plivoNumber", ""));
        listNameValues.add(new BasicNameValuePair("areaCode", "1"));
        SecretTextTask task = new SecretTextTask(this, "POST", listNameValues,
            new SecretTextListener<HttpTaskResult>() {
                @Override
                public void onTaskComplete(HttpTaskResult result) {
                    // Success needs both HTTP 200 and a true "status" field in the body. Any other
                    // outcome hides the progress dialog and shows the same "can not deliver"
                    // error.
                    if (result.statusCode == HttpURLConnection.HTTP_OK) {
                        if (JSONUtils.getBoolean(result.jsonObject, "status")) {
                            JSONObject dataObject = JSONUtils.getJSONObject(result.jsonObject, "data");
                            String plivoNumber = JSONUtils.getString(dataObject, "plivoNumber");
                            DataManagement.getInstance().savePlivoNumber(mReceiverNumber, plivoNumber);

                            // The credit balance is replaced with the server's count from this
                            // response, not decremented locally.
                            SharedData.mCredits = JSONUtils.getInteger(result.jsonObject, "credits");
                            MessageData data = JSONParser.parseMessageData(dataObject, mReceiverNumber);
                            hideProgressDialog();

                            // If the data object can't be parsed into a message, only the progress
                            // dialog is hidden. The list, the inbox and the text box are left
                            // unchanged.
                            if(data != null){
                                SharedData.mMessageArray.add(data);
                                DataManagement.getInstance().saveMessageArray(mReceiverNumber);
                                showMessageList(true);
                                // Clearing the text fires the text watcher, which keeps the send
                                // button disabled for the next message.
                                mEditMessage.setText("");

                                // A conversation with no inbox row gets one appended, and its
                                // index is remembered. Later sends from this screen then update
                                // that row instead of adding a duplicate.
                                if(mInboxIndex == -1){
                                    InboxData inboxData = new InboxData();
                                    inboxData.mReceiverNumber = mReceiverNumber;
                                    inboxData.mUnreadCount = 0;
                                    inboxData.mCreatedAt = data.mCreatedAt;
                                    inboxData.mText = message;
                                    SharedData.mInboxArray.add(inboxData);
                                    DataManagement.getInstance().insertInboxData(inboxData);
                                    mInboxIndex = SharedData.mInboxArray.size() - 1;
                                }
                                else {
                                    // The existing inbox row takes this message's text and
                                    // timestamp, and its unread count is reset to 0.
                                    final InboxData inboxData = SharedData.mInboxArray.get(mInboxIndex);
                                    inboxData.mText = message;
                                    inboxData.mUnreadCount = 0;
                                    inboxData.mCreatedAt = data.mCreatedAt;
                                    DataManagement.getInstance().updateInboxData(inboxData);
                                }

                                // show enjoying app popup at 10th sent messages
                                checkReviewPopup();
                            }
                        } else {
                            hideProgressDialog();
                            showMessage(getString(R.string.error), getString(R.string.can_not_deliver));
                        }
                    }
                    else if(result.statusCode == 0) {
                        hideProgressDialog();
                        showMessage(getString(R.string.error), getString(R.string.can_not_deliver));
                    } else {
                        hideProgressDialog();
                        showMessage(getString(R.string.error), getString(R.string.can_not_deliver));
                    }

                    // Cleared on every path, so a failed send never blocks later sends or reads.
                    mRequestLoading = false;
                }
            }
        );

        AsyncTaskUtils.execute(task, params);
    }

    private void checkReviewPopup(){
        // Counts successful sends up to a one-time prompt. From 0, each send adds one until the
        // count is 10. The next send shows the prompt and stores 11. After that the count is at
        // least 10, so the method returns without saving.
        if(SharedData.mMessageCount == 10) {
            showEnjoyingPopup();
            SharedData.mMessageCount++;
        }
        else if(SharedData.mMessageCount >= 10) return;
        else SharedData.mMessageCount++;

        LocalStorage.getInstance().saveMessageCount(SharedData.mMessageCount);
    }

    private void showEnjoyingPopup() {
        // The prompt is skipped entirely once LocalStorage records a review, though the counter
        // above still moves past 10.
        boolean reviewed = LocalStorage.getInstance().getReviewed();
        if(reviewed) return;

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.are_you_enjoying));
        alert.setCancelable(false);
        // Only a "yes" leads to the second dialog asking for a review. Both dialogs can't be
        // dismissed by tapping outside.
        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showReviewPopup();
            }
        });
        alert.setNegativeButton(getString(R.string.no), null);
        alert.create().show();
    }

    private void showReviewPopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.would_you_like_to_leave));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reviewApp();
            }
        });
        alert.setNegativeButton(getString(R.string.no_thanks), null);
        alert.create().show();
    }

    /**
     * Public, so incoming texts for this conversation can be pushed into the open screen. The
     * message is typed "inbound", appended in memory only (saveMessageArray is not called here),
     * and the list scrolls to it.
     */
    public void receiveMessage(String smsText, String receivedAt){
        MessageData data = new MessageData();
        data.mSMSText = smsText;
        data.mPhoneNumber = mReceiverNumber;
        data.mCreatedAt = receivedAt;
        data.mSMSType = "inbound";
        SharedData.mMessageArray.add(data);
        showMessageList(true);
    }

    private void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if(getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            mEditMessage.clearFocus();
        }
    }

    /**
     * Sets the enabled state and the text colour together, so the button never looks enabled while
     * it is disabled, or the reverse.
     */
    private void setSendEnabled(boolean val){
        if(!val){
            mSendButton.setEnabled(false);
            mSendButton.setTextColor(getResources().getColor(R.color.disableTextColor));
        } else {
            mSendButton.setEnabled(true);
            mSendButton.setTextColor(getResources().getColor(R.color.enableTextColor));
        }
    }

    /**
     * Shown when credits run out. Only the positive button opens the credit purchase screen. "No
     * thanks" just closes the dialog.
     */
    private void noCreditsProc(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.ops));
        alert.setMessage(getString(R.string.no_credits));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.getcredits), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showGetCreditsActivity();
            }
        });
        alert.setNegativeButton(getString(R.string.no_thanks), null);
        alert.create().show();
    }

    private void showGetCreditsActivity(){
        Intent intent = new Intent(this, GetCreditsActivity.class);
        mFirstCalled = true;
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen resets offline mode and reloads the whole thread. Paging stays
        // blocked until that read succeeds.
        mOfflineMode = true;
        readMessages();
    }

    /**
     * Each early return stops the refresh spinner, because the swipe gesture has already started
     * it.
     */
    private void readBeforeMessages(){
        if(mOfflineMode) {
            mSwipeContainer.setRefreshing(false);
            return;
        }
        // An empty cursor means the server reported no further page, or the first read has not
        // filled it in, so nothing is requested.
        if(mNextMaxIdentifier.length() == 0) {
            mSwipeContainer.setRefreshing(false);
            return;
        }
        // Shares mRequestLoading with readMessages and sendMessage, as the callback clears it.
        if(mRequestLoading) {
            mSwipeContainer.setRefreshing(false);
            return;
        }
        mRequestLoading = true;

        String url = Constants.mReadMessageURL;
        String[] params = { url };
        ArrayList<BasicNameValuePair> listNameValues = new ArrayList<BasicNameValuePair>();
        listNameValues.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        listNameValues.add(new BasicNameValuePair("receiverNumber", mReceiverNumber));
        // Asks for the page ending at the stored cursor. The response carries the cursor for the
        // page after it.
        listNameValues.add(new BasicNameValuePair("max_identifier", mNextMaxIdentifier));
        SecretTextTask task = new SecretTextTask(this, "POST", listNameValues,
                new SecretTextListener<HttpTaskResult>() {
                    @Override
                    public void onTaskComplete(HttpTaskResult result) {
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            if (JSONUtils.getBoolean(result.jsonObject, "status")) {
                                mNextMaxIdentifier = JSONUtils.getString(result.jsonObject, "next_max_identifier");
                                mOfflineMode = false;

                                ArrayList<MessageData> beforeMessages = JSONParser.parseMessageArray(result.jsonObject, mReceiverNumber);
                                // Older messages are inserted at the front of the list.
                                // showMessageList(false) keeps the view from jumping to the
                                // bottom.
                                SharedData.mMessageArray.addAll(0, beforeMessages);
                                showMessageList(false);
                            } else {
                                showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                            }
                        }
                        else if(result.statusCode == 0) {
                            showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                        } else {
                            showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                        }

                        // Both the loading flag and the spinner are reset on every outcome.
                        mRequestLoading = false;
                        mSwipeContainer.setRefreshing(false);
                    }
                }
        );

        AsyncTaskUtils.execute(task, params);
    }

    private void readMessages(){
        if(mRequestLoading) return;

        mRequestLoading = true;
        // A full reload restarts paging from the newest messages, so an old cursor is dropped.
        mNextMaxIdentifier = "";

        showProgressDialog();

        String url = Constants.mReadMessageURL;
        String[] params = { url };
        ArrayList<BasicNameValuePair> listNameValues = new ArrayList<BasicNameValuePair>();
        listNameValues.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        listNameValues.add(new BasicNameValuePair("receiverNumber", mReceiverNumber));
        SecretTextTask task = new SecretTextTask(this, "POST", listNameValues,
                new SecretTextListener<HttpTaskResult>() {
                    @Override
                    public void onTaskComplete(HttpTaskResult result) {
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            if (JSONUtils.getBoolean(result.jsonObject, "status")) {
                                mNextMaxIdentifier = JSONUtils.getString(result.jsonObject, "next_max_identifier");
                                mOfflineMode = false;
                                // The shared list is replaced with a new parsed list rather than
                                // merged, and this replaces whatever was read from storage. The
                                // result is then saved for the next offline open.
                                SharedData.mMessageArray = JSONParser.parseMessageArray(result.jsonObject, mReceiverNumber);
                                DataManagement.getInstance().saveMessageArray(mReceiverNumber);
                                showMessageList(true);
                            } else {
                                showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                            }
                        }
                        else if(result.statusCode == 0) {
                            showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                        } else {
                            showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                        }

                        mRequestLoading = false;
                        hideProgressDialog();
                    }
                }
        );

        AsyncTaskUtils.execute(task, params);
    }

    /**
     * The flag is set before notifying, because the adapter observer reads it during
     * notifyDataSetChanged.
     */
    private void showMessageList(boolean scrollToBottom) {
        mRequireScrollToBottom = scrollToBottom;

        if(mAdapter == null) {
            mAdapter = new MessageAdapter(this);
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if(mRequireScrollToBottom && mAdapter.getCount() > 0) {
                        mListView.setSelection(mAdapter.getCount() - 1);
                    }
                }
            });

            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the send button enabled only while the box has text. Any character, even a space,
     * enables it. Both change callbacks apply the same rule.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (mEditMessage.getText().toString().equals("")){
                setSendEnabled(false);
            }
            else {
                setSendEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 0) {
                setSendEnabled(false);
            }
            else {
                setSendEnabled(true);
            }
        }
    };
}
