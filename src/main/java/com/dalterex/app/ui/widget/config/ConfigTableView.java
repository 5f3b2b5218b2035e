/*
 * Builds one settings row as a RelativeLayout whose right-hand slot can hold a value text, a
 * spinner, a switch, an icon, or a seek bar placed below the title. The constructor creates every
 * child view, applyAttributes lays them out from the styled attributes and ends by calling
 * setType, and only then does initListeners install the internal click and switch listeners.
 * setType decides which right-hand view is visible and re-applies switchFullArea, which controls
 * whether a tap on the whole row or on the switch itself reaches the listener stored by
 * setOnClickListener.
 */
package com.dalterex.app.ui.widget.config;

import common.lib.app.base.util.DimenUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalterex.app.R;
import com.kyleduo.switchbutton.SwitchButton;

public class ConfigTableView extends RelativeLayout
{
    /**
     * Values of the ctv_type attribute read at the end of applyAttributes; any other value falls
     * to the text layout in setType.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SWITCH = 1;
    public static final int TYPE_OPTION = 2;
    public static final int TYPE_ICON = 3;
    public static final int TYPE_SEEKBAR = 4;

    /**
     * Values of ctv_line_style: NONE gives the divider zero width, TEXT_ALIGN insets it by the
     * 14dp side margin, FILL_WIDTH spans the row.
     */
    public static final int LINE_STYLE_NONE = 0;
    public static final int LINE_STYLE_TEXT_ALIGN = 1;
    public static final int LINE_STYLE_FILL_WIDTH = 2;

    /**
     * Values of ctv_line_gravity: TOP adds no rule, so the divider sits at the top; BOTTOM aligns
     * it to the parent bottom.
     */
    public static final int LINE_GRAVITY_TOP = 0;
    public static final int LINE_GRAVITY_BOTTOM = 1;

    private static final int DEFAULT_ICON_SIZE_DP = 16;
    private static final int TABLE_VIEW_HEIGHT_DP = 56;


    public final ImageView dividerView;
    public final TextView nameView;
    public final TextView hintView;
    public final TextView valueView;
    public final Spinner optionView;
    public final SwitchButton switchView;
    public final ImageView rightIconView;
    public final ImageView flagIconView;

    public final LinearLayout seekBarLayout;
    public final SeekBar seekBar;
    public final ImageView seekBarLeftIcon;
    public final ImageView seekBarRightIcon;

    /**
     * Pixel size of the seek bar side icons, set to 16dp in applyAttributes and reused by
     * setSeekBarLeftIcon and setSeekBarRightIcon.
     */
    public int iconSize;

    public int type = TYPE_TEXT;
    /**
     * When true the row tap drives the switch and the switch itself is disabled; when false only
     * the switch's own change reports to the listener.
     */
    public boolean switchFullArea = true;
    /**
     * Set by setTableViewOnlyShow; while true, setNextIcon always clears the next icon.
     */
    public boolean onlyShow = false;

    /**
     * Kept for the dp conversions and drawable lookups in the setters called after construction.
     */
    public Context context;

    /**
     * The next icon read from XML, cached so setTableViewOnlyShow can restore it after hiding it.
     */
    public BitmapDrawable nextIconDrawable;

    public ConfigTableView(Context context)
    {
        this(context, null);
    }

    public ConfigTableView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        dividerView = new ImageView(context);
        nameView = new TextView(context);
        hintView = new TextView(context);
        valueView = new TextView(context);
        optionView = new Spinner(context);
        switchView = new SwitchButton(context);

        rightIconView = new ImageView(context);
        flagIconView = new ImageView(context);

        seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBar = new SeekBar(context);
        seekBarLeftIcon = new ImageView(context);
        seekBarRightIcon = new ImageView(context);

        // Attributes are applied before initListeners, so the XML checked state set by setChecked
        // here reaches no listener.
        applyAttributes(context, context.obtainStyledAttributes(attrs,
                R.styleable.ConfigTableView, defStyleAttr, defStyleRes));

        initListeners();
    }

    public final void applyAttributes(Context context,
                                 TypedArray typedArray)
    {
        this.context = context;

        // 14dp in pixels, shared as the side margin of most children; halved values below follow
        // from it, e.g. 42px at density 3 gives 21px.
        int padding_start_end = DimenUtil.dp2px(context, ConfigTableGroup.MARGIN_DP);

        /**
         * give RelativeLayout base height.
         * 'TABLE_VIEW_HEIGHT_DP' => base height(dp)
         */
        RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(1, DimenUtil.dp2px(context, TABLE_VIEW_HEIGHT_DP));
        // An empty TextView 1px wide and 56dp high that sets the row's minimum height, since the
        // other children only wrap their content.
        addView(new TextView(context),baseParams);

        int dividerHeight = typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_line_height,
                getResources().getDimensionPixelSize(R.dimen.divider_line));
        LayoutParams layoutParams = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dividerHeight);

        int dividerColor = typedArray.getColor(R.styleable.ConfigTableView_ctv_line_color,
                getResources().getColor(R.color.comm_view_divider_color));
        dividerView.setBackgroundColor(dividerColor);

        // Style and gravity come from separate attributes and combine freely, e.g. FILL_WIDTH with
        // BOTTOM gives a full-width line along the bottom edge.
        int styleType = typedArray.getInteger(R.styleable.ConfigTableView_ctv_line_style, LINE_STYLE_TEXT_ALIGN);
        int gravity = typedArray.getInteger(R.styleable.ConfigTableView_ctv_line_gravity, LINE_GRAVITY_TOP);
        if (styleType == LINE_STYLE_TEXT_ALIGN)
        {
            layoutParams.setMarginStart(padding_start_end);
            layoutParams.setMarginEnd(padding_start_end);
            layoutParams.width = LayoutParams.MATCH_PARENT;
        } else if (styleType == LINE_STYLE_FILL_WIDTH)
        {
            layoutParams.width = LayoutParams.MATCH_PARENT;
        } else
        {
            // A zero width makes the divider take no horizontal space, so no line is drawn.
            layoutParams.width = 0;
        }
        if (gravity == LINE_GRAVITY_BOTTOM)
        {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        //  divider view.
        addView(dividerView, layoutParams);


        /****************************** left: title ******************************/
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // padding-start and top and bottom = 7dp ==> left field align: logo and next icon.
        leftParams.setMarginStart(padding_start_end);
        // Top and bottom margins are half the side margin, 7dp, so the title block keeps a gap
        // from the row edges when the hint makes it taller than the base height.
        leftParams.topMargin = padding_start_end / 2;
        leftParams.bottomMargin = padding_start_end / 2;

        // Right margin => Avoid overlap:  ==> text.
        leftParams.setMarginEnd(DimenUtil.dp2px(context, 90));

        // Linear Layout for middle text. (hint maybe with title in same level.)
        LinearLayout lLayout = new LinearLayout(context);
        lLayout.setOrientation(LinearLayout.VERTICAL);
        // This id is the anchor that the seek bar layout is placed BELOW.
        lLayout.setId(R.id.table_lable_ll);

        // top level. os: lable & hint.
        addView(lLayout, leftParams);

        // Up-Down Level:
        //  title & hint
        LinearLayout.LayoutParams upDownLevelLLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Name: string resource id.
        nameView.setId(R.id.table_lable);
        nameView.setTextColor(typedArray.getColor(R.styleable.ConfigTableView_ctv_name_color,
                getResources().getColor(R.color.color_font_normal)));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_name_size, getResources()
                        .getDimensionPixelSize(R.dimen.font_size_16)));
        lLayout.addView(nameView, upDownLevelLLayout);
        // The name and hint are stacked vertically in lLayout, so a visible hint sits under the
        // name and the block stays vertically centred.
        setName(typedArray.getString(R.styleable.ConfigTableView_ctv_name));

        // hint. os: current is: Gone mode.
        hintView.setId(R.id.table_hint);
        hintView.setTextColor(typedArray.getColor(R.styleable.ConfigTableView_ctv_hint_color,
                getResources().getColor(R.color.color_font_normal_hit)));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_hint_size, getResources()
                        .getDimensionPixelSize(R.dimen.sp_11)));
        lLayout.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // setHint hides the hint view when the attribute is missing or blank.
        setHint(typedArray.getString(R.styleable.ConfigTableView_ctv_hint));
        /***********************************************************************/


        /****************************** right: text(value) ******************************/
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.setMarginEnd(padding_start_end);
        // Value, option, switch and icon all use ALIGN_PARENT_END and CENTER_VERTICAL, so they
        // overlap in one slot and setType makes only the right ones visible.
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Set next icon view.
        // In contrast to 'valueView'「textView」 value
        //    => use 'setCompoundDrawables' to set next icon.
        //    => avoid remove right icons.
        nextIconDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_ctv_next_icon);
        setNextIcon(nextIconDrawable);

        valueView.setTextColor(typedArray.getColor(R.styleable.ConfigTableView_ctv_text_color, getResources()
                .getColor(R.color.color_font_normal_hit)));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_text_size, getResources().getDimensionPixelSize(R.dimen.sp_14)));
        valueView.setId(R.id.table_text);
        addView(valueView, rightParams);
        setText(typedArray.getString(R.styleable.ConfigTableView_ctv_text));

        /*****************************************************************************/

        /***************************************************************************/
        /****************************** flag icon  ******************************/
        RelativeLayout.LayoutParams flagViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flagViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        flagViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The flag icon uses a 40dp end margin instead of the 14dp one, which places it to the
        // left of the shared right-hand slot.
        flagViewParams.setMarginEnd(DimenUtil.dp2px(context, 40));
        addView(flagIconView, flagViewParams);
        /*****************************************************************************/


        /***************************************************************************/
        /****************************** option ******************************/
        RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        optionParams.setMarginEnd(padding_start_end);
        optionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        optionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        optionView.setId(R.id.table_option);
        addView(optionView, optionParams);
        /*****************************************************************************/


        /****************************** switch ******************************/
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchParams.setMarginEnd(padding_start_end);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
        switchView.setId(R.id.table_switch);
        int marginPx = DimenUtil.dp2px(context, -5);
        // The same -5dp margin is applied on all four sides of the switch thumb.
        switchView.setThumbMargin(marginPx, marginPx, marginPx, marginPx);
        switchView.setTintColor(getResources().getColor(R.color.color_theme));
        addView(switchView, switchParams);
        switchView.setThumbSize(DimenUtil.dp2px(context, 20), 0);
        setChecked(typedArray.getBoolean(R.styleable.ConfigTableView_ctv_switch_checked, false));
        /*****************************************************************************/

        /****************************** icon ******************************/
        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconViewParams.setMarginEnd(padding_start_end);

        // The icon, next icon and seek bar icon attributes must reference bitmap drawables. Any
        // other drawable type fails the cast.
        BitmapDrawable iconDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_ctv_icon);
        if (iconDrawable != null)
        {
            rightIconView.setBackground(iconDrawable);
            // This local shadows the iconSize field; a positive ctv_icon_size fixes the icon's
            // width and height, otherwise it wraps the drawable.
            int iconSize = typedArray.getDimensionPixelSize(R.styleable.ConfigTableView_ctv_icon_size, 0);
            if (iconSize > 0)
            {
                iconViewParams.width = iconSize;
                iconViewParams.height = iconSize;
            }
        }
        addView(rightIconView, iconViewParams);
        /*****************************************************************************/

        /****************************** seek bar ******************************/
        iconSize = DimenUtil.dp2px(context, DEFAULT_ICON_SIZE_DP);

        BitmapDrawable leftIconDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_ctv_bar_left_icon);
        if (leftIconDrawable != null)
        {
            // The left icon is added before the bar only when the XML supplies one; otherwise
            // setSeekBarLeftIcon can insert it later at index 0.
            LinearLayout.LayoutParams iconViewParams2 = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarLeftIcon.setImageDrawable(leftIconDrawable);
            seekBarLayout.addView(seekBarLeftIcon, iconViewParams2);
        }

        // SeekBar
        LinearLayout.LayoutParams seekbarLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the bar take whatever width the side icons leave.
        seekbarLayoutParams.weight = 1;
        Drawable thumbDraw = context.getDrawable(R.drawable.seekbar_thumb);
        seekBar.setThumb(thumbDraw);
        seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_theme)));
        // Keeps the bar's own start and end padding but sets top and bottom padding to 14dp.
        seekBar.setPadding(seekBar.getPaddingStart(), padding_start_end, seekBar.getPaddingEnd(), padding_start_end);

        seekBarLayout.addView(seekBar, seekbarLayoutParams);

        BitmapDrawable rightIconDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.ConfigTableView_ctv_bar_right_icon);
        if (rightIconDrawable != null)
        {
            LinearLayout.LayoutParams iconViewParams3 = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarRightIcon.setImageDrawable(rightIconDrawable);
            seekBarLayout.addView(seekBarRightIcon, iconViewParams3);
        }

        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.setMarginStart(padding_start_end);
        seekBarLayoutParams.setMarginEnd(padding_start_end);
        // A negative margin of half the side margin, e.g. -21px when it is 42px, pulls the seek
        // bar up into the title block's bottom gap.
        seekBarLayoutParams.topMargin = padding_start_end / -2;
        seekBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.table_lable_ll);
        seekBarLayout.setGravity(Gravity.CENTER_VERTICAL);

        addView(seekBarLayout, seekBarLayoutParams);

        /*********************************************/

        // Set type.
        // NOTE: Set type Last.
        setType(typedArray.getInteger(R.styleable.ConfigTableView_ctv_type, ConfigTableView.TYPE_TEXT));

        // NOTE: Set flag icon invisiable.
        setFlagIcon(null);
        typedArray.recycle();
    }

    /**
     * The caller's listener; the row's own click handler from initListeners decides whether and
     * when to call it.
     */
    public View.OnClickListener clickListener = null;

    @Override
    public void setOnClickListener(View.OnClickListener l)
    {
        // Stores the listener instead of replacing the internal one, so the type and
        // switchFullArea routing stays in place.
        this.clickListener = l;
    }

    public final void initListeners()
    {
        super.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (type == TYPE_SWITCH)
                {
                    // With switchFullArea true, a row tap calls performClick on the switch and
                    // then the caller's listener, but only when a listener is set; with it false,
                    // row taps on a switch row are ignored.
                    if (switchFullArea)
                    {
                        if (clickListener != null)
                        {
                            switchView.performClick();
                            clickListener.onClick(ConfigTableView.this);
                        }
                    }
                } else
                {
                    if (clickListener != null)
                    {
                        // For every non-switch type, v is this row, so the caller gets the same
                        // view as in the switch branches.
                        clickListener.onClick(v);
                    }
                }
            }
        });

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (type == TYPE_SWITCH)
                {
                    // Only the switch's own changes report when switchFullArea is false; in
                    // full-area mode the row click already called the listener, so reporting here
                    // would call it twice.
                    if (!switchFullArea)
                    {
                        if (ConfigTableView.this.clickListener != null)
                        {
                            //保证设置改变事件的处理
                            ConfigTableView.this.clickListener.onClick(ConfigTableView.this);
                        }
                    }
                }
            }
        });

    }

    public void setChecked(boolean checked)
    {
        switchView.setChecked(checked);
    }

    public void setFlagIcon(Drawable drawable)
    {
        // A null drawable hides the flag, which is how applyAttributes starts every row.
        if (drawable == null)
        {
            flagIconView.setVisibility(GONE);
        } else
        {
            flagIconView.setImageDrawable(drawable);
            flagIconView.setVisibility(VISIBLE);
        }
    }

    public void setHint(String value)
    {
        // Blank text such as three spaces hides the hint; the previous text is left in the view,
        // not cleared.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim()))
        {
            hintView.setVisibility(GONE);
        } else
        {
            hintView.setVisibility(VISIBLE);
            hintView.setText(value);
        }
    }

    public boolean isChecked()
    {
        return switchView.isChecked();
    }

    public void setName(String value)
    {
        nameView.setText(value);
    }

    /**
     * @param drawable next icon
     */
    public void setNextIcon(Drawable drawable)
    {
        // Sets the icon at the relative end, so it follows the text on the trailing side, which is
        // the left in right-to-left layouts.
        if (drawable == null || onlyShow)
        {
            valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        } else
        {
            valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
            // Next icon & 'valueView' Padding = 1 dp
            valueView.setCompoundDrawablePadding(DimenUtil.dp2px(context, 1));
        }
    }

    public void setText(String text)
    {
        valueView.setText(text);
    }

    public void setType(int type)
    {
        this.type = type;
        // The seek bar is hidden first, so only the TYPE_SEEKBAR branch brings it back.
        this.seekBarLayout.setVisibility(GONE);

        if (type == TYPE_SWITCH)
        {
            valueView.setVisibility(INVISIBLE);
            switchView.setVisibility(VISIBLE);
            optionView.setVisibility(INVISIBLE);
            rightIconView.setVisibility(INVISIBLE);
        } else if (type == TYPE_OPTION)
        {
            valueView.setVisibility(INVISIBLE);
            switchView.setVisibility(INVISIBLE);
            optionView.setVisibility(VISIBLE);
            rightIconView.setVisibility(INVISIBLE);
        } else if (type == TYPE_ICON)
        {
            valueView.setVisibility(INVISIBLE);
            switchView.setVisibility(INVISIBLE);
            optionView.setVisibility(INVISIBLE);
            rightIconView.setVisibility(VISIBLE);
        } else if (type == TYPE_SEEKBAR)
        {
            // The seek bar type keeps the value text visible next to the title and removes the
            // other right-hand views with GONE.
            valueView.setVisibility(VISIBLE);
            switchView.setVisibility(GONE);
            optionView.setVisibility(GONE);
            rightIconView.setVisibility(GONE);
            this.seekBarLayout.setVisibility(VISIBLE);
        } else
        {
            valueView.setVisibility(VISIBLE);
            switchView.setVisibility(INVISIBLE);
            optionView.setVisibility(INVISIBLE);
            rightIconView.setVisibility(INVISIBLE);
        }

        // Re-applies the current switchFullArea, so the switch's enabled state matches the mode
        // whatever type was chosen.
        setSwitchFullArea(switchFullArea);
    }

    public void setValueTextVisible(boolean visible)
    {
        // Hides the value with INVISIBLE, not GONE.
        this.valueView.setVisibility(visible ? ConfigTableView.VISIBLE : ConfigTableView.INVISIBLE);
    }

    public void setSwitchFullArea(boolean switchFullArea)
    {
        this.switchFullArea = switchFullArea;
        // The switch is enabled only when it, not the whole row, receives the tap.
        switchView.setEnabled(!switchFullArea);
    }

    public void setSeekBarLeftIcon(int res)
    {
        // A resource id of 0 or less is ignored and the current icon stays.
        if (res > 0)
        {
            LinearLayout.LayoutParams iconViewParams2 = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarLeftIcon.setImageDrawable(context.getDrawable(res));
            // The left icon goes in at index 0 so it comes before the seek bar. The right icon is
            // appended after it. An icon already in place (from XML or an earlier call) only
            // changes its image.
            if (seekBarLeftIcon.getParent() == null) {
                seekBarLayout.addView(seekBarLeftIcon, 0, iconViewParams2);
            }
        }
    }

    public void setSeekBarRightIcon(int res)
    {
        if (res > 0)
        {
            LinearLayout.LayoutParams iconViewParams2 = new LinearLayout.LayoutParams(iconSize, iconSize);
            seekBarRightIcon.setImageDrawable(context.getDrawable(res));
            if (seekBarRightIcon.getParent() == null) {
                // Appended after the bar, so the right icon ends up last in the horizontal layout.
                seekBarLayout.addView(seekBarRightIcon, iconViewParams2);
            }
        }
    }

    public void setTableViewDisable(boolean disable, boolean showSwitch)
    {
        // Inverts the flag: disable true means supported false.
        setTableViewUnsupport(!disable, showSwitch);
    }

    public void setTableViewUnsupport(boolean supported, boolean showSwitch)
    {
        setTableNameTextColor(supported ? R.color.color_font_normal : R.color.color_font_normal_hit);
        // A disabled row does not run its click handler, so the caller's listener is not called;
        // child views such as the switch keep their own enabled state.
        setEnabled(supported);
        if (!supported)
        {
            // The value text is replaced by the unsupported string and stays so until setText is
            // called again, even after support returns.
            setText(getResources().getString(R.string.comm_unsupport));
        }
        if (showSwitch)
        {
            // With showSwitch, the switch and the value swap places: supported shows the switch,
            // unsupported shows the value with its message.
            switchView.setVisibility(supported ? VISIBLE : GONE);
            valueView.setVisibility(supported ? GONE : VISIBLE);
        }
    }

    public void setTableViewOnlyShow(boolean onlyShow)
    {
        this.onlyShow = onlyShow;

        // Next icon view.
        setEnabled(!onlyShow);
        // Restores only the icon cached from XML, not a drawable passed to setNextIcon later.
        setNextIcon(onlyShow ? null : nextIconDrawable);
    }

    public void setTableNameTextColor(int colorId)
    {
        // Takes a color resource id and resolves it, not a raw color value.
        nameView.setTextColor(getResources().getColor(colorId));
    }


}
