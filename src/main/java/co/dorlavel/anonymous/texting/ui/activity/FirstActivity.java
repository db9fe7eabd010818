/*
 * Serves as the launch screen. It loads the stored inbox and posts the device identifier to the
 * login URL. On a successful reply it stores the returned credit count in SharedData and moves to
 * the next screen. That next screen depends on the saved passcode: with none, MainActivity opens
 * directly; otherwise EnterPasscodeActivity asks for the code. Each failure path shows the same
 * error dialog and leaves this screen open.
 */
package co.dorlavel.anonymous.texting.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import co.dorlavel.anonymous.texting.R;
import co.dorlavel.anonymous.texting.data.DataManagement;
import co.dorlavel.anonymous.texting.data.LocalStorage;
import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
import co.dorlavel.anonymous.texting.utils.AsyncTaskUtils;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.JSONUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("ALL")
public class FirstActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);

        // The inbox is read here, before the login request is queued.
        DataManagement.getInstance().readInboxArray();
        logIn();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void logIn() {
        String url = Constants.mLoginURL;
        String[] params = new String[] { url };
        ArrayList<BasicNameValuePair> valuePairs = new ArrayList<>();
        // The login request carries one field: the device identifier held in SharedData.
        valuePairs.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));

        SecretTextTask task = new SecretTextTask(this, "POST", valuePairs,
                new SecretTextListener<HttpTaskResult>() {
                    @Override
                    public void onTaskComplete(HttpTaskResult result) {
                        // Only an HTTP 200 reply whose JSON status is true counts as success. A
                        // false status, a status code of 0 or any other code all show the same
                        // no-connection message.
                        if (result.statusCode == HttpURLConnection.HTTP_OK) {
                            boolean status = JSONUtils.getBoolean(result.jsonObject, "status");
                            if (status) {
                                // The server's credit count is stored before switching screens, so
                                // the next screen can read it from SharedData.
                                SharedData.mCredits = JSONUtils.getInteger(result.jsonObject, "credits");
                                showMainActivity();
                            } else {
                                showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                            }
                        } else if (result.statusCode == 0) {
                            showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                        } else {
                            showMessage(getString(R.string.error), getString(R.string.no_internet_connection));
                        }
                    }
                }
        );

        AsyncTaskUtils.execute(task, params);
    }

    public void showMainActivity() {
        // The stored passcode is copied into SharedData, where EnterPasscodeActivity compares
        // against it; an empty string means no passcode is set.
        SharedData.mPasscode = LocalStorage.getInstance().getPasscode();
        if (SharedData.mPasscode.length() == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            // finish removes this screen from the back stack, so pressing back on MainActivity
            // does not return to the login screen.
            finish();
        } else {
            Intent intent = new Intent(this, EnterPasscodeActivity.class);
            startActivity(intent);


            // Finished here for the same reason, so backing out of the passcode screen does not
            // show this screen again.
            finish();
        }
    }
}
