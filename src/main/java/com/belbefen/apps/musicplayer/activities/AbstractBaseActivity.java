/*
 * Wraps every subclass layout in a shared base layout, then adds a toolbar, a banner ad and
 * analytics tracking around it. setContentView loads the base layout, nests the subclass layout in
 * its container, sets up ads and the tracker, installs the toolbar and finally calls the subclass
 * initViews. onCreate calls initHook before it reads the default shared preferences. The home
 * button and navigation items drive the drawer. Helpers replace fragments, send analytics events
 * and exceptions, and read or fill text views in the nested content.
 */
package com.belbefen.apps.musicplayer.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belbefen.apps.musicplayer.R;
import com.belbefen.apps.musicplayer.services.CastServiceCompat;
import com.belbefen.apps.musicplayer.utils.MediaItem;
import com.belbefen.apps.musicplayer.utils.ThreadExceptionDescriber;

/**
 * Subclasses must implement initViews, which runs at the end of setContentView. onLongClick
 * consumes every long click by returning true.
 */
public abstract class AbstractBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnLongClickListener {
	public static final String CURRENT_MEDIA_DESCRIPTION_KEY = "com.belbefen.apps.musicplayer.CURRENT_MEDIA_DESCRIPTION";
	private static final int REQUEST_CODE = 1;
	public DrawerLayout drawerLayout;
	public int nightMode = -100;
	protected Tracker tracker;
	protected TextView titleView;
	protected ImageView playPauseImage;
	protected AdView adView;
	protected LinearLayout adsContainer;
	protected NavigationView navigationView;
	protected SharedPreferences preferences;
	protected ServiceConnection serviceConnection;
	public LinearLayout container;
	public CastServiceCompat castService;
	private MediaItem helper;
	private AlertDialog dialog;
	private View contentView;

	/**
	 * Shared click handler for transport buttons. Each case fetches the activity's media
	 * controller again, so a controller must be set on this activity before a click. playNow and
	 * queueItem both only cancel the dialog.
	 */
	View.OnClickListener controlsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.repeat:
					// Repeat is sent as a custom action with no extras, not as a repeat-mode
					// change.
					MediaControllerCompat.getMediaController(AbstractBaseActivity.this).getTransportControls().sendCustomAction(CastServiceCompat.ACTION_REPLAY, null);
				break;

				case R.id.rewind:
					MediaControllerCompat.getMediaController(AbstractBaseActivity.this).getTransportControls().rewind();
				break;

				case R.id.playPause: {
					// Only the playing and paused states act; any other state leaves both the icon
					// and playback as they are.
					PlaybackStateCompat state = MediaControllerCompat.getMediaController(AbstractBaseActivity.this).getPlaybackState();
					if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
						playPauseImage.setImageResource(R.drawable.pause);
						MediaControllerCompat.getMediaController(AbstractBaseActivity.this).getTransportControls().pause();
					} else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
						playPauseImage.setImageResource(R.drawable.play_now);
						MediaControllerCompat.getMediaController(AbstractBaseActivity.this).getTransportControls().play();
					}
				}
				break;

				case R.id.fastForward:
					MediaControllerCompat.getMediaController(AbstractBaseActivity.this).getTransportControls().fastForward();
				break;

				case R.id.playNow:
					dialog.cancel();
				break;

				case R.id.queueItem:
					dialog.cancel();
				break;

				default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initHook runs after super.onCreate but before preferences are loaded, so an override
		// must not read the preferences field.
		initHook();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	}

	protected abstract void initViews();

	/**
	 * Replaces whatever fragment is in the given container and commits at once. Nothing is added
	 * to the back stack, so Back does not return to the previous fragment.
	 */
	protected void replaceFragment(final Fragment fragment, int id) {
		final android.support.v4.app.FragmentManager fragmentManager      = getSupportFragmentManager();
		FragmentTransaction                          fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(id, fragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(R.layout.activity_abstract_base);
		inflateContent(layoutResID);
		setupToolbar();
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			// The home/up button opens the drawer when one is set, and otherwise acts as Back.
			case android.R.id.home:
				if (drawerLayout == null) {
					onBackPressed();
				} else {
					drawerLayout.openDrawer(GravityCompat.START);
				}
				handled = true;
			break;

			default:
				handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onNavigationItemSelected(final MenuItem item) {
		// The drawer is closed first, then the superclass handles the item as an options item.
		// drawerLayout must be non-null here.
		drawerLayout.closeDrawer(GravityCompat.START);
		return super.onOptionsItemSelected(item);
	}

	protected void startActivityOfClass(Class<?> activity) {
		Intent i = new Intent(this, activity);
		startActivity(i);
	}

	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar is non-null here because setSupportActionBar was just called with
		// the layout's toolbar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void inflateContent(final int layoutResId) {
		// Kept in contentView so getInputText and setTextIfValid can search the subclass layout.
		contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null, false);
		adsContainer = (LinearLayout) findViewById(R.id.ads_container);
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		if (container != null) {
			container.removeAllViews();
		}
		container.addView(contentView);
		// Ads and analytics are set up after the content is in place. setupAds depends on
		// adsContainer, which is found above.
		setupAds();
		setupAnalytics();
	}

	private void setupAds() {
		// Each call creates a new smart-banner AdView, which adapts to the screen width, and
		// appends it to the ads container.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder()
		        .build();
		adView.loadAd(adRequest);
		adsContainer.addView(adView);
	}

	private void setupAnalytics() {
		// The application object must be a MusicApplication, or this cast fails.
		MusicApplication application = (MusicApplication) getApplication();
		tracker = application.getTracker(MusicApplication.TrackerId.APP_TRACKER);
		tracker.enableAutoActivityTracking(true);
		GoogleAnalytics.getInstance(this).enableAutoActivityReports(application);
	}

	protected void trackEvent(final String eventCategory, final String eventAction) {
		// tracker stays null until setContentView has run setupAnalytics, so any event sent
		// earlier is dropped.
		if (tracker != null) {
			final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			tracker.send(builder.setCategory(eventCategory).setAction(eventAction).build());
		}
	}

	public void trackException(Throwable e) {
		// The stack trace is always printed. When a tracker exists, the exception is also sent as
		// a non-fatal hit, described together with the current thread's name.
		e.printStackTrace();
		if (tracker != null) {
			tracker.send(new HitBuilders.ExceptionBuilder()
					  .setDescription(new ThreadExceptionDescriber().getDescription(Thread.currentThread().getName(), e))
				      .setFatal(false)
				      .build());
		}
	}

	/**
	 * Empty by default; onCreate calls it before preferences are read, so subclasses can override
	 * it for early setup.
	 */
	protected void initHook() {

	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	protected void handleIntent(Intent intent) {

	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	/*Util*/
	public String getInputText(int id) {
		// Reads from contentView, so it works only after setContentView. The id must name an
		// EditText in the subclass layout, and the text comes back with leading and trailing
		// whitespace removed.
		return ((EditText) contentView.findViewById(id)).getText().toString().trim();
	}

	public void setTextIfValid(int id, String value) {
		// Null, empty and the literal string "null" are skipped, which leaves the view's current
		// text as it is.
		if (!TextUtils.isEmpty(value) && !value.equals("null"))
			((TextView) contentView.findViewById(id)).setText(value);
	}

	/**
	 * A back-stack entry is added only when a name is given and dummyLayout already holds a
	 * fragment, so the first fragment placed there is not stacked. The transaction is returned
	 * uncommitted, and the caller must commit it.
	 */
	public FragmentTransaction replaceFragmentWithBackStack(Fragment fragment, String fragmentName) {
		final android.support.v4.app.FragmentManager fragmentManager      = getSupportFragmentManager();
		FragmentTransaction                          fragmentTransaction = fragmentManager.beginTransaction();
		if (fragmentName != null && getSupportFragmentManager().findFragmentById(R.id.dummyLayout) != null)
			fragmentTransaction.addToBackStack(fragmentName);
		fragmentTransaction.replace(R.id.dummyLayout, fragment, fragmentName);
		return fragmentTransaction;
	}
}
