/*
 * Hosts a ViewPager as its first child and forwards every touch on the container to it, shifted so
 * that each gesture begins at the container's center, which lets the whole container area drive
 * swiping. Child clipping is off so pages can draw beyond the pager, and the container listens to
 * the pager's page events so it can redraw while a scroll is in progress.
 */
package com.soldelin.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;

    boolean isScrolling = false;

    private Point centerPoint = new Point();
    private Point downPoint = new Point();

    public PagerContainer(Context context)
    {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // Without this, pages drawn beyond the pager's bounds would be cut off by the container.
        setClipChildren(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            enableSoftwareLayer();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void enableSoftwareLayer()
    {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFinishInflate()
    {
        try
        {
            //Sets the ViewPager
            viewPager = (ViewPager) this.getChildAt(0);
            // A missing first child throws NullPointerException here and a non-pager child throws
            // ClassCastException above; the catch turns both into the IllegalStateException below.
            viewPager.setOnPageChangeListener(this);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(
                    "The root child of PagerContainer must be a ViewPager");
        }
    }

    public ViewPager getViewPager()
    {
        return viewPager;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        centerPoint.x = w / 2;
        centerPoint.y = h / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = (int) ev.getX();
                downPoint.y = (int) ev.getY();
                break;
        }

        // Example: a 400x200 container has center (200, 100); a press at (50, 80) gives offset
        // (150, 20) and arrives at (200, 100), and a later move to (30, 80) arrives at (180, 100),
        // so the drag distance is kept.
        ev.offsetLocation(centerPoint.x - downPoint.x, centerPoint.y - downPoint.y);

        return viewPager.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(isScrolling)
        {
            // Redraw on each scroll step only while dragging or settling, as tracked by
            // onPageScrollStateChanged.
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling both count as scrolling.
        isScrolling = state != ViewPager.SCROLL_STATE_IDLE;


    }
}
