package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager, written from this app's calls: a plain container
 * (inflated, with an id) that shows only its current page, the page's fragment; no swiping.
 */
public class ViewPager extends FrameLayout {
    private FragmentStatePagerAdapter mAdapter;
    private int mCurrentItem = -1;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's first page. */
    public void setAdapter(FragmentStatePagerAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = -1;
        if (adapter != null && adapter.getCount() > 0) {
            setCurrentItem(0);
        }
    }

    public FragmentStatePagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Sets the current page. */
    public void setCurrentItem(int item) {
        if (mAdapter == null || item == mCurrentItem) {
            return;
        }
        mCurrentItem = item;
        mAdapter.setPrimaryItem(this, item);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Keeps the current page, so that a pager made again (back from the back stack) shows it. */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("item", mCurrentItem);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
        setCurrentItem(((Bundle) state).getInt("item"));
    }
}
