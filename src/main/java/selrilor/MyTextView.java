/*
 * Read-only text field that selects the word under a finger. On touch down it maps the touch point
 * to a character offset through the layout, places the cursor there, and asks findWordRange for
 * the surrounding word. The range comes back packed into one long; it is unpacked, stored in
 * selectedWord and highlighted as a selection. Every touch event is consumed, and the context menu
 * gets no entries from this view.
 */
package selrilor;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyTextView extends EditText {
	private CharSequence text;
	private int touchOffset;
	private CharSequence snapshotText;
	private String selectedWord = "";

	public MyTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Widget_EditText);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returning false keeps the text non-editable by default.
	 */
	@Override
	public boolean getDefaultEditable() {
		return false;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final Layout layout = this.getLayout();
		int line;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The vertical scroll is added so that touches on a scrolled view map to the right
			// line.
			line = layout.getLineForVertical(this.getScrollY()
					+ (int) event.getY());
			touchOffset = layout.getOffsetForHorizontal(line, event.getX());
			Log.d("lbx", ((int) event.getX()) + "");
			Log.d("lbx", touchOffset + "");
			Selection.setSelection(getEditableText(), touchOffset);
			text = this.getText();
			// findWordRange reads snapshotText, so it must be set before the call.
			snapshotText = text;
			getSelectionStart();

			long selectionRange = findWordRange(getSelectionStart());

			// -1 means no word was found. A found range always packs to a positive long, because
			// its end exceeds its start and its start is at least 0.
			if (selectionRange > 0) {
				int selectionStart = unpackStart(selectionRange);

				int selectionEnd = unpackEnd(selectionRange);
				selectedWord = text.subSequence(selectionStart,
						selectionEnd).toString();

				Log.d("lbx", "getWord = " + selectedWord);

				Selection.setSelection(getEditableText(), selectionStart,
						selectionEnd);
			} else {
				selectedWord = "";
			}
			break;
		}
		// Returning true consumes every event, including moves and releases, and the default touch
		// handling of the superclass is never called.
		return true;
	}

	/**
	 * Scans outward from offset over letters, digits and apostrophes. Example: in "it's ok" with
	 * offset 2, the backward scan passes t and i to reach start 0. The forward scan passes the
	 * apostrophe and s and stops at the space, giving end 4 and the word it's.
	 */
	private long findWordRange(int offset) {
		long ret = -1;
		int len = text.length();

		offset = Math.min(offset, len);
		if (offset < 0) {
			return ret;
		}

		int start;
		int end;
		for (start = offset; start > 0; start--) {
			char c = snapshotText.charAt(start - 1);
			int type = Character.getType(c);
			if ((c == '\'')
					|| (type == Character.UPPERCASE_LETTER)
					|| (type == Character.LOWERCASE_LETTER)
					|| (type == Character.TITLECASE_LETTER)
					|| (type == Character.MODIFIER_LETTER)
					|| (type == Character.DECIMAL_DIGIT_NUMBER)) {
				continue;
			} else if (type == Character.OTHER_LETTER) {
				start--;
				break;
			}
			break;
		}

		for (end = offset; end < len; end++) {
			char c = snapshotText.charAt(end);
			int type = Character.getType(c);
			if ((c == '\'')
					|| (type == Character.UPPERCASE_LETTER)
					|| (type == Character.LOWERCASE_LETTER)
					|| (type == Character.TITLECASE_LETTER)
					|| (type == Character.MODIFIER_LETTER)
					|| (type == Character.DECIMAL_DIGIT_NUMBER)) {
				continue;
			}
			break;
		}

		// Empty ranges and ranges longer than 48 characters are rejected.
		if ((start == end) || (end - start > 48)) {
			return ret;
		}

		// A run made only of apostrophes is not treated as a word.
		boolean hasLetterOrDigit = false;
		for (int i = start; i < end; i++) {
			if ((Character.isLetter(snapshotText.charAt(i)))
					|| (Character.isDigit(snapshotText.charAt(i)))) {
				hasLetterOrDigit = true;
				break;
			}
		}
		if (!hasLetterOrDigit) {
			return ret;
		}

		return packRange(start, end);
	}

	// Start offset in the high 32 bits, end offset in the low 32 bits.
	private static long packRange(int start, int end) {
		return ((long) start) << 32 | end;
	}

	private static int unpackStart(long range) {
		return (int) (range >>> 32);
	}

	private static int unpackEnd(long range) {
		return (int) (range & 0xFFFFFFFF);
	}
}
