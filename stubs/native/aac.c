// Stand-in for libaac (FAAC) behind com.raldeza.FAAC: each 1024 PCM samples per channel become one ADTS frame whose payload is the high byte of every fourth sample (not real AAC).
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const int RATES[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
static int rate_index = 11;
static int channels = 1;
static uint8_t *pending;
static int pending_len;

JNIEXPORT jint JNICALL Java_com_raldeza_FAAC_init(JNIEnv *env, jobject self, jint sampleRate, jint channelNum) {
    int i;
    for (i = 0; i < 13; i++) {
        if (RATES[i] == sampleRate) {
            rate_index = i;
        }
    }
    channels = channelNum;
    pending_len = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_raldeza_FAAC_pcmToAAC(JNIEnv *env, jobject self, jbyteArray pcmBuffer,
        jbyteArray aacBuffer) {
    int len = (*env)->GetArrayLength(env, pcmBuffer), max = (*env)->GetArrayLength(env, aacBuffer);
    int frame_bytes = 1024 * 2 * channels, payload = 1024 * channels / 4, out = 0, i;
    uint8_t *aac;
    pending = realloc(pending, pending_len + len);
    (*env)->GetByteArrayRegion(env, pcmBuffer, 0, len, (jbyte *) pending + pending_len);
    pending_len += len;
    aac = (uint8_t *) (*env)->GetByteArrayElements(env, aacBuffer, NULL);
    while (pending_len >= frame_bytes && out + 7 + payload <= max) {
        int size = 7 + payload;
        uint8_t *h = aac + out;
        h[0] = 0xff;
        h[1] = 0xf1;
        h[2] = 1 << 6 | rate_index << 2 | (channels >> 2 & 1);
        h[3] = (channels & 3) << 6 | (size >> 11 & 3);
        h[4] = size >> 3;
        h[5] = (size & 7) << 5 | 0x1f;
        h[6] = 0xfc;
        for (i = 0; i < payload; i++) {
            h[7 + i] = pending[i * 8 + 1];
        }
        out += size;
        pending_len -= frame_bytes;
        memmove(pending, pending + frame_bytes, pending_len);
    }
    (*env)->ReleaseByteArrayElements(env, aacBuffer, (jbyte *) aac, 0);
    return out;
}

JNIEXPORT jint JNICALL Java_com_raldeza_FAAC_uninit(JNIEnv *env, jobject self) {
    free(pending);
    pending = NULL;
    pending_len = 0;
    return 0;
}
