/*
 * Holds one content URI for the notes, parsed once when the class loads.
 */
package selrilor;

import android.net.Uri;

/* 记事本 provider 的地址 */
public final class NotePadContract {
	public static final Uri CONTENT_URI = Uri.parse("content://com.mb.wx.provider.NotePad/notes");
}
