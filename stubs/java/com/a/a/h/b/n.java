package com.a.a.h.b;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the image loader's view target, written from com.a.a.j.j's use: n(view), and a(k)
 * reports the view's size (laid-out size, else its layout params, else once it is laid out).
 * The other methods are the simple target's.
 */
public abstract class n<T extends View, Z> extends j<Z> {
    private final T view;

    public n(T view) {
        this.view = view;
    }

    @Override
    public void a(final k sizeCallback) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth() > 0 ? view.getWidth() : params != null ? params.width : 0;
        int height = view.getHeight() > 0 ? view.getHeight() : params != null ? params.height : 0;
        if (width > 0 && height > 0) {
            sizeCallback.a(width, height);
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right > left && bottom > top) {
                    v.removeOnLayoutChangeListener(this);
                    sizeCallback.a(right - left, bottom - top);
                }
            }
        });
    }
}
