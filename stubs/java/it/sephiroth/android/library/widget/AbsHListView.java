// Stand-in for the HListView library (not served): the base class of the horizontal list, with
// its scroll listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsHListView view, int scrollState);
    }

    protected OnScrollListener onScrollListener;

    public AbsHListView(Context context) {
        super(context);
    }

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }
}
