/*
 * Native MP3 calls that Mp3Player uses to open a file, prepare it, read PCM blocks, get the sample
 * rate and close.
 */
package com.teltanix.libmad;

public class NativeMP3Decoder {
	public native int initAudioPlayer(int offset, int length);

	public native void closeAduioFile();

	public native int getAudioBuf(short buf[], int len);

	public native int SetDataFile(String fileName);

	public native int getAudioSamplerate();
}
