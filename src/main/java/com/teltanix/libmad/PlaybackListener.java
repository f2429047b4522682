/*
 * Callback that PlaybackLoop runs when a track reaches its end.
 */
package com.teltanix.libmad;

public interface PlaybackListener
{
	public void onPlaybackEnded(int bytesRead);
}
