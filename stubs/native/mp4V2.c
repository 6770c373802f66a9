// Stand-in for libmp4V2 behind com.telrovik.video.MP4Record: writes the video and audio frames it is given, as given and in order, into the mdat box of the named file, after an ftyp box.
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    FILE *file;
    long mdat;
    int frames;
    jlong first_ts;
    jlong last_ts;
} record_t;

static const uint8_t FTYP[] = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
        'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
static const uint8_t MDAT[] = {0, 0, 0, 0, 'm', 'd', 'a', 't'};

static void close_file(record_t *r) {
    long size;
    uint8_t be[4];
    if (r->file == NULL) {
        return;
    }
    size = ftell(r->file) - r->mdat;
    be[0] = size >> 24;
    be[1] = size >> 16;
    be[2] = size >> 8;
    be[3] = size;
    fseek(r->file, r->mdat, SEEK_SET);
    fwrite(be, 1, 4, r->file);
    fclose(r->file);
    r->file = NULL;
}

static void write_frame(JNIEnv *env, record_t *r, jbyteArray buff, jint length) {
    jbyte *bytes;
    if (r->file == NULL) {
        return;
    }
    bytes = (*env)->GetByteArrayElements(env, buff, NULL);
    fwrite(bytes, 1, length, r->file);
    (*env)->ReleaseByteArrayElements(env, buff, bytes, JNI_ABORT);
}

JNIEXPORT jlong JNICALL Java_com_telrovik_video_MP4Record_init(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(record_t));
}

JNIEXPORT jboolean JNICALL Java_com_telrovik_video_MP4Record_mp4init(JNIEnv *env, jobject self, jlong handle,
        jstring basePath, jint frameRate, jint width, jint height) {
    record_t *r = (record_t *) (intptr_t) handle;
    const char *path = (*env)->GetStringUTFChars(env, basePath, NULL);
    close_file(r);
    r->file = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, basePath, path);
    if (r->file == NULL) {
        return JNI_FALSE;
    }
    fwrite(FTYP, 1, sizeof(FTYP), r->file);
    r->mdat = ftell(r->file);
    fwrite(MDAT, 1, sizeof(MDAT), r->file);
    r->frames = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_telrovik_video_MP4Record_mp4packVideo(JNIEnv *env, jobject self, jlong handle,
        jbyteArray buff, jint length, jint width, jint height, jint frameRate, jint iFrame, jlong timeStamp) {
    record_t *r = (record_t *) (intptr_t) handle;
    write_frame(env, r, buff, length);
    if (r->frames++ == 0) {
        r->first_ts = timeStamp;
    }
    r->last_ts = timeStamp;
}

JNIEXPORT void JNICALL Java_com_telrovik_video_MP4Record_mp4packAudio(JNIEnv *env, jobject self, jlong handle,
        jbyteArray buff, jint length) {
    write_frame(env, (record_t *) (intptr_t) handle, buff, length);
}

JNIEXPORT void JNICALL Java_com_telrovik_video_MP4Record_mp4close(JNIEnv *env, jobject self, jlong handle) {
    close_file((record_t *) (intptr_t) handle);
}

JNIEXPORT jlong JNICALL Java_com_telrovik_video_MP4Record_getMp4RecordTime(JNIEnv *env, jobject self, jlong handle,
        jstring filePath) {
    record_t *r = (record_t *) (intptr_t) handle;
    return r->last_ts - r->first_ts;
}

JNIEXPORT void JNICALL Java_com_telrovik_video_MP4Record_uninit(JNIEnv *env, jobject self, jlong handle) {
    record_t *r = (record_t *) (intptr_t) handle;
    close_file(r);
    free(r);
}
