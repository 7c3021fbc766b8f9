// Stand-in for the AppNexus SDK's AdView (com.appnexus.opensdk), written from how this project's
// code calls it: the view type that ad listeners are told about.
package com.appnexus.opensdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
