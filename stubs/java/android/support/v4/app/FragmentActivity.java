package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;

/**
 * Stand-in for the support library's FragmentActivity, written from this app's calls: an Activity
 * whose FragmentManager follows its lifecycle, which inflates the fragment tags of its layouts,
 * adds the fragments' options menus and on Back pops the fragment back stack before finishing.
 */
public class FragmentActivity extends Activity {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final FragmentManager mFragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    public MediaControllerCompat getSupportMediaController() {
        return MediaControllerCompat.getMediaController(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.moveAll(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.execPendingActions();
        mFragments.moveAll(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.moveAll(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveAll(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveAll(Fragment.VIEW);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.moveAll(Fragment.INIT);
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mFragments.createOptionsMenu(menu, getMenuInflater());
        return true;
    }

    /**
     * This activity is its layout inflater's factory: a fragment tag becomes the fragment named by
     * android:name (or class), registered under its android:id, and the tag is replaced by its view.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        if (className == null) {
            className = attrs.getAttributeValue(null, "class");
        }
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot instantiate fragment " + className, e);
        }
        return mFragments.addInflated(fragment, attrs.getAttributeResourceValue(ANDROID_NS, "id", 0));
    }
}
