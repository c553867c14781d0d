// Stand-in for the HListView library (not served): a small horizontal list. It lays the
// adapter's views side by side from a horizontal scroll offset, scrolls by touch drag or
// scrollBy(int), and reports onScroll after each layout and scroll. A position's view is kept
// until the adapter's data changes.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Builds each adapter view with a null convertView and keeps it per position until the data
 * changes, whereas HListView recycles views between positions; this stub also has no fling after a
 * drag and never calls onScrollStateChanged, both of which HListView does.
 */
public class HListView extends AbsHListView {

    private final SparseArray<View> views = new SparseArray<View>();
    private final int touchSlop;
    private ListAdapter adapter;
    private int scrollOffset;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            views.clear();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            views.clear();
            requestLayout();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        views.clear();
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Ignored in this stub, whereas HListView moves the list to the given position.
     */
    @Override
    public void setSelection(int position) {
    }

    /**
     * Scrolls the items dx pixels to the left (right when negative), within the list's ends.
     */
    public void scrollBy(int dx) {
        scrollOffset += dx;
        fill();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list is as tall as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
                && adapter.getCount() > 0) {
            View first = obtainView(0, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(),
                    resolveSize(first.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fill();
    }

    private View obtainView(int position, int heightMeasureSpec) {
        View view = views.get(position);
        if (view == null) {
            view = adapter.getView(position, null, this);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(generateDefaultLayoutParams());
            }
            views.put(position, view);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                params.width), getChildMeasureSpec(heightMeasureSpec, 0, params.height));
        return view;
    }

    /**
     * Adds the items that fall inside the list's width at the current offset and reports them.
     */
    private void fill() {
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        int width = getWidth();
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int[] widths = new int[count];
        int total = 0;
        for (int i = 0; i < count; i++) {
            widths[i] = obtainView(i, heightSpec).getMeasuredWidth();
            total += widths[i];
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - width));

        int first = -1;
        int visible = 0;
        int x = -scrollOffset;
        for (int i = 0; i < count && x < width; i++) {
            if (x + widths[i] > 0) {
                View view = views.get(i);
                addViewInLayout(view, -1, view.getLayoutParams(), true);
                view.layout(x, 0, x + widths[i], view.getMeasuredHeight());
                if (first < 0) {
                    first = i;
                }
                visible++;
            }
            x += widths[i];
        }
        invalidate();
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, Math.max(first, 0), visible, count);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfMoved(event.getX());
        }
        return dragging;
    }

    /**
     * Here a tap only updates the drag state and never reaches an item click listener, unlike
     * HListView, which reports clicks on its items.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(event.getX());
                if (dragging) {
                    int dx = (int) (lastX - event.getX());
                    lastX -= dx;
                    scrollBy(dx);
                }
                break;
            default:
                dragging = false;
        }
        return true;
    }

    private void startDragIfMoved(float x) {
        if (!dragging && Math.abs(x - lastX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
