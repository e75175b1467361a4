package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's SearchView, written from this app's calls
 * (SearchableMediaFragment, the search menu item's action view): the framework SearchView, whose
 * query listener c gets a(query) on submit and b(text) on each text change.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Set the query listener; its answers go back to the framework (true = handled). */
    public void a(final c listener) {
        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.a(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.b(newText);
            }
        });
    }

    /** Query listener: a(query) submitted, b(text) changed. */
    public interface c {
        boolean a(String query);

        boolean b(String newText);
    }
}
