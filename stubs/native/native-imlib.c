/*
 * Stand-in for the native library native-imlib, which can't be had here. It holds
 * com.mivinix.testgrayview.MainActivity's matchBuffers (c) and compareBuffers (d): both answer
 * whether the two buffers hold the same bytes.
 */
#include <jni.h>
#include <string.h>

static jboolean same(JNIEnv *env, jbyteArray first, jbyteArray second) {
    if (first == NULL || second == NULL) {
        return first == second;
    }
    jsize length = (*env)->GetArrayLength(env, first);
    if (length != (*env)->GetArrayLength(env, second)) {
        return JNI_FALSE;
    }
    jbyte *a = (*env)->GetByteArrayElements(env, first, NULL);
    jbyte *b = (*env)->GetByteArrayElements(env, second, NULL);
    jboolean result = memcmp(a, b, (size_t) length) == 0;
    (*env)->ReleaseByteArrayElements(env, first, a, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, second, b, JNI_ABORT);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_mivinix_testgrayview_MainActivity_c(JNIEnv *env, jclass cls,
        jbyteArray first, jbyteArray second) {
    return same(env, first, second);
}

JNIEXPORT jboolean JNICALL Java_com_mivinix_testgrayview_MainActivity_d(JNIEnv *env, jclass cls,
        jbyteArray first, jbyteArray second) {
    return same(env, first, second);
}
