/*
 * Builds its three child TextViews in code: a title at its natural width, a value that takes the
 * rest of the row and is right-aligned, and a "›" arrow. The XML attributes fill them once at
 * construction. Afterwards, setValue and getValue work only on the value view, and setNfiEnable
 * switches the enabled state together with the arrow.
 */
package com.torvolin.smartfeeder.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

/**
 * One form row: a title on the left, the value (or a hint) on the right and an arrow when the row
 * opens an editor. XML attributes: nfiTitle, nfiValue, nfiHint, nfiShowArrow.
 */
public class NormalFormItem extends LinearLayout {
    private TextView tvTitle;
    private TextView tvValue;
    private TextView tvArrow;
    private boolean showArrow = true;

    public NormalFormItem(Context context) {
        this(context, null);
    }

    public NormalFormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(ConvertUtils.dp2px(52));
        int pad = ConvertUtils.dp2px(16);
        setPadding(pad, 0, pad, 0);
        // The ripple is applied only when the layout XML gave no background, so a background set
        // in XML wins.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.ripple_click_no_bg);
        }

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvTitle.setTextColor(ResourceUtils.getColor(R.color.colorTextMain));
        tvTitle.setSingleLine();
        addView(tvTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tvValue = new TextView(context);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvValue.setTextColor(ResourceUtils.getColor(R.color.colorTextMain2));
        tvValue.setHintTextColor(ResourceUtils.getColor(R.color.colorDisable));
        tvValue.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tvValue.setSingleLine();
        tvValue.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the value every pixel the title and arrow leave. Long values
        // are cut with an ellipsis at the end instead of pushing the arrow off the row.
        LayoutParams valueLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        valueLp.leftMargin = ConvertUtils.dp2px(12);
        addView(tvValue, valueLp);

        tvArrow = new TextView(context);
        tvArrow.setText("\u203A");
        tvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tvArrow.setTextColor(ResourceUtils.getColor(R.color.colorDisable));
        LayoutParams arrowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowLp.leftMargin = ConvertUtils.dp2px(8);
        addView(tvArrow, arrowLp);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NormalFormItem);
            // A missing attribute reads as null, which leaves the text empty. An empty value then
            // shows the nfiHint text in its place.
            tvTitle.setText(ta.getString(R.styleable.NormalFormItem_nfiTitle));
            tvValue.setText(ta.getString(R.styleable.NormalFormItem_nfiValue));
            tvValue.setHint(ta.getString(R.styleable.NormalFormItem_nfiHint));
            // The default true matches the field's initial value, so rows built in code or without
            // the attribute show the arrow.
            showArrow = ta.getBoolean(R.styleable.NormalFormItem_nfiShowArrow, true);
            ta.recycle();
        }
        // This runs after the attributes are read, so the XML value, not the field default,
        // decides the initial visibility.
        tvArrow.setVisibility(showArrow ? VISIBLE : GONE);
    }

    public void setValue(String value) {
        tvValue.setText(value);
    }

    /**
     * The value text, "" when none.
     */
    public String getValue() {
        // Hint text is not part of the value, so a row that shows only its hint returns "".
        return tvValue.getText().toString();
    }

    /**
     * Enables or disables the row: a disabled row takes no clicks and hides its arrow.
     */
    public void setNfiEnable(boolean enable) {
        setEnabled(enable);
        // Rows built with nfiShowArrow false keep the arrow GONE. Otherwise INVISIBLE is used
        // rather than GONE, so the arrow keeps its space and the value text does not shift right
        // when the row is disabled.
        if (showArrow) {
            tvArrow.setVisibility(enable ? VISIBLE : INVISIBLE);
        }
    }
}
