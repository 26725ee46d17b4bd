/*
 * Shows video-on-demand posters, one image per item, loaded through the shared image loader. Every
 * poster view gets a fixed width and height worked out once per adapter. That is a default size,
 * or, on phones with orientation adaptation on, a size for the column count of the current
 * orientation. Clicks pass the view and the item at that position to the optional listener.
 */
package com.talnemex.tele2.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.loader.ImageLoader;

import java.util.List;

public class VodAdapter<T extends VodItem> extends BaseListAdapter<T> {

    private final static String TAG = BradburyLogger.makeLogTag(VodAdapter.class);

    protected final VodClickListener clickListener;
    private final ImageLoader imageLoader;

    private final boolean adaptToOrientation;
    /**
     * Cached poster size as width and height. It is null until the first view holder is created
     * and then reused for the adapter's lifetime.
     */
    private Pair<Integer, Integer> size = null;

    public VodAdapter(List<T> items, @NonNull ImageLoader imageLoader, VodClickListener clickListener, boolean adaptToOrientation) {
        super(items);
        this.clickListener = clickListener;
        // Throws a NullPointerException naming the argument when no loader is given.
        this.imageLoader = Preconditions.checkNotNull(imageLoader, "imageLoader");
        this.adaptToOrientation = adaptToOrientation;
    }

    public VodAdapter(List<T> items, @NonNull ImageLoader imageLoader, VodClickListener clickListener) {
        // Without orientation adaptation, every poster uses the default size.
        this(items, imageLoader, clickListener, false);
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new VodViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_vod, parent, false), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, getItem(position));
                }
            }
        }, getItemSize(parent.getContext())
        );
    }

    @Override
    protected void bindItem(BaseViewHolder vh, VodItem item) {
        VodViewHolder viewHolder = (VodViewHolder) vh;
        imageLoader.loadVod(item, viewHolder.poster);
    }

    private Pair<Integer, Integer> getItemSize(Context context) {
        // Computed only once: the orientation and device type seen at the first holder creation
        // decide the size for all later holders of this adapter. A rotation therefore needs a new
        // adapter instance to change it.
        if (size == null) {
            if (adaptToOrientation) {
                int orientation = context.getResources().getConfiguration().orientation;
                boolean isPhone = context.getResources().getBoolean(R.bool.isPhone);
                // Tablets, and any device when adaptation is off, get the default size; phones
                // pick the column count for portrait or landscape.
                if (isPhone) {
                    WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
                    size = Configuration.ORIENTATION_PORTRAIT == orientation ? ViewAnimatorUtils.getItemSize(context, ViewAnimatorUtils.getPortraitColumns(manager)) : ViewAnimatorUtils.getItemSize(context, ViewAnimatorUtils.getLandscapeColumns(manager));
                } else {
                    size = ViewAnimatorUtils.getDefaultItemSize(context);
                }
            } else {
                size = ViewAnimatorUtils.getDefaultItemSize(context);
            }

            BradburyLogger.logDebug(TAG, " Created size w: " + size.first + " h: " + size.second + " adapter: " + toString());
        }
        return size;
    }

    public interface VodClickListener {
        void onItemClick(View v, VodItem item);
    }

    protected static class VodViewHolder extends BaseViewHolder {

        private final ImageView poster;

        public VodViewHolder(View itemView, ItemClickListener l, Pair<Integer, Integer> size) {
            super(itemView, l);
            poster = (ImageView) itemView.findViewById(R.id.vod_item_poster);
            // Sets a fixed size on the poster, overriding the width and height given for it in the
            // layout file.
            RelativeLayout.LayoutParams rtLp = new RelativeLayout.LayoutParams(size.first, size.second);
            poster.setLayoutParams(rtLp);
        }
    }
}
