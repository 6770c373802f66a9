// Stand-in for libencode behind encode.MuxerMp4, an ffmpeg-style muxer: copies the bytes of each "-i" input, in order, into the mdat box of the output file named by the last argument, after an ftyp box.
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const uint8_t FTYP[] = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
        'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

static char *arg(JNIEnv *env, jobjectArray args, int i) {
    jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

JNIEXPORT jint JNICALL Java_encode_MuxerMp4_muxer(JNIEnv *env, jclass cls, jobjectArray args) {
    int n = (*env)->GetArrayLength(env, args), i, ret = 0;
    long size = 8;
    char buf[65536], *path;
    size_t got;
    FILE *out, *in;
    uint8_t mdat[8] = {0, 0, 0, 0, 'm', 'd', 'a', 't'};
    if (n < 2) {
        return -1;
    }
    path = arg(env, args, n - 1);
    out = fopen(path, "wb");
    free(path);
    if (out == NULL) {
        return -1;
    }
    fwrite(FTYP, 1, sizeof(FTYP), out);
    fwrite(mdat, 1, sizeof(mdat), out);
    for (i = 0; i + 1 < n - 1 && ret == 0; i++) {
        char *name = arg(env, args, i);
        if (strcmp(name, "-i") == 0) {
            free(name);
            name = arg(env, args, ++i);
            in = fopen(name, "rb");
            if (in == NULL) {
                ret = -1;
            } else {
                while ((got = fread(buf, 1, sizeof(buf), in)) > 0) {
                    fwrite(buf, 1, got, out);
                    size += got;
                }
                fclose(in);
            }
        }
        free(name);
    }
    mdat[0] = size >> 24;
    mdat[1] = size >> 16;
    mdat[2] = size >> 8;
    mdat[3] = size;
    fseek(out, sizeof(FTYP), SEEK_SET);
    fwrite(mdat, 1, 4, out);
    fclose(out);
    return ret;
}
