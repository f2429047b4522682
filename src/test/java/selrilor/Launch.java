/*
 * Under Robolectric with native graphics and a 640x480dp landscape configuration, the launcher
 * class name is read from the package manager's launch intent, loaded by reflection and built with
 * that same intent. Row names come from each adapter item's name entry, and the decor view is
 * drawn into a bitmap.
 */
package selrilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

/* The host's part of a start: launch the manifest's launcher activity, print its rows, save its screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp-land")
public class Launch {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no activity is declared as launcher, and the
		// next line would then throw.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("row " + i + ": " + ((Map) list.getAdapter().getItem(i)).get("name"));
		View screen = activity.getWindow().getDecorView();
		// createBitmap throws if the decor view still has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the stream fails if the target folder
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/p000.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/p000.png");
	}
}
