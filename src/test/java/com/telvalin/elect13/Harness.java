package com.telvalin.elect13;

import static org.robolectric.Shadows.shadowOf;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
	public void stop() throws InterruptedException {
		// nothing of this test's screens may run in the next: its tasks and its windows
		settle();
		for (ActivityController<?> controller : launched) {
			controller.pause().stop().destroy();
		}
		launched.clear();
		settle();
		server.stop(0);
		System.clearProperty(JsonGrabber.REMOTE_PROPERTY);
	}

	/** Publishes a collection's documents. */
	void publish(String collection, String documents) throws IOException {
		Files.write(new File(data.getRoot(), collection + ".json").toPath(), documents.getBytes(StandardCharsets.UTF_8));
	}

	static final List<ActivityController<?>> launched = new ArrayList<>();

	/** Those of the app's background tasks that haven't finished. */
	static final AtomicInteger pending = new AtomicInteger();

	static final ExecutorService background = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});

	/** Runs the app's AsyncTasks one at a time on a real background thread, as AsyncTask does, and counts them. */
	static final Executor tasks = task -> {
		pending.incrementAndGet();
		background.execute(() -> {
			try {
				task.run();
			} finally {
				pending.decrementAndGet();
			}
		});
	};

	/** Lets the background tasks finish and the main looper run what they posted. */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			while (pending.get() > 0 && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (pending.get() > 0 && System.currentTimeMillis() < end);
	}

	static <T extends FragmentActivity> T launch(Class<T> activityClass) throws InterruptedException {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
		launched.add(controller);
		settle();
		return controller.get();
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
