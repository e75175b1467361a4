package com.a.a.h.b;

import android.graphics.drawable.Drawable;

import com.a.a.h.c;

/**
 * Stand-in for the image loader's simple target, written from this app's calls: j() (original
 * size) or j(width, height); every method has a body, so subclasses override only what they use
 * and may call super.a(Exception, Drawable).
 */
public abstract class j<Z> implements m<Z> {
    private final int width;
    private final int height;
    private c request;

    public j() {
        this(a_4, a_4);
    }

    public j(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void a(Drawable placeholder) {}

    @Override
    public void a(k sizeCallback) {
        sizeCallback.a(width, height);
    }

    @Override
    public void a(c request) {
        this.request = request;
    }

    @Override
    public c c_() {
        return request;
    }

    @Override
    public void a(Exception exception, Drawable drawable) {}

    @Override
    public void a(Z resource, com.a.a.h.a.c<? super Z> animation) {}

    @Override
    public void b(Drawable drawable) {}
}
