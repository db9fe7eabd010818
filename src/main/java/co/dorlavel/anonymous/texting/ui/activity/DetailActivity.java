/*
 * Shows and edits the saved alias and notes for one conversation partner. onCreate reads the
 * receiver number from the receiver_number extra and loads its ContactData through DataManagement.
 * Saving sends alias and notes to the server with a POST, and writes the contact locally only when
 * the server answers HTTP 200. A progress dialog covers the request and is hidden in the
 * completion callback whatever the outcome.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.ContactData;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
import co.dorlavel.anonymous.texting.utils.AsyncTaskUtils;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.NumberUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DetailActivity extends BaseActivity {

    EditText mTxtNotes, mTxtAlias;
    TextView mTxtPlivoNumber, mTxtReceiverNumber;

    /**
     * Key for both the local lookup and the server request.
     */
    String mReceiverNumber;
    ContactData mContactData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
            setTitle(getString(R.string.details));
        }


        mTxtNotes = (EditText) findViewById(R.id.txt_notes);
        mTxtAlias = (EditText) findViewById(R.id.txt_alias);
        mTxtPlivoNumber = (TextView) findViewById(R.id.txt_my_number);
        mTxtReceiverNumber = (TextView) findViewById(R.id.txt_receiver_number);

        Intent intent = getIntent();
        mReceiverNumber = intent.getStringExtra("receiver_number");

        mContactData = DataManagement.getInstance().readContactData(mReceiverNumber);

        showContactData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home이 상위로 이동(back)
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_save:
                saveContactData();
                break;
            default:
                break;
        }

        return true;
    }

    private void showContactData()
    {
        mTxtPlivoNumber.setText(NumberUtils.formattedPhoneNumberContryCode(mContactData.mPlivoNumber));
        mTxtReceiverNumber.setText(NumberUtils.formattedPhoneNumberContryCode(mContactData.mReceiverNumber));

        // Trimming undoes the single-space placeholder that saveContactData stores for empty
        // fields, so a blank alias shows as empty again.
        mTxtAlias.setText(mContactData.mAlias.trim());
        mTxtNotes.setText(mContactData.mNotes.trim());


    }


    private void saveContactData()
    {
        // The in-memory contact takes the edited text at once, before the server has answered.
        mContactData.mAlias = mTxtAlias.getText().toString();
        mContactData.mNotes = mTxtNotes.getText().toString();

        // An empty field is replaced with one space before sending and storing, so "" goes out as
        // " ".
        if(mContactData.mAlias.length() == 0)
            mContactData.mAlias = " ";

        if(mContactData.mNotes.length() == 0)
            mContactData.mNotes = " ";

        showProgressDialog();

        final String url = Constants.mSaveContactURL;

        String[] urls = { url };

        // 연락처의 alias와 notes를 서버에 post로 보낸다.
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        nameValuePairs.add(new BasicNameValuePair("receiverNumber", mReceiverNumber));
        nameValuePairs.add(new BasicNameValuePair("alias", mContactData.mAlias));
        nameValuePairs.add(new BasicNameValuePair("notes", mContactData.mNotes));

        SecretTextTask task = new SecretTextTask(this, "POST", nameValuePairs, new SecretTextListener<HttpTaskResult>() {

            @Override
            public void onTaskComplete(HttpTaskResult result) {
                //만약 (result.statusCode가 200이면) -->
                if (result.statusCode == HttpURLConnection.HTTP_OK) {
                    // 로컬에 contactData를 저장하고
                    DataManagement.getInstance().writeContactData(mContactData);

                    Toast.makeText(
                            DetailActivity.this,
                            DetailActivity.this.getString(R.string.contact_saved),
                            Toast.LENGTH_LONG).show();


                }
                // 그렇지 않고 (만약 result.statusCode가 0이면) -->
                else if (result.statusCode == 0) {
                    showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                } else {
                    showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                }

                // Runs after every outcome, so the progress dialog never stays up.
                hideProgressDialog();
            }
        });

       AsyncTaskUtils.execute(task, urls);
    }


}
