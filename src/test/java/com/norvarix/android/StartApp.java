package com.norvarix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.norvarix.android.content.ContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the content server, then the app from its launcher to its home
 * screen, whose title and texts are printed and whose window is saved to target/home.png.
 * Not a test (the name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentActivity home = AppDriver.open(AppDriver.launch(), "Football");
		AppDriver.waitFor("the first feed", () -> AppDriver.texts(home).size() > 8);
		System.out.println("Title: " + ((TextView) home.getActionBar().getCustomView()).getText());
		System.out.println("Texts: " + AppDriver.texts(home));
		View window = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to " + png.getAbsolutePath());
		AppDriver.stopServer();
	}
}
