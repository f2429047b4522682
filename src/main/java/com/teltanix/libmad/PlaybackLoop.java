/*
 * Body of the playback thread. While playing is true it reads a block from the decoder and writes
 * it to the track, and once the end was reached it calls the listener.
 */
package com.teltanix.libmad;

import android.media.AudioTrack;

class PlaybackLoop implements Runnable {
   final Mp3Player player;

   PlaybackLoop(Mp3Player player) {
      super();
      this.player = player;
   }

   public void run() {
      while(player.playing)
      {
         player.loopBusy = true;
         if(player.paused)
         {
            try {
               synchronized(player.audioTrack)
               {
                  // Writes only when the track is playing, a decoder exists and no stop is in
                  // progress; claiming writeBusy keeps stop from releasing the track mid-write.
                  if((player.audioTrack != null) && (player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) && (player.decoder != null) && !player.writeBusy)
                  {
                     player.writeBusy = true;
                     int readCount = 0;
                     synchronized(player.decoder)
                     {
                        readCount = player.decoder.getAudioBuf(player.audioBuffer, player.bufferSize);
                     }

                     player.audioTrack.write(player.audioBuffer, 0, readCount);
                     player.writeBusy = false;
                     // A read of zero or less means the stream ended; stop clears playing, so the
                     // loop exits and the listener runs.
                     if(readCount <= 0) {
                        player.stop();
                        player.endReached = true;
                     } else {
                        // readCount is the same count passed to write as a number of shorts.
                        player.bytesPlayed += readCount;
                     }
                  }
               }
            } catch (Exception e) {
               player.writeBusy = false;
               e.printStackTrace();
            }
         }
         player.writeBusy = false;
      }

      player.writeBusy = false;
      player.loopBusy = false;
      if(player.listener != null && player.endReached) {
         player.listener.onPlaybackEnded(player.bytesPlayed);
      }

   }
}
