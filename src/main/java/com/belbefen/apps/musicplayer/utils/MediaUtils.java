/*
 * Static helpers for a media player with no shared state: tinting icons, building progress
 * dialogs, reading screen size and converting between dp and px, building album-art URIs and
 * cached cover files, telling whether an item can still be played, reading title and duration
 * metadata, guessing MIME types from paths, and formatting durations as text. A few methods build
 * on others: getAlbumArtFile falls back to getDefaultArtFile, getAlbumArtUriForPath uses
 * getAlbumArtUri, isVideo relies on getMimeType's "image" fallback, and formatDuration hands its
 * parts to formatHms.
 */
package com.belbefen.apps.musicplayer.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.belbefen.apps.musicplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MediaUtils {
    public static Drawable getTintedDrawable(Context context, int drawable) {
        Drawable playDrawable = ContextCompat.getDrawable(context, drawable);
        // mutate() gives this drawable its own state, so the filter does not also tint other
        // drawables loaded from the same resource; MULTIPLY turns white areas into appBlue and
        // leaves black areas black.
        playDrawable.mutate()
                .setColorFilter(ContextCompat.getColor(context, R.color.appBlue), PorterDuff.Mode.MULTIPLY);
        return playDrawable;
    }
    /**
     * The dialog is only built, not shown, so the caller must show and dismiss it; null formats
     * hide the percent and count text, and setCancelable(false) stops the back key from closing
     * it.
     */
    public static ProgressDialog createProgressDialog(Context mContext, String msg) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setProgressPercentFormat(null);
        dialog.setProgressNumberFormat(null);
        return dialog;
    }
    public static int getScreenWidth(Context con){
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }
    /**
     * Unlike getScreenWidth, this needs an Activity because it reads the activity's own
     * WindowManager; both results are in pixels.
     */
    public static int getScreenHeight(Activity con) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        con.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
    /**
     * Divides by the display density, e.g. 300 px at density 2.0 gives 150 dp.
     */
    public static float pxToDp(Context con,float px) {
        return px / con.getResources().getDisplayMetrics().density;
    }
    public static int dpToPx(Context con,float dp) {
        // The cast truncates rather than rounds, e.g. 10.5 dp at density 1.5 is 15.75 and becomes
        // 15 px.
        return (int) (dp * con.getResources().getDisplayMetrics().density);
    }
    public static String getAlbumArtUri(long album_id) {
        // The id is appended as the last path segment, so album 42 gives the albumart URI ending
        // in "/42".
        Uri imageUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),album_id);
        return imageUri.toString();
    }
    // Copies the cover of a missing audio file into the cache; falls back to the default art on failure.
    public static File getAlbumArtFile(Context con, MediaItem mediaItem) {
        // The path is first tried as a plain file; only when nothing exists there is the same
        // string parsed as a content URI below, and items whose MIME type lacks "audio" get this
        // file back unchanged.
        File file=new File(mediaItem.getPath());
        try {
            if(mediaItem.getMimeType().contains("audio")) {
                if(!file.exists()) {
                    InputStream in=con.getContentResolver().openInputStream(Uri.parse(mediaItem.getPath()));
                    Bitmap cover= BitmapFactory.decodeStream(in);
                    // The stream is closed right after decoding, before anything is written, so it
                    // is not left open when the cache file is written.
                    in.close();
                    // The cache file is named after the title, so an existing file with that title
                    // is reused as is and items sharing a title share one cover.
                    file=new File(con.getCacheDir(), mediaItem.getTitle());
                    if(!file.exists()) {
                        // A stream that does not decode makes no cache file.
                        if(cover == null)
                            throw new Exception("cover not decoded");
                        FileOutputStream out = new FileOutputStream(file);
                        cover.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure falls back to the default art, including a stream that does not decode.
            // If that fallback also fails, the original path is returned.
            file=getDefaultArtFile(con,file);
        }
        return file;
    }
    /**
     * Decodes the asset and writes it into the cache again on every call, deleting any older copy
     * first; on any error it logs and returns the file it was given.
     */
    public static File getDefaultArtFile(Context con, File file) {
        try
        {
            AssetManager assetManager=con.getAssets();
            InputStream istr = assetManager.open("no_name.png");
            Bitmap bmp = BitmapFactory.decodeStream(istr);
            istr.close();
            File defaultFile=new File(con.getCacheDir(), "no_name.png");
            if (defaultFile.exists ()) defaultFile.delete ();
            FileOutputStream out = new FileOutputStream(defaultFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            file=defaultFile;
        }
        catch(Exception e)
        {
            Log.e("errr",e.toString());
        }
        return file;
    }
    public static String getAlbumArtUriForPath(Context con, String path) {
        String albumArt = null;
        // Matches the row whose DATA column equals the path exactly; only the first matching row
        // is used, and null comes back when nothing matches or the query gives no cursor.
        final Cursor cursor = con.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.DATA + "=? ",
                new String[]{path}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                albumArt = MediaUtils.getAlbumArtUri(albumId);
            }
            cursor.close();
        }
        return albumArt;
    }
    public static String getTrackTitle(Context con, String data) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String trackTitle="";
        try {
            // Any failure here, or an empty title, falls back to the file name, so "/music/a.mp3"
            // gives "a.mp3".
            retriever.setDataSource(data);
            trackTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if(TextUtils.isEmpty(trackTitle))
                throw new Exception("title not found");
        } catch (Exception e) {
            File file = new File(data);
            trackTitle=file.getName();
        }
        return trackTitle;
    }
    public static boolean isMediaAvailable(Context con, MediaItem item) {
        boolean available=false;
        // Checks run in order: a valid URL that is not audio counts as available without being
        // fetched, then any image or video with a path, and only audio is looked up in the content
        // provider.
        if(!TextUtils.isEmpty(item.getPath()) && URLUtil.isValidUrl(item.getPath()) && !item.getMimeType().contains("audio"))
            available=true;
        else if(!TextUtils.isEmpty(item.getPath()) && (item.getMimeType().contains("image") ||
                item.getMimeType().contains("video")))
            available=true;
        else if (!TextUtils.isEmpty(item.getPath()) && item.getMimeType().contains("audio")) {
            // Local audio is available only if the file behind its content URI still exists.
            ContentResolver resolver = con.getContentResolver();
            String[] projection = { MediaStore.Audio.Media.DATA };
            Uri tempUri = Uri.parse(item.getPath());
            Cursor cursor = resolver.query(tempUri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column 0 is DATA because the projection has just that column; the cursor is
                    // closed on both branches before the file check.
                    String filePath = cursor.getString(0);
                    cursor.close();
                    available = new File(filePath).exists();

                } else {
                    cursor.close();
                }
            }
        }
        return available;
    }
    public static long getDuration(String path) {
        long duration=0;
        // URLs are never read and return 0; for local paths the value is in milliseconds, and
        // missing or bad metadata makes parseLong throw, which also leaves 0.
        if(!URLUtil.isValidUrl(path)){
            try {
                final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                duration=Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                Log.e("time",duration+"");
            }catch (Exception ignore){}
        }
        return duration;
    }
    public static void splitDuration(long dur) {
        long seconds = dur / 1000L;
        long minutes = (seconds - (seconds / 3600L) * 3600L) / 60L * 60L;
        long hours = seconds / 3600L;
        seconds = seconds - ((seconds / 3600L) * 3600L + minutes);
    }
    /**
     * Because getMimeType falls back to "image", a path with an unknown extension is never
     * reported as video.
     */
    public static boolean isVideo(String path) {
        String mimeType = getMimeType(path);
        return mimeType.contains("video");
    }
    public static String getMediaItemType(MediaBrowserCompat.MediaItem mediaItem) {
        // The item's type is read from the text of its description subtitle.
        return mediaItem.getDescription().getSubtitle().toString();
    }
    public static String getDisplaySubtitle(Bundle bundle) {
        return bundle.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
    }
    public static MediaDescriptionCompat toMediaDescription(MediaBrowserCompat.MediaItem mediaItem) {
        Bundle mediaItemExtras = mediaItem.getDescription().getExtras();
        // Every field is taken from the extras, not from the item's own description fields, and
        // the extras are carried over to the new description.
        return new MediaDescriptionCompat.Builder()
                .setExtras(mediaItemExtras)
                .setTitle(mediaItemExtras.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setMediaUri(Uri.parse(mediaItemExtras.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
                .setMediaId(mediaItemExtras.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                .setIconUri(Uri.parse(mediaItemExtras.getString(MediaMetadataCompat.METADATA_KEY_ART_URI, "")))
                .build();
    }
    // Falls back to "image" when no MIME type is known for the extension.
    public static String getMimeType(String url) {
        String type = "";
        String extension = "";

        int dotPos = url.lastIndexOf('.');
        // Requiring a position above 0 means a name starting with its only dot, such as ".mp3",
        // yields no extension here. "a/b/song.MP3" gives "MP3", which is lowercased below, and
        // "a.mp4?t=1" gives "mp4".
        if (0 < dotPos) {
            extension = url.substring(dotPos + 1).split("\\?")[0];
        }

        if(TextUtils.isEmpty(extension)){
            // Used when there is no dot past the first character or nothing follows the dot,
            // letting MimeTypeMap pull the extension from the URL.
            extension = MimeTypeMap.getFileExtensionFromUrl(url);
        }

        String mimeType = null;


        if (extension != null) {
            // Lowercased because the map looks up lowercase extensions, so "MP3" becomes "mp3".
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        if (TextUtils.isEmpty(mimeType))
            type = "image";
        else
            type=mimeType;
        return type;
    }
    /**
     * Expects seconds, so a millisecond value such as getDuration's needs dividing by 1000 first;
     * 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05".
     */
    public static String formatDuration(long duration) {
        long hours = duration / 3600L;
        duration -= hours * 3600L;
        long minutes = duration / 60L;
        duration -= minutes * 60L;
        long seconds = duration;
        return formatHms(hours, minutes, seconds);
    }
    public static String formatHms(long h, long m, long s) {
        String hours = Long.toString(h);
        String minutes = Long.toString(m);
        String seconds = Long.toString(s);
        // Each part is padded to at least two digits; larger values keep all their digits, so 100
        // hours shows as "100".
        hours = h >= 10 ? hours : ("0" + hours);
        minutes = m >= 10 ? minutes : ("0" + minutes);
        seconds = s >= 10 ? seconds : ("0" + seconds);
        return hours + ":" + minutes + ":" + seconds;
    }
    public static String formatTwoDigits(int i) {
        String s;
        // Only 0 to 9 get a leading zero: 7 gives "07", while 12 stays "12" and -3 stays "-3".
        if (i >= 0 && i < 10)
            s = "0" + Integer.toString(i);
        else
            s = "" + i;
        return s;
    }
    /**
     * Each cursor is checked for null on its own, so either one may be null.
     */
    private static void closeCursors(Cursor cursor, Cursor otherCursor) {
        if(cursor!=null)
            cursor.close();
        if (otherCursor!=null) otherCursor.close();
    }
    private static Cursor queryImages(Context context) {
        String[] IMAGE_PROJECTION = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.ORIENTATION};
        // Rows come newest first by modification date and include each image's orientation.
        return MediaStore.Images.Media.query(context.getContentResolver(),MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION,"",null,
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
    }
    private static Cursor queryVideos(Context context) {
        String[] VIDEO_PROJECTION = {MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_MODIFIED};
        // Unlike queryImages, no sort order or orientation column is asked for here.
        return MediaStore.Video.query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION);
    }
}
