/*
 * View group that places children left to right in rows, wrapping to a new row when the next
 * child's margin box no longer fits between the paddings. onMeasure measures each child and sums
 * row widths and heights to size the group, while onLayout regroups the measured children into the
 * shared childLines, lineHeights and lineWidths lists and places each row by gravity. Both passes
 * cast child params to MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.syrodor.mp3.player.musicfm.view.flowLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;

import com.syrodor.mp3.player.musicfm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FlowLayout extends ViewGroup {
    /**
     * -1 left, 0 centre, 1 right, as read by the switch in onLayout.
     */
    public int gravity;
    /**
     * Rows of visible children from the last layout pass; lineHeights and lineWidths hold each
     * row's tallest margin box and summed margin widths at the same index.
     */
    public List<List<View>> childLines = new ArrayList<>();
    public List<Integer> lineHeights = new ArrayList<>();
    public List<Integer> lineWidths = new ArrayList<>();
    /**
     * Row being filled during onLayout, then reused for the row being placed.
     */
    public List<View> currentLine = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        // Defaults to -1, left, when the attribute is absent.
        this.gravity = array.getInt(R.styleable.TagFlowLayout_tag_gravity, -1);
        // Mirror left/right alignment for right-to-left locales
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // Left becomes right and right becomes left; centre stays.
            if (this.gravity == -1) {
                this.gravity = 1;
            } else if (this.gravity == 1) {
                this.gravity = -1;
            }
        }

        array.recycle();
    }

    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get wrap-content MarginLayoutParams.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Rebuilds the rows from the measured sizes on every pass. Children that are GONE take no space.
     */
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        this.childLines.clear();
        this.lineHeights.clear();
        this.lineWidths.clear();
        this.currentLine.clear();
        int pW = this.getWidth();
        int currentHeight = 0;
        int currentWidth = 0;
        int cCount = this.getChildCount();

        View itemView;
        for (int i = 0; i < cCount; ++i) {
            itemView = this.getChildAt(i);
            if (itemView.getVisibility() != View.GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) itemView.getLayoutParams();
                int childW = itemView.getMeasuredWidth();
                int childH = itemView.getMeasuredHeight();
                // Wraps when this child's margin box would pass the width inside the paddings,
                // e.g. with 300 px available and 200 px used, a 120 px box starts a new row.
                if (childW + currentWidth + lp.leftMargin + lp.rightMargin > pW - this.getPaddingLeft() - this.getPaddingRight()) {
                    // If the very first child is too wide on its own, this records an empty row of
                    // height 0 first, so that row adds no vertical space.
                    this.lineHeights.add(currentHeight);
                    this.childLines.add(this.currentLine);
                    this.lineWidths.add(currentWidth);
                    currentHeight = childH + lp.topMargin + lp.bottomMargin;
                    currentWidth = childW + lp.leftMargin + lp.rightMargin;
                    this.currentLine = new ArrayList<>();
                } else {
                    currentWidth += childW + lp.leftMargin + lp.rightMargin;
                    currentHeight = Math.max(currentHeight, childH + lp.topMargin + lp.bottomMargin);
                }

                this.currentLine.add(itemView);
            }
        }

        // The row still open after the loop is added here, so there is always at least one row,
        // empty when no child is visible.
        this.lineHeights.add(currentHeight);
        this.lineWidths.add(currentWidth);
        this.childLines.add(this.currentLine);
        int curTop = this.getPaddingTop();
        int cLeft = this.getPaddingLeft();
        int lineNum = this.childLines.size();

        for (int i = 0; i < lineNum; ++i) {
            this.currentLine = this.childLines.get(i);
            currentHeight = this.lineHeights.get(i);
            currentWidth = this.lineWidths.get(i);
            switch (this.gravity) {
                case -1:
                    cLeft = this.getPaddingLeft();
                    break;
                case 0:
                    // E.g. width 300, row width 200 and left padding 10 give cLeft 60.
                    cLeft = (pW - currentWidth) / 2 + this.getPaddingLeft();
                    break;
                case 1:
                    // E.g. width 300, row width 200 and paddings of 10 and 10 give cLeft 80.
                    cLeft = pW - (currentWidth + this.getPaddingLeft()) - this.getPaddingRight();
                    // Reversing puts the row's last child at the left and its first child
                    // rightmost; it reorders the stored row in place, which is rebuilt on the next
                    // pass.
                    Collections.reverse(this.currentLine);
            }

            for (int j = 0; j < this.currentLine.size(); ++j) {
                itemView = this.currentLine.get(j);
                if (itemView.getVisibility() != View.GONE) {
                    MarginLayoutParams lp = (MarginLayoutParams) itemView.getLayoutParams();
                    int left = cLeft + lp.leftMargin;
                    int top = curTop + lp.topMargin;
                    int right = left + itemView.getMeasuredWidth();
                    int bottom = top + itemView.getMeasuredHeight();
                    itemView.layout(left, top, right, bottom);
                    // Advances past this child's margin box so the next child starts after its
                    // right margin.
                    cLeft += itemView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                }
            }

            // Rows stack with no gap other than the children's own margins.
            curTop += currentHeight;
        }

    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int cCount = this.getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;
        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < cCount; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still closes the open row, since the final-row step below runs
                // only for visible children.
                if (i == cCount - 1) {
                    maxWidth = Math.max(lineWidth, maxWidth);
                    maxHeight += lineHeight;
                }
            } else {
                // measureChild accounts for this group's padding but not the child's margins,
                // which are added separately below.
                this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                // Same wrap rule as onLayout, applied to the spec width; e.g. margin boxes of 120,
                // 120 and 120 in 300 px give rows of 240 and 120, so maxWidth is 240 and maxHeight
                // is the two row heights summed.
                if (lineWidth + childWidth > sizeWidth - this.getPaddingLeft() - this.getPaddingRight()) {
                    maxWidth = Math.max(maxWidth, lineWidth);
                    maxHeight += lineHeight;
                    lineWidth = childWidth;
                    lineHeight = childHeight;
                } else {
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }

                if (i == cCount - 1) {
                    maxWidth = Math.max(lineWidth, maxWidth);
                    maxHeight += lineHeight;
                }
            }
        }

        // In MeasureSpec.EXACTLY mode the given size is kept; otherwise the
        // content size plus padding is used, which is only the padding when there are no children.
        sizeWidth = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : maxWidth + this.getPaddingLeft() + this.getPaddingRight();
        sizeHeight = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : maxHeight + this.getPaddingTop() + this.getPaddingBottom();
        this.setMeasuredDimension(sizeWidth, sizeHeight);
    }

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(this.getContext(), attrs);
    }

    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
