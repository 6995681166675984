/*
 * Calls JsonGrabber.receiveData with the app's own remote URLs and expects the harness's property
 * to send them to the local server, which answers from the published files; failures come back as
 * null.
 */
package com.telvalin.elect13;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;

public class JsonGrabberTest extends Harness {

	/**
	 * Tests append a threshold that closes the q filter on stats_id.
	 */
	static final String STATS = "https://api.mongolab.com/api/1/databases/elect13/collections/stats?apiKey=YOUR_API_KEY&q=%7B%22stats_id%22:%7B$gt:%20";

	@Test
	public void theSettingSendsTheCodesUrlsToThisMachine() throws Exception {
		publish("stats", "[{\"stats_id\": 1, \"headline\": \"a\"}, {\"stats_id\": 2, \"headline\": \"b\"}]");
		// Threshold 1: only the document with stats_id 2 matches.
		JSONArray stats = JsonGrabber.receiveData(STATS + "1%7D%7D");
		assertEquals(1, stats.length());
		assertEquals("b", stats.getJSONObject(0).getString("headline"));
	}

	@Test
	public void failuresAnswerNull() throws Exception {
		// An object, not an array: the server can't read the collection and answers status 400.
		publish("stats", "{\"stats_id\": 1}");
		assertNull(JsonGrabber.receiveData(STATS + "0%7D%7D")); // not an array
		assertNull(JsonGrabber.receiveData("")); // the url for a state that has no collection
		server.stop(0);
		// With the server stopped the connection fails.
		assertNull(JsonGrabber.receiveData(STATS + "0%7D%7D"));
	}
}
