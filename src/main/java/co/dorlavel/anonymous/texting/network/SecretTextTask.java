/*
 * Runs one GET or POST to the URL passed as the first run argument, sending the stored name-value
 * pairs as query parameters or as a UTF-8 form body. processInBackground picks the method from the
 * request type on the worker thread. The status and any JSON body land in an HttpTaskResult, which
 * onUIUpdate hands to the listener on the main thread. Connectivity is checked twice: once in run
 * and again inside each request method.
 */
package co.dorlavel.anonymous.texting.network;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SecretTextTask extends NetworkTask<String, Integer, HttpTaskResult> {
	///Private attribute
	private SecretTextListener mTaskListener;
	// variables
	String  mRequestType;
	/**
	 * Iterated to build the query for GET, so it must not be null there.
	 */
	ArrayList<BasicNameValuePair> mParamList;
	
	public SecretTextTask(Context con, String aRequestType, ArrayList<BasicNameValuePair> aParamlist, SecretTextListener aListener){
		super(con);
        mRequestType = aRequestType; //Get,post
		mTaskListener = aListener;
		mParamList = aParamlist;
	}

    /**
     * Status conventions: 0 means no network at call time, -1 means the request threw before any
     * response arrived, and anything else is the server's status.
     */
    protected HttpTaskResult processGetRequest(String aUrl){
        HttpTaskResult httpTaskResult = new HttpTaskResult();
        // Check network.
        if (!NetworkUtility.isInternetConnected(mContext.get())) {
            httpTaskResult.statusCode = 0;
        } else {
            // Build url again
            Uri baseUri = Uri.parse(aUrl);
            // Each pair is encoded as it is appended, so pairs (a,1) and (b,x y) add
            // "?a=1&b=x%20y" to the URL.
            Uri.Builder uriBuilder = baseUri.buildUpon();
            for (BasicNameValuePair paramIter : mParamList) {
                final String key = paramIter.getName();
                final String value = paramIter.getValue();
                uriBuilder.appendQueryParameter(key, value);
            }
            final Uri uriWithArgs = uriBuilder.build();
            String getStrFromURI = uriWithArgs.toString(); //Convert to string

            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            HttpGet get = new HttpGet(getStrFromURI);

            try {
                //Send GET request
                response = client.execute(get);
            } catch (IOException e) {
                e.printStackTrace();
                return httpTaskResult;
            }

            httpTaskResult.statusCode = response.getStatusLine().getStatusCode();
            httpTaskResult.jsonObject = null;

            // A read or parse failure is only printed, leaving jsonObject null while the status is
            // kept, so callers must null-check it even on a 200.
            readJSONBody(response, httpTaskResult);
        }
        return httpTaskResult;
    }

    /**
     * Reads the body into jsonObject. A response without a body, such as 204, keeps only the
     * status.
     */
    private void readJSONBody(HttpResponse response, HttpTaskResult httpTaskResult) {
        // For JSON response
        try {
            if (response.getEntity() != null) {
                //Get the data in the entity
                InputStream is = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is, "UTF-8"));
                StringBuilder builder = new StringBuilder();

                String line = null;
                // readLine strips line ends, so each line gets "\n" back; JSON parsing ignores
                // this whitespace.
                while ((line = reader.readLine()) != null) {
                    //Use \n to add a new line
                    builder.append(line + "\n");
                }
                is.close();
                // Requires a top-level JSON object; an array or plain text throws JSONException.
                JSONObject jsonObj = new JSONObject(builder.toString());
                httpTaskResult.jsonObject = jsonObj; //Set Json Object
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same status conventions as processGetRequest; the URL is used as given and the pairs travel
     * URL-encoded in the body.
     */
    protected HttpTaskResult processPostRequest(String aUrl){
        HttpTaskResult httpTaskResult = new HttpTaskResult();

        // Check network.
        if (!NetworkUtility.isInternetConnected(mContext.get())) {
            httpTaskResult.statusCode = 0;
        } else {
            //POST
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            HttpPost post = new HttpPost(aUrl);

            try {
                //Encode the data as UTF-8, which the form entity does not default to
                post.setEntity(new UrlEncodedFormEntity(mParamList, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return httpTaskResult;
            }

            try {
                //Send POST data request
                response = client.execute(post);
            } catch (IOException e) {
                e.printStackTrace();
                return httpTaskResult;
            }


            httpTaskResult.statusCode = response.getStatusLine().getStatusCode();
            httpTaskResult.jsonObject = null;

            readJSONBody(response, httpTaskResult);
        }
        return httpTaskResult;
    }

	@Override
	public HttpTaskResult processInBackground(String... params){
		// Only the first argument is read. The request type is compared case-insensitively, and
		// any value other than GET or POST yields null, which is passed on to the listener as the
		// result.
		String url = params[0];
		if (mRequestType.equalsIgnoreCase("GET")) {
            return processGetRequest(url);
        } else if(mRequestType.equalsIgnoreCase("POST")) {
            return processPostRequest(url);
        }
		return null;
	}

	@Override
	public void onUIUpdate(HttpTaskResult result){
		// The listener is optional; without it the result is dropped.
		if(mTaskListener != null){
			mTaskListener.onTaskComplete(result);
		} 
	}

}
