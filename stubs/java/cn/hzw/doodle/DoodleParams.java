/*
 * Stand-in for a doodle library's parameters, which can't be had here: the fields GalleryActivity
 * sets, carried in an intent extra. b is the picture's path, j the pen size, m the pen colour; h
 * and n are kept as set.
 */
package cn.hzw.doodle;

import java.io.Serializable;

public class DoodleParams implements Serializable {
    public String b;
    public boolean h;
    public float j;
    public int m;
    public boolean n;
}
