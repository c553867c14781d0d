/*
 * A ScrollView that, when a scroll is flagged as pending and keepScrolledToBottom is set, jumps
 * back to the previous vertical offset on the next scroll change.
 */
package com.soldelin.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private boolean scrollPending;
    private boolean keepScrolledToBottom;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollPending) {
            if (keepScrolledToBottom) {
                scrollTo(0, oldt);
            }
            // Cleared whether or not the jump happened, so each pending flag affects only one
            // scroll change.
            scrollPending = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }


}
