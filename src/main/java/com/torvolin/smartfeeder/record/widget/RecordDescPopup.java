/*
 * Shows a description text in a small white popup just above a given icon. The icon switches to
 * its selected image while the popup is open and back to its normal image when the popup is
 * dismissed.
 */
package com.torvolin.smartfeeder.record.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvolin.smartfeeder.R;

public class RecordDescPopup {
    public static void show(ImageView imageView, String desc) {
        imageView.setImageResource(R.drawable.record_desc_selected);

        Context context = imageView.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout's root is used directly as a TextView, so popup_record_desc must inflate to
        // one.
        TextView tvContent = (TextView) layoutInflater.inflate(R.layout.popup_record_desc, null);
        tvContent.setText(desc);

        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // The text is measured before it is shown so its height is known. That height sets the
        // popup's upward offset.
        tvContent.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int measuredHeight = tvContent.getMeasuredHeight();

        PopupWindow popupWindow = new PopupWindow(tvContent,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.RecordDescPopupAnimationStyle);
        // The popup is not focusable but can be touched outside; together with the background
        // drawable this lets a tap elsewhere close it, which then runs the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imageView.setImageResource(R.drawable.record_desc_normal);
            }
        });
        // The popup uses absolute screen coordinates: the icon's left edge, and the icon's top
        // minus the popup height, so its bottom edge meets the icon's top.
        popupWindow.showAtLocation(imageView, Gravity.NO_GRAVITY, x, y - measuredHeight);
    }
}
