package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain rectangular image view that images are loaded into.
 */
public class FlatRectangularLoadableImageView extends ImageView {

    public FlatRectangularLoadableImageView(Context context) {
        super(context);
    }

    public FlatRectangularLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
