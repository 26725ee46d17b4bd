/*
 * Lists video-on-demand posters behind one fixed header row at the top. Adapter position 0 is
 * always the header, and every other position p maps to item p - 1 of the underlying list. The
 * count, the view type, binding and click handling all shift by one to match. Header rows are left
 * as inflated, and item rows load their poster at a single default size cached on first use.
 */
package com.talnemex.tele2.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.loader.ImageLoader;

public class VodHeaderAdapter<T extends VodItem> extends BaseListAdapter {

    private final static String TAG = BradburyLogger.makeLogTag(VodHeaderAdapter.class);

    protected final VodHeaderClickListener clickListener;
    private final ImageLoader imageLoader;

    private Pair<Integer, Integer> size = null;

    @Override
    protected void bindItem(BaseViewHolder vh, Object obj) {
        // The base class is used raw, so items arrive as Object and are cast here; an element that
        // is not a VodItem would throw ClassCastException.
        bindVodItem(vh, (VodItem) obj);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes binding through the overridden bindPosition so the header offset is applied.
        bindPosition((BaseViewHolder) holder, position);
    }

    public VodHeaderAdapter(@NonNull ImageLoader imageLoader, VodHeaderClickListener clickListener) {
        super();
        this.clickListener = clickListener;
        this.imageLoader = Preconditions.checkNotNull(imageLoader, "imageLoader");
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 2 is an item row, and any other type gets the header layout; see
        // getItemViewType.
        return viewType == 2 ? new VodItemViewHolder(inflater
                .inflate(R.layout.adapter_vod, parent, false), new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (clickListener != null) {
                    // The adapter position includes the header, so position 3 maps to list item 2.
                    clickListener.onItemClick(view, (VodItem) getItem(position - 1));
                }
            }
        }, getItemSize(parent.getContext())
        ) : new HeaderViewHolder(inflater
                .inflate(R.layout.adapter_fake_header, parent, false));
    }

    @Override
    public void bindPosition(BaseViewHolder vh, int position) {
        //Decrease position in case of having header
        if (!isHeaderPosition(position)) {
            // For example, adapter position 1 binds list item 0, while position 0 is skipped and
            // the header keeps its inflated layout.
            super.bindPosition(vh, position - 1);
        }
    }

    protected void bindVodItem(BaseViewHolder vh, VodItem item) {
        // Guards against a header holder reaching this path.
        if (vh instanceof VodItemViewHolder) {
            VodItemViewHolder viewHolder = (VodItemViewHolder) vh;
            imageLoader.loadVod(item, viewHolder.poster);
        }
    }

    /**
     * The extra row is the header, so an empty list still reports one row.
     */
    @Override
    public int getItemCount() {
        //Add one for header
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks the header and 2 an item; createItemHolder relies on these values.
        return isHeaderPosition(position) ? 1 : 2;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private Pair<Integer, Integer> getItemSize(Context context) {
        if (size == null) {
            // Always the default size here, computed once per adapter instance.
            size = ViewAnimatorUtils.getDefaultItemSize(context);
            BradburyLogger.logDebug(TAG, " Created size w: " + size.first + " h: " + size.second + " adapter: " + toString());
        }
        return size;
    }

    public interface VodHeaderClickListener {
        void onItemClick(View v, VodItem item);
    }

    private static class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView, null);
        }
    }

    private static class VodItemViewHolder extends BaseViewHolder {

        private final ImageView poster;

        public VodItemViewHolder(View itemView, ItemClickListener l, Pair<Integer, Integer> size) {
            super(itemView, l);
            poster = (ImageView) itemView.findViewById(R.id.vod_item_poster);
            RelativeLayout.LayoutParams rtLp = new RelativeLayout.LayoutParams(size.first, size.second);
            poster.setLayoutParams(rtLp);
        }
    }
}
