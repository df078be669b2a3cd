#include <jni.h>

// The web API's base URL; the build passes it in (pom.xml, property api.base).
#ifndef API_BASE
#define API_BASE "http://127.0.0.1:8089/"
#endif

extern "C" JNIEXPORT jstring JNICALL
Java_com_ixnotor_bjpvs_activity_MainActivity_stringFromJNI(JNIEnv *env, jobject /* this */) {
    return env->NewStringUTF(API_BASE);
}
