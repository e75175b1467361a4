package com.a.a.h.a;

/** Stand-in for the image loader's animation handed with a loaded resource; the loader passes none (null). */
public interface c<R> {
}
