// Stand-in for the Android support library's android.support.v4.view.ViewPager (not served here):
// a FrameLayout that holds one page per adapter item, shows the current one, and moves one page on
// a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FragmentStatePagerAdapter adapter;
    private int currentItem;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        // Every page is created up front, whereas the support ViewPager builds only pages within
        // its offscreen limit, one on each side by default.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored here, where the support ViewPager clamps them to the
        // first or last page.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrentPage();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrentPage();
    }

    private void showCurrentPage() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledPagingTouchSlop()) {
                setCurrentItem(dx < 0 ? currentItem + 1 : currentItem - 1);
            }
        }
        super.dispatchTouchEvent(event);
        // The pager keeps the whole gesture so that it sees where the swipe ends.
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
