package com.a.a;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the image loader's entry point, written from this app's calls: l.a(Activity) and
 * l.c(Context) give a loader whose a(model) starts a request (see c) for a Uri, String, File or
 * Integer (resource id) model.
 */
public class l {
    private final Context context;

    private l(Context context) {
        this.context = context;
    }

    public static l a(Activity activity) {
        return new l(activity);
    }

    public static l c(Context context) {
        return new l(context);
    }

    public c a(Object model) {
        return new c(context, model);
    }
}
