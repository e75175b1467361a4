package com.a.a.d.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** Stand-in for the image loader's bitmap drawable, what a plain request hands a target; b() is its bitmap. */
public class k extends BitmapDrawable {
    public k(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public Bitmap b() {
        return getBitmap();
    }
}
