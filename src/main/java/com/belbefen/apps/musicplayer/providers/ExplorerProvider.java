/*
 * Browses the file system as media items: directories become browsable items and files become
 * playable ones. getMediaItems strips baseUri from the requested URI to get a path.
 * getDirectoryItems lists that directory through an ExtensionFilter, builds one item per entry and
 * sorts the items by name, ignoring case. loadChildren and loadDirectoryInto run the same listing
 * on an AsyncTask and pass the result to a MediaBrowserServiceCompat result, detaching it first so
 * the answer can arrive later. Query access comes from the base class.
 */
package com.belbefen.apps.musicplayer.providers;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.belbefen.apps.musicplayer.utils.ExtensionFilter;
import com.belbefen.apps.musicplayer.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExplorerProvider extends AllScreenProvider {

    /**
     * Prefix of the URIs of browsable directories. getMediaItems removes it to recover the
     * directory path.
     */
    private String baseUri = "content://com.belbefen.apps.chrome.providers.filesExplorer";
    /**
     * Passed to listFiles to decide which entries of a directory are listed.
     */
    private final ExtensionFilter audioFilter = new ExtensionFilter("mp3","m4a", "aac");

    public ExplorerProvider() {
        super();
    }

    @Override
    protected List<MediaBrowserCompat.MediaItem> getMediaItems(Uri parentId){
        // replaceFirst treats baseUri as a regular expression whose dots match any character, so
        // the literal prefix still matches. For example, baseUri followed by /sdcard/Music gives
        // /sdcard/Music.
        final String path= parentId.toString().replaceFirst(baseUri,"");
        return getDirectoryItems(path);
    }

    protected List<MediaBrowserCompat.MediaItem> getDirectoryItems(String parentId){

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();


        // an empty path lists the external storage root
        String directoryPath=parentId;

        if(TextUtils.isEmpty(directoryPath)){
            directoryPath= Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File dir= new File(directoryPath);
        // listFiles returns null when the path is not a readable directory, which leaves the list
        // empty.
        File[] files= dir.listFiles(audioFilter);

        if(files!=null){

            for(File file : files) {

                 Bundle bundle = new Bundle();

                 bundle.putString(MediaMetadataCompat.METADATA_KEY_TITLE, file.getName());

                 // The absolute path serves as the media ID for both directories and files.
                 bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, file.getAbsolutePath());
                 MediaBrowserCompat.MediaItem mediaItem;

                if(file.isDirectory()) {
                    // A directory's URI is baseUri plus its path, so handing it back to
                    // getMediaItems lists that directory.
                    bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, baseUri+file.getAbsolutePath());
         /* the file is a directory*/
                    MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder().setExtras(bundle)
                            .setTitle(file.getName())
                            .setMediaUri(Uri.parse(baseUri+file.getAbsolutePath()))
                            .setMediaId(file.getAbsolutePath())
                            .build();
                    mediaItem = new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
                }
                else {
         /* the file is a file*/
                    final String mimeType= MediaUtils.getMimeType(file.getAbsolutePath());

                    // Files whose type is known and not audio use the file itself as artwork. A
                    // null or empty type sets no artwork.
                    if(!TextUtils.isEmpty(mimeType) && !mimeType.contains("audio")){
                        bundle.putString(MediaMetadataCompat.METADATA_KEY_ART_URI, file.getAbsolutePath());
                    }
                    if (!TextUtils.isEmpty(mimeType) && (mimeType.startsWith("image/")|| mimeType.startsWith("video/"))){
                        final String subTitlePath= file.getAbsolutePath();
                        final int index= subTitlePath.lastIndexOf(".");
                        if (index != -1){
                            final File subtitleFile= new File(subTitlePath.substring(0,index+1)+"srt");
                            if(subtitleFile.exists()){
                                subtitleFile.toURI().toString();
                            }
                        }
                    }
                    // The MIME type, which may be null, is shown as the subtitle. The plain path,
                    // without a content scheme, becomes the media URI.
                    bundle.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mimeType);
                    bundle.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI,file.getAbsolutePath());

                    MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder().setExtras(bundle)
                            .setTitle(file.getName())
                            .setMediaUri(Uri.parse(file.getAbsolutePath()))
                            .setMediaId(file.getAbsolutePath())
                            .build();
                    mediaItem  = new MediaBrowserCompat.MediaItem(desc,MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                }
                mediaItems.add(mediaItem);
            }

            // Directories and files are sorted together by title, ignoring case. The titles come
            // from file names, so none are null.
            Collections.sort(mediaItems,  new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((MediaBrowserCompat.MediaItem) o1, (MediaBrowserCompat.MediaItem) o2);
                }
                public int compareItems(MediaBrowserCompat.MediaItem a, MediaBrowserCompat.MediaItem b) {
                    return a.getDescription().getTitle().toString().compareToIgnoreCase(b.getDescription().getTitle().toString());
                }
            });
        }
        return mediaItems;

    }

    /**
     * Clears the caller's results list and refills it on the background thread, then sends that
     * same list. The list is therefore changed off the calling thread while the task runs.
     */
    public void loadDirectoryInto(final String directory, @NonNull final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> callback, final List<MediaBrowserCompat.MediaItem> results) {

        new AsyncTask<Void, Void, List<MediaBrowserCompat.MediaItem>>() {

            @Override
            protected List<MediaBrowserCompat.MediaItem> doInBackground(Void... params) {
                // Any exception during the listing is swallowed, and null is sent to the callback
                // instead of a list.
                try {
                    results.clear();
                    results.addAll(getDirectoryItems(directory));
                    return results;
                } catch (Exception ignore) {
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                // detach lets the service's load method return before sendResult is called. It
                // works here because execute runs onPreExecute at once on the calling thread,
                // before the service method returns.
                callback.detach();
            }

            @Override
            protected void onPostExecute(List<MediaBrowserCompat.MediaItem> result) {
                // Runs on the main thread after doInBackground and delivers the list, or null
                // after a failure.
                publish(result);
            }

            protected void publish(List<MediaBrowserCompat.MediaItem> results) {
                callback.sendResult(results);
            }
        }.execute();
    }

    /**
     * Works like loadDirectoryInto but returns a new list instead of filling one the caller owns.
     * An empty path lists the external storage root.
     */
    public void loadChildren(final String path, @NonNull final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> callback) {

        new AsyncTask<Void, Void, List<MediaBrowserCompat.MediaItem>>() {

            @Override
            protected List<MediaBrowserCompat.MediaItem> doInBackground(Void... params) {
                try {
                    return getDirectoryItems(path);
                } catch (Exception ignore) {
                    return null;
                }
            }

            @Override
            protected void onPreExecute() {
                callback.detach();
            }

            @Override
            protected void onPostExecute(List<MediaBrowserCompat.MediaItem> result) {
                publish(result);
            }

            protected void publish(List<MediaBrowserCompat.MediaItem> results) {
                callback.sendResult(results);
            }
        }.execute();
    }
}
