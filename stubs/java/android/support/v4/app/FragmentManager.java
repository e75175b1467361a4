package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the support library's FragmentManager, written from this app's calls: it keeps the
 * added fragments of an activity (or of a parent fragment), moves them through the host's
 * lifecycle, runs committed transactions and keeps the back stack.
 * Commits run on the main looper's next turn (and at the latest when the activity starts).
 */
public class FragmentManager {
    final FragmentActivity mActivity;
    private final Fragment mParent;
    int mState = Fragment.INIT;
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPosted, mExecuting;
    private final Runnable mExec = new Runnable() {
        @Override
        public void run() {
            mPosted = false;
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The newest added fragment shown in the container with this id, or inflated with this id. */
    public Fragment findFragmentById(int id) {
        // Only added fragments are searched, so a fragment taken out by a back-stacked replace
        // gives null here, unlike the support library, which also looks through its active
        // fragments.
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) {
                return mAdded.get(i);
            }
        }
        return null;
    }

    void enqueue(FragmentTransaction transaction) {
        mPending.add(transaction);
        if (!mPosted) {
            mPosted = true;
            mHandler.post(mExec);
        }
    }

    void execPendingActions() {
        if (mExecuting || mPending.isEmpty()) {
            return;
        }
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                FragmentTransaction t = mPending.remove(0);
                for (FragmentTransaction.Op op : t.mOps) {
                    if (op.cmd == FragmentTransaction.Op.REPLACE) {
                        for (Fragment f : new ArrayList<>(mAdded)) {
                            if (f != op.fragment && f.mContainerId == op.containerId) {
                                op.removed.add(f);
                                remove(f, t.mAddToBackStack);
                            }
                        }
                        if (!mAdded.contains(op.fragment)) {
                            add(op.fragment, op.containerId);
                        }
                    } else {
                        setHidden(op.fragment, op.cmd == FragmentTransaction.Op.HIDE);
                    }
                }
                if (t.mAddToBackStack) {
                    mBackStack.add(t);
                }
            }
        } finally {
            mExecuting = false;
        }
        mActivity.invalidateOptionsMenu();
    }

    /** Undoes the newest transaction on the back stack; false if there is none. */
    boolean popBackStack() {
        // This runs at once and reports whether anything was popped, like the support library's
        // popBackStackImmediate rather than its popBackStack, which only queues the pop and
        // returns nothing.
        execPendingActions();
        if (mBackStack.isEmpty()) {
            return false;
        }
        FragmentTransaction t = mBackStack.remove(mBackStack.size() - 1);
        for (int i = t.mOps.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.mOps.get(i);
            if (op.cmd == FragmentTransaction.Op.REPLACE) {
                remove(op.fragment, false);
                for (Fragment f : op.removed) {
                    add(f, f.mContainerId);
                }
            } else {
                setHidden(op.fragment, op.cmd != FragmentTransaction.Op.HIDE);
            }
        }
        mActivity.invalidateOptionsMenu();
        return true;
    }

    /** A fragment from a layout's fragment tag: its view is made now and placed by the inflater. */
    View addInflated(Fragment f, int id) {
        f.mFragmentId = id;
        mActive.add(f);
        mAdded.add(f);
        moveFragment(f, Math.max(mState, Fragment.VIEW));
        if (f.mView != null && f.mView.getId() == View.NO_ID) {
            f.mView.setId(id);
        }
        return f.mView;
    }

    private void add(Fragment f, int containerId) {
        f.mContainerId = containerId;
        f.mFragmentId = containerId;
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        mAdded.add(f);
        moveFragment(f, mState);
    }

    /** A fragment removed for the back stack keeps its instance (no view); otherwise it is destroyed. */
    private void remove(Fragment f, boolean keep) {
        mAdded.remove(f);
        moveFragment(f, keep ? Math.min(mState, Fragment.CREATED) : Fragment.INIT);
    }

    private void setHidden(Fragment f, boolean hidden) {
        f.mHidden = hidden;
        if (f.mView != null) {
            f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    void moveAll(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            moveFragment(f, mAdded.contains(f) ? state : Math.min(state, Fragment.CREATED));
        }
    }

    private void moveFragment(Fragment f, int target) {
        if (f.mState < Fragment.CREATED && target >= Fragment.CREATED) {
            f.mActivity = mActivity;
            // No onAttach is called before onCreate in this stub, unlike the support library.
            f.onCreate(null);
            step(f, Fragment.CREATED);
        }
        if (f.mState < Fragment.VIEW && target >= Fragment.VIEW) {
            ViewGroup container = null;
            if (f.mContainerId != 0) {
                View host = mParent == null ? mActivity.findViewById(f.mContainerId) : mParent.mView.findViewById(f.mContainerId);
                if (!(host instanceof ViewGroup)) {
                    throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                }
                container = (ViewGroup) host;
            }
            f.mView = f.onCreateView(mActivity.getLayoutInflater(), container, null);
            if (f.mView != null) {
                if (container != null) {
                    container.addView(f.mView);
                }
                f.mView.setVisibility(f.mHidden ? View.GONE : View.VISIBLE);
                if (f.mSavedViewState != null) {
                    f.mView.restoreHierarchyState(f.mSavedViewState);
                }
            }
            step(f, Fragment.VIEW);
        }
        if (f.mState < Fragment.STARTED && target >= Fragment.STARTED) {
            f.onStart();
            step(f, Fragment.STARTED);
        }
        if (f.mState < Fragment.RESUMED && target >= Fragment.RESUMED) {
            f.onResume();
            step(f, Fragment.RESUMED);
        }
        // Going down from resumed calls no onPause in this stub, unlike the support library, which
        // pauses the fragment at this step.
        if (f.mState > Fragment.STARTED && target <= Fragment.STARTED) {
            step(f, Fragment.STARTED);
        }
        if (f.mState > Fragment.VIEW && target <= Fragment.VIEW) {
            step(f, Fragment.VIEW);
            f.onStop();
        }
        // No onDestroyView is called when the view is dropped, unlike the support library.
        if (f.mState > Fragment.CREATED && target <= Fragment.CREATED) {
            step(f, Fragment.CREATED);
            if (f.mView != null) {
                // Kept for the view made again when the fragment comes back from the back stack.
                f.mSavedViewState = new SparseArray<>();
                f.mView.saveHierarchyState(f.mSavedViewState);
            }
            if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) f.mView.getParent()).removeView(f.mView);
            }
            f.mView = null;
        }
        // No onDetach follows onDestroy in this stub, unlike the support library.
        if (f.mState > Fragment.INIT && target <= Fragment.INIT) {
            step(f, Fragment.INIT);
            f.onDestroy();
            f.mChild = null;
            f.mActivity = null;
            mActive.remove(f);
        }
    }

    /** Sets the fragment's state and takes its child fragments along (children go down first). */
    private void step(Fragment f, int state) {
        f.mState = state;
        if (f.mChild != null) {
            f.mChild.moveAll(state);
        }
    }

    /** Added, shown fragments with an options menu add to it; only the shown pager page counts. */
    void createOptionsMenu(Menu menu, MenuInflater inflater) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (!f.mHidden && f.mState >= Fragment.CREATED) {
                if (f.mHasMenu && f.getUserVisibleHint()) {
                    f.onCreateOptionsMenu(menu, inflater);
                }
                if (f.mChild != null) {
                    f.mChild.createOptionsMenu(menu, inflater);
                }
            }
        }
    }
}
