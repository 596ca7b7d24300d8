package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garneto.axonlib.base.AxonBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the program's start, AxonBaseActivity, under Robolectric as the host,
 * with the platform server stand-in and the engine stand-in library, and saves what its window shows to
 * target/start-screen.png. Not a test: surefire runs it only when named with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		PlatformServer.ensureStarted();
		ActivityController<AxonBaseActivity> controller = Robolectric.buildActivity(AxonBaseActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		View decor = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("AxonBaseActivity started; its window is saved in " + out.getAbsolutePath());
	}
}
