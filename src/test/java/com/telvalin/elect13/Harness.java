package com.telvalin.elect13;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the remote stand-in, serving a data folder that each test
 * writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	HttpServer server;

	@Before
	public void serve() throws IOException {
		server = RemoteStub.start(data.getRoot());
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty(JsonGrabber.REMOTE_PROPERTY);
	}

	/** Publishes a collection's documents. */
	void publish(String collection, String documents) throws IOException {
		Files.write(new File(data.getRoot(), collection + ".json").toPath(), documents.getBytes(StandardCharsets.UTF_8));
	}

	/** Lets the background tasks finish and the main looper run what they posted. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(10);
		}
	}

	static <T extends FragmentActivity> T launch(Class<T> activityClass) throws InterruptedException {
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		settle();
		return activity;
	}

	static Fragment shown(FragmentActivity activity, int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	static ListView list(FragmentActivity activity, int container) {
		return ((ListFragment) shown(activity, container)).getListView();
	}

	/** The texts that the list shows at that position (headers count). */
	static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	static void click(ListView list, int position) throws InterruptedException {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Every text of a view tree, one a line. */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}
}
