// also: gnustl_shared ffmpeg rtmp sdk30 ichaudio yuvrotate x264 aaccodec
// Stand-in for the Rvs viewer SDK's native libraries, which ViewerInitHelper and DualViewerInitHelper load: the SDK's native methods stand in as Java classes in stubs/java/com/taltavik, so these libraries only need to load.
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
