/*
 * Stand-in for youth Banner 1.4's Banner view (com.youth.banner:banner), which no Maven registry
 * serves: only the members this app calls.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel: a ViewPager of one view per image, turned to the next page every delay ms
 * (after the last page it starts again at the first), with a row of dots at the bottom when
 * there is more than one image.
 */
public class Banner extends FrameLayout {

    private static final String TAG = "Banner";
    // indicator gravity values (BannerConfig.LEFT / CENTER / RIGHT)
    private static final int INDICATOR_LEFT = 5;
    private static final int INDICATOR_RIGHT = 7;
    private static final int DEFAULT_DELAY = 2000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mImageUrls = new ArrayList<>();
    private final List<View> mPages = new ArrayList<>();
    private int mDelayTime = DEFAULT_DELAY;
    private ImageLoaderInterface mImageLoader;
    private OnBannerListener mListener;
    private boolean mAutoPlay;

    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mPages.size();
            if (!mAutoPlay || count <= 1) {
                return;
            }
            // After the last page this stub jumps straight back to page 0, and a swipe past either
            // end does nothing. youth Banner differs: it wraps its pages with an extra copy at
            // each end, so the carousel keeps turning forward and can be swiped round in either
            // direction.
            int next = (mViewPager.getCurrentItem() + 1) % count;
            // back to the first page without scrolling through all the others
            mViewPager.setCurrentItem(next, next != 0);
            mHandler.postDelayed(this, mDelayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setVisibility(GONE);
        addView(mIndicator, indicatorParams(Gravity.CENTER_HORIZONTAL));
    }

    public Banner setImages(List<?> imageUrls) {
        mImageUrls.clear();
        if (imageUrls != null) {
            mImageUrls.addAll(imageUrls);
        }
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** The transformer class must have a public no-argument constructor. */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mViewPager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create page transformer " + transformer, e);
        }
        return this;
    }

    /** 5 left, 6 centre, 7 right (BannerConfig values). */
    public Banner setIndicatorGravity(int type) {
        int gravity;
        if (type == INDICATOR_LEFT) {
            gravity = Gravity.LEFT;
        } else if (type == INDICATOR_RIGHT) {
            gravity = Gravity.RIGHT;
        } else {
            gravity = Gravity.CENTER_HORIZONTAL;
        }
        mIndicator.setLayoutParams(indicatorParams(gravity));
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** (Re)builds the pages from the images given and starts turning them. */
    @SuppressWarnings("unchecked")
    public Banner start() {
        stopAutoPlay();
        mPages.clear();
        mIndicator.removeAllViews();
        if (mImageLoader == null) {
            Log.e(TAG, "start() without an image loader");
        } else {
            Context context = getContext();
            for (int i = 0; i < mImageUrls.size(); i++) {
                View page = mImageLoader.createImageView(context);
                if (page instanceof ImageView) {
                    ((ImageView) page).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                final int position = i;
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.OnBannerClick(position);
                        }
                    }
                });
                mImageLoader.displayImage(context, mImageUrls.get(i), page);
                mPages.add(page);
            }
        }
        mViewPager.setAdapter(new BannerPagerAdapter(new ArrayList<>(mPages)));
        mViewPager.setCurrentItem(0, false);
        if (mPages.size() > 1) {
            int size = dp(8);
            int margin = dp(5);
            for (int i = 0; i < mPages.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = margin;
                lp.rightMargin = margin;
                mIndicator.addView(dot, lp);
            }
            mIndicator.setVisibility(VISIBLE);
            selectDot(0);
            mAutoPlay = true;
            mHandler.postDelayed(mNextPage, mDelayTime);
        } else {
            mIndicator.setVisibility(GONE);
        }
        return this;
    }

    public void stopAutoPlay() {
        mAutoPlay = false;
        mHandler.removeCallbacks(mNextPage);
    }

    /** A finger on the banner holds the pages; the turning goes on after it is lifted. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAutoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mNextPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mNextPage);
                mHandler.postDelayed(mNextPage, mDelayTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void selectDot(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? 0xFFFFFFFF : 0x77000000);
            mIndicator.getChildAt(i).setBackground(d);
        }
    }

    private LayoutParams indicatorParams(int horizontalGravity) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | horizontalGravity);
        int margin = dp(10);
        lp.setMargins(margin, margin, margin, margin);
        return lp;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static class BannerPagerAdapter extends PagerAdapter {
        private final List<View> pages;

        BannerPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
