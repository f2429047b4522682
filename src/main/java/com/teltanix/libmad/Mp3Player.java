/*
 * Plays an MP3 through an AudioTrack, with NativeMP3Decoder doing the decoding and a PlaybackLoop
 * thread moving PCM from the decoder into the track. Calls go setDataFile, then initPlayer, then
 * play, and stop tears the track down. Volatile flags coordinate the caller and the loop: playing
 * keeps the loop alive, paused set to true lets it write, writeBusy marks a write or teardown in
 * progress and loopBusy marks the loop running.
 */
package com.teltanix.libmad;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class Mp3Player
		{

	private int sampleRate;

	int bufferSize;

	int bytesPlayed = 0;

	AudioTrack audioTrack;

	/**
	 * Shared PCM buffer filled by the decoder; each read asks for bufferSize shorts.
	 */
	short[] audioBuffer = new short[1048576];

	PlaybackListener listener;

	private boolean dataReady = false;

	private boolean sourceSet;

	volatile boolean playing;

	private int initResult;

	volatile boolean paused;

	private PlaybackLoop playLoop;

	private Thread playThread;

	NativeMP3Decoder decoder;

	volatile boolean loopBusy = false;

	boolean endReached = false;

	volatile boolean writeBusy = false;

	private boolean stopped = false;

	private void initAudioTrack()
	{
		sampleRate = decoder.getAudioSamplerate();
		System.out.println("samplerate = " + sampleRate);
		// The track uses the minimum size for this rate, and the same size is the short count the
		// loop reads on each pass.
		bufferSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);
	}

	public int initPlayer(int offset, int length)
	{

		endReached = false;

		sourceSet = true;

		// destroy already set audiotrack
		stop();

		// The new loop starts before the decoder is prepared, but it writes nothing until play
		// sets paused and the track is playing.
		startPlayback();

		initResult = decoder.initAudioPlayer(offset, length);

		if (initResult != -1)
		{
			//先设置要播放的文件资源，然后才能初始化AudioTrack
			// initialize with new sampleRate
			initAudioTrack();
			paused = false;
			bytesPlayed = 0;

		}
		// Clears any listener, so setListener must come after initPlayer to get the end callback.
		listener=null;
		return initResult;

	}

	public int setDataFile(String fileName)
	{
		decoder = new NativeMP3Decoder();

		sourceSet = true;
		writeBusy = false;
		stopped = false;

		return decoder.SetDataFile(fileName);

	}

	public void startPlayback()
	{
		// Spins until a previous loop thread has exited, so two loops never write at the same
		// time.
		while (loopBusy)
			;
		playing = true;
		paused = false;
		playLoop = new PlaybackLoop(this);
		playThread = new Thread(playLoop);
		playThread.start();

	}

	public void setListener(PlaybackListener listener)
	{
		this.listener = listener;
	}

	public boolean play()
	{

		if (initResult != -1 && audioTrack != null)
		{
			if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
			{
				// Sets paused to true, the flag PlaybackLoop requires before it writes; the method
				// returns true only when the track was not yet playing.
				paused = true;
				audioTrack.play();
				return true;
			} else
				paused = true;

			return false;
		}
		return false;
	}

	public boolean stop()
	{

		if (playThread != null)
		{
			paused = false;
			playing = false;

		}

		AudioTrack track = audioTrack;
		// Waits for an in-progress write and then claims writeBusy, so the loop can't write while
		// the track is released.
		synchronized (track != null ? track : this)
		{
			while (writeBusy)
				;
			writeBusy = true;
		}

		if (audioTrack != null)
		{
			audioTrack.release();
			audioTrack = null;

		}
		if (!sourceSet)
		{

			if (audioTrack != null)
			{
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}

			if (decoder != null)
			{
				decoder.closeAduioFile();
				decoder = null;
			}

		}
		writeBusy = false;

		return false;
	}

}
