/*
 * Sends a JSON string by HTTP POST and returns the response body as one string. It returns null
 * when the request fails, when the status is not 200, or when the body looks like HTML. A single
 * shared instance is handed out lazily and holds no per-request state.
 */
package com.brasavan.network.service;

import android.util.Log;

import com.brasavan.network.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpPoster {

	private static HttpPoster instance = null;

	public static HttpPoster getInstance() {
		if (instance == null) {
			instance = new HttpPoster();
		}
		return instance;
	}

	/**
	 * The returned body has no line breaks, because readLine drops them and the lines are appended
	 * back to back.
	 */
	public String post(String urlStr, String postData) {

		URL url;
		HttpURLConnection urlConn = null;
		BufferedWriter out = null;
		StringBuffer s = null;

		try {
			Log.i("PostRequest", ">>>>>" + postData + ">>>>>>>>>" + urlStr);
			url = new URL(urlStr);
			if (urlStr.startsWith("https")) {
				urlConn = (HttpsURLConnection) url.openConnection();
				urlConn.setRequestMethod("POST");

			} else {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setRequestMethod("POST");			}
			urlConn.setRequestProperty("Content-Type", "application/json");
			urlConn.setRequestProperty("Accept", "application/json");
			urlConn.setDoInput(true);
			urlConn.setConnectTimeout(30 * 1000);
			urlConn.setReadTimeout(30 * 1000);
			urlConn.setDoOutput(true);
			DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
			out = new BufferedWriter(

					new OutputStreamWriter(printout, "UTF-8"));

			// Closing the writer flushes the UTF-8 body. The request body has to be sent before
			// the response stream is opened below.
			out.write(postData);
			out.close();
			printout.close();

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream()));
			s = new StringBuffer();

			String read = null;
			while ((read = bufferedReader.readLine()) != null) {
				s.append(read);

			}
			bufferedReader.close();
			// The status is checked only after the body is read, so a 2xx other than 200, such as
			// 201, still ends in null. Error codes like 404 fail earlier, because getInputStream
			// throws for them, and they land in the catch.
			if (urlConn instanceof HttpsURLConnection) {
				if (((HttpsURLConnection) urlConn).getResponseCode() != 200) {
					s = null;
				}
			} else if (urlConn instanceof HttpURLConnection) {
				if (urlConn.getResponseCode() != 200) {
					s = null;
				}
			}

			if (urlConn instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlConn).disconnect();
			} else if (urlConn instanceof HttpURLConnection) {
				urlConn.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A body cut off by the failure is not an answer
			s = null;
		} finally {

			// An HTML page is not an answer either
			if (s != null && StringUtils.isHtml(s.toString())) {
				s = null;
			}
		}
		return s != null ? s.toString() : null;
	}

}
