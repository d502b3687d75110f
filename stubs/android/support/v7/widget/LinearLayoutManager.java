// Stand-in for the support library's LinearLayoutManager, which no registry here serves.
package android.support.v7.widget;

import android.content.Context;
import android.widget.GridLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // reverseLayout is ignored, unlike the library, which reverses the item order.
        columns = orientation == HORIZONTAL ? GridLayout.UNDEFINED : 1;
    }
}
