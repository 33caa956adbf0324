package com.dratato.japan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, in Robolectric (not one of the tests): mvn test -Dtest=Launch.
 * Prints the card shown and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	/** Builds and shows the activity named by the package's launch intent, as the launcher does. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/**
	 * The text set last on a TextSwitcher. Robolectric's ViewSwitcher always hands out child 1 as
	 * the next view, so that is where the text lands.
	 */
	static CharSequence shownText(Activity activity, int switcherId) {
		TextSwitcher switcher = (TextSwitcher) activity.findViewById(switcherId);
		return ((TextView) switcher.getChildAt(1)).getText();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Card: " + shownText(activity, R.id.MainImageTextView));
		System.out.println("Left choice: " + shownText(activity, R.id.ImageChoice1TextView));
		System.out.println("Right choice: " + shownText(activity, R.id.ImageChoice2TextView));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
