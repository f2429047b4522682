/*
 * Replays the current entry's sounds: the entry's sound list is copied into AppState's playQueue,
 * and playback of the next queued item starts.
 */
package selrilor;

import android.view.View;

import java.io.IOException;
import java.util.ArrayList;

class ListRefreshClickListener
implements View.OnClickListener
{
	final p008 activity;

	ListRefreshClickListener(p008 activity)
	{
		this.activity = activity;
	}

	public void onClick(View v) {
		// A new list is built, so the queue is kept separate from the entry's own sound list.
		AppState.instance.playQueue = new ArrayList(((PageEntry)AppState.instance.entries.get(this.activity.boxIndex)).sounds);
		try
		{
			AppState.instance.playNext();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
