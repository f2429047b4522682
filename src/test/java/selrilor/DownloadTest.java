/*
 * Robolectric tests that drive DownloadFileService through real binder transactions: the service
 * and callback binders are wrapped, so the Proxy and Stub classes marshal every call. A local
 * HttpServer sends one RAR archive built in memory. It writes the first 200 bytes and then blocks
 * on gate, so a download can be watched midway. seq collects each "name status" pair the callback
 * reports.
 */
package selrilor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.*;
import android.os.*;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.draredor.serivce.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	Application app = RuntimeEnvironment.getApplication();
	String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
	File dir = new File(sd, "教学软件/同步学习/辅导教材");
	HttpServer server;
	/**
	 * Read on the server's thread. When it is null the handler answers 404.
	 */
	volatile byte[] served;
	/**
	 * When true, the response length is sent as 0, which HttpServer treats as chunked with an
	 * unknown total, so the service cannot compute a percentage.
	 */
	volatile boolean chunked;
	/**
	 * Holds every response after its first 200 bytes until a test or stop() counts it down.
	 */
	CountDownLatch gate = new CountDownLatch(1);
	List<String> seq = Collections.synchronizedList(new ArrayList<>());
	DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
	/**
	 * Bound with the test's sd path, and wrapped so every call goes through a transaction.
	 */
	IBinder binder = remote(service.onBind(new Intent().putExtra("sdpath", sd)));

	@Before
	public void serve() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = served;
			try (OutputStream o = ex.getResponseBody()) {
				// The sent length is -1 for 404 (no body), 0 for chunked, or else the full size.
				ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : chunked ? 0 : b.length);
				o.write(b, 0, 200);
				o.flush();
				// Waits at most 10 seconds, so a test that never opens the gate cannot hang the
				// server for ever.
				gate.await(10, TimeUnit.SECONDS);
				o.write(b, 200, b.length - 200);
			} catch (Exception e) {
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// Opening the gate first lets blocked handler threads finish before the server stops.
		gate.countDown();
		server.stop(0);
	}

	/**
	 * The new Binder has no attached interface, so queryLocalInterface on it finds nothing, and
	 * every call is carried as a Parcel transaction into local.
	 */
	static IBinder remote(IBinder local) {
		return new Binder() {
			protected boolean onTransact(int c, Parcel d, Parcel r, int f) throws RemoteException {
				return local.transact(c, d, r, f);
			}
		};
	}

	/**
	 * The size field, 7 + rest.length, counts the 2-byte CRC, the type byte and the two 2-byte
	 * fields, plus rest. The CRC written is the low 16 bits of a CRC32 over everything after it.
	 */
	static void head(ByteBuffer b, int type, int flags, byte[] rest) {
		ByteBuffer h = ByteBuffer.allocate(5 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
		h.put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
		CRC32 c = new CRC32();
		c.update(h.array());
		b.putShort((short) c.getValue()).put(h.array());
	}

	/* RAR 4 archive holding one stored file */
	static byte[] rar(String name, byte[] f) {
		// Room for every header plus the file. For "c.adr" and 1000 bytes: 7 + 13 + 37 + 1000 + 7
		// = 1064 bytes used, out of 1069 allocated.
		ByteBuffer b = ByteBuffer.allocate(64 + name.length() + f.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 7, 0});
		head(b, 0x73, 0, new byte[6]);
		CRC32 c = new CRC32();
		c.update(f);
		ByteBuffer h = ByteBuffer.allocate(25 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
		// Both length fields are f.length because the file is stored as is. The name length is
		// name.length(), so names must be ASCII to match getBytes().
		h.putInt(f.length).putInt(f.length).put((byte) 0).putInt((int) c.getValue()).putInt(0x21)
				.put((byte) 29).put((byte) 0x30).putShort((short) name.length()).putInt(0x20).put(name.getBytes());
		head(b, 0x74, 0x8000, h.array());
		b.put(f);
		head(b, 0x7b, 0x4000, new byte[0]);
		// Trims the unused tail of the buffer.
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * Each round runs pending main-looper work and then checks the condition. The loop gives up
	 * after about 500 rounds of 20 ms, roughly 10 seconds.
	 */
	static void until(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; ; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean())
				return;
			assertTrue("timeout", i < 500);
			Thread.sleep(20);
		}
	}

	void record() throws RemoteException {
		// The callback is wrapped too, so the service's onProgress reaches it through a
		// transaction.
		RemoteServiceStub.asInterface(binder).registerCallback(RemoteMessageCallbackStub.asInterface(remote(new RemoteMessageCallbackStub() {
			public void onProgress(String name, int status) {
				seq.add(name + " " + status);
			}
		})));
	}

	void start(String name) {
		// Every path returns the same served bytes; only the file name at the end differs between
		// downloads.
		service.onStartCommand(new Intent().putExtra("urlFile", "http://127.0.0.1:" + server.getAddress().getPort() + "/书/" + name), 0, 1);
	}

	@Test
	public void downloadUnpacksTheBookThatP000Lists() throws Exception {
		File adr = new File(app.getCacheDir(), "book.adr");
		new AdrWriter(false).section("第一课", new int[0], AdrWriter.typed("1+1=", "2")).write(adr);
		served = rar("book.adr", java.nio.file.Files.readAllBytes(adr.toPath()));
		record();
		start("英语.rar");
		until(() -> seq.size() > 1);
		// The second report comes while the server is held after 200 bytes, so its percentage must
		// be below 100.
		String p = seq.get(1).split(" ")[1];
		assertTrue(Integer.parseInt(p) < 100);
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2131296257);
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("英语.rar", ((TextView) v.findViewById(R.id.down_notify_file_name)).getText().toString());
		assertEquals(p + "%", ((TextView) v.findViewById(R.id.down_notify_view_text1)).getText().toString());
		assertEquals(DownloadManager.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Starts 英语 a second time plus three new names while the first download is still held. All
		// of them receive the same archive.
		for (String s : new String[] {"英语", "a", "b", "c"})
			start(s + ".rar");
		gate.countDown();
		until(() -> seq.containsAll(Arrays.asList("英语.rar 203", "a.rar 203", "b.rar 203")) && shadowOf(service).isStoppedBySelf());
		// Keeps the 英语 reports and the start (201) reports of the other names. The expected list
		// has no second 201 for 英语 and none for c.rar.
		seq.removeIf(s -> !s.startsWith("英语") && !s.endsWith("201"));
		assertEquals("[英语.rar 201, 英语.rar " + p + ", a.rar 201, b.rar 201, 英语.rar 202, 英语.rar 203]", seq.toString());
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		// Every archive holds book.adr, so all extractions leave that single file.
		assertEquals("[book.adr]", Arrays.toString(dir.list()));

		TextbookListTest.register();
		TextbookListTest.row("路径", sd);
		// With the path row pointing at sd, p000 lists the unpacked book, and its load button
		// opens DownloadManager.
		p000 main = Robolectric.buildActivity(p000.class).setup().get();
		ListView list = main.findViewById(R.id.listView1);
		assertEquals("book.adr", ((Map) list.getAdapter().getItem(0)).get("name"));
		main.findViewById(R.id.imageButton_load).performClick();
		assertEquals(DownloadManager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadReports204AndFreesItsSlot() throws Exception {
		record();
		// A null intent must not produce any report: the later checks expect exactly two entries
		// for the first download.
		service.onStartCommand(null, 0, 1);
		start("x.rar");
		// served is still null here, so the server answers 404 and the download ends with 204.
		until(() -> seq.size() == 2 && shadowOf(service).isStoppedBySelf());
		// With the server stopped, the connection itself fails, which must also give 204.
		server.stop(0);
		start("x.rar");
		until(() -> seq.size() == 4);
		assertEquals("[x.rar 201, x.rar 204, x.rar 201, x.rar 204]", seq.toString());
		assertEquals(0, dir.list().length);
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void unknownLengthShowsZeroPercent() throws Exception {
		served = rar("c.adr", new byte[1000]);
		chunked = true;
		record();
		start("c.rar");
		until(() -> seq.size() > 1);
		// The chunked response has no length, so the first progress report is 0.
		assertEquals("c.rar 0", seq.get(1));
		gate.countDown();
		until(() -> seq.contains("c.rar 203"));
	}

	@Test
	public void downloadManagerShowsRowsAndLongPressCancels() throws Exception {
		served = rar("big.adr", new byte[300000]);
		p000.folders.clear();
		// Makes DownloadManager's bindService receive the wrapped binder of this test's service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadFileService.class),
				new ComponentName(app, DownloadFileService.class), binder);
		DownloadManager dm = Robolectric.buildActivity(DownloadManager.class).setup().get();
		assertEquals(sd, shadowOf(app).getNextStartedService().getStringExtra("sdpath"));
		start("物理.rar");
		// Waits until the single row has moved past 201 to a percentage while the server is held.
		until(() -> dm.items.size() == 1 && !((Map) dm.items.get(0)).get("status").equals(201));
		View row = dm.adapter.getView(0, null, dm.downloadList);
		assertEquals(R.drawable.physics_icon, shadowOf(((ImageView) row.findViewById(R.id.download_item_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("物理.rar", ((TextView) row.findViewById(R.id.download_item_name)).getText().toString());
		assertEquals(((Map) dm.items.get(0)).get("status") + "%", ((TextView) row.findViewById(R.id.download_item_state)).getText().toString());
		// Rows are cleared, then any click makes the service resend its state, which rebuilds the
		// row.
		dm.items.clear();
		dm.downloadList.performItemClick(null, 0, 0);
		until(() -> dm.items.size() == 1);
		// The long press on row 0 passes that row's name to addPendingFile before the gate opens.
		dm.downloadList.getOnItemLongClickListener().onItemLongClick(dm.downloadList, null, 0, 0);
		gate.countDown();
		until(() -> shadowOf(service).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
		// The long-pressed download must not finish (203), and nothing may be left extracted.
		assertNotEquals(203, ((Map) dm.items.get(0)).get("status"));
		assertEquals(0, dir.list().length);
		dm.exitButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(dm.isFinishing());
	}
}
