// Stand-in for the Android design library's android.support.design.widget.AppBarLayout (not served
// here): a vertical LinearLayout whose children carry scroll flags.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public static final int SCROLL_FLAG_SCROLL = 0x1;
        public static final int SCROLL_FLAG_EXIT_UNTIL_COLLAPSED = 0x2;

        int scrollFlags;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Stores the flags only; unlike the design library, nothing here scrolls or collapses
         * children by them.
         */
        public void setScrollFlags(int flags) {
            scrollFlags = flags;
        }
    }
}
