package com.a.a.e;

/** Stand-in for the image loader's lifecycle listener, the parent of com.a.a.h.b.m; nothing calls its members. */
public interface h {
}
