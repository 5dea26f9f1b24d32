package com.norvarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.utility.image.AsyncResourceDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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
		AppDriver.waitFor("the images", () -> !loading(home.getWindow().getDecorView()));
		System.out.println("Title: " + ((TextView) home.getActionBar().getCustomView()).getText());
		System.out.println("Texts: " + AppDriver.texts(home));
		View window = home.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The images fade in from their first draw on, so the window is drawn again once they have.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		window.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to " + png.getAbsolutePath());
		AppDriver.stopServer();
	}

	private static boolean loading(View view) {
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof AsyncResourceDrawable) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (loading(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}
}
