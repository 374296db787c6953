// Stand-in for HTextView's RainbowTextView, which no registry here serves: the app only shows
// and hides it, so a plain TextView does.
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RainbowTextView extends TextView {
    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
