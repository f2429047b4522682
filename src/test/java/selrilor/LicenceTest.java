/*
 * Checks the note content provider's contract and how the start activity's list reacts to
 * registration and licence rows stored through it. Helpers insert rows, wipe the table and rebuild
 * the activity, so each assertion sees only the rows present at that moment. The registration
 * title is the device id encrypted with the fixed key "mb", and licence notes are encrypted with
 * the same key.
 */
package selrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.Display;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	static final Uri U = NotePadContract.CONTENT_URI;
	/**
	 * One hour in milliseconds, used to shift modified times.
	 */
	static final long H = 3600000L;
	final Application app = RuntimeEnvironment.getApplication();
	final ContentResolver cr = app.getContentResolver();

	/**
	 * Only non-null arguments become columns, so the provider supplies the rest, while a given
	 * modified time is stored as is, which lets rows be backdated or future-dated.
	 */
	Uri put(String title, String note, Long modified) {
		ContentValues v = new ContentValues();
		if (title != null) v.put("title", title);
		if (note != null) v.put("note", note);
		if (modified != null) v.put("modified", modified);
		return cr.insert(U, v);
	}

	ContentValues note(String note) {
		ContentValues v = new ContentValues();
		v.put("note", note);
		return v;
	}

	/**
	 * Registration title, the device id from AppState encrypted with the same key as the licence
	 * notes.
	 */
	String key() throws Exception {
		return CipherUtil.encrypt("mb", AppState.instance.deviceUuid(app));
	}

	ListView start() {
		return Robolectric.buildActivity(p000.class).setup().get().findViewById(R.id.listView1);
	}

	String rows() {
		ListView l = start();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			s.append(i > 0 ? "|" : "").append(((Map) l.getAdapter().getItem(i)).get("name"));
		return s.toString();
	}

	/**
	 * Clears every row, stores the registration row and, for a non-null licence, a 权限 row with the
	 * encrypted licence and the given modified time, then returns the rebuilt list.
	 */
	String rowsWith(String licence, long modified) throws Exception {
		cr.delete(U, null, null);
		put(key(), null, null);
		if (licence != null) put("权限", CipherUtil.encrypt("mb", licence), modified);
		return rows();
	}

	@Test
	public void providerCalls() {
		long t = System.currentTimeMillis();
		Uri a = put(null, null, null), b = put("b", "n", t + H);
		// The first insert into the empty table gets id 1, so its item URI ends in /1.
		assertEquals(U + "/1", a.toString());
		Cursor c = cr.query(U, new String[] {"title"}, null, null, null);
		c.moveToFirst();
		assertEquals("b", c.getString(0));
		c = cr.query(U, null, null, null, "_id");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// Row a shows the defaults: the platform's untitled string, an empty note, and created and
		// modified times no earlier than the start of the test.
		assertEquals(Resources.getSystem().getString(android.R.string.untitled), c.getString(c.getColumnIndex("title")));
		assertEquals("", c.getString(c.getColumnIndex("note")));
		assertTrue(c.getLong(c.getColumnIndex("created")) >= t && c.getLong(c.getColumnIndex("modified")) >= t);
		assertEquals(1, cr.update(U, note("x"), "title=?", new String[] {"b"}));
		// An item URI with no selection updates just that row.
		assertEquals(1, cr.update(a, note("y"), null, null));
		c = cr.query(b, new String[] {"note"}, null, null, null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("x", c.getString(0));
		assertEquals(1, cr.delete(b, null, null));
		// A selection on the directory URI removes only row a, whose note is now y.
		assertEquals(1, cr.delete(U, "note=?", new String[] {"y"}));
		assertEquals(0, cr.query(U, null, null, null, null).getCount());
		assertEquals("vnd.android.cursor.dir/vnd.google.note", cr.getType(U));
		assertEquals("vnd.android.cursor.item/vnd.google.note", cr.getType(a));
		Uri bad = Uri.parse("content://com.mb.wx.provider.NotePad/other");
		// Unmatched paths are rejected, and so is an insert on an item URI.
		assertThrows(IllegalArgumentException.class, () -> cr.query(bad, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> cr.insert(a, new ContentValues()));
	}

	@Test
	public void licenceRules() throws Exception {
		String no = "  **********软件没有注册***********", ok = "没教材,请下载！";
		long now = System.currentTimeMillis();
		assertEquals(no, rows());
		assertEquals(ok, rowsWith(null, 0));
		// A note of 试用1天 modified 23 hours ago still gives the no-books row.
		assertEquals(ok, rowsWith("试用1天", now - 23 * H));
		assertEquals(ok, rowsWith("类别:学习", now));
		assertEquals(no, rowsWith("类别:数学", now));
		assertEquals(no, rowsWith("试用2小时", now - 2 * H));
		// The expired licence removed the registration row, so the next plain start is
		// unregistered again.
		assertEquals(0, cr.query(U, null, "title=?", new String[] {key()}, null).getCount());
		assertEquals(no, rows());
		// A modified time half an hour in the future also leaves the device unregistered.
		assertEquals(no, rowsWith("试用2小时", now + H / 2));
	}

	@Test
	public void screenSizeRows() {
		// The display size is the fallback whenever a stored size is absent or not a number.
		Display d = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		put("屏幕宽度", "1280", null);
		put("屏幕高度", "high", null);
		ListView l = start();
		assertEquals(1280, p000.screenWidth);
		// The note high does not parse, so the height falls back to the display's.
		assertEquals(d.getHeight(), p000.screenHeight);
		// A stored width of 1280 yields a left margin of 136.
		assertEquals(136, ((MarginLayoutParams) l.getLayoutParams()).leftMargin);
		cr.delete(U, "title=?", new String[] {"屏幕宽度"});
		cr.update(U, note("960"), "title=?", new String[] {"屏幕高度"});
		l = start();
		// screenWidth is static and is set again at each start, so deleting the row brings back
		// the display width.
		assertEquals(d.getWidth(), p000.screenWidth);
		// A numeric height of 960 yields a top margin of 256.
		assertEquals(256, ((MarginLayoutParams) l.getLayoutParams()).topMargin);
	}
}
