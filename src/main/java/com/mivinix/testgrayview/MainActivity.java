/*
 * Activity whose class initializer loads two native libraries, with wrappers that pass pixel
 * arrays and byte-buffer pairs straight to native routines and return their results unchanged.
 */
package com.mivinix.testgrayview;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    static {
        // Both loads run once when the class is initialized; a missing library throws
        // UnsatisfiedLinkError there, before any wrapper reaches native code.
        System.loadLibrary("NativeImageProcessor");
        System.loadLibrary("native-imlib");
    }
    public static int processPixels(int pixels[], int width, int height, int type) {
        return a(pixels, width, height, type);
    }

    int width = 200;
    int height = 200;

    /**
     * The width and height parameters shadow the fields of the same name, so the caller's values
     * are forwarded.
     */
    public int applyFilter(int pixels[], int width, int height, int type) {
        return b(pixels, width, height, type);
    }

    public static boolean matchBuffers(byte buffer[], byte buffer2[]) {
        return c(buffer, buffer2);
    }

    public static boolean compareBuffers(byte[] buffer, byte[] buffer2) {
        return d(buffer, buffer2);
    }

    byte[] buffer = new byte[5000];
    boolean running = false;
    String imagePath = null;

    // Implemented in the native libraries loaded above; names are bound through JNI.
    static native int a(int pixels[], int width, int height, int type);

    static native int b(int pixels[], int width, int height, int type);

    static native boolean c(byte buffer[], byte buffer2[]);

    static native boolean d(byte[] buffer, byte[] buffer2);
}
