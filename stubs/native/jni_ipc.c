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

JNIEXPORT jlong JNICALL Java_tony_netsdk_netapi_CreateInstance(JNIEnv *env, jclass cls, jstring user, jstring password,
        jstring server, jint port, jstring uid, jint overwrite) {
    FORWARD(Long, "CreateInstance",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;I)J", user, password, server, port,
            uid, overwrite);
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

NETAPI(SearchRecordFile)(JNIEnv *env, jclass cls, jlong h, jint year1, jint month1, jint day1, jint hour1, jint min1,
        jint sec1, jint year2, jint month2, jint day2, jint hour2, jint min2, jint sec2) {
    FORWARD(Int, "SearchRecordFile", "(JIIIIIIIIIIII)I", h, year1, month1, day1, hour1, min1, sec1, year2, month2, day2,
            hour2, min2, sec2);
}

NETAPI(DownloadFile)(JNIEnv *env, jclass cls, jlong h, jstring name) {
    FORWARD(Int, "DownloadFile", "(JLjava/lang/String;)I", h, name);
}

NETAPI(StopDownloadFile)(JNIEnv *env, jclass cls, jlong h) {
    FORWARD(Int, "StopDownloadFile", "(J)I", h);
}
