/* PublishJni: publishes an FLV stream to an RTMP server with librtmp. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <librtmp/rtmp.h>

typedef struct {
    RTMP *rtmp;
    char *url; /* librtmp keeps pointers into the url */
} Publisher;

static int send_packet(Publisher *p, int type, const unsigned char *body, int len, uint32_t stamp) {
    RTMPPacket packet;
    RTMPPacket_Alloc(&packet, len);
    RTMPPacket_Reset(&packet);
    packet.m_packetType = type;
    packet.m_nChannel = type == RTMP_PACKET_TYPE_AUDIO ? 0x05 : 0x04;
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_nTimeStamp = stamp;
    packet.m_hasAbsTimestamp = 0;
    packet.m_nInfoField2 = p->rtmp->m_stream_id;
    packet.m_nBodySize = len;
    memcpy(packet.m_body, body, len);
    int ok = RTMP_IsConnected(p->rtmp) && RTMP_SendPacket(p->rtmp, &packet, FALSE);
    RTMPPacket_Free(&packet);
    return ok ? 0 : -1;
}

/* one tag: a header of head_len bytes, then the data */
static int send_tag(JNIEnv *env, Publisher *p, int type, const unsigned char *head, int head_len,
                    jbyteArray data, int len, uint32_t stamp) {
    unsigned char *body = malloc(head_len + len);
    memcpy(body, head, head_len);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) body + head_len);
    int ret = send_packet(p, type, body, head_len + len, stamp);
    free(body);
    return ret;
}

JNIEXPORT jlong JNICALL
Java_com_example_myapplication_PublishJni_init(JNIEnv *env, jclass cls, jstring url, jint width, jint height,
                                               jint props) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    Publisher *p = calloc(1, sizeof(Publisher));
    p->url = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    p->rtmp = RTMP_Alloc();
    RTMP_Init(p->rtmp);
    p->rtmp->Link.timeout = 5;
    if (!RTMP_SetupURL(p->rtmp, p->url)) {
        RTMP_Free(p->rtmp);
        free(p->url);
        free(p);
        return 0;
    }
    RTMP_EnableWrite(p->rtmp);
    if (!RTMP_Connect(p->rtmp, NULL) || !RTMP_ConnectStream(p->rtmp, 0)) {
        RTMP_Close(p->rtmp);
        RTMP_Free(p->rtmp);
        free(p->url);
        free(p);
        return 0;
    }
    return (jlong) (intptr_t) p;
}

/* H.264 NAL unit (without start code) as an AVC video tag */
JNIEXPORT jint JNICALL
Java_com_example_myapplication_PublishJni_sendVideoData(JNIEnv *env, jclass cls, jlong instance, jbyteArray data,
                                                        jint length, jlong stamp) {
    jbyte first;
    (*env)->GetByteArrayRegion(env, data, 0, 1, &first);
    unsigned char head[9] = {(first & 0x1f) == 5 ? 0x17 : 0x27, 0x01, 0, 0, 0,
                             length >> 24, length >> 16, length >> 8, length};
    return send_tag(env, (Publisher *) (intptr_t) instance, RTMP_PACKET_TYPE_VIDEO, head, 9, data, length, stamp);
}

/* AVC sequence header (AVCDecoderConfigurationRecord) from SPS and PPS */
JNIEXPORT jint JNICALL
Java_com_example_myapplication_PublishJni_sendSpsAndPps(JNIEnv *env, jclass cls, jlong instance, jbyteArray sps,
                                                        jint sps_len, jbyteArray pps, jint pps_len, jlong stamp) {
    int len = 16 + sps_len + pps_len;
    unsigned char *body = malloc(len);
    unsigned char *s = body + 13;
    (*env)->GetByteArrayRegion(env, sps, 0, sps_len, (jbyte *) s);
    unsigned char head[13] = {0x17, 0x00, 0, 0, 0, 0x01, s[1], s[2], s[3], 0xff, 0xe1, sps_len >> 8, sps_len};
    memcpy(body, head, 13);
    unsigned char *q = s + sps_len;
    q[0] = 0x01;
    q[1] = pps_len >> 8;
    q[2] = pps_len;
    (*env)->GetByteArrayRegion(env, pps, 0, pps_len, (jbyte *) q + 3);
    int ret = send_packet((Publisher *) (intptr_t) instance, RTMP_PACKET_TYPE_VIDEO, body, len, stamp);
    free(body);
    return ret;
}

/* audio frames; the app sends MP3 (44.1 kHz, 16-bit, mono), so the tags say MP3 */
JNIEXPORT jint JNICALL
Java_com_example_myapplication_PublishJni_sendAacData(JNIEnv *env, jclass cls, jlong instance, jbyteArray data,
                                                      jint length, jlong stamp) {
    unsigned char head[1] = {0x2e};
    return send_tag(env, (Publisher *) (intptr_t) instance, RTMP_PACKET_TYPE_AUDIO, head, 1, data, length, stamp);
}

/* AAC sequence header (AudioSpecificConfig) */
JNIEXPORT jint JNICALL
Java_com_example_myapplication_PublishJni_sendAacSpec(JNIEnv *env, jclass cls, jlong instance, jbyteArray data,
                                                      jint length) {
    unsigned char head[2] = {0xaf, 0x00};
    return send_tag(env, (Publisher *) (intptr_t) instance, RTMP_PACKET_TYPE_AUDIO, head, 2, data, length, 0);
}

JNIEXPORT jint JNICALL
Java_com_example_myapplication_PublishJni_stop(JNIEnv *env, jclass cls, jlong instance) {
    Publisher *p = (Publisher *) (intptr_t) instance;
    RTMP_Close(p->rtmp);
    RTMP_Free(p->rtmp);
    free(p->url);
    free(p);
    return 0;
}
