/*
 * Moves an attached ViewPager one page at a time on a repeating Handler timer, bouncing between
 * the first and last page instead of wrapping. attach must supply the pager and adapter before
 * start, or start does nothing. start cancels any pending task and schedules a new one, and stop
 * cancels it. The Handler belongs to the thread that constructs the scroller, so the task runs
 * there.
 */
package com.galrovan.ui.banner;

import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.galrovan.AppConfig;

/** This class is used to auto scroll the viewpager. */
public class BannerAutoScroller {

    /**
     * One second between moves in debug builds, ten seconds otherwise.
     */
    private final long intervalMillis = (AppConfig.DEBUG == true) ? 1000 : 10000;

    private Handler handler;
    private Runnable scrollTask;

    /**
     * Kept across start and stop calls, so a restarted rotation continues in the direction it was
     * last moving.
     */
    private volatile int direction = 1;
    private BannerPagerAdapter adapter;
    private ViewPager viewPager;


    public BannerAutoScroller() {
        handler = new Handler();
    }

    public void attach(ViewPager viewPager, BannerPagerAdapter adapter) {
        this.viewPager = viewPager;
        this.adapter = adapter;
    }

    public void start() {
        if (adapter == null || viewPager == null) return;

        // Cancelling first keeps repeated start calls from stacking tasks and speeding up the
        // rotation.
        if (scrollTask != null) {
            handler.removeCallbacks(scrollTask);
        }

        scrollTask = new Runnable() {
            @Override
            public void run() {
                int page = viewPager.getCurrentItem();

                // The direction starts forward and flips at either end, so three pages run 0, 1, 2,
                // 1, 0, and so on.
                if (page == adapter.getCount() - 1) {
                    direction = -1;
                } else if (page == 0) {
                    direction = 1;
                }

                viewPager.setCurrentItem(page + direction, true);

                // re-run the task after the interval
                handler.postDelayed(scrollTask, intervalMillis);
            }
        };

        handler.postDelayed(scrollTask, intervalMillis);
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(scrollTask);
        }
    }
}
