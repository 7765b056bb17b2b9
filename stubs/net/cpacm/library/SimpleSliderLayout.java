/*
 * Stand-in for cpacm's SimpleSliderLayout (net.cpacm.simpleslider, served by no registry used here):
 * a ViewPager of BaseSliderViews. With auto-cycling it turns to the next page every few seconds;
 * with cycling it wraps from the last page to the first. An attached CirclePageIndicator follows the
 * pages.
 */
package net.cpacm.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.cpacm.library.indicator.ViewpagerIndicator.CirclePageIndicator;
import net.cpacm.library.slider.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SimpleSliderLayout extends FrameLayout {

    private static final long CYCLE_DELAY_MS = 4000;

    private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();
    private final ViewPager viewPager;
    private final SliderAdapter adapter = new SliderAdapter();
    private CirclePageIndicator indicator;
    private boolean cycling;
    private boolean autoCycling;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = sliders.size();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < count) {
                    viewPager.setCurrentItem(next, true);
                } else if (cycling) {
                    viewPager.setCurrentItem(0, false);
                }
            }
            scheduleNext();
        }
    };

    public SimpleSliderLayout(Context context) {
        this(context, null);
    }

    public SimpleSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                scheduleNext();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Whether the pages wrap from the last to the first. */
    public void setCycling(boolean cycling) {
        this.cycling = cycling;
    }

    public void setAutoCycling(boolean autoCycling) {
        this.autoCycling = autoCycling;
        scheduleNext();
    }

    public void setViewPagerIndicator(CirclePageIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            indicator.setViewPager(viewPager);
        }
    }

    public void addSlider(BaseSliderView slider) {
        sliders.add(slider);
        dataChanged();
    }

    public void removeAllSlider() {
        sliders.clear();
        dataChanged();
        viewPager.setCurrentItem(0, false);
    }

    private void dataChanged() {
        adapter.notifyDataSetChanged();
        if (indicator != null) {
            indicator.notifyDataSetChanged();
        }
        scheduleNext();
    }

    private void scheduleNext() {
        removeCallbacks(nextPage);
        if (autoCycling && sliders.size() > 1 && getWindowToken() != null) {
            postDelayed(nextPage, CYCLE_DELAY_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private final class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = sliders.get(position).getView();
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
