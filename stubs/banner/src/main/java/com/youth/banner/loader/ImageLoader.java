/*
 * Stand-in for youth Banner 1.4's ImageLoader (com.youth.banner:banner), which no Maven registry
 * serves: only the members this app calls.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Pages are plain ImageViews; subclasses only load the image. */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
