/*
 * Publishes news and polls documents, opens their lists through MainActivity or by launching
 * PollsActivity directly, and checks each row and the detail screen a click opens. Rows show date,
 * headline and the state's name looked up from state_id, and the detail adds the report or poll
 * text.
 */
package com.telvalin.elect13;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class NewsPollsTest extends Harness {

	@Test
	public void newsListsDownloadedHeadlinesNewestFirstAndOpensTheReport() throws Exception {
		// State S00 is shown as India, S18 as Odisha.
		publish("news", "[{\"news_id\": 1, \"state_id\": \"S18\", \"headline\": \"Odisha votes\", \"report\": \"Polling ends.\", \"dateofreport\": \"17 Apr, 2014\"},"
				+ " {\"news_id\": 2, \"state_id\": \"S00\", \"headline\": \"Counting day\", \"report\": \"Results today.\", \"dateofreport\": \"16 May, 2014\"}]");
		MainActivity activity = launch(MainActivity.class);
		activity.findViewById(R.id.btn_news).performClick();
		settle();
		ListView news = list(activity, R.id.fragment_container);
		assertEquals("Election News", activity.getTitle());
		assertEquals(2, news.getCount());
		// The document published second, with the later date, heads the list.
		assertEquals("16 May, 2014\nCounting day\nIndia\n", row(news, 0));
		// Row 1 opens the other report, whose detail adds its text.
		click(news, 1);
		assertEquals("17 Apr, 2014\nOdisha votes\nOdisha\nPolling ends.\n", texts(shown(activity, R.id.fragment_container).getView()));
	}

	@Test
	public void pollsListDownloadedHeadlinesAndOpenThePoll() throws Exception {
		publish("polls", "[{\"polls_id\": 4, \"state_id\": \"S01\", \"headline\": \"Exit poll\", \"poll\": \"TDP ahead\", \"dateofpoll\": \"12 May, 2014\"}]");
		// PollsActivity hosts its list in its own container, fragment_container_polls.
		PollsActivity activity = launch(PollsActivity.class);
		ListView polls = list(activity, R.id.fragment_container_polls);
		assertEquals("Opinion and Exit Polls", activity.getTitle());
		assertEquals("12 May, 2014\nExit poll\nAndhra Pradesh\n", row(polls, 0));
		click(polls, 0);
		// The detail repeats the row's texts and adds the poll itself.
		assertEquals("12 May, 2014\nExit poll\nAndhra Pradesh\nTDP ahead\n", texts(shown(activity, R.id.fragment_container_polls).getView()));
	}
}
