// Stand-in for the PinView library's PinView: a plain AppCompatEditText (text, hint, input type, max length come
// from the layout as usual); setAnimationEnable is accepted and has no visible effect.
package com.chaos.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PinView extends AppCompatEditText {
    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The stand-in draws no per-digit animation. */
    public void setAnimationEnable(boolean enable) {
    }
}
