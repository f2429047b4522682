/*
 * Holds only a reference to the AppState that created it; it has no other fields or methods.
 */
package selrilor;

/* 索引表 */
public class IndexTable {
	final AppState owner;

	public IndexTable(AppState appState) {
		owner = appState;
	}
}
