/*
 * A ViewPager with only the two standard constructors; the layout inflater calls the second one
 * with the XML attributes.
 */
package com.ixlerel.dev483454.app692244;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The gallery's pager, inflated from photo_main. */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
