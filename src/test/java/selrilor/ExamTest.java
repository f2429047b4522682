/*
 * Robolectric tests of the exam screens. Each test fills an AdrWriter with sections; openList
 * writes it under a fake root that p000 lists, and taps lead through p002 to p008. Sound playback
 * is checked through a private byte counter of the shared Mp3Player. waitFor advances the main
 * looper's clock, so delayed UI steps run. Sections must be added before openList, because that is
 * where the file is written.
 */
package selrilor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltanix.libmad.Mp3Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	final Application app = RuntimeEnvironment.getApplication();
	final AdrWriter adr = new AdrWriter(false);
	ActivityController<p008> exam;

	@Before
	public void mediaInfo() {
		// Gives the shadow player a 100 ms duration and no preparation delay for each raw sound
		// the screens play; without registered info it cannot prepare these sources.
		for (int id : new int[] {R.raw.yes0, R.raw.yes1, R.raw.no0, R.raw.no1, R.raw.no3})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void destroy() {
		// exam is only set by openExam, so tests that never open p008 skip this.
		if (exam != null)
			exam.destroy();
	}

	/**
	 * Each 417-byte frame starts with the same four header bytes and is zero after them. The tests
	 * expect 1152 played per frame.
	 */
	static byte[] mp3(int frames) {
		byte[] b = new byte[417 * frames];
		for (int i = 0; i < b.length; i += 417) {
			b[i] = (byte) 0xFF; b[i + 1] = (byte) 0xFB; b[i + 2] = (byte) 0x90; b[i + 3] = (byte) 0xC4;
		}
		return b;
	}

	/**
	 * With an argument, first overwrites bytesPlayed (tests pass 0 to reset it). Either way,
	 * returns its current value.
	 */
	static int played(int... set) {
		try {
			Field f = Mp3Player.class.getDeclaredField("bytesPlayed");
			f.setAccessible(true);
			if (set.length > 0)
				f.setInt(AppState.player, set[0]);
			return f.getInt(AppState.player);
		} catch (ReflectiveOperationException x) {
			throw new AssertionError(x);
		}
	}

	/**
	 * Each round moves the main looper's clock forward 50 ms, so postDelayed steps fire, and also
	 * sleeps 20 ms for worker threads. It fails after 100 rounds.
	 */
	static void waitFor(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			if (c.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail();
	}

	/**
	 * Asserts the class of the next started activity, then builds that activity from the same
	 * intent so its extras carry over.
	 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void tap(ListView l, int row) {
		l.performItemClick(null, row, row);
		// Runs the handler work the click posted before the test checks state.
		shadowOf(getMainLooper()).idle();
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	p002 openList() throws Exception {
		File root = new File(app.getFilesDir(), "root");
		TextbookListTest.register();
		TextbookListTest.row("路径", root.getPath());
		// Same folder layout that DownloadTest unpacks into, placed under a private root.
		adr.write(new File(root, "教学软件/同步学习/辅导教材/x.adr"));
		p000 start = Robolectric.buildActivity(p000.class).setup().get();
		tap(start.listView, 0);
		return next(start, p002.class);
	}

	/* Opens p008 on the first section and waits for its first question. */
	p008 openExam() throws Exception {
		p002 list = openList();
		// The first tap selects the row and plays its sound; the second, on the same row, opens
		// p008.
		tap(list.listView, 0);
		tap(list.listView, 0);
		exam = Robolectric.buildActivity(p008.class, shadowOf(list).getNextStartedActivity()).setup();
		// Ready once the first question is shown and no sound is still waiting to play.
		waitFor(() -> exam.get().step == 1 && AppState.playPending == 0);
		return exam.get();
	}

	static String text(p008 e) {
		return ((TextView) e.findViewById(R.id.textView2)).getText().toString();
	}

	/**
	 * Resource id that the hint image's background was created from.
	 */
	static int hint(p008 e) {
		return shadowOf(e.hintImage.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listSelectsPlaysAndOpensSection() throws Exception {
		int s0 = adr.sound(mp3(2)), s1 = adr.sound(mp3(3));
		adr.section("一", new int[] {s0}, AdrWriter.typed("q1", "a"))
				.section("二", new int[] {s1}, AdrWriter.typed("q2", "b"), AdrWriter.typed("q3", "c"));
		p002 list = openList();
		assertEquals(2, list.listView.getAdapter().getCount());
		assertEquals("二", ((Map) list.listView.getAdapter().getItem(1)).get("name"));
		played(0);
		tap(list.listView, 1);
		// The first tap only selects row 1 and plays its section sound s1: 3 frames, so 3 * 1152.
		assertEquals(1, list.selectedIndex);
		waitFor(() -> played() == 3 * 1152);
		assertNull(shadowOf(list).getNextStartedActivity());
		tap(list.listView, 1);
		assertEquals(p008.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The opened section 二 loads its two questions, in order.
		assertEquals(2, AppState.instance.entries.size());
		assertEquals("q2", ((PageEntry) AppState.instance.entries.get(0)).text);
		// Both the exit button and the back key lead back to p000.
		touch(list.exitButton);
		assertTrue(list.isFinishing());
		assertEquals(p000.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(p000.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void typedAnswers() throws Exception {
		adr.section("一", new int[0], AdrWriter.typed("apple/pie", "Apple"), AdrWriter.typed("q2", "b"), AdrWriter.typed("q3", "c"));
		p008 e = openExam();
		// A slash in the question text is shown as a line break.
		assertEquals("apple\npie", text(e));
		assertEquals("综合测试", ((TextView) e.findViewById(R.id.textView1)).getText().toString());
		assertEquals(View.VISIBLE, e.answerInput.getVisibility());
		// IME_ACTION_GO is sent with an empty field before any answer is typed.
		e.answerInput.onEditorAction(EditorInfo.IME_ACTION_GO);
		e.answerInput.setText("pear");
		e.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Color.RED, e.answerInput.getCurrentTextColor());
		waitFor(() -> AppState.playPending == 0);
		// "aPPLE" is accepted for "Apple", so case is ignored, and the next question follows.
		e.answerInput.setText("aPPLE");
		e.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Color.BLACK, e.answerInput.getCurrentTextColor());
		waitFor(() -> text(e).equals("q2"));
		// Three wrong answers by Enter key each turn the text red. After the third, the field
		// shows the answer "b" in blue, then q3 comes up.
		for (int i = 0; i < 3; i++) {
			assertTrue(e.answerInput.isFocusable());
			e.answerInput.setText("x");
			e.answerInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertEquals(Color.RED, e.answerInput.getCurrentTextColor());
			waitFor(() -> AppState.playPending == 0);
		}
		waitFor(() -> e.answerInput.getText().toString().equals("b") && e.answerInput.getCurrentTextColor() == Color.BLUE);
		waitFor(() -> text(e).equals("q3"));
		e.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(e.isFinishing());
	}

	@Test
	public void choices() throws Exception {
		// Option lists are tab-separated. The correct indexes are 1, 2 and 0.
		adr.section("一", new int[0], AdrWriter.choice("q1", "a\tb\tc", 1), AdrWriter.choice("q2", "a\tb\tc\td\te", 2), AdrWriter.choice("q3", "x\ty", 0));
		p008 e = openExam();
		assertEquals("q1", text(e));
		assertEquals(View.INVISIBLE, e.answerInput.getVisibility());
		// q1 has three options, so the fourth option view is hidden.
		assertEquals(View.INVISIBLE, e.optionViews[3].getVisibility());
		assertEquals("b", e.optionViews[1].getText().toString());
		e.optionViews[1].performClick();
		assertEquals(R.drawable.k004_003, hint(e));
		waitFor(() -> text(e).equals("q2"));
		assertEquals("d", e.optionViews[3].getText().toString());
		assertEquals(View.VISIBLE, e.optionViews[3].getVisibility());
		// Each wrong pick shows the wrong-answer hint and disables the options until it ends.
		// After the third wrong pick, the right-answer hint appears and option 2 gets focus.
		for (int i = 0; i < 3; i++) {
			e.optionViews[0].performClick();
			assertEquals(R.drawable.k004_004, hint(e));
			assertEquals(View.VISIBLE, e.hintImage.getVisibility());
			assertFalse(e.optionViews[2].isEnabled());
			if (i < 2)
				waitFor(() -> e.optionViews[0].isEnabled());
		}
		waitFor(() -> hint(e) == R.drawable.k004_003);
		assertTrue(e.optionViews[2].isFocused());
		waitFor(() -> text(e).equals("q3"));
	}

	/**
	 * Packs each int as four little-endian bytes, then adds one 0x80 byte followed by zeros, 32
	 * extra bytes in all.
	 */
	static byte[] bits(int... words) {
		byte[] b = new byte[words.length * 4 + 32];
		for (int i = 0; i < words.length * 4; i++)
			b[i] = (byte) (words[i / 4] >> 8 * (i % 4));
		b[words.length * 4] = (byte) 0x80;
		return b;
	}

	@Test
	public void picturesAndPrevNext() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", png);
		// Expected decoded sizes: the PNG is 32x16, bits(0, 2) is 128x2 and bits(2, 16, 16, 4) is
		// 16x4.
		int i2 = adr.image(2, png.toByteArray()), i3 = adr.image(3, bits(0, 2)), i1 = adr.image(1, bits(2, 16, 16, 4));
		adr.section("一", new int[0], AdrWriter.typed("t", "a").images(1, i2, i2, i2, i2, i2, i2, i2, i2, i2),
				AdrWriter.choice("c", "a\tb", 0).images(1, i3), AdrWriter.typed("s", "a").images(0, i1));
		p008 e = openExam();
		ImageView iv = e.findViewById(R.id.imageView3);
		int[][] sizes = {{32, 16}, {128, 2}, {16, 4}};
		for (int k = 0; k < 3; k++) {
			int w = sizes[k][0], h = sizes[k][1], at = k;
			if (k > 0)
				e.pageDownButton.performClick();
			waitFor(() -> e.boxIndex == at && AppState.instance.frames[0].getHeight() == h && iv.getDrawable() != null);
			Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
			// Shown width is screenWidth * 512 / 640, and height keeps the aspect ratio: on a
			// 640-wide screen, 32x16 is shown at 512x256.
			assertEquals(p000.screenWidth * 512 / 640, shown.getWidth());
			assertEquals(h * shown.getWidth() / w, shown.getHeight());
			assertEquals(View.INVISIBLE, e.findViewById(R.id.scrollView2).getVisibility());
			assertEquals(w, AppState.instance.frames[0].getWidth());
			// The two 1-bit pictures must have a black top-left pixel.
			if (k > 0)
				assertEquals(Color.BLACK, AppState.instance.frames[0].getPixel(0, 0));
		}
		// Page up returns from page 2 to page 1, the 128x2 picture.
		e.pageUpButton.performClick();
		waitFor(() -> e.boxIndex == 1 && AppState.instance.frames[0].getHeight() == 2);
		touch(e.exitButton);
		assertTrue(e.isFinishing());
	}

	@Test
	public void soundsPlayThroughDecoder() throws Exception {
		int a = adr.sound(mp3(2)), b = adr.sound(mp3(4));
		adr.section("一", new int[0], AdrWriter.typed("q", "a").sounds(a, b));
		p008 e = openExam();
		// 4 * 1152 matches b's four frames, the last sound in the question's list.
		assertEquals(4 * 1152, played());
		assertTrue(AppState.instance.playQueue.isEmpty());
		assertEquals(View.VISIBLE, e.soundButton.getVisibility());
		played(0);
		// The sound button replays the question's sounds, ending again at b's count with the queue
		// empty.
		e.soundButton.performClick();
		waitFor(() -> played() == 4 * 1152 && AppState.instance.playQueue.isEmpty());
	}

	@Test
	public void touchSelectsWord() throws Exception {
		adr.section("一", new int[0], AdrWriter.typed("hello world", "a"));
		p008 e = openExam();
		MyTextView tv = e.findViewById(R.id.textView2);
		Layout l = tv.getLayout();
		// A touch at the x position of offset 8 (inside "world") selects the whole word, offsets 6
		// to 11.
		tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, l.getPrimaryHorizontal(8), l.getLineTop(0) + 1, 0));
		assertEquals(6, tv.getSelectionStart());
		assertEquals(11, tv.getSelectionEnd());
	}
}
