/*
 * Status code and parsed JSON body of one request; -1 and null mean unset.
 */
package co.dorlavel.anonymous.texting.network;

import org.json.JSONObject;

public class HttpTaskResult {
	public int statusCode = -1;
	public JSONObject jsonObject = null;
}
