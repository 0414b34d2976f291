/*
 * Stand-in for the native core libcyretra_wallet_gui_lib, which can't be had here: its only
 * entry, Ipc.ipc, writes each message to Android's log (info level) with the webViewId as tag.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_cyretra_wallet_Ipc_ipc(JNIEnv *env, jobject ipc, jstring webViewId, jstring message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, webViewId, message);
}
