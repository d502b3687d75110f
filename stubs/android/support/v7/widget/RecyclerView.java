// Stand-in for the support library's RecyclerView, which no registry here serves: it creates and
// binds a view for every item of its adapter, laid out as its layout manager says, without scrolling.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class RecyclerView extends GridLayout {
    private LayoutManager layout;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // Unlike the support library's RecyclerView, which skips layout while no layout manager is
        // set, this stub throws in bind() unless setLayoutManager came first.
        adapter.view = this;
        bind();
    }

    void bind() {
        removeAllViews();
        setColumnCount(layout.columns);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    public abstract static class LayoutManager {
        int columns;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView view;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (view != null) {
                view.bind();
            }
        }
    }
}
