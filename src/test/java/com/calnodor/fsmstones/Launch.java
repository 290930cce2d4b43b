/*
 * Renders the board with Robolectric's native graphics so that the views get a real size and
 * drawing shows them as laid out. The test walks the view tree once to print titles, then draws
 * the same decor view into a bitmap.
 */
package com.calnodor.fsmstones;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the phone does (mvn test -Dtest=Launch): opens the launcher entry, prints the
 * sample titles that the screen shows and writes the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// The intent comes from the package manager, so it follows the manifest's launcher entry.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication()
						.getPackageName());
		// visible() attaches the window so the decor view is measured. Without it, width and
		// height stay 0 and createBitmap throws.
		Activity activity = Robolectric.buildActivity(ImageSoundboard.class,
				intent).setup().visible().get();

		View screen = activity.getWindow().getDecorView();
		printTitles(screen);

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect. The path is relative to
			// the working directory.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * A depth-first walk prints each buttonTitle in child order and does not descend into a title
	 * view.
	 */
	private static void printTitles(View view) {
		if (view.getId() == R.id.buttonTitle) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTitles(group.getChildAt(i));
			}
		}
	}
}
