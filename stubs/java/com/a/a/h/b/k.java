package com.a.a.h.b;

/** Stand-in for the image loader's size callback: a(width, height) reports a target's size. */
public interface k {
    void a(int width, int height);
}
