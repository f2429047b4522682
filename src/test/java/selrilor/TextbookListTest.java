/*
 * Checks how the start activity finds book files under the storage roots named by 路径 rows, which
 * files it lists, and what taps and buttons do. Each test registers the device first and gets a
 * fresh temporary folder, so the not-registered row never appears. Opening a listed book stores
 * its row as box in the p000 preferences and starts p002, which shows the file's sections, while a
 * broken file starts nothing and leaves p000.ready true.
 */
package selrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TextbookListTest {
	Application app;
	/**
	 * Temporary folder made per test and named as a root through a 路径 row.
	 */
	File root;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		register();
		root = Files.createTempDirectory("card").toFile();
	}

	/** Inserts this device's registration row, as the registering program would. */
	static void register() throws Exception {
		row(CipherUtil.encrypt("mb", AppState.instance.deviceUuid(RuntimeEnvironment.getApplication())), "");
	}

	/**
	 * Inserts a row with both columns set, such as a 路径 row whose note is a root path.
	 */
	static void row(String title, String note) {
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("note", note);
		RuntimeEnvironment.getApplication().getContentResolver().insert(NotePadContract.CONTENT_URI, v);
	}

	/**
	 * Two sections: the first with one choice and one typed item, the second with one typed item.
	 */
	static AdrWriter book(boolean encrypted) {
		return new AdrWriter(encrypted)
				.section("第一单元", new int[0], AdrWriter.choice("1+1=?", "1\t2\t3", 1), AdrWriter.typed("apple/苹果", "Apple"))
				.section("第二单元", new int[0], AdrWriter.typed("猫", "cat"));
	}

	/**
	 * Each row's name entry, in adapter order.
	 */
	static List<Object> names(p000 activity) {
		ListView list = activity.findViewById(R.id.listView1);
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Map) list.getAdapter().getItem(i)).get("name"));
		return names;
	}

	@Test
	public void listsTheReadableFilesOfEachRootOnce() throws Exception {
		book(false).write(new File(root, "教学软件/同步学习/点读教材/clear.adr"));
		// Books in two different subfolders of one root are both listed.
		book(true).write(new File(root, "教学软件/同步学习/辅导教材/xor.adr"));
		AdrWriter badHeader = book(false);
		badHeader.magic = "xebk209999";
		badHeader.write(new File(root, "bad.adr"));
		AdrWriter noBoxes = book(true);
		noBoxes.boxCount = 0;
		// None of these four files or the plain file of zeros below appears in the list.
		noBoxes.write(new File(root, "noboxes.adr"));
		new AdrWriter(false).section("空", new int[0]).write(new File(root, "nopages.adr"));
		Files.write(new File(root, "notes.txt").toPath(), new byte[400]);
		File link = new File(root.getParentFile(), root.getName() + "-link");
		Files.createSymbolicLink(link.toPath(), root.toPath());
		row("路径", root.getPath());
		// The same root again through a symbolic link, plus a path that does not exist: two names
		// in all means the link added no second copies and the missing root was skipped.
		row("路径", link.getPath());
		row("路径", "/no/such/card");

		List<Object> names = names(Robolectric.buildActivity(p000.class).setup().get());
		assertEquals(2, names.size());
		assertTrue(names.containsAll(List.of("clear.adr", "xor.adr")));

		app.getContentResolver().delete(NotePadContract.CONTENT_URI, "title=?", new String[] {"路径"});
		book(true).write(new File(Environment.getExternalStorageDirectory(), "教学软件/同步学习/辅导教材/sd.adr"));
		// With no 路径 rows left, the external storage directory is searched, so only the book
		// written there is listed.
		assertEquals(List.of("sd.adr"), names(Robolectric.buildActivity(p000.class).setup().get()));
	}

	@Test
	public void openingTheSelectedFileShowsItsSectionsAndABadOneKeepsP000Ready() throws Exception {
		File file = new File(root, "教学软件/同步学习/辅导教材/b.adr");
		book(true).write(new File(file.getParentFile(), "a.adr"));
		book(false).write(file);
		row("路径", root.getPath());
		// A saved box of 7 is restored as selectedBox at start, though the list has only two rows.
		app.getSharedPreferences("p000", 0).edit().putInt("box", 7).commit();
		p000 activity = Robolectric.buildActivity(p000.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		int b = names(activity).indexOf("b.adr");
		assertEquals(7, activity.selectedBox);

		list.performItemClick(null, b, b);
		// idle runs the work the tap posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(b, activity.selectedBox);
		// This first tap only moves the selection to b and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Cutting the file to 400 bytes makes the next tap fail to open it.
		new RandomAccessFile(file, "rw").setLength(400);
		list.performItemClick(null, b, b);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(p000.ready);

		// With the valid book written back, the tap starts p002 and saves b as box.
		book(false).write(file);
		list.performItemClick(null, b, b);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(p002.class.getName(), intent.getComponent().getClassName());
		assertEquals(b, activity.getSharedPreferences("p000", 0).getInt("box", -1));
		// p002 is built from the captured intent and lists one row per section title in file
		// order.
		p002 sections = Robolectric.buildActivity(p002.class, intent).setup().get();
		ListView titles = sections.findViewById(R.id.listView1);
		assertEquals(2, titles.getAdapter().getCount());
		assertEquals("第一单元", ((Map) titles.getAdapter().getItem(0)).get("name"));
		assertEquals("第二单元", ((Map) titles.getAdapter().getItem(1)).get("name"));
		// The first group holds the first section's two items.
		assertEquals(2, ((List) AppState.instance.groups.get(0)).size());
		// A new p000 restores b from the preferences.
		assertEquals(b, Robolectric.buildActivity(p000.class).setup().get().selectedBox);
	}

	@Test
	public void withoutBooksOneRowOpensNothingAndTheButtonsWork() {
		p000 activity = Robolectric.buildActivity(p000.class).setup().get();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(List.of("没教材,请下载！"), names(activity));
		// The single no-books row opens nothing when tapped.
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.loadButton.performClick();
		assertEquals(DownloadManager.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The exit button finishes the activity on release, not on press.
		activity.exitButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(activity.isFinishing());
		activity.exitButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(activity.isFinishing());

		p000 other = Robolectric.buildActivity(p000.class).setup().get();
		// The back key finishes a fresh instance as well.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
	}
}
