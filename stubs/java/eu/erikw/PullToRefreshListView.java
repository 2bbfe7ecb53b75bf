// Stand-in for erikw's pull-to-refresh list (eu.erikw.PullToRefreshListView), later version: item
// clicks report positions without the header rows. performRefresh() is what a pull does.
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void performRefresh() {
        refreshing = true;
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Only clears the flag; unlike the library, no pull header or animation exists here to reset.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }
}
