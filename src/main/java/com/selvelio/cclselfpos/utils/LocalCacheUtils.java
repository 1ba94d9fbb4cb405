package com.selvelio.cclselfpos.utils;

import android.content.Context;

/**
 * Holds the context it was made with; MainActivity creates it in a field initialiser, where the
 * context is still null.
 */
public class LocalCacheUtils {
    private final Context mContext;

    public LocalCacheUtils(Context context) {
        mContext = context;
    }
}
