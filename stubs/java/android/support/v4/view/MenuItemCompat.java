package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

/** Stand-in for the support library's menu item helper: getActionView(item) is the item's action view. */
public class MenuItemCompat {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
