/*
 * Stand-in for youth Banner 1.4's ImageLoaderInterface (com.youth.banner:banner), which no Maven
 * registry serves: only the members this app calls.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    /** Loads the image at path (whatever the banner was given: a URL, a resource id...) into the view. */
    void displayImage(Context context, Object path, T imageView);

    /** Makes the view of one page. */
    T createImageView(Context context);
}
