/*
 * Displays banner images with Glide, loading Integer paths as drawable resource ids and any other
 * path by its toString() text.
 */
package com.selvelio.cclselfpos.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader: paths are URL Strings or drawable ids (Integer).
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A null path matches neither branch and leaves the view unchanged.
        if (path instanceof Integer) {
            Glide.with(context).load((Integer) path).into(imageView);
        } else if (path != null) {
            Glide.with(context).load(path.toString()).into(imageView);
        }
    }
}
