/*
 * Loads the conversation list from the server into SharedData.mInboxArray, which InboxAdapter
 * renders. readInbox replaces the list on first load and on pull-to-refresh, and readNextInboxs
 * appends later pages when scrolling reaches the end, using the next_max_identifier cursor from
 * the previous response. mRequestLoading lets only one of these reads run at a time, and
 * mOfflineMode blocks paging until a full read has succeeded. Tapping a row clears its unread
 * count and opens MessageActivity; deleting asks for confirmation, calls the delete endpoint and
 * removes the entry locally. The floating button opens AddNewNumberActivity, whose result starts a
 * new conversation.
 */
package co.dorlavel.anonymous.texting.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.InboxData;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
import co.dorlavel.anonymous.texting.ui.activity.AddNewNumberActivity;
import co.dorlavel.anonymous.texting.ui.activity.MainActivity;
import co.dorlavel.anonymous.texting.ui.activity.MessageActivity;
import co.dorlavel.anonymous.texting.ui.adapter.InboxAdapter;
import co.dorlavel.anonymous.texting.utils.AsyncTaskUtils;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.JSONParser;
import co.dorlavel.anonymous.texting.utils.JSONUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class InboxFragment extends Fragment {

    private SwipeRefreshLayout mSwipeContainer;
    private ListView mListView;
    private InboxAdapter mAdapter;

    /**
     * Stays true until readInbox gets HTTP 200; while true, readNextInboxs returns at once.
     */
    private boolean mOfflineMode = true;
    private boolean mRefreshRequired = true;

    /**
     * Last number received from AddNewNumberActivity.
     */
    private String mInputedPhoneNumber = "";

    /**
     * Set before a list read starts and cleared in every branch of its callback, so reads never
     * overlap.
     */
    private boolean mRequestLoading = false;
    /**
     * Paging cursor: null or empty turns off loading on scroll; readInbox resets it and each
     * successful read sets it from next_max_identifier.
     */
    private String mNextMaxIdentifier = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        initialize(rootView);

        // The first load uses the blocking progress dialog (true) rather than the swipe spinner.
        readInbox(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        setBadgeValue();
        // Redraws on return so changes made elsewhere, such as unread counts cleared by
        // inboxItemSelected, appear; it also creates the adapter if none exists yet.
        showInboxData();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    public void showNewNumberActivity() {
        mRefreshRequired = false;
        MainActivity activity = (MainActivity) getActivity();

        Intent intent = new Intent(getActivity(), AddNewNumberActivity.class);
        activity.mFirstCalled = true;

        // Started for a result so onActivityResult can pick up the entered number.
        startActivityForResult(intent, Constants.NEW_PHONE_NUMBER_ACTIVITY_REQ_CODE);
    }

    private void initialize(View rootView) {

        mListView = (ListView) rootView.findViewById(R.id.listView);

        mSwipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshInbox();
            }
        });
        mSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // onScroll fires often; these checks limit it to one page request at a time and to
                // none once the server stops sending a cursor.
                if (!mRequestLoading) {
                    if (mNextMaxIdentifier != null && mNextMaxIdentifier.length() != 0) {
                        // Example: 30 items with 8 visible gives 22; once the first visible index
                        // reaches 22, the last row is on screen and the next page is requested.
                        int loadMoreTreshold = totalItemCount - visibleItemCount;

                        // Load more if we have reach the end of the list
                        if (loadMoreTreshold <= firstVisibleItem) {
                            readNextInboxs();
                        }
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                inboxItemSelected(position);
            }
        });

        final FloatingActionButton newNumberButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
        newNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewNumberActivity();
            }
        });
    }

    private void readNextInboxs() {

        // Both early returns stop the swipe spinner in case a pull gesture started it.
        if (mRequestLoading) {
            mSwipeContainer.setRefreshing(false);
            return;
        }

        if (mOfflineMode) {
            mSwipeContainer.setRefreshing(false);
            return;
        }

        mRequestLoading = true;

        String httpURL = Constants.mReadInboxURL;
        String[] args = {httpURL};

        ArrayList<BasicNameValuePair> postBody = new ArrayList<BasicNameValuePair>();
        postBody.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        // Sends the saved cursor so the server continues after the last page received.
        postBody.add(new BasicNameValuePair("max_identifier", mNextMaxIdentifier));

        SecretTextTask task = new SecretTextTask(getActivity(), "GET", postBody,
                new SecretTextListener<HttpTaskResult>() {
                    public void onTaskComplete(HttpTaskResult result) {
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {

                            // Contacts are saved before rows are added, so the adapter's alias
                            // lookup finds them on the redraw.
                            JSONParser.saveContactArray(result.jsonObject);
                            SharedData.mInboxArray.addAll(JSONParser.parseInboxArray(result.jsonObject));
                            // The new cursor replaces the old one; an empty value ends paging.
                            mNextMaxIdentifier = JSONUtils.getString(result.jsonObject, "next_max_identifier");

                            DataManagement.getInstance().saveInboxArray();
                            showInboxData();

                            mRequestLoading = false;
                            hideLoadingIndicator(false);

                        } else {
                            mRequestLoading = false;
                            hideLoadingIndicator(false);
                        }
                    }
                });
        AsyncTaskUtils.execute(task, args);

    }

    /**
     * showProgress selects dialog or spinner, and the same value is passed to hideLoadingIndicator
     * so the matching indicator is dismissed.
     */
    private void readInbox(final boolean showProgress) {

        // If a read is already running, only the indicator requested by this call is dismissed.
        if (mRequestLoading) {
            hideLoadingIndicator(showProgress);
            return;
        }

        mRequestLoading = true;
        // Clearing the cursor restarts paging and blocks scroll-triggered loads until the response
        // arrives.
        mNextMaxIdentifier = "";
        showLoadingIndicator(showProgress);

        String httpURL = Constants.mReadInboxURL;
        String[] args = {httpURL};

        ArrayList<BasicNameValuePair> postBody = new ArrayList<BasicNameValuePair>();
        postBody.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));

        SecretTextTask task = new SecretTextTask(getActivity(), "GET", postBody,
                new SecretTextListener<HttpTaskResult>() {
                    public void onTaskComplete(HttpTaskResult result) {
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {

                            // Only a successful full read clears offline mode and so allows
                            // paging.
                            mOfflineMode = false;
                            JSONParser.saveContactArray(result.jsonObject);
                            // Replaces the array object; the adapter reads SharedData on each
                            // call, so it picks up the new list.
                            SharedData.mInboxArray = JSONParser.parseInboxArray(result.jsonObject);
                            // The server's total replaces the local one, which inboxItemSelected
                            // and confirmRemoveInboxData adjust between reads.
                            SharedData.mTotalUnreadSMSCount = JSONUtils.getInteger(result.jsonObject, "unread_count");
                            mNextMaxIdentifier = JSONUtils.getString(result.jsonObject, "next_max_identifier");

                            DataManagement.getInstance().saveInboxArray();
                            showInboxData();

                            hideLoadingIndicator(showProgress);
                            mRequestLoading = false;

                        } else if (result.statusCode == 0) {
                            hideLoadingIndicator(showProgress);
                            mRequestLoading = false;

                            showMessage(getString(R.string.error),
                                    getString(R.string.no_internet_connection));

                        } else {
                            hideLoadingIndicator(showProgress);
                            mRequestLoading = false;

                            showMessage(getString(R.string.error),
                                    getString(R.string.no_internet_connection));
                        }
                    }
                });
        AsyncTaskUtils.execute(task, args);

    }

    /**
     * true shows MainActivity's progress dialog, false the swipe spinner.
     */
    private void showLoadingIndicator(final boolean showProgress) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (showProgress) mainActivity.showProgressDialog();
        else mSwipeContainer.setRefreshing(true);
    }

    private void hideLoadingIndicator(final boolean showProgress) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (showProgress) mainActivity.hideProgressDialog();
        else mSwipeContainer.setRefreshing(false);
    }

    /**
     * Pull-to-refresh entry; if a read is busy, the spinner started by the gesture is stopped and
     * nothing else happens.
     */
    private void refreshInbox() {

        if (mRequestLoading) {
            mSwipeContainer.setRefreshing(false);
            return;
        }

        readInbox(false);
    }

    /**
     * Creates the adapter on the first call; later calls only notify, because the adapter reads
     * the shared array live.
     */
    private void showInboxData() {
        if (mAdapter == null) {
            mAdapter = new InboxAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        setBadgeValue();
    }

    private void setBadgeValue() {
    }

    /**
     * Example: total 5 and row unread 2 give total 3 and row 0; the total is clamped so it never
     * goes below zero.
     */
    public void inboxItemSelected(int index) {
        InboxData inboxData = SharedData.mInboxArray.get(index);

        SharedData.mTotalUnreadSMSCount -= inboxData.mUnreadCount;
        inboxData.mUnreadCount = 0;
        if (SharedData.mTotalUnreadSMSCount < 0)
            SharedData.mTotalUnreadSMSCount = 0;

        showMessageActivity(inboxData.mReceiverNumber, index);
    }

    private void showMessageActivity(String inputedPhoneNumber, int index) {
        MainActivity activity = (MainActivity) getActivity();

        Intent intent = new Intent(getActivity(), MessageActivity.class);
        // MessageActivity gets the number and its position in the shared array; -1 is passed for a
        // number entered as new.
        intent.putExtra("receiver_number", inputedPhoneNumber);
        intent.putExtra("inbox_index", index);
        activity.mFirstCalled = true;

        startActivity(intent);
    }

    /**
     * The index is fixed when the dialog opens; only YES goes on to the delete, NO just closes it.
     */
    public void removeInboxData(final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.are_you_sure))
                .setMessage(getString(R.string.would_you_like_delete_inbox))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        confirmRemoveInboxData(index);
                    }
                })
                .setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.create().show();
    }

    private void confirmRemoveInboxData(final int index) {

        // Not guarded by mRequestLoading; the progress dialog stays up until the delete request
        // answers.
        showLoadingIndicator(true);

        String httpURL = Constants.mDeleteInboxURL;
        String[] args = {httpURL};

        ArrayList<BasicNameValuePair> postBody = new ArrayList<BasicNameValuePair>();
        postBody.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        // The receiver number is read now, while the later removal goes by the same index.
        postBody.add(new BasicNameValuePair("receiverNumber",
                SharedData.mInboxArray.get(index).mReceiverNumber));

        SecretTextTask task = new SecretTextTask(getActivity(), "GET", postBody,
                new SecretTextListener<HttpTaskResult>() {
                    public void onTaskComplete(HttpTaskResult result) {
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {

                            // The response's unread_count is subtracted from the shared total
                            // before the entry is removed.
                            SharedData.mTotalUnreadSMSCount -= JSONUtils.getInteger(
                                            result.jsonObject, "unread_count");

                            // Removes by the position captured when the dialog opened, then
                            // persists and redraws.
                            SharedData.mInboxArray.remove(index);
                            DataManagement.getInstance().saveInboxArray();
                            showInboxData();

                            hideLoadingIndicator(true);

                        } else if (result.statusCode == 0) {
                            hideLoadingIndicator(true);
                            showMessage(getString(R.string.error),
                                    getString(R.string.no_internet_connection));
                        } else {
                            hideLoadingIndicator(true);
                            showMessage(getString(R.string.error),
                                    getString(R.string.no_internet_connection));
                        }
                    }
                });
        AsyncTaskUtils.execute(task, args);
    }

    /**
     * Modal dialog with one OK button; setCancelable(false) means it can't be dismissed with back.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create().show();
    }

    /**
     * Opens a conversation for the number AddNewNumberActivity left in SharedData, with index -1,
     * then clears the shared value so it is used once.
     */
    public void newPhoneNumberInputed() {
        mInputedPhoneNumber = SharedData.mInputedPhoneNumber;
        showMessageActivity(mInputedPhoneNumber, -1);

        SharedData.mInputedPhoneNumber = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and the result code must match before the number is used.
        if (requestCode == Constants.NEW_PHONE_NUMBER_ACTIVITY_REQ_CODE
                && resultCode == Constants.RESULT_CODE_NEW_PHONE_NUMBER_INPUTED) {
            newPhoneNumberInputed();

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws from the shared array without fetching from the server.
     */
    public void newMessageArrived() {
        setBadgeValue();
        showInboxData();
    }
}
