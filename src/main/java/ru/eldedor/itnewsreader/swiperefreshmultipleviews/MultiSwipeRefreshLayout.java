package ru.eldedor.itnewsreader.swiperefreshmultipleviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A SwipeRefreshLayout whose pull is decided by the children named in setSwipeableChildren: it
 * starts only when none of those that show can still scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] mSwipeableChildren = new View[0];

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        mSwipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++)
            mSwipeableChildren[i] = findViewById(ids[i]);
    }

    @Override
    public boolean canChildScrollUp() {
        for (View view : mSwipeableChildren) {
            if (view != null && view.isShown() && view.canScrollVertically(-1))
                return true;
        }
        return false;
    }
}
