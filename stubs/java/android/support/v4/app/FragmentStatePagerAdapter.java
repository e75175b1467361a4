package android.support.v4.app;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentStatePagerAdapter, written from this app's calls: the
 * pages of a ViewPager, one fragment each. The pager shows one page at a time; setPrimaryItem puts
 * its fragment into the pager (through the given fragment manager) in place of the previous page's,
 * which is destroyed, and tells both whether they are visible.
 */
public abstract class FragmentStatePagerAdapter {
    private final FragmentManager mManager;
    private Fragment mCurrent;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Shows page {@code position} in {@code pager} (which needs an id); called by ViewPager. */
    public void setPrimaryItem(ViewGroup pager, int position) {
        Fragment fragment = getItem(position);
        if (fragment == mCurrent) {
            return;
        }
        if (mCurrent != null) {
            mCurrent.setUserVisibleHint(false);
        }
        mCurrent = fragment;
        mManager.beginTransaction().replace(pager.getId(), fragment).commitAllowingStateLoss();
        fragment.setUserVisibleHint(true);
    }
}
