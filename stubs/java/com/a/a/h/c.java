package com.a.a.h;

/** Stand-in for the image loader's request as a target holds it (m.a(c), m.c_()); com.a.a.c implements it. */
public interface c {
}
