/*
 * Builds a vertical settings group whose first two children are a divider line and a group-name
 * header, placed ahead of any rows added later, such as those inflated from XML after the
 * constructor runs. The constructor reads the styled attributes, and applyAttributes inserts the
 * divider at index 0 and the name view at index 1. setGroupName and each layout pass share the
 * groupVisible flag: both header views show only when it is true, the name is non-empty and at
 * least one row from index 2 on is VISIBLE.
 */
package com.dalterex.app.ui.widget.config;

import common.lib.app.base.util.DimenUtil;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

public class ConfigTableGroup extends LinearLayout
{
    public static final boolean SHOW_GROUP_NAME = false;

    public static final int MARGIN_DP = 14;

    /**
     * Starts as SHOW_GROUP_NAME, which is false, so the divider and header stay GONE until code
     * sets this to true and setGroupName or a layout pass runs again.
     */
    public boolean groupVisible;

    public final TextView nameView;

    public final ImageView dividerView;

    public ConfigTableGroup(Context context)
    {
        this(context, null);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        groupVisible = SHOW_GROUP_NAME;
        nameView = new TextView(context);
        dividerView = new ImageView(context);

        applyAttributes(context, context.obtainStyledAttributes(attrs,
                R.styleable.ConfigTableGroup, defStyleAttr, defStyleRes));
    }

    public final void applyAttributes(Context context, TypedArray typedArray)
    {
        setOrientation(VERTICAL);

        // Divider height comes from ctg_divider_height, falling back to the shared divider_line
        // dimension; the name row is 50dp high unless ctg_name_height overrides it.
        int dividerHeight = typedArray.getDimensionPixelSize(R.styleable.ConfigTableGroup_ctg_divider_height,
                getResources().getDimensionPixelSize(R.dimen.divider_line));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        dividerView.setBackgroundColor(typedArray.getColor(R.styleable.ConfigTableGroup_ctg_divider_color,
                getResources().getColor(R.color.color_e2e2e2)));
        // Explicit indices 0 and 1 keep the header pair ahead of later children, which the scan in
        // setGroupName relies on when it starts counting rows at index 2.
        addView(dividerView, 0, layoutParams);

        int groupHeight = typedArray.getDimensionPixelSize(R.styleable.ConfigTableGroup_ctg_name_height,
                DimenUtil.dp2px(context, 50));
        LayoutParams nameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, groupHeight);
        nameLayoutParams.setMarginStart(DimenUtil.dp2px(context, MARGIN_DP));
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setTextColor(typedArray.getColor(R.styleable.ConfigTableGroup_ctg_name_color,
                getResources().getColor(R.color.color_6d6d6d)));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimensionPixelSize(R.styleable.ConfigTableGroup_ctg_name_size, getResources()
                        .getDimensionPixelSize(R.dimen.sp_14)));
        addView(nameView, 1, nameLayoutParams);
        setGroupName(typedArray.getString(R.styleable.ConfigTableGroup_ctg_name));
        typedArray.recycle();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Re-runs the visibility check with the current name on every layout pass, so hiding or
        // showing a row later also hides or shows the header.
        setGroupName(nameView.getText());
    }

    public void setGroupName(CharSequence groupName)
    {
        nameView.setText(groupName);

        boolean hasVisibleTableView = false;
        // An empty or null name skips the scan, leaving both header views GONE whatever the rows
        // do.
        if (!TextUtils.isEmpty(groupName))
        {
            try
            {
                // The first child is divider line.
                // The second one is group name view.
                for (int ix = 2; ix < getChildCount(); ix++)
                {
                    // Stops at the first VISIBLE row: with rows at index 2 GONE and 3 VISIBLE, the
                    // loop sets the flag at 3 and exits. If the scan throws before that, the flag
                    // stays false.
                    if (getChildAt(ix).getVisibility() == View.VISIBLE)
                    {
                        hasVisibleTableView = true;
                        break;
                    }
                }
            } catch (Exception ignore)
            {
            }
        }
        dividerView.setVisibility(groupVisible && hasVisibleTableView ? View.VISIBLE : View.GONE);
        nameView.setVisibility(groupVisible && hasVisibleTableView ? View.VISIBLE : View.GONE);
    }


}
