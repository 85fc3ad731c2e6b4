/*
 * Renders the launcher screen on a simulated device and writes it out as a PNG. It wires the
 * BgService binding, starts MainActivity from the package's launch intent, drains the main looper
 * so posted work finishes, then draws the window's decor view into a bitmap.
 */
package myapps.thunder;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone, starts the launcher activity and saves its screen to
 * target/screen.png. Run it with mvn -B test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Registered before the activity starts so the bind made while the screen opens finds a
		// service.
		ThunderTest.phone();
		Activity activity = Robolectric.buildActivity(MainActivity.class, RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage("myapps.thunder")).setup().get();
		shadowOf(getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view after setup has laid it out, so the bitmap covers the whole
		// window; ARGB_8888 keeps alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality of 100 has no effect; the target directory must
			// already exist or opening the stream throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
