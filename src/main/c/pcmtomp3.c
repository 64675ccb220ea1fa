/* pcmtomp3: 16-bit PCM to MP3 with LAME. */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL
Java_com_example_myapplication_utils_pcmtomp3_init(JNIEnv *env, jclass cls, jint inSampleRate, jint channels,
                                                   jint outSampleRate, jint bitrate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, channels);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, bitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL
Java_com_example_myapplication_utils_pcmtomp3_encode(JNIEnv *env, jclass cls, jshortArray left, jshortArray right,
                                                     jint samples, jbyteArray mp3buf) {
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jsize size = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int n = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return n;
}
