/*
 * Starts the list activity with no registration row and checks that the list holds just the
 * not-registered row while the load button still exists.
 */
package selrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void unregisteredDeviceListsOnlyTheNotRegisteredRow() {
		p000 activity = Robolectric.buildActivity(p000.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		assertNotNull(activity.findViewById(R.id.imageButton_load));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("  **********软件没有注册***********", ((Map) list.getAdapter().getItem(0)).get("name"));
	}
}
