/*
 * Forwards the end of decoder playback to `owner.playNext`, so queued sounds play one after
 * another; read errors are printed, not rethrown.
 */
package selrilor;

import java.io.IOException;

class PlaybackEndListener implements com.teltanix.libmad.PlaybackListener {
	final AppState owner;
	
	PlaybackEndListener(AppState o) {
		owner = o;
	}
	
	@Override
	public void onPlaybackEnded(int status) {
		try {
			owner.playNext();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
