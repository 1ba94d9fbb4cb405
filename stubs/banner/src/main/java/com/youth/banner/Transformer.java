/*
 * Stand-in for youth Banner 1.4's Transformer (com.youth.banner:banner), which no Maven registry
 * serves: only the members this app calls.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager;

import com.youth.banner.transformer.StackTransformer;

/** Page animations for Banner.setBannerAnimation. */
public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Stack = StackTransformer.class;
}
