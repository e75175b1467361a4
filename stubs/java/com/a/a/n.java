package com.a.a;

/** Stand-in for the image loader's type holding b<T>, a provider of an item's preload size. */
public final class n {
    private n() {}

    public interface b<T> {
        int[] a(T item, int width, int height);
    }
}
