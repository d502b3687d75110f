// Stand-in for the support library's GridLayoutManager, which no registry here serves.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Spans are always columns here, even when horizontal, unlike the library.
        columns = spanCount;
    }
}
