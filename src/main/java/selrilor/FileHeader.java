/*
 * Holder for a parsed file header: the first 128 raw bytes plus integer fields and a nested
 * Layout, all filled in by other code. Nothing here reads or checks any value.
 */
package selrilor;

/* 文件头: 前128字节及其后由 AppState.readHeader 读入的整数 */
public class FileHeader {
	final AppState owner;

	public FileHeader(AppState appState) {
		owner = appState;
	}

	/**
	 * Always 128 bytes long, the size of the block that comes before the integer fields.
	 */
	byte[] raw = new byte[128];

	int wordAt128, wordAt132, wordAt136, wordAt140, wordAt144, wordAt148, wordAt152;
	int soundTable, imageTable, soundData, imageData, textData;
	int rootOffset;	/* 根目录表相对数据区的偏移 */
	int rootCount;	/* 根目录表项数 */
	int boxCount;	/* 分册数 */
	int catalogData, recordData, wordAt196, wordAt200;
	int wordAt320, wordAt324, altImageTable, monoImageData;

	/**
	 * Allocated together with the header, so code that fills it never finds it null.
	 */
	Layout layout = new Layout();

	/* 版面结构 */
	static class Layout {
		int wordAt204, wordAt208, wordAt212, wordAt216, wordAt220, wordAt224;
		int boundsBase;
		int wordAt232, wordAt236, wordAt240, wordAt244, wordAt248, wordAt252, wordAt256;
		int wordAt260, wordAt264, wordAt268, wordAt272, wordAt276, wordAt280, wordAt284;
		int wordAt288, wordAt292, wordAt296, wordAt300, wordAt304, wordAt308, wordAt312;
		int boundsOffset;
	}
}
