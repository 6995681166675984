package com.telvalin.elect13;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the app's host: serves the data folder named by -Ddata (stubs/sample
 * when none is named) through the remote stand-in, points the app's remote addresses at it, starts
 * MainActivity as the launcher would and saves a picture of the screen to target/start.png.
 *
 * mvn -q test -Dtest=Start [-Ddata=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = RemoteStub.start(new File(System.getProperty("data", "stubs/sample")));
		MainActivity activity = Harness.launch(MainActivity.class);
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		server.stop(0);
	}
}
