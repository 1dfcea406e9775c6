/*
 * Builds its ViewPager and dot row in code; setPages then installs an adapter that makes one view
 * per item through MZViewHolder, plus one dot per item. A page change listener keeps the dots in
 * step with the pages. The turn runnable, on a main-thread Handler, moves the pager forward and
 * reschedules itself, so it loops until pause removes it. The indicator drawables start unset, so
 * the dots stay blank until setIndicatorRes gives them images.
 */
package com.common.library.widget.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: pages in a ViewPager with a row of indicator dots; start() turns a page every
 * three seconds (wrapping to the first), pause() stops it.
 */
public class MZBannerView extends RelativeLayout {
    public enum IndicatorAlign {LEFT, CENTER, RIGHT}

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private static final long INTERVAL_MS = 3000;
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> dots = new ArrayList<>();
    /**
     * 0 until setIndicatorRes is called, and showDots skips a 0 resource.
     */
    private int unselectedRes;
    private int selectedRes;
    private BannerPageClickListener clickListener;
    /**
     * Reposts itself even with one page or none, so the loop only ends in pause.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps after the last page: with 3 pages, from index 2 it goes to (2 + 1) % 3 =
                // 0, with a smooth scroll.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // Added before the indicator, so the dots draw on top of the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        int margin = dp(10);
        // A 10 dp margin on every side keeps the dots away from the banner's edges.
        params.setMargins(margin, margin, margin, margin);
        addView(indicator, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIndicatorAlign(IndicatorAlign align) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.removeRule(ALIGN_PARENT_LEFT);
        params.removeRule(CENTER_HORIZONTAL);
        params.removeRule(ALIGN_PARENT_RIGHT);
        // All three rules were removed first, so only one applies; a null align falls to the
        // center.
        params.addRule(align == IndicatorAlign.LEFT ? ALIGN_PARENT_LEFT
                : align == IndicatorAlign.RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        indicator.setLayoutParams(params);
    }

    /** Drawables of a dot for the other pages and for the current page. */
    public void setIndicatorRes(int unselectedRes, int selectedRes) {
        this.unselectedRes = unselectedRes;
        this.selectedRes = selectedRes;
        // Repaints the existing dots at once, since setPages may already have run.
        showDots(viewPager.getCurrentItem());
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        clickListener = listener;
    }

    /** Replaces the pages: one per data item, each made by a new holder from creator. */
    public <T> void setPages(List<T> data, MZHolderCreator<? extends MZViewHolder<T>> creator) {
        // A private copy, so later changes to the caller's list cannot change the count the pager
        // has already seen. A null list gives no pages.
        List<T> items = data == null ? new ArrayList<>() : new ArrayList<>(data);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is its own view, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new holder and view are made every time the pager instantiates a position,
                // including when a page scrolls back into range.
                MZViewHolder<T> holder = creator.createViewHolder();
                View view = holder.createView(container.getContext());
                holder.onBind(container.getContext(), position, items.get(position));
                view.setOnClickListener(v -> {
                    // position is fixed when the view is made. The listener is read at click time,
                    // so it may be set after setPages.
                    if (clickListener != null) clickListener.onPageClick(v, position);
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view instantiateItem added, so the container holds only the pages
                // the pager keeps.
                container.removeView((View) object);
            }
        });
        // Old dots are dropped so there is exactly one per item.
        indicator.removeAllViews();
        dots.clear();
        for (int i = 0; i < items.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, params);
            dots.add(dot);
        }
        // A new adapter starts on the first page, so the first dot is marked.
        showDots(0);
    }

    public void start() {
        // Clearing first means that calling start twice still gives one turn every three seconds,
        // not two.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, INTERVAL_MS);
    }

    public void pause() {
        handler.removeCallbacks(turn);
    }

    private void showDots(int current) {
        for (int i = 0; i < dots.size(); i++) {
            // An index past the last dot leaves every dot unselected.
            int res = i == current ? selectedRes : unselectedRes;
            if (res != 0) dots.get(i).setImageResource(res);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5 + 0.5 = 28 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
