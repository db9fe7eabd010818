/*
 * Sends the Firebase registration token to the login endpoint whenever it is refreshed, as a POST
 * of device id, token and store name, and logs whether the server accepted it.
 */
package co.dorlavel.anonymous.texting.services;

import android.util.Log;

import co.dorlavel.anonymous.texting.data.SharedData;
import co.dorlavel.anonymous.texting.network.HttpTaskResult;
import co.dorlavel.anonymous.texting.network.SecretTextListener;
import co.dorlavel.anonymous.texting.network.SecretTextTask;
import co.dorlavel.anonymous.texting.utils.AsyncTaskUtils;
import co.dorlavel.anonymous.texting.utils.Constants;
import co.dorlavel.anonymous.texting.utils.JSONUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        //Get update token
        String refreshToken = FirebaseInstanceId.getInstance().getToken();

        //Sent token to server
        sendRegistrationToServer(refreshToken);
    }

    private void sendRegistrationToServer(String tokenID) {
        String nPostUrl = Constants.mLoginURL;
        String[] arrUrl = new String[1];
        // The URL is the single task parameter, which SecretTextTask reads as params[0].
        arrUrl[0] = nPostUrl;

        ArrayList<BasicNameValuePair> nParams = new ArrayList<BasicNameValuePair>();
        nParams.add(new BasicNameValuePair("deviceid", SharedData.mDeviceIdentifier));
        nParams.add(new BasicNameValuePair("devicetoken", tokenID));
        nParams.add(new BasicNameValuePair("store", "google"));

        // The service itself serves as the context, held weakly by the task.
        SecretTextTask task = new SecretTextTask(this, "POST", nParams, new SecretTextListener<HttpTaskResult>() {
            @Override
            public void onTaskComplete(HttpTaskResult httpTaskResult) {
                // Only HTTP 200 with a true "status" field logs Success; no network (status 0), a
                // request that threw (-1) and any other code all log Fail.
                if (httpTaskResult.statusCode == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonRespond = httpTaskResult.jsonObject;
                    boolean status = JSONUtils.getBoolean(jsonRespond, "status");

                    if (status) {
                        Log.i("RefreshToken", "Success");
                    } else {
                        Log.i("RefreshToken", "Fail");
                    }
                } else if (httpTaskResult.statusCode == 0) {
                    Log.i("RefreshToken", "Fail");
                } else {
                    Log.i("RefreshToken", "Fail");
                }
            }
        });
        AsyncTaskUtils.execute(task, arrUrl);
    }

}
