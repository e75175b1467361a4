package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment, written from this app's calls: a piece of an
 * activity's screen whose lifecycle its FragmentManager drives (see FragmentManager.moveFragment).
 */
public class Fragment {
    static final int INIT = 0, CREATED = 1, VIEW = 2, STARTED = 3, RESUMED = 4;

    int mState = INIT;
    FragmentActivity mActivity;
    FragmentManager mChild;
    View mView;
    SparseArray<Parcelable> mSavedViewState;
    int mFragmentId;
    int mContainerId;
    boolean mHidden;
    boolean mHasMenu;
    private boolean mUserVisible = true;
    private Bundle mArguments;

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public String getString(int resId) {
        return mActivity.getString(resId);
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        mHasMenu = hasMenu;
    }

    /** Pager pages are told whether they are the shown page; other fragments count as visible. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mUserVisible = isVisibleToUser;
    }

    public boolean getUserVisibleHint() {
        return mUserVisible;
    }

    /** The manager of the fragments shown inside this one's view; it follows this one's lifecycle. */
    public FragmentManager getChildFragmentManager() {
        if (mChild == null) {
            mChild = new FragmentManager(mActivity, this);
            mChild.mState = mState;
        }
        return mChild;
    }
}
