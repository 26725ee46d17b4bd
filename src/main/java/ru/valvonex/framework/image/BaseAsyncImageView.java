/*
 * Displays an image fetched by URL and acts as its own ImageFetcherCallback. setUrl records the
 * URL, then either shows a default image or clears the view and asks ImageFetcher to load.
 * onImageLoadingEnded applies a result only if its URL still matches mUrl. The bitmap field is the
 * shared state that decides whether a load is skipped, whether a default image may replace the
 * current one and whether a result fades in. Drawing goes through the inner Image view, whose
 * onDraw hands off to the subclass's imageOnDraw, with the ProgressBar drawn over it; image and
 * viewProgress are not assigned here, yet setImageBitmap, fadeIn and dispatchDraw dereference
 * them, so they must be set first.
 */
package ru.valvonex.framework.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ru.valvonex.framework.image.callbacks.ImageFetcherCallback;

public abstract class BaseAsyncImageView extends LinearLayout implements ImageFetcherCallback {

    /**
     * Values for mImageSource; only IMAGE_SOURCE_BITMAP makes setDefaultImage draw anything.
     */
    protected static final int IMAGE_SOURCE_UNKNOWN = -1;
    protected static final int IMAGE_SOURCE_BITMAP = 2;
    /**
     * Zero means no default resource; setUrl and onImageLoadingEnded decode it only when it is
     * non-zero.
     */
    protected int mDefaultResId = 0;
    protected int mImageSource;
    protected boolean mPaused;
    /**
     * URL of the latest request; onImageLoadingEnded drops results that carry any other URL.
     */
    protected String mUrl;
    protected ProgressBar viewProgress;
    protected Image image;
    protected Rect rect = new Rect();
    /**
     * Bitmap currently shown, or null when nothing is; it gates the early return in setUrl, the
     * check in setDefaultImage and the fade-in choice.
     */
    protected Bitmap bitmap;
    protected BitmapFactory.Options mOptions;
    protected Drawable mDrawable;
    protected Bitmap mDefaultBitmap;

    public BaseAsyncImageView(Context context) {
        super(context);
    }

    public BaseAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public BaseAsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Public forwarder to the protected setImageBitmap; every path in this class that changes the
     * image goes through it, the inner Image view included.
     */
    public void setImageBimap(final Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    protected void initializeDefaultValues() {
        mImageSource = IMAGE_SOURCE_UNKNOWN;
        mPaused = false;
    }

    /**
     * The resource is decoded on the calling thread and shown directly, without the mUrl check
     * that onImageLoadingEnded applies to loaded images.
     */
    public void setResId(final int resId) {
        // BitmapFactory.decodeResource returns null when the resource cannot be decoded, and
        // setImageBitmap then treats the view as having no image.
        setImageBimap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setUrl(final String url, final int defRes) {
        // Skips the reload when the same URL is already displayed; in that case defRes is not
        // stored either.
        if (bitmap != null && url != null && url.equals(mUrl)) {
            return;
        }

        // Stored before the load is requested, because a memory-cache hit calls
        // onImageLoadingEnded from inside loadImage, and that call compares against mUrl.
        mUrl = url;
        mDefaultResId = defRes;

        // если ссылка не задана, то сбросить картинку и поставить картинку по умолчанию,
        // иначе ставим закрутилку и загружаем
        if (TextUtils.isEmpty(mUrl)) {
            // Cleared first so the null check in setDefaultImage lets the default bitmap through;
            // a default resource applied next replaces it.
            bitmap = null;
            setDefaultImage();
            // если ссылка не задана, но задана дефолтная картинка, то загрузить ее.
            if (mDefaultResId != 0) {
                setResId(mDefaultResId);
            }
        } else {
            // Clearing here leaves bitmap null, so a later asynchronous result fades in, and
            // isNeedShowProgress decides whether the spinner shows in the meantime.
            setImageBimap(null);
            ImageFetcher.getInstance().loadImage(mUrl, this);
        }
    }

    public void setDefaultImageBitmap(final Bitmap bitmap) {
        // The default bitmap appears at once only if no bitmap is displayed; otherwise it waits
        // until setUrl clears the view with an empty URL.
        mImageSource = IMAGE_SOURCE_BITMAP;
        mDefaultBitmap = bitmap;
        setDefaultImage();
    }

    /**
     * Showing the default bitmap stores it in the bitmap field, so until the next clear it counts
     * as the displayed image.
     */
    protected void setDefaultImage() {
        if (bitmap == null) {
            switch (mImageSource) {
                case IMAGE_SOURCE_BITMAP:
                    setImageBitmap(mDefaultBitmap);
                    break;
            }
        }
    }

    /**
     * Get the drawable associated with this layout.
     *
     * @return the drawable objects that represents the image (can be <code>null</code>)
     */
    public Drawable getDrawable() {
        return mDrawable;
    }

    /**
     * Return the bitmap associated with this layout.
     *
     * @return the bitmap object from the drawable object (can be <code>null</code>)
     */
    public Bitmap getBitmap() {
        // Throws ClassCastException if mDrawable holds anything other than a BitmapDrawable.
        return (mDrawable == null ? null : ((BitmapDrawable) mDrawable).getBitmap());
    }

    public void setOptions(final BitmapFactory.Options options) {
        mOptions = options;
    }

    @Override public void onImageLoadingEnded(final Bitmap bitmap, final String url,
            final boolean isSynchronously) {
        // A late result for an earlier URL fails this test and changes nothing, for example after
        // the view was rebound from "a" to "b".
        if (mUrl != null && mUrl.equals(url)) {
            // A failed load falls back to the default resource; with none set, the view keeps its
            // current state.
            if (bitmap == null) {
                if (mDefaultResId != 0) {
                    setResId(mDefaultResId);
                }
            } else {
                //fade-in only for asynchronous loads when no bitmap is shown yet
                if (!isSynchronously && this.bitmap == null) {
                    fadeIn(bitmap);
                } else {
                    setImageBimap(bitmap);
                }
            }
        }
    }

    /**
     * Hands off to Image.fadeIn, which sets the bitmap before starting the alpha animation.
     */
    public void fadeIn(final Bitmap b) {
        image.fadeIn(b);
    }

    /**
     * Draws only the image and, when it is visible, the progress bar on top; other children added
     * to this layout are not drawn here.
     */
    @Override protected void dispatchDraw(final Canvas canvas) {
        drawChild(canvas, image, getDrawingTime());
        if (viewProgress.getVisibility() == VISIBLE) {
            drawChild(canvas, viewProgress, getDrawingTime());
        }
    }

    protected abstract void imageOnDraw(Canvas c, Typeface f);

    /**
     * BitmapSdLayer and BitmapNetLayer read this to find which image to load.
     */
    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * Invalidates both views: the child must redraw its content through imageOnDraw, and this
     * layout must redraw because its dispatchDraw composes the child and the progress bar.
     */
    protected void setImageBitmap(final Bitmap bitmapToSet) {
        bitmap = bitmapToSet;
        if (bitmap != null) {
            rect = null;
            viewProgress.setVisibility(INVISIBLE);
        } else {
            viewProgress.setVisibility(isNeedShowProgress() ? VISIBLE : INVISIBLE);
        }
        invalidate();
        image.invalidate();
    }

    /**
     * The default false keeps the progress bar invisible while loading; subclasses override this
     * to show it.
     */
    protected boolean isNeedShowProgress() {
        return false;
    }

    /**
     * With inScaled set, decoding with these options scales from the given density to the
     * screen's, e.g. density 160 on a 320 dpi screen doubles both dimensions; an existing mOptions
     * keeps its other settings.
     */
    public void setInDensity(final int density) {
        if (mOptions == null) {
            mOptions = new BitmapFactory.Options();
            mOptions.inDither = true;
            mOptions.inScaled = true;
        }
        mOptions.inTargetDensity = getContext().getResources().getDisplayMetrics().densityDpi;
        mOptions.inDensity = density;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the URL and the default resource are saved, not the bitmap; restoring reloads the
        // image through setUrl.
        Parcelable superState = super.onSaveInstanceState();
        SavedState data = new SavedState(superState);
        data.url = mUrl;
        data.res = mDefaultResId;
        return (data);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setUrl(savedState.url, savedState.res);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r,
            final int b) {
        // Positions are recomputed only when this view's bounds change; coordinates are relative
        // to this view, hence width and height are used rather than l and t.
        if (changed) {
            final int centerY = (b - t) / 2;
            final int centerX = (r - l) / 2;
            // iterate all children and center them in this view
            for (int i = 0, count = getChildCount(); i < count; i++) {
                final View c = getChildAt(i);
                // xp holds the child's top and yp its left; e.g. a 200x100 view with a 50x20 child
                // gives top 100/2 - 20/2 = 40 and left 200/2 - 50/2 = 75.
                final int xp =
                        centerY - c.getMeasuredHeight() / 2;
                final int yp =
                        centerX - c.getMeasuredWidth() / 2;
                c.layout(yp, xp, yp + c.getMeasuredWidth(), xp + c.getMeasuredHeight());
            }
        }
    }

    /**
     * Fields are written and read in the same order, url then res; changing one side without the
     * other corrupts the restored state.
     */
    protected static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        String url;
        int res;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            url = in.readString();
            res = in.readInt();
        }

        @Override public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeString(url);
            out.writeInt(res);
        }
    }

    /**
     * Inner, non-static view, so it can reach the outer view's setImageBimap and imageOnDraw.
     */
    protected class Image extends View {

        /**
         * In milliseconds; used both as the animation length and as the delay before the animation
         * is cleared.
         */
        public final static int FADE_ANIMATION_DURATION = 200;
        Typeface mBoldTypeFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);

        private final Animation mAnim = new AlphaAnimation(0, 1);
        private final Runnable mClearRun;

        public Image(Context context) {
            super(context);
            mAnim.setDuration(FADE_ANIMATION_DURATION);
            mAnim.setInterpolator(new AccelerateInterpolator());
            // Removes the finished animation from the view.
            mClearRun = new Runnable() {
                @Override
                public void run() {
                    Image.this.clearAnimation();
                }
            };
        }

        public void fadeIn(Bitmap b) {
            // The bitmap is set before the animation starts, so the first frames already draw the
            // new image at low alpha.
            BaseAsyncImageView.this.setImageBimap(b);
            Image.this.startAnimation(mAnim);
            postDelayed(mClearRun, FADE_ANIMATION_DURATION);
        }

        @Override public void onDraw(Canvas canvas) {
            // The bold typeface is created once per Image and reused on every draw.
            imageOnDraw(canvas, mBoldTypeFace);
        }
    }
}
