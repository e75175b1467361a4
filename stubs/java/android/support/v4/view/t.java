package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

/** Stand-in for the support library's menu item helper (shrunk name t): a(item) is the item's action view. */
public class t {
    public static View a(MenuItem item) {
        return item.getActionView();
    }
}
