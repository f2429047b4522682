/*
 * Stand-in for the native library "mad" that selrilor.AppState loads and
 * com.teltanix.libmad.NativeMP3Decoder calls; the original library is not part of this project.
 * It decodes, with Debian's libmad, the MP3 bytes of one sound stored inside an opened .adr file
 * and hands them out as mono 16-bit samples. One decoder at a time, as Mp3Player uses it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <mad.h>

static FILE *data_file;
static unsigned char *mp3;
static struct mad_stream stream;
static struct mad_frame frame;
static struct mad_synth synth;
static int samplerate;
static int pcm_pos, pcm_len; /* samples of the last synthesized frame not yet handed out */

static void release_sound(void)
{
    if (mp3) {
        mad_synth_finish(&synth);
        mad_frame_finish(&frame);
        mad_stream_finish(&stream);
        free(mp3);
        mp3 = NULL;
    }
}

static short to_short(mad_fixed_t v)
{
    v += 1L << (MAD_F_FRACBITS - 16);
    if (v >= MAD_F_ONE)
        v = MAD_F_ONE - 1;
    else if (v < -MAD_F_ONE)
        v = -MAD_F_ONE;
    return (short)(v >> (MAD_F_FRACBITS + 1 - 16));
}

JNIEXPORT jint JNICALL Java_com_teltanix_libmad_NativeMP3Decoder_SetDataFile(JNIEnv *env, jobject self, jstring name)
{
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    release_sound();
    if (data_file)
        fclose(data_file);
    data_file = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, name, path);
    return data_file ? 0 : -1;
}

/* Opens the sound of `length` bytes at `offset` in the data file; -1 when no MP3 frame is found. */
JNIEXPORT jint JNICALL Java_com_teltanix_libmad_NativeMP3Decoder_initAudioPlayer(JNIEnv *env, jobject self, jint offset, jint length)
{
    struct mad_header header;
    release_sound();
    if (!data_file || length <= 0 || fseek(data_file, offset, SEEK_SET) != 0)
        return -1;
    mp3 = calloc(1, (size_t)length + MAD_BUFFER_GUARD);
    if (!mp3 || fread(mp3, 1, (size_t)length, data_file) != (size_t)length) {
        free(mp3);
        mp3 = NULL;
        return -1;
    }
    mad_stream_init(&stream);
    mad_frame_init(&frame);
    mad_synth_init(&synth);
    mad_header_init(&header);
    mad_stream_buffer(&stream, mp3, (unsigned long)length + MAD_BUFFER_GUARD);
    while (mad_header_decode(&header, &stream) == -1) {
        if (!MAD_RECOVERABLE(stream.error)) {
            release_sound();
            return -1;
        }
    }
    samplerate = (int)header.samplerate;
    mad_stream_buffer(&stream, mp3, (unsigned long)length + MAD_BUFFER_GUARD);
    pcm_pos = pcm_len = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_teltanix_libmad_NativeMP3Decoder_getAudioSamplerate(JNIEnv *env, jobject self)
{
    return samplerate;
}

/* Fills buf with up to len mono samples; returns how many, 0 at the end of the sound. */
JNIEXPORT jint JNICALL Java_com_teltanix_libmad_NativeMP3Decoder_getAudioBuf(JNIEnv *env, jobject self, jshortArray buf, jint len)
{
    jint count = 0;
    jint size = (*env)->GetArrayLength(env, buf);
    jshort *out;
    if (!mp3)
        return 0;
    if (len > size)
        len = size;
    out = (*env)->GetShortArrayElements(env, buf, NULL);
    while (count < len) {
        if (pcm_pos == pcm_len) {
            if (mad_frame_decode(&frame, &stream) == -1) {
                if (MAD_RECOVERABLE(stream.error))
                    continue;
                break;
            }
            mad_synth_frame(&synth, &frame);
            pcm_pos = 0;
            pcm_len = synth.pcm.length;
        }
        while (pcm_pos < pcm_len && count < len) {
            mad_fixed_t v = synth.pcm.samples[0][pcm_pos];
            if (synth.pcm.channels == 2)
                v = v / 2 + synth.pcm.samples[1][pcm_pos] / 2;
            out[count++] = to_short(v);
            pcm_pos++;
        }
    }
    (*env)->ReleaseShortArrayElements(env, buf, out, 0);
    return count;
}

JNIEXPORT void JNICALL Java_com_teltanix_libmad_NativeMP3Decoder_closeAduioFile(JNIEnv *env, jobject self)
{
    release_sound();
    if (data_file)
        fclose(data_file);
    data_file = NULL;
}
