/*
 * Stand-in for youth Banner 1.4's StackTransformer (com.youth.banner:banner), which no Maven
 * registry serves: only the members this app calls.
 */
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The next page waits in place under the current one, which slides off over it. Needs reverse
 * drawing order (the banner sets it) so the current page is drawn on top.
 */
public class StackTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
        // pages a full width or more away are off screen and stay hidden
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
