package com.belbefen.apps.musicplayer.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.belbefen.apps.musicplayer.services.CastServiceCompat;
import com.belbefen.apps.musicplayer.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device would do and Robolectric doesn't, used by the start and the tests:
 * the media store filled from a catalogue file, the catalogue's songs known to the MediaPlayer
 * (their length and a short preparation delay), and the app's media browser services created
 * and their binders handed out by bindService.
 */
public final class Host {

    /** The catalogue used when the "catalogue" setting names none. */
    public static final String SAMPLE_CATALOGUE = "stubs/host/sample-catalogue.json";

    public static MediaStoreStandIn mediaStore;
    public static MusicService musicService;
    public static CastServiceCompat castService;

    private Host() {
    }

    public static void install(Application application) throws Exception {
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        mediaStore.load(System.getProperty("catalogue", SAMPLE_CATALOGUE));
        try (Cursor songs = application.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            while (songs.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(songs.getInt(1), 50));
            }
        }
        musicService = bind(application, Robolectric.buildService(MusicService.class).create().get());
        castService = bind(application, Robolectric.buildService(CastServiceCompat.class).create().get());
    }

    private static <T extends Service> T bind(Application application, T service) {
        ComponentName name = new ComponentName(application, service.getClass());
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        return service;
    }
}
