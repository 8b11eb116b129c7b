/*
 * Shows a list of banners in a ViewPager that wraps around and advances by itself, with a row of
 * dots marking the current banner. setItems pads the list with a copy of the last banner in front
 * and of the first banner at the end. When a scroll settles on either copy, pageChangeListener
 * jumps without animation to the matching real page, so paging past an end carries on. A static
 * Handler repeats rollRunnable every ROLL_DELAY once setAllowAutoRoll(true) is called; touches on
 * the pager pause it, and window attach and detach post or remove it. Scroll state changes are
 * kept in viewPagerState and reported to callBack.
 */
package com.renterel.ble.foloveyou.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renterel.ble.foloveyou.R;
import com.renterel.ble.foloveyou.bean.BannerInfo;
import com.renterel.ble.foloveyou.interface_.CommCallBack;
import com.renterel.ble.foloveyou.util.GlideUtil;
import com.renterel.ble.foloveyou.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动滚动的ViewPager
 */

public class AutoRollViewPager extends FrameLayout {

    /**
     * Padded copy of the banners: for n > 1 it holds n + 2 entries, with the real banners at pages
     * 1..n and copies at 0 and n + 1, so A,B,C becomes C,A,B,C,A. The adapter, the dots and the
     * index mapping all read this list.
     */
    private List<BannerInfo> items = new ArrayList<>();
    ViewPager viewPager;
    LinearLayout dotContainer;
    public int viewPagerState = ViewPager.SCROLL_STATE_IDLE;
    MyPagerAdapter adapter;
    private boolean allow;
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {

        }
    };
    /**
     * Static, so one Handler, on the looper of the thread that first loads this class, serves
     * every instance; each instance removes only its own rollRunnable.
     */
    static Handler handler = new Handler();
    private static final int ROLL_DELAY = 3000;
    Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending post of this runnable first, so posts from setAllowAutoRoll,
            // ACTION_UP and onAttachedToWindow collapse into one running loop.
            handler.removeCallbacks(this);
            // Returning without a repost ends the loop until something posts the runnable again.
            if (!allow) return;
            // While a finger is down the page is not advanced, but the repost below keeps the loop
            // alive.
            if (!isTouching) {
                showNextPager();
            }
            handler.postDelayed(this, ROLL_DELAY);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the padded page to a dot: page 0 counts as the last banner and the final page
            // as the first, then dot position - 1 is lit. With A,B,C in five pages, page 0 lights
            // dot 2 and page 4 lights dot 0.
            int dotCount = dotContainer.getChildCount();
            position = position == 0 ? items.size() - 2 : position;
            position = position == items.size() - 1 ? 1 : position;
            for (int i = 0; i < dotCount; i++) {
                if (i == position - 1) {
                    dotContainer.getChildAt(i).setBackgroundResource(R.drawable.shape_circle_ffffff);
                } else {
                    dotContainer.getChildAt(i).setBackgroundResource(R.drawable.shape_circle_80ffffff);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops on a padded copy, jumps without animation to the real page with
            // the same banner, e.g. from page 4 (copy of A) to page 1; a single banner has no
            // copies.
            if (state == ViewPager.SCROLL_STATE_IDLE && items.size() > 1) {
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(items.size() - 2, false);
                } else if (viewPager.getCurrentItem() == items.size() - 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        }
    };
    CommCallBack callBack;
    boolean isTouching = false;
    View.OnClickListener onClickListener;
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every event reaches the gesture detector first, so a tap can be recognised as a
            // click.
            gestureDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Lifting the finger schedules the next step a full delay later; if rolling is
                    // not allowed, the runnable just returns.
                    handler.postDelayed(rollRunnable, ROLL_DELAY);
                    isTouching = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Pressing cancels the pending step and marks the touch, so an automatic page
                    // change does not fight the swipe.
                    handler.removeCallbacks(rollRunnable);
                    isTouching = true;
                    break;
            }

            // Returning false leaves the event to the ViewPager, which still handles the swipe.
            return false;
        }
    };

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        // A tap recognised by the detector runs performClick on this FrameLayout, so a listener
        // set on it with setOnClickListener fires for taps on the pager.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //用户点击后发生的事件
            performClick();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {


        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    private GestureDetector gestureDetector;

    public AutoRollViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutoRollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoRollViewPager(Context context) {
        super(context);
        init();
    }

    public void setCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    private void init() {
        View.inflate(getContext(), R.layout.arl_auto_roll_layout, this);
        viewPager = findViewById(R.id.arl_view_pager);
        dotContainer = findViewById(R.id.arl_dot_container);
        viewPager.setOnTouchListener(onTouchListener);
        gestureDetector = new GestureDetector(onGestureListener);

        //记录滑动状态并通知回调
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Records the state for readers of viewPagerState and passes null to the callback,
                // which is only told that the state changed.
                viewPagerState = state;
                if (callBack != null)
                    callBack.onResult(null);
            }
        });
    }

    /**
     * Posts the loop even when disabling; in that case the runnable exits on its first run. The
     * first advance comes ROLL_DELAY (3 s) after the call.
     */
    public void setAllowAutoRoll(boolean isAllow) {
        allow = isAllow;
        handler.postDelayed(rollRunnable, ROLL_DELAY);
    }

    public void showNextPager() {
        try {
            // From the last real page n this animates to the copy at n + 1, and the idle jump then
            // moves to page 1.
            int position = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(position);
        } catch (Exception e) {
        }
    }

    public void setItems(List<BannerInfo> banners) {
        if (banners == null || banners.isEmpty()) return;
        items.clear();
        if (banners.size() > 1) {
            items.add(banners.get(banners.size() - 1));
            items.addAll(banners);
            items.add(banners.get(0));
        } else {
            // A single banner is copied as is, and no dots are added.
            items.addAll(banners);
        }
        dotContainer.removeAllViews();
        adapter = new MyPagerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps every page alive, so pages are not destroyed and reloaded around the wrap-around
        // jumps.
        viewPager.setOffscreenPageLimit(items.size() - 1);
        // This listener slot is separate from the one added in init, so both fire; calling
        // setItems again replaces pageChangeListener instead of adding a second copy.
        viewPager.setOnPageChangeListener(pageChangeListener);
        addDots();
    }

    /**
     * Turns the pager page into a banner index: real pages 1..n give 0..n-1, e.g. page 2 gives 1;
     * with a single banner, page 0 stays 0.
     */
    public int getCurrentIndex() {
        int viewPagerCurrent = viewPager.getCurrentItem();
        if (viewPagerCurrent == 0) {
            viewPagerCurrent = items.size() - 2;
        } else if (viewPagerCurrent == items.size() - 1) {
            viewPagerCurrent = 1;
        } else if (items.size() > 1) {
            viewPagerCurrent = viewPagerCurrent - 1;
        }
        return viewPagerCurrent;
    }

    private void addDots() {
        if (items.size() < 2 || items.size() - 2 == dotContainer.getChildCount()) return;
        // 有几张图片就加几个点点
        dotContainer.removeAllViews();
        // One 6dp dot per real banner, with 5dp on each side; the two copies get no dot.
        for (int i = 0; i < items.size() - 2; i++) {
            View view = new View(getContext());
            // 宽高
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(getContext(), 6),
                    Util.dip2px(getContext(), 6));
            // 间隔
            params.setMargins(Util.dip2px(getContext(), 5), 0, Util.dip2px(getContext(), 5), 0);
            view.setLayoutParams(params);
            if (getCurrentIndex() == i) { // 当前页的点设置为白色
                view.setBackgroundResource(R.drawable.shape_circle_ffffff);
            } else { // 其他点设置为半透明
                view.setBackgroundResource(R.drawable.shape_circle_80ffffff);
            }
            dotContainer.addView(view);
        }
        // When the pager sits on the copy at page 0, as with a new adapter, it moves to the first
        // real banner, and the already set pageChangeListener lights dot 0.
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rolling that was allowed starts again when the view comes back on screen.
        if (allow) handler.postDelayed(rollRunnable, ROLL_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler is static: a post left queued would hold this view and its screen.
        handler.removeCallbacks(rollRunnable);
        super.onDetachedFromWindow();
    }

    public void setOnclick(OnClickListener onclick) {
        this.onClickListener = onclick;
    }

    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds a new image view for every page, copies included, and loads the banner's
            // iconUrl through GlideUtil; the view itself is returned as the page key.
            RoundImageView round = new RoundImageView(getContext());
            round.currMode = 2;
            round.currRound = Util.dip2px(getContext(), 8);
            round.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideUtil.displayImage(getContext(), items.get(position).iconUrl, round, R.drawable.ico_default_banner);
            container.addView(round);
            return round;
        }


    }

}
