package com.a.a;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.a.a.h.b.m;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Stand-in for the image loader's request, written from this app's calls. It loads for real and
 * synchronously on the calling thread: the model (resource id, file path or File, content, file
 * or android.resource uri) is decoded with BitmapFactory. The placeholder (j(int) / d(int)) is
 * shown first and again when decoding fails. j() makes it a bitmap request (a target gets the
 * Bitmap); otherwise a target gets a com.a.a.d.d.a.k. A failure goes to the target's
 * a(Exception, Drawable). d(), f(), g(), h() are options kept plain.
 */
public class c implements com.a.a.h.c {
    private final Context context;
    private final Object model;
    private int placeholder;
    private boolean bitmap;

    c(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public c j(int placeholderId) {
        placeholder = placeholderId;
        return this;
    }

    public c d(int placeholderId) {
        return j(placeholderId);
    }

    public c j() {
        bitmap = true;
        return this;
    }

    public c d() {
        return this;
    }

    public c f() {
        return this;
    }

    public c g() {
        return this;
    }

    public c h() {
        return this;
    }

    public void a(ImageView view) {
        view.setImageDrawable(placeholder());
        try {
            view.setImageBitmap(decode());
        } catch (Exception e) {
            view.setImageDrawable(placeholder());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void b(m target) {
        target.a(this);
        Drawable shown = placeholder();
        target.a(shown);
        Object resource;
        try {
            Bitmap decoded = decode();
            resource = bitmap ? decoded : new com.a.a.d.d.a.k(context.getResources(), decoded);
        } catch (Exception e) {
            target.a(e, shown);
            return;
        }
        target.a(resource, null);
    }

    private Drawable placeholder() {
        return placeholder == 0 ? null : context.getDrawable(placeholder);
    }

    private Bitmap decode() throws Exception {
        Object source = model;
        if (source instanceof String) {
            Uri uri = Uri.parse((String) source);
            source = uri.getScheme() == null ? new File((String) source) : uri;
        }
        if (source instanceof Uri && ContentResolver.SCHEME_FILE.equals(((Uri) source).getScheme())) {
            source = new File(((Uri) source).getPath());
        }
        Bitmap result;
        if (source instanceof Integer) {
            result = BitmapFactory.decodeResource(context.getResources(), (Integer) source);
        } else if (source instanceof File) {
            // Checked here: a missing file must fail even where decodeFile would answer anyway.
            if (!((File) source).isFile()) throw new FileNotFoundException(source.toString());
            result = BitmapFactory.decodeFile(((File) source).getPath());
        } else if (source instanceof Uri
                && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(((Uri) source).getScheme())) {
            Uri uri = (Uri) source;
            String pkg = uri.getAuthority();
            Resources res = context.getPackageName().equals(pkg) ? context.getResources()
                    : context.getPackageManager().getResourcesForApplication(pkg);
            List<String> path = uri.getPathSegments();
            int id = path.size() == 1 ? Integer.parseInt(path.get(0))
                    : res.getIdentifier(path.get(1), path.get(0), pkg);
            result = BitmapFactory.decodeResource(res, id);
        } else if (source instanceof Uri) {
            InputStream in = context.getContentResolver().openInputStream((Uri) source);
            if (in == null) throw new FileNotFoundException(source.toString());
            try {
                result = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } else {
            throw new FileNotFoundException("no image for " + model);
        }
        if (result == null) throw new IOException("cannot decode " + model);
        return result;
    }
}
