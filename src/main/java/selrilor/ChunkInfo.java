/*
 * Holds an offset, type code and byte length read from one 12-byte table slot.
 */
package selrilor;

/* 保存Chunk信息 */
public class ChunkInfo {
	final AppState owner;
	
	public ChunkInfo(AppState appState) {
		owner = appState;
	}

	int offset;
	int type;
	int length;
}
