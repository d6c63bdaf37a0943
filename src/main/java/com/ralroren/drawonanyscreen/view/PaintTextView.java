/*
 * A TextView in which every constructor applies a typeface loaded from a bundled asset font, so
 * the font holds whether the view is built in code or inflated from layout XML.
 */
package com.ralroren.drawonanyscreen.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PaintTextView extends TextView {
    public PaintTextView(Context context) {
        super(context);
        createFont();
    }

    public PaintTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFont();
    }

    public PaintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont();
    }

    private void createFont() {
        // The font file is read from assets again for each new view instance.
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "paintcommon.otf"));
    }
}
