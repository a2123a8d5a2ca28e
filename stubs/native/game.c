/* Stand-in for the game's native library (the Cocos2d-x game itself is not part of this project):
 * the Java side's native callbacks log what they are given through android.util.Log, tag "game". */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_melberen_wc_thailand_WorldCupPurchase_nativePayCallBack(
        JNIEnv *env, jclass cls, jstring productid, jstring resultCode) {
    const char *product = (*env)->GetStringUTFChars(env, productid, NULL);
    const char *code = (*env)->GetStringUTFChars(env, resultCode, NULL);
    char text[256];
    snprintf(text, sizeof text, "nativePayCallBack %s %s", product, code);
    (*env)->ReleaseStringUTFChars(env, productid, product);
    (*env)->ReleaseStringUTFChars(env, resultCode, code);
    logLine(env, text);
}

JNIEXPORT void JNICALL Java_com_melberen_wc_thailand_WorldCupFBLogin_nativeLoginCallBack(
        JNIEnv *env, jclass cls, jboolean success) {
    logLine(env, success ? "nativeLoginCallBack true" : "nativeLoginCallBack false");
}
