// Stand-in for libwebrtc behind yard.jerry.com.realtimetest.WebrtcAecm: the echo canceller passes the near-end audio through.
#include <jni.h>

JNIEXPORT void JNICALL Java_yard_jerry_com_realtimetest_WebrtcAecm_CreateAecm(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_yard_jerry_com_realtimetest_WebrtcAecm_initAecm(JNIEnv *env, jclass cls, jint rate) {
    return 0;
}

JNIEXPORT jint JNICALL Java_yard_jerry_com_realtimetest_WebrtcAecm_AecmSetConfig(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_yard_jerry_com_realtimetest_WebrtcAecm_AecmProcess(JNIEnv *env, jclass cls, jbyteArray near,
        jbyteArray noisy, jbyteArray out, jshort samples, jshort ms) {
    jsize len = (*env)->GetArrayLength(env, near);
    jsize outLen = (*env)->GetArrayLength(env, out);
    jbyte *data = (*env)->GetByteArrayElements(env, near, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len < outLen ? len : outLen, data);
    (*env)->ReleaseByteArrayElements(env, near, data, JNI_ABORT);
    return 0;
}

JNIEXPORT jint JNICALL Java_yard_jerry_com_realtimetest_WebrtcAecm_FreeAecm(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_yard_jerry_com_realtimetest_WebrtcAecm_BufferFarend(JNIEnv *env, jclass cls, jbyteArray farend, jint samples) {
    return 0;
}
