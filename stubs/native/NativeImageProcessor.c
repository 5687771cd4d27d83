/*
 * Stand-in for the native image library NativeImageProcessor, which can't be had here. It is
 * loaded by MainActivity, SelSizeActivity and com.mivinix.testgrayview.MainActivity, and holds the
 * latter's processPixels (a) and applyFilter (b): both turn the pixels grey in place, alpha kept,
 * and answer how many pixels they changed.
 */
#include <jni.h>

static jint grey(JNIEnv *env, jintArray pixels, jint width, jint height) {
    jsize length = (*env)->GetArrayLength(env, pixels);
    jsize count = width * height < length ? width * height : length;
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint changed = 0;
    for (jsize i = 0; i < count; i++) {
        unsigned int c = (unsigned int) p[i];
        unsigned int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        unsigned int v = (r + g + b) / 3;
        unsigned int out = (c & 0xff000000u) | (v << 16) | (v << 8) | v;
        if (out != c) {
            p[i] = (jint) out;
            changed++;
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    return changed;
}

JNIEXPORT jint JNICALL Java_com_mivinix_testgrayview_MainActivity_a(JNIEnv *env, jclass cls,
        jintArray pixels, jint width, jint height, jint type) {
    return grey(env, pixels, width, height);
}

JNIEXPORT jint JNICALL Java_com_mivinix_testgrayview_MainActivity_b(JNIEnv *env, jclass cls,
        jintArray pixels, jint width, jint height, jint type) {
    return grey(env, pixels, width, height);
}
