/*
 * Reads an encrypted book file through the shared static `file` and turns it into titled groups of
 * page entries, plus bitmaps, looping animations and queued sound playback. `checkFormat` must run
 * first, because it fills `header.raw` and sets `key`, which `readInt` and `decrypt` use on every
 * later read. `readHeader` then loads the table and data offsets, and every seek in the class adds
 * a fixed base of 336 to them. `parseSection` walks the catalog recursively and calls
 * `loadRecords`, which appends entries to `currentGroup`. Sound ids in `playQueue` play one at a
 * time, and each end of playback calls `playNext` under `lock`.
 */
package selrilor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

public class AppState implements MediaPlayer.OnCompletionListener{
	static {
		System.loadLibrary("mad");
	}
	
	static int spareCounter = 0;
	static int spareFlag = 0;
	
	/**
	 * Scan state shared by `scanSectionOnce` and `parseSection`: `curOffset` is the last
	 * record-table offset read, `chunkPos` its file position, and `found` counts page records
	 * seen.
	 */
	static int curOffset = 0;
	static int chunkPos = 0;
	static int playPending = 0;
	static int spareState = 0;
	static int found = 0;
	static int dataOffset = 0;
	static int dataSize = 0;
	static int spareMode = 0;
	
	static int[] scratchCodes = new int[255];
	static int[] scratchMarks = new int[255];
	static int[] scratchSizes = new int[255];
	
	static int spareLevel = 0;
	
	public static com.teltanix.libmad.Mp3Player player = new com.teltanix.libmad.Mp3Player();
	public static Object lock = new Object();
	
	/**
	 * One handle shared by all instances. Every read method moves its position, and `readString`
	 * and `readText` restore it after reading text.
	 */
	static RandomAccessFile file;
	
	static Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	String caption;
	int selection;
	int mistakeCount = 0;
	FileHeader header = new FileHeader(this);		/* 文件头 */
	IndexTable indexTable = new IndexTable(this);	/* 索引表 */
	
	ArrayList cache = new ArrayList();
	ArrayList results = new ArrayList();
	
	ArrayList matches = new ArrayList();
	
	ArrayList playQueue = new ArrayList();	/* 待播放队列, 保存Chunk位置序号 */
	
	ArrayList marks = new ArrayList();
	ArrayList levels = new ArrayList();
	ArrayList entries = new ArrayList(); 	/* 页项 */
	LinkedList history = new LinkedList();

	int key = 0; /* 密钥 */
	
	int spareValue = 0;
	int spareLimit = 0;
	
	MediaPlayer mediaPlayer = null;
	
	/**
	 * Set on `player` by `playNext`, so the end of each decoded sound starts the next queued one.
	 */
	com.teltanix.libmad.PlaybackListener playbackListener = new PlaybackEndListener(this);
	
	/**
	 * Copies `raw`, writing a newline for each '/' and every other character unchanged, so "a/b"
	 * becomes "a\nb".
	 */
	public static String slashToNewline(String raw) {
		StringBuffer buf = new StringBuffer();
		
		int i;
		for(i = 0; i < raw.length(); i++) {
			if(raw.charAt(i) == '/')
				buf.append('\n');
			else
				buf.append(raw.charAt(i));
		}
		return buf.toString();
	}
	
	/**
	 * Assembles four bytes as a little-endian int and XORs it with `key`. Words equal to 0, -1,
	 * `key` or `~key` are returned as stored. With key 0x11, stored bytes 01 00 00 00 give 1 ^
	 * 0x11 = 0x10. Throws `EOFException` if fewer than four bytes remain.
	 */
	int readInt() throws IOException {
		int v;
		
		v = 0;
		
		v |= file.readUnsignedByte();
		v |= file.readUnsignedByte() << 8;
		v |= file.readUnsignedByte() << 16;
		v |= file.readUnsignedByte() << 24;

		return v != 0 && v != 0xffffffff && v != key && v != (~key) ? v ^ key  : v;
	}
	
	/*-----------------
	 *
	 *	读取对应索引
	 */
	public int loadRecords(int offset) throws IOException {
		// Record table at `offset`: a count, then that many indexes. Each index is relative to the
		// record bodies, which start 4 * (len + 1) bytes after the table start in
		// `header.recordData`.
		int len;
		
		file.seek(offset);
	
		len = readInt();
		// Rejects a negative count or an index array that would run past the end of the file. `4L`
		// keeps the product from overflowing int.
		if (len < 0 || 4L * len > file.length() - file.getFilePointer())
			throw new IOException("Invalid record count: " + len);
		for(int i = 0; i < len; i++) {
			PageEntry pe = new PageEntry(this);
			int index, t;
			long p;
			
			index = readInt();
		
			// Saved so the loop can return to the index array after reading this record's body.
			p = file.getFilePointer();
		
			file.seek(index + (header.recordData + 4 * (len + 1))+ 336);
		
			// The type picks the field order. 71 reads mode, two option ints, sounds, images,
			// text, then answer. 72 reads answer before text. 73 is stored as type 72 but reads
			// text first. 74 skips two ints and reads one of these. Any other type adds nothing.
			t = readInt();			
			switch(t) {
			case 71:
				pe.type = t;
				pe.mode = readInt();
				
				// Low byte holds the first option value minus 0x41, and the next byte holds the
				// second value. Reads of 0x43 and 2 give 0x202.
				pe.optionInfo = readInt() - 0x41;
				pe.optionInfo |= readInt() << 8;
				readIntList(pe.sounds);
				readIntList(pe.images);
			
				pe.text = readText();
			
				pe.answer = readText();
			
				// `parseSection` files `currentGroup` under the current top-level title.
				currentGroup.add(pe);

				break;
			case 72:
				pe.type = t;
				pe.mode = readInt();
				readIntList(pe.sounds);
				readIntList(pe.images);
				pe.answer = readText();
				pe.text = readText();
				currentGroup.add(pe);
			
				break;
			case 73:
				pe.type = 72;
				pe.mode = readInt();
				readIntList(pe.sounds);
				readIntList(pe.images);
				pe.text = readText();
				pe.answer = readText();
				currentGroup.add(pe);
				break;
			case 74:
				/* 跳过两个整数后读取实际类型 */
				readInt();
				readInt();
				t = readInt();
				switch(t) {
				case 71:
					pe.type = t;
					pe.mode = readInt();
					pe.optionInfo = readInt() - 0x41;
					pe.optionInfo |= readInt() << 8;
					readIntList(pe.sounds);
					readIntList(pe.images);
					pe.text = readText();
					pe.answer = readText();
					currentGroup.add(pe);
					break;
				case 72:
					pe.type = t;
					pe.mode = readInt();
					readIntList(pe.sounds);
					readIntList(pe.images);
					pe.answer = readText();
					pe.text = readText();
					currentGroup.add(pe);
					break;
				case 73:
					pe.type = 72;
					pe.mode = readInt();
					readIntList(pe.sounds);
					readIntList(pe.images);
					pe.text = readText();
					pe.answer = readText();
					currentGroup.add(pe);  
					break;
				default:
					
					break;
				}
				break;
			default:
				break;
		
			}
			
			// Back to the next index in the table.
			file.seek(p);
		}
	
		// Always 0; the result is the entries appended to `currentGroup`.
		return 0;
	}
	
	/**
	 * Little-endian int from `arr[offset..offset+3]` with no key applied. Throws
	 * `ArrayIndexOutOfBoundsException` if fewer than four bytes remain.
	 */
	public int readIntAt(byte[] arr, int offset) {
		int res;
		
		res = 0;
		res |= arr[offset] & 0xff;
		res |= (arr[offset + 1] & 0xff) << 8;
		res |= (arr[offset + 2] & 0xff) << 16;
		res |= (arr[offset + 3] & 0xff) << 24;
		
		return res;
	}
	
	/**
	 * Bounds an allocation: the length must be non-negative and fit in the bytes left after the
	 * current file position.
	 */
	private int checkLength(int length) throws IOException {
		if (length < 0 || length > file.length() - file.getFilePointer())
			throw new IOException("Invalid chunk length: " + length);
		return length;
	}
	
	/**
	 * Buffer used by the bitmap and frame loaders and cleared to null at the end of each
	 * successful load.
	 */
	byte [] scratch = null;
	/*-----------------
	 *
	 *  加载指定索引位置的位图
	 */
	public Bitmap loadBitmap(int index, int imageIndex) throws IOException {
		// The image id picks a 12-byte slot (offset, type, length) in `header.imageTable`. Type 2
		// is encoded data decoded by `BitmapFactory`, type 3 a 1-bit image in `monoImageData`, and
		// any other type returns null.
		Bitmap retImage = null;
		ChunkInfo chunk = new ChunkInfo(this);
		
		file.seek(header.imageTable + 
		((Integer)((PageEntry)entries.get(index)).images.get(imageIndex)).intValue() * 12
		+ 336);
		
		chunk.offset = readInt();
		chunk.type = readInt();
		chunk.length = readInt();

		if (chunk.type == 2) {
			file.seek(chunk.offset + header.imageData + 336);
			
			// Rounds the length up to a multiple of 4: 10 gives 12.
			scratch = new byte[((checkLength(chunk.length) + 3) / 4) * 4]; 
			file.read(scratch, 0, scratch.length);

			retImage = BitmapFactory.decodeByteArray(scratch, 0, scratch.length);
		} else if (chunk.type == 3) {
			file.seek(chunk.offset + header.monoImageData + 336);
			
			scratch = new byte[((checkLength(chunk.length) + 3) / 4) * 4]; 
			file.read(scratch, 0, scratch.length);
			
			if (chunk.length < 8)
				throw new IOException("Invalid image length: " + chunk.length);
			// Mono layout is an 8-byte prefix whose second int is the height, then packed bits.
			// Width comes from the bit count: length 40 and height 16 give 32 * 8 / 16 = 16
			// pixels.
			int height_image = readIntAt(scratch, 4);
			if (height_image <= 0)
				throw new IOException("Invalid image height: " + height_image);
			int width_image = (chunk.length - 8) * 8 / height_image;
			if (width_image <= 0)
				throw new IOException("Invalid image width: " + width_image);
			
			retImage = Bitmap.createBitmap(width_image, height_image, Bitmap.Config.ARGB_8888);
			
			for(int i = 0; i < height_image; i++)
				for(int j = 0; j < width_image; j++) {
					// Bits run row by row, most significant bit first; a set bit is black, a clear
					// bit white.
					byte b = scratch[8 + (i * width_image + j) / 8];
					boolean bit = (b & (0x80 >> ((i * width_image + j) & 0x7))) != 0;
					if (bit)
						retImage.setPixel(j, i, Color.BLACK);
					else
						retImage.setPixel(j, i, Color.WHITE);
				}
		}
		
		scratch = null;
		return retImage;
	}
	
	int [][] grid = new int[4][8];
	
	int [] ints = new int[255];
	
	/**
	 * Shared instance through which `playSound` and `loadAnimation` reach state.
	 */
	static AppState instance = new AppState();
	
	Integer[] yesSounds = {
	        R.raw.yes0, 
	        R.raw.yes1, 
	    };
	
	Integer[] noSounds= {
            R.raw.no0, 
            R.raw.no1, 
            R.raw.no3, 
        };
	
	/**
	 * Up to eight decoded frames for the current animation; each loader replaces slot i before
	 * refilling it.
	 */
	Bitmap[] frames = new Bitmap[8];
	AnimationDrawable animation = null;
	
	/**
	 * Builds a UUID whose high 64 bits are the Android ID's hash code and whose low 64 bits
	 * combine the device ID hash (shifted left 32) ORed with the SIM serial hash. The "" prefixes
	 * turn a null into the string "null" instead of throwing.
	 */
	public String deviceUuid(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
		android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		String uuidString = deviceUuid.toString();
		
		return uuidString;
	}

	/**
	 * Stops any previous animation and builds a looping one by entry mode. Mode 0 decodes frames
	 * packed in the first image chunk, mode 1 loads each listed image from `imageTable`, and mode
	 * 3 loads from `altImageTable`. Other modes give an empty animation. At most eight frames are
	 * added, each lasting 16 * 27 = 432 ms.
	 */
	public AnimationDrawable loadAnimation(int chunkIndex) throws IOException {
		if (animation != null)
			animation.stop();
		
		animation = new AnimationDrawable();
		
		if (((PageEntry)entries.get(chunkIndex)).mode == 0) {
			loadFrames(chunkIndex, animation);
		} else if (((PageEntry)entries.get(chunkIndex)).mode == 1) {
			int i;
			for ( i = 0; i < ((PageEntry)instance.entries.get(chunkIndex)).images.size() && i < frames.length; i++) {
				if ((frames[i] != null) && !frames[i].isRecycled()) {
					frames[i].isRecycled();
					frames[i] = null;
				}
				
				frames[i] = loadBitmap(chunkIndex, i);
				animation.addFrame(new BitmapDrawable(frames[i]), 16 * 27);
			}
		} else if (((PageEntry)entries.get(chunkIndex)).mode == 3) {
			int i;

			for (i = 0; i < ((PageEntry)instance.entries.get(chunkIndex)).images.size() && i < frames.length; i++) {
				if ((frames[i] != null) && !frames[i].isRecycled()) {
					frames[i].isRecycled();
					frames[i] = null;
				}
				
				frames[i] = loadBitmapAt(chunkIndex, i);
				animation.addFrame(new BitmapDrawable(frames[i]), 16 * 27);
			}
		}
			
		animation.setOneShot(false);
		
		return animation;
	}

	/**
	 * Fills `header.raw` from file start and sets `key`, returning true when one of two
	 * 10-character GBK signatures matches. The first is checked in a decrypted copy of the first
	 * 128 bytes, the second in the raw bytes.
	 */
	boolean checkFormat() throws IOException {
		file.seek(0);
		file.read(header.raw, 0, header.raw.length);
		
		String magic;
		byte copy[] = new byte[128];
		
		System.arraycopy(header.raw, 0, copy, 0, copy.length);
		
		key = 0;
	
		// First-format key: header bytes 122, 120, 123 and 121 become the key bytes from most to
		// least significant.
		key =  (header.raw[122] & 0xff) << 24;
		key |= (header.raw[120] & 0xff) << 16;
		key |= (header.raw[123] & 0xff) << 8;
		key|= header.raw[121] & 0xff;
		/*
		 * 解密文件头部 128 bytes
		 */
		decrypt(copy);
		
		try {
			magic = new String(copy, 0, 10, "GBK");
		} catch (UnsupportedEncodingException e) {
			magic = null;
			e.printStackTrace();
		}
		
		if(magic.equals("xebk201107"))
			return true;
		
		try {
			magic = new String(header.raw, 0, 10, "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (magic.equals("xebk201207")) {
			key = 0;

			/* 获得mask的第1个字节。crc为offset 16 to 128 字节和. */
			for (int i = 0x10; i < header.raw.length; i++) {			
				key += header.raw[i] & 0xFF;
				key &= 0xFF;
			}

			/* 获得mask的第2个字节。crc2为offset 16 to 128 位的右移2位字节和. */
			int k = 0;
			for (int i = 0x10; i < header.raw.length; i++) {
				k += (header.raw[i] & 0xFF) >> 2;
			}

			key |= (k & 0xFF) << 8;

			/* 获得mask的第3个字节。crc3为offset 16 to 128 位的右移4位字节和. */
			k = 0;
			for (int i = 0x10; i < header.raw.length; i++) {
				k += (header.raw[i] & 0xFF) >> 4;
			}
			key |= (k & 0xFF) << 16;

			/* 获得mask的第4个字节。crc4为offset 16 to 128 位的右移6位字节和. */
			k = 0;
			for (int i = 0x10; i < header.raw.length; i++) {
				k += (header.raw[i] & 0xFF) >> 6;
			}
			key |= (k & 0xFF) << 24;
			// Clears bits 16 to 23, dropping the byte built from the shift-by-4 sum; a third byte
			// of 0x5A becomes 0.
			key = key & 0xFF00FFFF;

			return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Creates the player on `instance` rather than `this` and starts it. If `MediaPlayer.create`
	 * returns null, nothing plays and no listener is attached.
	 */
	void playSound(Context context, int id, MediaPlayer.OnCompletionListener listener) {
		instance.mediaPlayer = MediaPlayer.create(context, id);
	    if (instance.mediaPlayer != null) {
		    if (listener != null) {
		        instance.mediaPlayer.setOnCompletionListener(listener);
		    }
		    instance.mediaPlayer.start();
		}
	}
	
	/* 遍历目录，直到找到第一个有效页项为止 */
	void scanSectionOnce(int parentIndex, long offset, int count) throws IOException {
		// `offset` points to `count` ints, each a catalog position relative to
		// `header.catalogData`. An item holds its type, an ignored int, a name, a skip count of
		// ints, and a child count. The scan stops once the static `found` is nonzero; this method
		// never resets it.
		int indexToC;
		
		for(int i = 0; i < count; i++) {
			if (found != 0) break;
			file.seek(offset + 4 * i);
			indexToC = readInt();
			file.seek(indexToC + header.catalogData + 336);
		
			int type, skip, childCount;
			type = readInt();
			readInt();
			readString();
		
			skip = readInt();
			// A skip of 0 still occupies one int.
			if (skip == 0)
				skip = 1;
			file.skipBytes(4 * skip);
		
			childCount = readInt();
		
			if (type != 1) {
				// With two children the first int is passed over and the second is used as the
				// record offset.
				if (childCount == 2) {
					file.skipBytes(4);
					childCount = 1;
				}
			
				if (childCount == 1) {
					curOffset = readInt();
				
					file.seek(header.recordData + curOffset + 336);
					chunkPos = (int)file.getFilePointer();
				
					int recordCount = readInt();
					if (recordCount != 0) {
						// Jumps past the count and the index array to the first record to test
						// whether its type is a page type (71 to 74).
						file.seek(4 + 4 * recordCount + header.recordData + readInt() + 336);
						type = readInt();
						if(type == 71 || type == 72 ||
						  	type == 73 || type == 74)
							found++;
					}
				}
			} else {
				// Type 1 is a directory whose child list follows directly; recurse into it.
				if (childCount != 0) {
					scanSectionOnce(i, file.getFilePointer(), childCount);
				}
			}
		} /* end of for loop */
	}

	/**
	 * Parallel lists filled by `parseSection`: `groups[i]` holds the entries of the top-level
	 * section `titles[i]`, and `indexLists[i]` its index list.
	 */
	public ArrayList groups = new ArrayList();
	ArrayList currentGroup = new ArrayList();
	
	private int depth = 0;
	public ArrayList titles = new ArrayList();
	private String currentTitle = "init!!";
	
	private ArrayList currentIndexes = new ArrayList();
	
	ArrayList indexLists = new ArrayList();
	
	/**
	 * Visits every catalog item in the layout `scanSectionOnce` reads. Directories recurse, and
	 * leaf items with one or two children load their record table into `currentGroup`. Only at
	 * depth 1 is the name kept and the skip list stored. After each depth-1 item, a non-empty
	 * group is filed and fresh lists are started, so nested records collect under their top-level
	 * ancestor.
	 */
	void parseSection(int parentIndex, long offset, int count) throws IOException {
		int indexToC;
		String name;
		int childCount;
		
		depth++;
		try {
		for (int i = 0; i < count; i++) {
			file.seek(offset + 4 * i);
			indexToC = readInt();
			file.seek(indexToC + header.catalogData + 336);
			int type, skip;
			type = readInt();
			readInt();
			name = readString();

			if (depth == 1)
				currentTitle = name;
			
			
			if (type == 1) {
				if (depth == 1) {
					// `readIntList` consumes the same ints the skip branch would: a count and that
					// many values, or one extra int when the count is 0.
					readIntList(currentIndexes);
				} else {
					skip = readInt();

					if (skip == 0)
						skip = 1;

					file.skipBytes(4 * skip);
				}
				
				childCount = readInt();
				
				if (childCount != 0) {
					parseSection(i, file.getFilePointer(), childCount);
				}
			} else {	
				
				if (depth == 1) {
					readIntList(currentIndexes);
				} else {
					skip = readInt();

					if (skip == 0)
						skip = 1;

					file.skipBytes(4 * skip);
				}

				childCount = readInt();
				if (childCount == 2) {
					file.skipBytes(4);
					childCount = 1;
				}
			
				if (childCount == 1) {
					curOffset = readInt();
					loadRecords(header.recordData + curOffset + 336);
				}
			}
			
			if (depth == 1)
			{
				// Items that produced no records are dropped along with their title.
				if (!currentGroup.isEmpty())
				{
					titles.add(currentTitle);
					groups.add(currentGroup);
					
					indexLists.add(currentIndexes);
				}
			
				currentTitle = "init!!";
				currentGroup = new ArrayList();
				currentIndexes = new ArrayList();
			}
		}				
		} finally {
		// Keeps `depth` balanced when a read throws, so the next top-level call again sees depth
		// 1.
		depth--;
		}
	}
	
	/**
	 * Decodes frame `offset` of a packed block: byte 4 holds the frame stride, byte 8 the width,
	 * byte 12 the height, and frames start at byte 16. Stride 200 and frame 2 start at byte 416.
	 * The check requires the frame's (w*h+7)/8 bytes to lie inside `arr`.
	 */
	public Bitmap decodeBitmap(byte [] arr, int offset) {
		int w, h;
		int dest;
		int i, j;
		int bit;
		
		if (arr.length < 16)
			throw new IllegalArgumentException("Invalid frame data length: " + arr.length);
		
		w = readIntAt(arr, 8);
		h = readIntAt(arr, 12);
		if (w <= 0 || h <= 0)
			throw new IllegalArgumentException("Invalid frame size: " + w + "x" + h);
		
		// Computed in long so a large stride times index cannot overflow before the bounds check.
		long start = (long)readIntAt(arr, 4) * offset + 16;
		if (start < 0 || start + ((long)w * h + 7) / 8 > arr.length)
			throw new IllegalArgumentException("Invalid frame offset: " + start);
		dest = (int)start;
		Bitmap retImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		for(i = 0; i < h; i++)
			for(j = 0; j < w; j++) {
				byte b = arr[dest + (i * w + j) / 8];
				bit = b & (0x80 >> ((i * w + j) & 7));
				if (bit != 0)
					retImage.setPixel(j, i, Color.BLACK);
				else
					retImage.setPixel(j, i, Color.WHITE);
			}
		return retImage;
	}

	/**
	 * Reads the entry's first image slot. Only type 1 chunks hold frame blocks; other types return
	 * without adding frames. The block's first int is the frame count, capped at the eight slots
	 * of `frames`.
	 */
	public void loadFrames(int chunkIndex, AnimationDrawable animation) throws IOException {
		ChunkInfo chunk = new ChunkInfo(this);
		file.seek(header.imageTable + 
		((Integer)((PageEntry)entries.get(chunkIndex)).images.get(0)).intValue() * 12
		+ 336);
		
		chunk.offset = readInt();
		chunk.type = readInt();
		chunk.length = readInt();
		
		if (chunk.type == 1) {
			file.seek(chunk.offset + header.imageData + 336);
			
			scratch = new byte[((checkLength(chunk.length) + 3) / 4) * 4]; 
			file.read(scratch, 0, scratch.length);
		} else {
			return;
		}
		
		if (scratch.length < 4)
			throw new IOException("Invalid frame data length: " + scratch.length);
		
		int count = readIntAt(scratch, 0);

		if (count > 8)
			count = 8;

		int i;
		for (i = 0; i < count; i++) {
			if ((frames[i] != null) && (!frames[i].isRecycled())) {
				frames[i].isRecycled();
				frames[i] = null;
			}
			
			frames[i] = decodeBitmap(scratch, i);
			animation.addFrame(new BitmapDrawable(frames[i]), 16 * 27);
		}
		
		scratch = null;
	}

	/**
	 * Reads the int fields that follow `header.raw`, in file order, each through `readInt` so
	 * `key` applies. `checkFormat` must have run first, and the read order must stay in step with
	 * the file.
	 */
	void readHeader() throws IOException {
		file.seek(header.raw.length);
	
		/*---------- read int OR 理论上全部应该通过readInt读取 ----------*/
		
		header.wordAt128 = readInt();
		header.wordAt132 = readInt();
		header.wordAt136 = readInt();
		header.wordAt140 = readInt();
				
		header.wordAt144 = readInt();
		header.wordAt148 = readInt();
		header.wordAt152 = readInt();
		header.soundTable = readInt();
		header.imageTable = readInt();
		
		header.soundData = readInt();
		header.imageData = readInt();
		header.textData = readInt();
		header.rootOffset = readInt();
		
		header.rootCount = readInt();
		header.boxCount = readInt();
		header.catalogData = readInt();
		header.recordData  = readInt();
		header.wordAt196 = readInt();
		header.wordAt200 = readInt();

		/*--------- layout structure ---------*/
		
		header.layout.wordAt204 = readInt();
		header.layout.wordAt208 = readInt();
		header.layout.wordAt212 = readInt();
		header.layout.wordAt216 = readInt();
		
		header.layout.wordAt220 = readInt();
		header.layout.wordAt224 = readInt();
		header.layout.boundsBase = readInt();
		header.layout.wordAt232 = readInt();
		header.layout.wordAt236  = readInt();
		header.layout.wordAt240 = readInt();

		header.layout.wordAt244 = readInt();
		header.layout.wordAt248 = readInt();
		header.layout.wordAt252 = readInt();
		header.layout.wordAt256 = readInt();
		
		header.layout.wordAt260 = readInt();
		header.layout.wordAt264 = readInt();
		header.layout.wordAt268 = readInt();
		header.layout.wordAt272 = readInt();
		
		header.layout.wordAt276 = readInt();
		header.layout.wordAt280 = readInt();
		header.layout.wordAt284 = readInt();
		header.layout.wordAt288 = readInt();
		header.layout.wordAt292 = readInt();
		
		header.layout.wordAt296 = readInt();
		header.layout.wordAt300 = readInt();
		header.layout.wordAt304 = readInt();
		header.layout.wordAt308 = readInt();
		
		header.layout.wordAt312 = readInt();
		header.layout.boundsOffset = readInt();
		
		/*------------- end of layout ----------*/
		
		header.wordAt320 = readInt();
		header.wordAt324 = readInt();
		header.altImageTable = readInt();
		header.monoImageData = readInt();
	}

	Rect bounds = new Rect();
	/**
	 * Rectangle of four ints at 16 + `boundsBase` + `boundsOffset` past the base; needs
	 * `readHeader` first.
	 */
	void readBounds() throws IOException {
		file.seek(16 + header.layout.boundsBase + header.layout.boundsOffset + 336);
		bounds.left = readInt();
		bounds.top = readInt();
		bounds.right = readInt();
		bounds.bottom = readInt();
	}
	
	byte [] scratch2 = null;

	/**
	 * Appends `count` ints to `list`, dropping -1 values. For a count of 0 one extra int is
	 * consumed, so the stream ends after the field.
	 */
	public void readIntList(ArrayList list) throws IOException {
		int len = readInt();
	
		if (len == 0) {
			readInt();
		}
	
		for (int i = 0; i < len; i++) {
			int temp = readInt();
			
			if (temp != -1) {
				list.add(Integer.valueOf(temp));
			}
		}
	}

	/**
	 * Reads a 12-byte text reference, decrypts the padded text from `header.textData`, then
	 * returns to just after the reference. Trailing zeros are trimmed down to index 1: "AB\0\0" of
	 * length 4 becomes "AB", and length 0 gives "".
	 */
	String readString() throws IOException {
		long offset;
		ChunkInfo chunk = new ChunkInfo(this);
		

		chunk.offset = readInt();
		chunk.type = readInt();
		chunk.length = readInt();
		
		offset = file.getFilePointer();
		file.seek(header.textData + chunk.offset + 336);
		
		byte[] arr = new byte[(checkLength(chunk.length) + 3) / 4 * 4];
		file.read(arr, 0, arr.length);		
		
		decrypt(arr);

		/* 定位下个项 */
		file.seek(offset);

		for (int i = chunk.length - 1; i > 0; i--) {
			if (arr[i] == 0)
				chunk.length--;
			else
				break;
		}

		return new String(arr, 0, chunk.length, "GBK");
	}
	
	/**
	 * XORs each little-endian 4-byte word with `key` in place, leaving 0, -1, `key` and `~key`
	 * untouched as `readInt` does. Reading `p[i + 3]` requires the length to be a multiple of 4,
	 * which the callers' rounded buffers give.
	 */
	public void decrypt(byte[] p) {
		int i;
		for(i = 0; i < p.length; i += 4) {
			int v;
			v = p[i + 3] & 0xff;
			v <<= 8;
			v |= p[i + 2] & 0xff;
			v <<= 8;
			v |= p[i + 1] & 0xff;
			v <<= 8;
			v |= p[i] & 0xff;
			
			if (v != 0 && v != -1 && v != key && v != ~key) {
				p[i] ^= key & 0xff;
				p[i + 1] ^= (key >> 8) & 0xff;
				p[i + 2] ^= (key >> 16) & 0xff;
				p[i + 3] ^= (key >> 24) & 0xff;
			}
		}
	}

	/**
	 * Same steps and result as `readString`.
	 */
	String readText() throws IOException {
		ChunkInfo chunk = new ChunkInfo(this);

		chunk.offset = readInt();
		chunk.type = readInt();
		chunk.length = readInt();
		
		long oldOffset = file.getFilePointer();
		file.seek(header.textData + chunk.offset + 336);
		
		byte[] arr = new byte[(checkLength(chunk.length) + 3) / 4 * 4];
		file.read(arr, 0, arr.length);
		decrypt(arr);
		
		/* 定位下个项 */
		file.seek(oldOffset);

		for (int i = chunk.length - 1; i > 0; i--) {
			if (arr[i] == 0)
				chunk.length--;
			else
				break;
		}
		
		return new String(arr, 0, chunk.length, "GBK");
	}
	
	/**
	 * Same decoding as `loadBitmap`, but the slot comes from `header.altImageTable`; data still
	 * comes from `imageData` or `monoImageData`.
	 */
	public Bitmap loadBitmapAt(int index, int imageIndex) throws IOException {
		Bitmap retImage = null;
		ChunkInfo chunk = new ChunkInfo(this);
		
		file.seek(header.altImageTable + 
		((Integer)((PageEntry)entries.get(index)).images.get(imageIndex)).intValue() * 12
		+ 336);
		
		chunk.offset = readInt();
		chunk.type = readInt();
		chunk.length = readInt();

		if (chunk.type == 2) {
			file.seek(chunk.offset + header.imageData + 336);
			
			scratch = new byte[((checkLength(chunk.length) + 3) / 4) * 4]; 
			file.read(scratch, 0, scratch.length);

			retImage = BitmapFactory.decodeByteArray(scratch, 0, scratch.length);
		} else if (chunk.type == 3) {
			file.seek(chunk.offset + header.monoImageData + 336);
			
			scratch = new byte[((checkLength(chunk.length) + 3) / 4) * 4]; 
			file.read(scratch, 0, scratch.length);
			
			if (chunk.length < 8)
				throw new IOException("Invalid image length: " + chunk.length);
			int height_image = readIntAt(scratch, 4);
			if (height_image <= 0)
				throw new IOException("Invalid image height: " + height_image);
			int width_image = (chunk.length - 8) * 8 / height_image;
			if (width_image <= 0)
				throw new IOException("Invalid image width: " + width_image);
			
			retImage = Bitmap.createBitmap(width_image, height_image, Bitmap.Config.ARGB_8888);
			
			for(int i = 0; i < height_image; i++)
				for(int j = 0; j < width_image; j++) {
					byte b = scratch[8 + (i * width_image + j) / 8];
					boolean bit = (b & (0x80 >> ((i * width_image + j) & 0x7))) != 0;
					if (bit)
						retImage.setPixel(j, i, Color.BLACK);
					else
						retImage.setPixel(j, i, Color.WHITE);
				}
		}
		
		scratch = null;
		return retImage;
	}

	/**
	 * Starts the next queued sound when a `MediaPlayer` using this listener finishes; read errors
	 * are only printed.
	 */
	@Override
	public void onCompletion(MediaPlayer p) {
		try {
			playNext();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Under `lock`, stops the decoder, releases any `MediaPlayer` and empties the queue, so a
	 * following `playNext` finds nothing to play.
	 */
	void stopAll() {
		synchronized (lock) {
			player.stop();
			
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			
			playQueue.clear();
		}
	}

	/**
	 * Takes the head of `playQueue`, whose id picks a 12-byte slot in `soundTable`, and passes the
	 * chunk's absolute position and length to `player`. The head is removed only after `play()`
	 * returns, so an exception leaves it queued. An empty queue clears `playPending`.
	 */
	void playNext() throws IOException {
		synchronized (lock) {
			if (playQueue.size() != 0) {
				ChunkInfo chunk = new ChunkInfo(this);
				
				file.seek(header.soundTable + 
				((Integer)playQueue.get(0)).intValue() * 12
				+ 336);
				
				chunk.offset = readInt();
				chunk.type = readInt();
				chunk.length = readInt();
				
				player.initPlayer(header.soundData + chunk.offset + 336, chunk.length);
				player.setListener(playbackListener);
				
				player.play();
				
				playQueue.remove(0);
			} else
				playPending = 0;
		}
	}
}
