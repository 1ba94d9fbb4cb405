/*
 * Stand-in for youth Banner 1.4's OnBannerListener (com.youth.banner:banner), which no Maven
 * registry serves: only the members this app calls.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    /** A click on the page at that position of the image list. */
    void OnBannerClick(int position);
}
