/*
 * Draws its dots from the pager adapter's count and tracks the selected page through a listener
 * registered on the pager. setUpWithViewPgaer moves that listener from any earlier pager to the
 * new one, copies the current item, and asks for a new measure and draw. onMeasure sizes the view
 * to the dot row plus padding, and onDraw centres the row inside the padded area. The count is
 * read afresh on each measure and draw, never cached.
 */
package com.torvolin.smartfeeder.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ConvertUtils;
import com.torvolin.smartfeeder.R;
import com.torvolin.smartfeeder.common.utils.ResourceUtils;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted. Nothing is
 * drawn for fewer than two pages. XML attributes: piDotRadius, piDotSpacing, piSelectedColor,
 * piNormalColor.
 */
public class PagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotRadius;
    private float dotSpacing;
    private int selectedColor;
    private int normalColor;

    private ViewPager viewPager;
    private int currentPosition;

    /**
     * Only page selection is handled and scroll offsets are ignored, so the highlight jumps to the
     * new dot instead of sliding during a drag.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            invalidate();
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These defaults apply to views built in code and to any attribute the XML leaves out.
        dotRadius = ConvertUtils.dp2px(3);
        dotSpacing = ConvertUtils.dp2px(8);
        selectedColor = ResourceUtils.getColor(R.color.colorPrimary);
        normalColor = ResourceUtils.getColor(R.color.colorDisable);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator);
            dotRadius = ta.getDimension(R.styleable.PagerIndicator_piDotRadius, dotRadius);
            dotSpacing = ta.getDimension(R.styleable.PagerIndicator_piDotSpacing, dotSpacing);
            selectedColor = ta.getColor(R.styleable.PagerIndicator_piSelectedColor, selectedColor);
            normalColor = ta.getColor(R.styleable.PagerIndicator_piNormalColor, normalColor);
            ta.recycle();
        }
    }

    /**
     * Follows the pager's pages; may be called again after the adapter's data changed.
     */
    public void setUpWithViewPgaer(ViewPager viewPager) {
        // Unregistering from the old pager first ensures that after a switch or repeated setup,
        // only one pager updates currentPosition.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = viewPager;
        // Passing null detaches the indicator: the count becomes 0 and nothing is drawn, while
        // currentPosition keeps its last value.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
            currentPosition = viewPager.getCurrentItem();
        }
        // The measured width depends on the dot count, so a layout pass is needed and not just a
        // redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Width is count diameters plus the gaps between dots. For example, 4 dots with radius 9
        // and spacing 24 give 4*18 + 3*24 = 144. No pages gives width 0, but the height is still
        // one diameter.
        int contentWidth = count > 0 ? (int) Math.ceil(count * 2 * dotRadius + (count - 1) * dotSpacing) : 0;
        int contentHeight = (int) Math.ceil(2 * dotRadius);
        // resolveSize lets an exact or at-most size from the parent override the desired size.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // A single page still gets width from onMeasure, but no dot is drawn for it.
        if (count < 2) {
            return;
        }
        float rowWidth = count * 2 * dotRadius + (count - 1) * dotSpacing;
        // x starts at the centre of the first dot. For example, with width 200, no padding and
        // rowWidth 144: (200 - 144) / 2 + 9 = 37.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + dotRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // If currentPosition is past the current count, for example after the adapter shrank,
            // no dot is highlighted.
            paint.setColor(i == currentPosition ? selectedColor : normalColor);
            canvas.drawCircle(x, y, dotRadius, paint);
            x += 2 * dotRadius + dotSpacing;
        }
    }
}
