/*
 * A TextView that shows a one-based position over a total, redrawn whenever either value is set.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Which file of how many is shown, as "3/12".
 */
public class FileIndicator extends TextView {
    public int current;
    public int total;

    public FileIndicator(Context context) {
        this(context, null);
    }

    public FileIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotal(int total) {
        this.total = total;
        update();
    }

    /** The shown file's index, from 0. */
    public void setCurrent(int index) {
        this.current = index;
        update();
    }

    private void update() {
        // Example: index 2 with a total of 12 shows 3/12. Index 12 with a total of 12 is clamped
        // to 12/12. A total of 0 or less shows nothing.
        setText(total <= 0 ? "" : Math.min(current + 1, total) + "/" + total);
    }
}
