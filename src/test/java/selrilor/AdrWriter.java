package selrilor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: writes .adr files laid out as AppState reads them. All base offsets of the header
 * are 0, so every offset is counted from byte 336. Words and text are XORed with the key; sound and
 * image bytes are stored as they are.
 */
class AdrWriter {
	static final int CHOICE = 71, TYPED = 72;

	/** One record: a choice ('G') or a typed answer ('H') question. */
	static class Entry {
		int type, mode, correct, count;
		int[] sounds = {}, images = {};
		String text, answer;

		Entry sounds(int... s) { sounds = s; return this; }
		Entry images(int mode, int... i) { this.mode = mode; images = i; return this; }
	}

	static Entry typed(String text, String answer) {
		Entry e = new Entry();
		e.type = TYPED; e.text = text; e.answer = answer;
		return e;
	}

	/** options separated by tabs; correct is the index of the right one. */
	static Entry choice(String text, String options, int correct) {
		Entry e = new Entry();
		e.type = CHOICE; e.text = text; e.answer = options; e.correct = correct;
		e.count = options.split("\t").length;
		return e;
	}

	final boolean encrypted;
	final int key;
	String magic;
	int boxCount = -1;
	private final byte[] head = new byte[128];
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private final List<int[]> sounds = new ArrayList<>(), images = new ArrayList<>();
	private final List<Integer> roots = new ArrayList<>();

	/** encrypted: magic "xebk201107" XORed with the key kept at bytes 120..123; else clear "xebk201207". */
	AdrWriter(boolean encrypted) {
		this.encrypted = encrypted;
		magic = encrypted ? "xebk201107" : "xebk201207";
		for (int i = 16; i < 120; i++)
			head[i] = (byte) (i * 7);
		if (encrypted) {
			key = 0x5A3C7E19;
			head[122] = (byte) (key >>> 24); head[120] = (byte) (key >> 16);
			head[123] = (byte) (key >> 8); head[121] = (byte) key;
		} else {
			int[] sums = new int[4];
			for (int i = 16; i < 128; i++)
				for (int s = 0; s < 4; s++)
					sums[s] += (head[i] & 0xff) >> (2 * s);
			key = (sums[0] & 0xff) | (sums[1] & 0xff) << 8 | (sums[3] & 0xff) << 24;
		}
	}

	private int enc(int w) {
		return w == 0 || w == -1 || w == key || w == ~key ? w : w ^ key;
	}

	private static void putWord(byte[] b, int at, int w) {
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) (w >> (8 * i));
	}

	private int word(int w) {
		int at = data.size();
		byte[] b = new byte[4];
		putWord(b, 0, enc(w));
		data.write(b, 0, 4);
		return at;
	}

	private void list(int[] items) {
		word(items.length);
		if (items.length == 0)
			word(0);
		for (int i : items)
			word(i);
	}

	private int raw(byte[] bytes) {
		int at = data.size();
		data.write(bytes, 0, bytes.length);
		data.write(new byte[(4 - bytes.length % 4) % 4], 0, (4 - bytes.length % 4) % 4);
		return at;
	}

	/** Stores the text and writes its reference (offset, type, length). */
	private void text(String s, List<Runnable> refs) {
		byte[] b = s.getBytes(Charset.forName("GBK"));
		byte[] padded = new byte[(b.length + 3) / 4 * 4];
		System.arraycopy(b, 0, padded, 0, b.length);
		int at = data.size();
		for (int i = 0; i < padded.length; i += 4)
			word((padded[i] & 0xff) | (padded[i + 1] & 0xff) << 8 | (padded[i + 2] & 0xff) << 16 | (padded[i + 3] & 0xff) << 24);
		refs.add(() -> { word(at); word(0); word(b.length); });
	}

	/** MP3 bytes; returns the sound's index. */
	int sound(byte[] mp3) {
		sounds.add(new int[] {raw(mp3), 1, mp3.length});
		return sounds.size() - 1;
	}

	/** Image chunk of type 1 (frame strip), 2 (encoded picture) or 3 (1-bit picture); returns its index. */
	int image(int type, byte[] bytes) {
		images.add(new int[] {raw(bytes), type, bytes.length});
		return images.size() - 1;
	}

	/** A section (root catalog entry) with its own sounds and its questions. */
	AdrWriter section(String title, int[] sectionSounds, Entry... entries) {
		int[] at = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			Entry e = entries[i];
			List<Runnable> refs = new ArrayList<>();
			if (e.type == CHOICE) {
				text(e.text, refs);
				text(e.answer, refs);
			} else {
				text(e.answer, refs);
				text(e.text, refs);
			}
			at[i] = word(e.type);
			word(e.mode);
			if (e.type == CHOICE) {
				word('A' + e.correct);
				word(e.count);
			}
			list(e.sounds);
			list(e.images);
			refs.forEach(Runnable::run);
		}
		int recordList = word(entries.length);
		for (int a : at)
			word(a - 4 * (entries.length + 1));
		List<Runnable> name = new ArrayList<>();
		text(title, name);
		roots.add(word(2));
		word(0);
		name.get(0).run();
		list(sectionSounds);
		word(1);
		word(recordList);
		return this;
	}

	void write(File file) throws IOException {
		int[] words = new int[52];
		words[7] = data.size();					/* sound table */
		for (int[] s : sounds)
			for (int w : s) word(w);
		words[8] = words[50] = data.size();		/* image tables */
		for (int[] s : images)
			for (int w : s) word(w);
		words[12] = data.size();				/* root catalog list */
		for (int r : roots)
			word(r);
		words[13] = roots.size();
		words[14] = boxCount < 0 ? roots.size() : boxCount;
		for (int i = 0; i < 8; i++)
			word(0);						/* room for the bounds */
		byte[] out = new byte[336 + data.size()];
		System.arraycopy(head, 0, out, 0, 128);
		byte[] m = (magic + "\0\0").getBytes("GBK");
		for (int i = 0; i < 12; i += 4) {
			int w = (m[i] & 0xff) | (m[i + 1] & 0xff) << 8 | (m[i + 2] & 0xff) << 16 | (m[i + 3] & 0xff) << 24;
			putWord(out, i, encrypted ? enc(w) : w);
		}
		for (int i = 0; i < 52; i++)
			putWord(out, 128 + 4 * i, enc(words[i]));
		System.arraycopy(data.toByteArray(), 0, out, 336, data.size());
		file.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(file)) {
			f.write(out);
		}
	}
}
