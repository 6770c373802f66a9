// Stand-in for libjni_ipc, the camera SDK behind tony.netsdk.netapi: each native forwards to the stand-in camera stubs.camera.Camera.
#include <jni.h>

#define FORWARD(Type, name, sig, ...) \
    jclass camera = (*env)->FindClass(env, "stubs/camera/Camera"); \
    return (*env)->CallStatic##Type##Method(env, camera, (*env)->GetStaticMethodID(env, camera, name, sig), ##__VA_ARGS__)

#define NETAPI(name) JNIEXPORT jint JNICALL Java_tony_netsdk_netapi_##name

NETAPI(InitLib)(JNIEnv *env, jclass cls, jstring conf) {
    FORWARD(Int, "InitLib", "(Ljava/lang/String;)I", conf);
}

NETAPI(UnInitLib)(JNIEnv *env, jclass cls) {
    FORWARD(Int, "UnInitLib", "()I");
}

NETAPI(SetCallBack)(JNIEnv *env, jclass cls, jobject cb) {
    FORWARD(Int, "SetCallBack", "(Ljava/lang/Object;)I", cb);
}

NETAPI(SearchDeviceInit)(JNIEnv *env, jclass cls) {
    FORWARD(Int, "SearchDeviceInit", "()I");
}

NETAPI(SearchDevice)(JNIEnv *env, jclass cls) {
    FORWARD(Int, "SearchDevice", "()I");
}

NETAPI(SetSearchCallBack)(JNIEnv *env, jclass cls, jobject cb) {
    FORWARD(Int, "SetSearchCallBack", "(Ljava/lang/Object;)I", cb);
}

NETAPI(SearchDeviceUninit)(JNIEnv *env, jclass cls) {
    FORWARD(Int, "SearchDeviceUninit", "()I");
}

JNIEXPORT jlong JNICALL Java_tony_netsdk_netapi_CreateInstance(JNIEnv *env, jclass cls, jstring a0, jstring a1,
        jstring a2, jint a3, jstring a4, jint a5) {
    FORWARD(Long, "CreateInstance",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;I)J", a0, a1, a2, a3, a4, a5);
}

NETAPI(Start)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "Start", "(J)I", h);
}

NETAPI(DestroyInstance)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "DestroyInstance", "(J)I", h);
}

NETAPI(StartAudio)(JNIEnv *env, jclass cls, jlong h, jint enc) {
    FORWARD(Int, "StartAudio", "(JI)I", h, enc);
}

NETAPI(StopAudio)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "StopAudio", "(J)I", h);
}

NETAPI(GetParam)(JNIEnv *env, jclass cls, jlong h, jint type, jint sub, jbyteArray data, jint size) {
    FORWARD(Int, "GetParam", "(JII[BI)I", h, type, sub, data, size);
}

NETAPI(SetParam)(JNIEnv *env, jclass cls, jlong h, jint type, jint sub, jbyteArray data, jint size) {
    FORWARD(Int, "SetParam", "(JII[BI)I", h, type, sub, data, size);
}

NETAPI(StartTalk)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "StartTalk", "(J)I", h);
}

NETAPI(StopTalk)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "StopTalk", "(J)I", h);
}

NETAPI(SendTalkData)(JNIEnv *env, jclass cls, jlong h, jbyteArray buf, jint size) {
    FORWARD(Int, "SendTalkData", "(J[BI)I", h, buf, size);
}

NETAPI(StartStream)(JNIEnv *env, jclass cls, jlong h, jint ch, jint type) {
    FORWARD(Int, "StartStream", "(JII)I", h, ch, type);
}

NETAPI(StopStream)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "StopStream", "(J)I", h);
}

NETAPI(SearchRecordFile)(JNIEnv *env, jclass cls, jlong h, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6,
        jint a7, jint a8, jint a9, jint a10, jint a11, jint a12) {
    FORWARD(Int, "SearchRecordFile", "(JIIIIIIIIIIII)I", h, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12);
}

NETAPI(DownloadFile)(JNIEnv *env, jclass cls, jlong h, jstring name) {
    FORWARD(Int, "DownloadFile", "(JLjava/lang/String;)I", h, name);
}

NETAPI(StopDownloadFile)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "StopDownloadFile", "(J)I", h);
}
