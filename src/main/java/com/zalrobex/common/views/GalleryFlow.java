/*
 * A Gallery with only the (Context, AttributeSet) constructor, so it can be inflated from layouts
 * but not created with just a context.
 */
package com.zalrobex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 图片浏览用的横向画廊
 */
public class GalleryFlow extends Gallery {
    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
