package android.support.v4.app;

import java.util.ArrayList;

/**
 * Stand-in for the support library's FragmentTransaction, written from this app's calls: replace,
 * show and hide, optionally on the back stack; transitions and animations are not played.
 * Commit hands it to its FragmentManager, which runs it on the main looper's next turn.
 */
public class FragmentTransaction {
    public static final int TRANSIT_FRAGMENT_OPEN = 4097;

    static class Op {
        static final int REPLACE = 1, SHOW = 2, HIDE = 3;
        final int cmd;
        final Fragment fragment;
        final int containerId;
        /** The fragments a replace took out of the container, put back when it is popped. */
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment, int containerId) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
        }
    }

    private final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(new Op(Op.REPLACE, fragment, containerViewId));
        return this;
    }

    /** The tag is not kept: nothing looks fragments up by tag. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return replace(containerViewId, fragment);
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(Op.SHOW, fragment, 0));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(Op.HIDE, fragment, 0));
        return this;
    }

    /** The name is not kept: Back pops the newest entry. */
    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public void commit() {
        mManager.enqueue(this);
    }

    /** No state is saved, so this is the same as commit. */
    public void commitAllowingStateLoss() {
        commit();
    }
}
