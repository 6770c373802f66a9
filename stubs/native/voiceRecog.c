// Stand-in for libvoiceRecog, the sound-wave library AddSearchActivity loads: the pairing encoder and player stand in as Java classes in stubs/java/voice/encoder, so this library only needs to load.
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
