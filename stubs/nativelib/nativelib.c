/*
 * Stand-in for the app's bundled native library "nativelib" (loaded by no.peldero.nyheter.Keys).
 * It holds no token: each function returns the value of a setting, an environment variable
 * (NEWSPAPER_TOKEN, AMPLITUDE_TOKEN), or "" when it is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL Java_no_peldero_nyheter_Keys_newsPaperToken(JNIEnv *env, jobject self) {
    return setting(env, "NEWSPAPER_TOKEN");
}

JNIEXPORT jstring JNICALL Java_no_peldero_nyheter_Keys_amplitudeToken(JNIEnv *env, jobject self) {
    return setting(env, "AMPLITUDE_TOKEN");
}
