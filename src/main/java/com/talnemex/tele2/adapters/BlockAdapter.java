/*
 * Binds a vertical list of content blocks. Each row shows a title, a hidden more button and its
 * own nested RecyclerView. bindItem sends live channel blocks to bindLiveBlock, which fills the
 * nested list with a ChannelItemAdapter. It sends VOD blocks to bindVodBlock, which uses a
 * VodAdapter plus a scroll listener that forwards page requests to vodScrollListener. Three
 * spacing decorations are built when the first holder is created and are shared by every nested
 * list, and channel and VOD clicks go to the optional BlockClickListener.
 */
package com.talnemex.tele2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.adapters.decoration.GridSpacingDecoration;
import com.talnemex.tele2.adapters.decoration.HorizontalSpacingDecoration;
import com.talnemex.tele2.menu.PagedCollectionView;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.VodScrollListener;
import com.talnemex.tele2.util.loader.ImageLoader;
import com.talnemex.tele2.view.CustomTextView;

import java.util.List;

public class BlockAdapter extends BaseListAdapter<BlockAbstract> {

    private static final String CLASS_TAG = BradburyLogger.makeLogTag(BlockAdapter.class);

    final static String LOG_TAG = BradburyLogger.makeLogTag(BlockAdapter.class);

    /**
     * The only view type: tape and grid blocks share one row layout and differ only in the nested
     * list's layout manager.
     */
    private static final int VIEW_TYPE_BLOCK = 100;

    /**
     * Created on the thread that builds the adapter, so the constructor must run on a thread with
     * a Looper; the click re-enable runnables are posted to it.
     */
    Handler handler = new Handler();
    /**
     * Optional; every callback checks it for null before forwarding a click.
     */
    final BlockClickListener listener;

    /**
     * Built lazily by initDecorations and reused across all nested lists, so one decoration
     * instance can be attached to many RecyclerViews at once.
     */
    private RecyclerView.ItemDecoration collectionsDecoration;
    private RecyclerView.ItemDecoration gridVodDecoration;
    private RecyclerView.ItemDecoration tapeDecoration;

    private final ImageLoader imageLoader;

    /**
     * Receives VOD page requests from the nested lists' scroll listeners; while null, those
     * requests are dropped.
     */
    private PagedCollectionView vodScrollListener;


    public interface BlockClickListener {
        void onChannelSelected(ChannelItem channel);

        void onVodSelected(VodItem item, BlockAbstract containerBlock);
    }

    /**
     * The image loader is required and rejected with NullPointerException when null; the click
     * listener may be null.
     */
    public BlockAdapter(@NonNull ImageLoader imageLoader, BlockClickListener listener) {
        super();
        Preconditions.checkNotNull(imageLoader, "imageLoader");
        this.imageLoader = imageLoader;
        this.listener = listener;
    }

    /**
     * Decorations are set up here because this is the first point where a Context is available;
     * any view type other than VIEW_TYPE_BLOCK throws.
     */
    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);

        initDecorations(context);

        switch (viewType) {
            case VIEW_TYPE_BLOCK: {
                final View view = inflater.inflate(R.layout.adapter_tape_or_grid_block, parent, false);
                return new BlockViewHolder(view);
            }
            default:
                throw new UnsupportedOperationException(" UnsupportedOperationException viewType: " + viewType);
        }
    }

    /**
     * Runs on every holder creation but builds each decoration only while its field is still null.
     * All three use the same 8dp spacing, and gridVodDecoration takes the same column count that
     * createLayoutManager gives VOD grids.
     */
    private synchronized void initDecorations(Context context) {
        if (collectionsDecoration == null) {
            int margin = (int) context.getResources().getDimension(R.dimen.dimen_8dp);
            int spanCount = context.getResources().getInteger(R.integer.collections_catalog_columns);
            collectionsDecoration = new GridSpacingDecoration(spanCount, margin,
                    false);
        }

        if (gridVodDecoration == null) {
            int margin = (int) context.getResources().getDimension(R.dimen.dimen_8dp);
            int spanCount = context.getResources().getInteger(R.integer.number_columns_grid_vod_block);
            gridVodDecoration = new GridSpacingDecoration(spanCount, margin,
                    false);
        }

        if (tapeDecoration == null) {
            int margin = (int) context.getResources().getDimension(R.dimen.dimen_8dp);
            tapeDecoration = new HorizontalSpacingDecoration(margin);
        }
    }

    /**
     * Holders are recycled, so the more button is hidden again on every bind. Only
     * LiveCollectionBlock and VodCollectionBlock set up the nested list; any other block type just
     * gets its title.
     */
    @Override
    protected void bindItem(BaseViewHolder viewHolder, BlockAbstract blockAbstract) {
        if (viewHolder instanceof BlockViewHolder) {
            BlockViewHolder blockHolder = (BlockViewHolder) viewHolder;
            String title = blockAbstract.getTitle();
            blockHolder.titleView.setText(title);
            blockHolder.moreButton.setVisibility(View.INVISIBLE);
            if (blockAbstract instanceof LiveCollectionBlock) {
                bindLiveBlock(blockHolder, (LiveCollectionBlock) blockAbstract);
            } else if (blockAbstract instanceof VodCollectionBlock) {
                bindVodBlock(blockHolder, (VodCollectionBlock) blockAbstract);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        BlockAbstract item = items.get(position);
        if (item.isLayoutTape() || item.isLayoutGrid()) {
            return VIEW_TYPE_BLOCK;
        } else {
            throw new UnsupportedOperationException(" UnsupportedOperationException object: " + item);
        }
    }

    /**
     * Caches the row's views once per inflated layout; the more icon is set here because binding
     * only changes its visibility.
     */
    static class BlockViewHolder extends BaseViewHolder {

        private final RelativeLayout container;
        private final RecyclerView recyclerView;
        private final CustomTextView titleView;
        private final ImageView moreButton;

        public BlockViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.rl_block_container);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.collection_group);
            titleView = (CustomTextView) itemView.findViewById(R.id.title_group);
            moreButton = (ImageView) itemView.findViewById(R.id.more_btn_block);
            moreButton.setImageResource(R.drawable.ic_more);
        }
    }

    /**
     * Called before each bind adds a decoration: a recycled RecyclerView keeps its previous
     * block's decorations, and adding another on top would stack the spacing.
     */
    private void removeDecorations(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(tapeDecoration);
        recyclerView.removeItemDecoration(collectionsDecoration);
        recyclerView.removeItemDecoration(gridVodDecoration);
    }

    /**
     * Expects getItems to return a non-null list; an empty list hides the whole row and gives the
     * nested list no new adapter.
     */
    private void bindLiveBlock(final BlockViewHolder holder, final LiveCollectionBlock block) {
        BradburyLogger.logDebug(LOG_TAG, "bindLiveCollectionGroup: " + block);
        RecyclerView recyclerView = holder.recyclerView;
        List<ChannelItem> channels = block.getItems();
        holder.container.setVisibility(channels.isEmpty() ? View.GONE : View.VISIBLE);
        holder.moreButton.setVisibility(View.INVISIBLE);
        LinearLayoutManager layoutManager = createLayoutManager(block, recyclerView.getContext());

        ChannelItemAdapter channelItemAdapter = new ChannelItemAdapter(channels, imageLoader, new ChannelItemAdapter.ChannelItemClickListener() {
            @Override
            public void onItemClick(ChannelItem channelItem) {
                if (listener != null) {
                    listener.onChannelSelected(channelItem);
                }
                BradburyLogger.logDebug(LOG_TAG, "onChannelSelected: ");
            }
        });

        removeDecorations(recyclerView);
        // Drops any VOD paging listener left on a recycled RecyclerView; channel rows do not page.
        recyclerView.clearOnScrollListeners();
        if (!channels.isEmpty()) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(tapeDecoration);
            recyclerView.setAdapter(channelItemAdapter);
        }

    }

    /**
     * A null or empty item list hides the row, yet the nested list still gets a VodAdapter, a
     * layout manager, a decoration and a scroll listener.
     */
    private void bindVodBlock(final BlockViewHolder holder, final VodCollectionBlock block) {
        BradburyLogger.logDebug(LOG_TAG, "bindVodCollectionGroup: " + block);
        RecyclerView recyclerView = holder.recyclerView;
        List<VodItem> vodItems = block.getItems();
        boolean collectionIsVisible = vodItems != null && !vodItems.isEmpty();
        holder.container.setVisibility(collectionIsVisible ? View.VISIBLE : View.GONE);
        holder.moreButton.setVisibility(View.INVISIBLE);

        LinearLayoutManager layoutManager = createLayoutManager(block, recyclerView.getContext());

        VodAdapter vodAdapter = new VodAdapter(vodItems, imageLoader, new VodAdapter.VodClickListener() {
            @Override
            public void onItemClick(View view, VodItem item) {
                if (listener != null) {
                    BradburyLogger.logDebug(LOG_TAG, "onVodSelected: ");
                    listener.onVodSelected(item, block);
                    // block repeated clicks for a short while
                    view.setClickable(false);
                    // The runnable from ClearClickableRunnable.forView runs on the adapter's
                    // handler after 400 ms; until then setClickable(false) keeps the view from
                    // taking more clicks.
                    handler.postDelayed(ClearClickableRunnable.forView(view), 400);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        removeDecorations(recyclerView);
        // GridLayoutManager extends LinearLayoutManager, so this check separates grid blocks from
        // tape ones: a block with layout "grid" gets gridVodDecoration, and any other layout gets
        // tapeDecoration.
        if (GridLayoutManager.class.isInstance(layoutManager)) {
            recyclerView.addItemDecoration(gridVodDecoration);
        } else {
            recyclerView.addItemDecoration(tapeDecoration);
        }

        recyclerView.setAdapter(vodAdapter);
        // True only for a tape block that is also a VOD or selection block; grid blocks and other
        // tape blocks pass false to VodScrollListener.
        boolean isHorizont = block.isLayoutTape() && (block.isVodBlock() || block.isSelectionBlock());
        // Cleared first so a recycled RecyclerView does not keep the previous block's listener and
        // request pages for it.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new VodScrollListener(isHorizont, layoutManager) {
            @Override
            public void onVodPageRequested(int page, int pageSize, VodAdapter<VodItem> adapter) {
                if (vodScrollListener != null) {
                    vodScrollListener.showPagedItems(page, pageSize, adapter);
                }
            }
        });
    }

    /**
     * Compares block.getLayout() ignoring case, so getLayout must not return null. "tape" and any
     * unknown value both give a horizontal list, and "grid" gives a vertical grid. For example, a
     * sections block with layout "GRID" gets number_collections_columns_grid_group columns, while
     * a VOD, selection or other block gets number_columns_grid_vod_block.
     */
    private LinearLayoutManager createLayoutManager(BlockAbstract block, Context context) {
        LinearLayoutManager layoutManager;
        String layoutType = block.getLayout();
        if (layoutType.equalsIgnoreCase("tape")) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        } else if (layoutType.equalsIgnoreCase("grid")) {
            Resources resources = context.getResources();
            int columnsCount = 0;
            if (block.isVodBlock() || block.isSelectionBlock()) {
                columnsCount = resources.getInteger(R.integer.number_columns_grid_vod_block);
            } else if (block.isSectionsBlock()) {
                columnsCount = resources.getInteger(R.integer.number_collections_columns_grid_group);
            } else {
                columnsCount = resources.getInteger(R.integer.number_columns_grid_vod_block);
            }
            layoutManager = new GridLayoutManager(context, columnsCount, GridLayoutManager.VERTICAL, false);
        } else {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        }
        return layoutManager;
    }
}
