/*
 * Sends up to four form fields by HTTP POST to a URL in the background and returns the response
 * body. params[0] is the URL and params[1] to params[4] become param1 to param4; any further
 * elements are ignored. On HTTP 200 the body lines are joined. Any other status, or any exception,
 * gives an empty string, because the fields are reset at the start of each run.
 */
package syrarel.hackergame;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class PhpDown extends AsyncTask<String, Void, String> {
	URL url;
	String getUrl;
	String sendMsg;
	String receiveMsg;
	String param1;
	String param2;
	String param3;
	String param4;

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			sendMsg = "";
			receiveMsg = "";
			param1 = "";
			param2 = "";
			param3 = "";
			param4 = "";

			// A field is filled only when the array reaches it. Three params set param1 and param2
			// and leave param3 and param4 empty.
			if (params.length >= 2) {
				param1 = params[1];
			}
			if (params.length >= 3) {
				param2 = params[2];
			}
			if (params.length >= 4) {
				param3 = params[3];
			}
			if (params.length >= 5) {
				param4 = params[4];
			}

			// With no URL element the index error is caught below, and the empty receiveMsg is
			// returned.
			getUrl = params[0];
			url = new URL(getUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("POST");
			// Required for the connection to accept a request body.
			conn.setDoOutput(true);

			OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());

			// The body starts with "&". Values are form-encoded as UTF-8.
			if (params.length >= 2)
				sendMsg += "&param1=" + URLEncoder.encode(param1, "UTF-8");
			if (params.length >= 3)
				sendMsg += "&param2=" + URLEncoder.encode(param2, "UTF-8");
			if (params.length >= 4)
				sendMsg += "&param3=" + URLEncoder.encode(param3, "UTF-8");
			if (params.length >= 5)
				sendMsg += "&param4=" + URLEncoder.encode(param4, "UTF-8");
			Log.d("widae", "보낸 데이터:" + sendMsg);

			// The body is fully written and closed before the response code is read.
			osw.write(sendMsg);
			osw.flush();
			osw.close();

			// Any status other than 200 leaves receiveMsg empty.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStreamReader streamReader = new InputStreamReader(conn.getInputStream(), "UTF-8");
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuffer buffer = new StringBuffer();
				// readLine drops line endings, so a reply of "a" and "b" on two lines comes back
				// as "ab".
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				reader.close();
				receiveMsg = buffer.toString();
				Log.d("widae", "받은 데이터:" + receiveMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, releasing the connection.
			if (conn != null)
				conn.disconnect();
		}
		return receiveMsg;
	}

	String line;
}
