package com.telvalin.elect13;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;

/**
 * Downloads the JSON array that a remote collection answers.
 */
public class JsonGrabber {

	/**
	 * The setting that points every remote address at another server: a base such as
	 * http://127.0.0.1:8080 that takes the place of each url's scheme and host. Unset, urls go out
	 * as written.
	 */
	static final String REMOTE_PROPERTY = "elect13.remote";

	/**
	 * Never throws: on any failure (no server, an unusable url, an answer that is not a JSON array)
	 * it returns null. Callers call it outside their try and hand the result on.
	 */
	public static JSONArray receiveData(String url) {
		try {
			InputStream in = open(url);
			try {
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return new JSONArray(scanner.hasNext() ? scanner.next() : "");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens a remote url, on the server that the setting names when it is set.
	 */
	static InputStream open(String url) throws Exception {
		URL target = new URL(url);
		String remote = System.getProperty(REMOTE_PROPERTY);
		if (remote != null) {
			target = new URL(remote + target.getFile());
		}
		return target.openStream();
	}
}
