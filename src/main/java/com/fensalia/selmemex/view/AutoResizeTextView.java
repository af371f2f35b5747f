/*
 * Treats whatever text size it is given as the upper bound, and marks a resize whenever the text,
 * the size or the bounds change. onLayout then runs fitText with the room left inside the compound
 * padding. fitText starts at the upper bound and steps down one pixel at a time until fits accepts
 * the size or the minimum is reached. It sets the result through the superclass, so the upper
 * bound stays as the caller set it.
 */
package com.fensalia.selmemex.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size it was given down to a minimum, until the text
 * fits its width, height and line limit without breaking a word.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context) {
        super(context);
        // getTextSize is in pixels, so mMaxTextSize and every size compared below are pixels.
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = getTextSize();
    }

    /**
     * The size set here is the largest the text may take.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Saved apart from the size shown, so each fit starts again from here and text can grow
        // back after being shrunk.
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
        // A new text may need a different size; requestLayout makes onLayout run again to fit it.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mNeedsResize = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void fitText(int width, int height) {
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text.length() == 0) {
            // Nothing to measure yet; mNeedsResize stays set, so the next layout tries again.
            return;
        }
        mNeedsResize = false;
        // Example: with a scaled density of 2, the floor is 16 px.
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // A copy, so trial sizes never change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        while (size > minSize && !fits(text, paint, size, width, height)) {
            // Example: from 40 px with a 16 px floor, 40, 39 and so on are tried until one fits,
            // at most 24 steps.
            size -= 1;
        }
        // The last step can land up to 1 px below a floor that is not a whole number of pixels
        // from the start, so the size is raised back to the floor.
        size = Math.max(size, minSize);
        if (size != getTextSize()) {
            // Calling super bypasses the override here; the override would make the shrunk size
            // the new upper bound.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        for (String word : text.toString().split("\\s+")) {
            // A word wider than the line fails the size, because StaticLayout would break it in
            // the middle.
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // getMaxLines is -1 when the limit is a height in pixels, which the height test covers.
        return layout.getHeight() <= height
                && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines());
    }
}
