package com.torvolin.smartfeeder.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.bean.DataPickChooseBean;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Bottom-sheet picker with one wheel per DataPickChooseBean, side by side, each followed by its
 * unit. Cancel closes it; sure closes it and then calls the sure listener, which reads
 * getSelectedItemPositions() or getSelectedItemStrings(). The wheels keep their positions while
 * the dialog is reused.
 */
public class DataPickDialog extends BottomSheetDialog {
    private static final int DEFAULT_VISIBLE_ROWS = 5;
    private static final int ROW_HEIGHT_DP = 44;

    private View.OnClickListener sureListener;
    private List<DataPickChooseBean> data = new ArrayList<>();
    private final List<WheelPicker> wheels = new ArrayList<>();
    private final LinearLayout llColumns;
    private int visibleRows = DEFAULT_VISIBLE_ROWS;

    public DataPickDialog(Context context, View.OnClickListener sureListener) {
        super(context);
        this.sureListener = sureListener;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ResourceUtils.getColor(R.color.colorBackground));

        LinearLayout llButtons = new LinearLayout(context);
        llButtons.setOrientation(LinearLayout.HORIZONTAL);
        TextView tvCancel = createButton(context, android.R.string.cancel);
        TextView tvSure = createButton(context, android.R.string.ok);
        tvSure.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
        View space = new View(context);
        llButtons.addView(tvCancel);
        llButtons.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        llButtons.addView(tvSure);
        root.addView(llButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        llColumns = new LinearLayout(context);
        llColumns.setOrientation(LinearLayout.HORIZONTAL);
        llColumns.setGravity(Gravity.CENTER);
        int pad = ConvertUtils.dp2px(16);
        llColumns.setPadding(pad, 0, pad, pad);
        root.addView(llColumns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (DataPickDialog.this.sureListener != null) {
                    DataPickDialog.this.sureListener.onClick(v);
                }
            }
        });
        setContentView(root);
    }

    private TextView createButton(Context context, int textRes) {
        TextView textView = new TextView(context);
        textView.setText(textRes);
        textView.setTextSize(16);
        textView.setTextColor(ResourceUtils.getColor(R.color.colorTextMain2));
        int padH = ConvertUtils.dp2px(16);
        int padV = ConvertUtils.dp2px(12);
        textView.setPadding(padH, padV, padH, padV);
        return textView;
    }

    public void setSureListener(View.OnClickListener sureListener) {
        this.sureListener = sureListener;
    }

    /**
     * One wheel per bean, left to right.
     */
    public void setData(List<DataPickChooseBean> data) {
        this.data = data == null ? new ArrayList<DataPickChooseBean>() : data;
        buildColumns();
    }

    /**
     * A single wheel.
     */
    public void setSingleData(DataPickChooseBean bean) {
        setData(new ArrayList<>(Collections.singletonList(bean)));
    }

    /**
     * Marks a one-wheel pick of a short list: the wheels show the default number of rows.
     */
    public void setSingleChoose() {
        setSingleChoose(DEFAULT_VISIBLE_ROWS);
    }

    /**
     * A one-wheel pick among itemCount items: the wheels are sized to show that many rows (1 to
     * the default count), so a short list such as two genders shows no empty rows.
     */
    public void setSingleChoose(int itemCount) {
        visibleRows = Math.max(1, Math.min(itemCount, DEFAULT_VISIBLE_ROWS));
        for (WheelPicker wheel : wheels) {
            ViewGroup.LayoutParams lp = wheel.getLayoutParams();
            lp.height = ConvertUtils.dp2px(ROW_HEIGHT_DP * visibleRows);
            wheel.setLayoutParams(lp);
        }
    }

    private void buildColumns() {
        llColumns.removeAllViews();
        wheels.clear();
        Context context = getContext();
        for (DataPickChooseBean bean : data) {
            WheelPicker wheel = new WheelPicker(context);
            wheel.setData(new ArrayList<Object>(bean.getItemText()));
            wheel.setSelectedItemPosition(0);
            llColumns.addView(wheel, new LinearLayout.LayoutParams(0,
                    ConvertUtils.dp2px(ROW_HEIGHT_DP * visibleRows), 1f));
            wheels.add(wheel);
            if (bean.getUnit() != null && bean.getUnit().length() > 0) {
                TextView tvUnit = new TextView(context);
                tvUnit.setText(bean.getUnit());
                tvUnit.setTextSize(16);
                tvUnit.setTextColor(ResourceUtils.getColor(R.color.colorTextMain));
                tvUnit.setPadding(ConvertUtils.dp2px(4), 0, ConvertUtils.dp2px(12), 0);
                llColumns.addView(tvUnit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * The current position of each wheel, left to right.
     */
    public int[] getSelectedItemPositions() {
        int[] positions = new int[wheels.size()];
        for (int i = 0; i < wheels.size(); i++) {
            positions[i] = wheels.get(i).getCurrentItemPosition();
        }
        return positions;
    }

    /**
     * The selected text of each wheel followed by its unit, joined without separator, e.g.
     * "39" + unitWeek + "2" + unitDay, or "50" + unitCM.
     */
    public String getSelectedItemStrings() {
        StringBuilder builder = new StringBuilder();
        int[] positions = getSelectedItemPositions();
        for (int i = 0; i < positions.length; i++) {
            List<String> items = data.get(i).getItemText();
            if (positions[i] >= 0 && positions[i] < items.size()) {
                builder.append(items.get(positions[i]));
                if (data.get(i).getUnit() != null) {
                    builder.append(data.get(i).getUnit());
                }
            }
        }
        return builder.toString();
    }

    /**
     * Two wheels: hours 0-23 and minutes 0-59, with hour and minute units.
     *
     * @param twoDigits true writes the numbers as two digits ("08"), false plainly ("8")
     */
    public static List<DataPickChooseBean> get24Hour60MinuteData(boolean twoDigits) {
        List<DataPickChooseBean> result = new ArrayList<>();
        DataPickChooseBean hours = new DataPickChooseBean();
        hours.setUnit(ResourceUtils.getString(R.string.unit_hour));
        List<String> hourItems = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hourItems.add(twoDigits ? String.format(Locale.US, "%02d", i) : String.valueOf(i));
        }
        hours.setItemText(hourItems);
        result.add(hours);

        DataPickChooseBean minutes = new DataPickChooseBean();
        // The minute unit is the text of unit_minute_f around its number.
        minutes.setUnit(StringUtils.getString(R.string.unit_minute_f, 0).replace("0", "").trim());
        List<String> minuteItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minuteItems.add(twoDigits ? String.format(Locale.US, "%02d", i) : String.valueOf(i));
        }
        minutes.setItemText(minuteItems);
        result.add(minutes);
        return result;
    }
}
