/*
 * Wraps another drawable and draws it unchanged, then paints a rectangular frame over it in a
 * solid colour, inset by a padding. Nearly every other call is passed through to the inner
 * drawable. The frame's size comes from the inner drawable's bounds, so setBounds must reach it
 * before draw. By default the frame is opaque red with no padding.
 */
package ru.valvonex.framework.view.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {

    /**
     * Every override uses this drawable, so a null here fails on first use.
     */
    private final Drawable mDrawable;
    /**
     * Only the colour is set, so the default zero stroke width draws one-pixel hairlines.
     */
    private final Paint mPaint;
    /**
     * The constructor always replaces this value.
     */
    private float mPadding = 0f;

    public DrawableWrapper(Drawable drawable, int color, float padding) {
        mDrawable = drawable;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPadding = padding;
    }

    public DrawableWrapper(Drawable drawable) {
        // 0xffff0000 is opaque red in ARGB, and zero padding puts the frame on the edges.
        this(drawable, 0xffff0000, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
        Rect r = mDrawable.getBounds();
        int bottom = r.bottom;
        int right = r.right;
        // Each side is two adjacent hairlines, giving a two-pixel border. With right 100, bottom
        // 60 and padding 4, the top lines are at y 4 and 5, the right at x 95 and 94, the left at
        // x 4 and 5, and the bottom at y 55 and 54.
        canvas.drawLine(mPadding, mPadding, right - mPadding, mPadding, mPaint);
        canvas.drawLine(mPadding, mPadding + 1, right - mPadding, mPadding + 1, mPaint);
        // The minus one keeps the right and bottom strokes inside the bounds, because a Rect's
        // right and bottom edges are exclusive.
        canvas.drawLine(right - 1 - mPadding, mPadding, right - 1 - mPadding, bottom - mPadding, mPaint);
        canvas.drawLine(right - 1 - mPadding - 1, mPadding, right - 1 - mPadding - 1, bottom - mPadding, mPaint);
        canvas.drawLine(mPadding, mPadding, mPadding, bottom - mPadding, mPaint);
        canvas.drawLine(mPadding + 1, mPadding, mPadding + 1, bottom - mPadding, mPaint);
        canvas.drawLine(mPadding, bottom - 1 - mPadding, right - mPadding, bottom - 1 - mPadding, mPaint);
        canvas.drawLine(mPadding, bottom - 1 - mPadding - 1, right - mPadding, bottom - 1 - mPadding - 1, mPaint);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The wrapper and the inner drawable get the same rectangle, and draw reads the inner
        // one's bounds.
        super.setBounds(left, top, right, bottom);
        mDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        mDrawable.setChangingConfigurations(configs);
    }

    @Override
    public int getChangingConfigurations() {
        return mDrawable.getChangingConfigurations();
    }

    @Override
    public void setDither(boolean dither) {
        mDrawable.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mDrawable.setFilterBitmap(filter);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mDrawable.setColorFilter(colorFilter);
    }

    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        return mDrawable.setState(stateSet);
    }

    @Override
    public int[] getState() {
        return mDrawable.getState();
    }

    @Override
    public Drawable getCurrent() {
        return mDrawable.getCurrent();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The non-short-circuit | makes both calls run and reports a change if either one changed.
        return super.setVisible(visible, restart) | mDrawable.setVisible(visible, restart);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public Region getTransparentRegion() {
        return mDrawable.getTransparentRegion();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return mDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return mDrawable.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable.getPadding(padding);
    }
}
