package android.support.design.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the design library's TabLayout, written from this app's calls (MusicTabsFragment):
 * a row of tabs, one per page title of the pager's adapter; the current page's tab is bold and
 * opaque, and a tab click shows its page.
 */
public class TabLayout extends LinearLayout {
    private ViewPager tabPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(ViewPager pager) {
        tabPager = pager;
        removeAllViews();
        FragmentStatePagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabPager.setCurrentItem(page);
                    tabShowSelection();
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        tabShowSelection();
    }

    /** Follows the pager's page also where no tab click set it (a pager back from the back stack). */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (tabPager != null) {
            tabShowSelection();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void tabShowSelection() {
        int current = tabPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == current);
            tab.setTypeface(null, i == current ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(i == current ? 1f : 0.6f);
        }
    }
}
