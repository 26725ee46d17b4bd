package com.talnemex.tele2.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.CatalogActivity;
import com.talnemex.tele2.adapters.decoration.GridSpacingDecoration;
import com.talnemex.tele2.adapters.decoration.HorizontalSpacingDecoration;
import com.talnemex.tele2.menu.PagedCollectionView;
import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.BradburyBannerBlock;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.FirstRecommendedBlock;
import com.talnemex.tele2.models.app.IBanner;
import com.talnemex.tele2.models.app.IviBannerBlock;
import com.talnemex.tele2.models.app.LiveCollectionBlock;
import com.talnemex.tele2.models.app.RecommendedLiveBlock;
import com.talnemex.tele2.models.app.RecommendedTele2Block;
import com.talnemex.tele2.models.app.SectionCollectionBlock;
import com.talnemex.tele2.models.app.VodCollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.BannerInfoIvi;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CollectionUtils;
import com.talnemex.tele2.util.EndlessScrollListener;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.loader.ImageLoader;
import com.talnemex.tele2.view.CustomTextView;
import com.talnemex.tele2.view.InfiniteViewPager;

import java.util.List;

/**
 * Shows the screen's blocks. Each block's layout picks one of four row types, and most rows hold a
 * nested RecyclerView or pager with its own adapter.
 */
public class CategoriesAdapter extends BaseListAdapter<BlockAbstract>
{

	private static final String TAG = BradburyLogger.makeLogTag(CategoriesAdapter.class);
	private static final String VOD_TAG = BradburyLogger.makeLogTag(CategoriesAdapter.class);
	
	/**
	 * View type ids. getItemViewType returns them and createItemHolder switches on them, so both
	 * must change together.
	 */
	private static final int TAPE_GRID_VIEW_HOLDER = 100;
	private static final int CAROUSEL_VIEW_HOLDER = 101;
	private static final int BUTTON_VIEW_HOLDER = 102;
	private static final int ALONE_VIEW_HOLDER = 103;

	public interface CategoryListener {
		void onPagerCreated(InfiniteViewPager viewPager);

		void onIviBannerClick(BlockAbstract block, BannerInfoIvi banner);

		void onBradburyBannerClick(BlockAbstract block, BannerInfoBradbury banner);

		void onChannelClick(ChannelItem channel);

		void onVodItemClick(CollectionBlock<VodItem> block, VodItem channel);

		void onBlockClick(BlockAbstract block);
	}

	private final ImageLoader imageLoader;

	private final CategoryListener listener;
	private RecyclerView.ItemDecoration horizontalDecoration;
	private RecyclerView.ItemDecoration collectionGridDecoration;
    private RecyclerView.ItemDecoration vodGridDecoration;
    private PagedCollectionView pagedView;

	public CategoriesAdapter(@NonNull ImageLoader imageLoader, CategoryListener listener) {
		this.imageLoader = Preconditions.checkNotNull(imageLoader, "imageLoader");
		this.listener = listener;
	}

	@Override
	protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		BaseViewHolder viewHolder;
		// Runs on every holder creation but builds the decorations only once. All nested lists
		// then share the same instances, which lets removeDecorations take them off by identity.
		initDecorations(context);
		switch(viewType) {
			case TAPE_GRID_VIEW_HOLDER:
				viewHolder = new CollectionBlockViewHolder(inflater.inflate(R.layout.adapter_tape_or_grid_block, parent, false));
				break;
			case CAROUSEL_VIEW_HOLDER:
				viewHolder = new CarouselViewHolder(inflater.inflate(R.layout.adapter_carousel_block, parent, false));
				break;
			case BUTTON_VIEW_HOLDER:
				viewHolder =  new ButtonViewHolder(inflater.inflate(R.layout.adapter_button_block, parent, false));
				break;
			case ALONE_VIEW_HOLDER:
				viewHolder =  new AloneViewHolder(inflater.inflate(R.layout.adapter_alone_block, parent, false));
				break;
			default:
				// Reached only if getItemViewType returns an id this switch does not handle.
				throw new UnsupportedOperationException(" UnsupportedOperationException viewType: "  + viewType);
		}
		return viewHolder;
	}

	/**
	 * Built lazily, once per adapter, from the resources of the first context seen. Later contexts
	 * never change spacing or column counts.
	 */
	private synchronized void initDecorations(Context context) {
		if (collectionGridDecoration == null) {
			int spacing = (int) context.getResources().getDimension(R.dimen.horizontal_spacing_between_block_items);
			int colums = context.getResources().getInteger(R.integer.collections_catalog_columns);
			collectionGridDecoration = new GridSpacingDecoration(colums, spacing, false);
		}
		if (vodGridDecoration == null) {
			int spacing = (int) context.getResources().getDimension(R.dimen.horizontal_spacing_between_block_items);
			int colums = context.getResources().getInteger(R.integer.number_columns_grid_vod_block);
			vodGridDecoration = new GridSpacingDecoration(colums, spacing, false);
		}
		if (horizontalDecoration == null) {
			int spacing = (int) context.getResources().getDimension(R.dimen.horizontal_spacing_between_block_items);
			this.horizontalDecoration = new HorizontalSpacingDecoration(spacing);
		}
	}

	@Override
	protected void bindItem(BaseViewHolder holder, final BlockAbstract data) {
		// Binding dispatches first on holder type, then on block subtype. A block with no matching
		// subtype gets only the generic parts bound, or nothing.
		if ( holder instanceof CategoriesAdapter.CollectionBlockViewHolder) {
			BradburyLogger.logDebug(TAG, "bindViewHolder CollectionViewHolder");
			CategoriesAdapter.CollectionBlockViewHolder  viewHolder = (CollectionBlockViewHolder) holder;
			if (viewHolder.scrollListener != null) {
				viewHolder.recyclerView.removeOnScrollListener(viewHolder.scrollListener);
				viewHolder.scrollListener = null;
			}
			String title = data.getTitle();
			viewHolder.title.setText(title);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBlockClick(data);
					}
				}
			};
			viewHolder.moreButton.setOnClickListener(clickListener);
			// A tape or grid block is assumed to be a CollectionBlock; any other type fails here
			// with ClassCastException.
			CollectionBlock coll = (CollectionBlock) data;
			viewHolder.moreButton.setVisibility(coll.isExpandable() ? View.VISIBLE : View.GONE);
			// Passing null clears a listener left on a recycled holder by an earlier expandable
			// block.
			viewHolder.title.setOnClickListener(coll.isExpandable() ? clickListener : null);

            if (data instanceof LiveCollectionBlock) {
                bindLiveCollection(viewHolder, (LiveCollectionBlock) data);
            } else if (data instanceof VodCollectionBlock) {
                bindVodCollection(viewHolder, (VodCollectionBlock) data);
            } else if (data instanceof SectionCollectionBlock) {
                bindSectionCollection(viewHolder, (SectionCollectionBlock) data);
            } else if (data instanceof RecommendedLiveBlock) {
                bindRecommendedLive(viewHolder, (RecommendedLiveBlock)data);
            } else if (data instanceof RecommendedTele2Block) {
                // Recommended Tele2 blocks reuse the VOD binding, including click throttling and
                // endless paging.
                bindVodCollection(viewHolder, (RecommendedTele2Block)data);
            }
		} else if (holder instanceof CarouselViewHolder) {
			BradburyLogger.logDebug(TAG, "bindViewHolder CarouselViewHolder");
			CategoriesAdapter.CarouselViewHolder  viewHolder = (CarouselViewHolder) holder;
			if (data instanceof IviBannerBlock) {
				bindBanners(viewHolder, ((IviBannerBlock) data).getItems(), data);
			} else if (data instanceof BradburyBannerBlock) {
				bindBanners(viewHolder, ((BradburyBannerBlock) data).getItems(), data);
			}
		} else if (holder instanceof ButtonViewHolder) {
			final ButtonViewHolder  viewHolder = (ButtonViewHolder) holder;
			viewHolder.button.setText(data.getTitle());
			viewHolder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onBlockClick(data);
					}
				}
			});
		} else if (holder instanceof AloneViewHolder) {
            AloneViewHolder  viewHolder = (AloneViewHolder) holder;
            if (data instanceof FirstRecommendedBlock) {
                bindFirstRecommended(viewHolder, (FirstRecommendedBlock) data);
            }
        }
	}

	@Override
	public int getItemViewType(int position) {
		// Order matters: a block that reports carousel is never treated as tape or grid. A block
		// matching no layout throws.
		BlockAbstract ba = items.get(position);
		if (ba.isLayoutCarousel()) {
			return CAROUSEL_VIEW_HOLDER;
		} else if (ba.isLayoutTape() || ba.isLayoutGrid()) {
			return  TAPE_GRID_VIEW_HOLDER;
		} else if (ba.isLayoutFooterButton()) {
			return BUTTON_VIEW_HOLDER;
		} else if (ba.isLayoutAlone()) {
            return ALONE_VIEW_HOLDER;
        }
		throw new UnsupportedOperationException(" UnsupportedOperationException object: "  + ba);
	}

	private <T extends IBanner> void bindBanners(CarouselViewHolder holder, List<T> items, final BlockAbstract block) {
		holder.errorImage.setVisibility(CollectionUtils.isEmpty(items) ? View.VISIBLE : View.GONE);

		Context context = holder.pager.getContext();
		int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.banners_view_pager_horizontal_padding);
		// Padding is applied only when the dimension is positive. Turning off clip-to-padding lets
		// neighbouring banners show inside the padding.
		if (horizontalPadding > 0) {
			holder.pager.setClipToPadding(false);
			holder.pager.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		}
		List<T> banners = ViewAnimatorUtils.copyList(items);

		BannerPagerAdapter<T> adapter = new BannerPagerAdapter<>(banners, imageLoader, context);
		adapter.setListener(new BannerPagerAdapter.OnBannerClickListener() {
			@Override
			public void onBannerClick(IBanner item) {
                // Clicks are routed by the banner's runtime class. Any other IBanner
                // implementation throws.
                if (BannerInfoIvi.class.isInstance(item)) {
                    BannerInfoIvi banner = (BannerInfoIvi)item;
                    listener.onIviBannerClick(block, banner);
                } else if (BannerInfoBradbury.class.isInstance(item)) {
                    BannerInfoBradbury banner = (BannerInfoBradbury)item;
                    listener.onBradburyBannerClick(block, banner);
                } else {
                    throw new IllegalArgumentException(item + " should be BannerInfoIvi or BannerInfoBradbury");
                }
			}
		});

		holder.pager.setAdapter(new PagerAdapterWrapper(adapter));

		// Called after the adapter is set, so the receiver gets a pager that already has content.
		listener.onPagerCreated(holder.pager);
	}

    /**
     * A recycled RecyclerView may still carry a decoration from its previous block. Removing all
     * three before adding one keeps spacing from stacking.
     */
    private void removeDecorations(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(horizontalDecoration);
        recyclerView.removeItemDecoration(collectionGridDecoration);
        recyclerView.removeItemDecoration(vodGridDecoration);
    }

    private void bindLiveCollection(CategoriesAdapter.CollectionBlockViewHolder holder, final LiveCollectionBlock block) {
		final  RecyclerView recyclerView = holder.recyclerView;
		List<ChannelItem> items = block.getItems();

		holder.errorImage.setVisibility(CollectionUtils.isEmpty(items) ? View.VISIBLE : View.GONE);

		LinearLayoutManager recyclerManager = createLayoutManager(recyclerView.getContext(), block);
		ChannelItemAdapter adapter = new ChannelItemAdapter(items, imageLoader, new ChannelItemAdapter.ChannelItemClickListener() {
			@Override
			public void onItemClick(ChannelItem item) {
				if (listener != null) {
					listener.onChannelClick(item);
				}
			}
		});
        // Item changes do not resize the nested list.
        recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(recyclerManager);

        removeDecorations(recyclerView);
        recyclerView.addItemDecoration(horizontalDecoration);

		recyclerView.setAdapter(adapter);
	}


    private void bindRecommendedLive(CategoriesAdapter.CollectionBlockViewHolder holder, final RecommendedLiveBlock block) {
        final  RecyclerView recyclerView = holder.recyclerView;
        List<ChannelItem> items = block.getItems();

        holder.errorImage.setVisibility(CollectionUtils.isEmpty(items) ? View.VISIBLE : View.GONE);

        LinearLayoutManager recyclerManager = createLayoutManager(recyclerView.getContext(), block);
        LiveChannelAdapter adapter = new LiveChannelAdapter(items, imageLoader,  new LiveChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClicked(ChannelItem item) {
                if (listener != null) {
                    listener.onChannelClick(item);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(recyclerManager);

        removeDecorations(recyclerView);
        recyclerView.addItemDecoration(horizontalDecoration);

        recyclerView.setAdapter(adapter);
    }

	/**
	 * Package-private so ClickUnlockRunnable can reset it. It is shared by every nested VOD and
	 * section list, so one click blocks clicks in all of them for the delay.
	 */
	boolean clickEnabled = true;
    /**
     * Handler() binds to the looper of the thread that builds the adapter, so the unlock runs on
     * that thread.
     */
    private Handler handler = new Handler();

	private void bindVodCollection(CategoriesAdapter.CollectionBlockViewHolder holder, final CollectionBlock<VodItem> block) {
		final  RecyclerView recyclerView = holder.recyclerView;
		// Uses the view tag as an Integer, defaulting to 1. The value is only logged.
		int currentScrollPosition = recyclerView.getTag() == null ? 1 : (Integer)recyclerView.getTag();

        List<VodItem> vodItems = block.getItems();
		holder.errorImage.setVisibility(CollectionUtils.isEmpty(vodItems) ? View.VISIBLE : View.GONE);

		BradburyLogger.logDebug(VOD_TAG, "bindVodCollectionGroup"
				+ " data: " + block.getTitle()
                + " vodItems: " + (vodItems == null ? "null" : "non_null size: " + vodItems.size())
                + " ---> currentScrollPosition: " + currentScrollPosition
                + " collection: " + System.identityHashCode(recyclerView)
                + " data: " +  System.identityHashCode(block));

		LinearLayoutManager recyclerManager = createLayoutManager(recyclerView.getContext(), block);
		VodAdapter adapter = new VodAdapter(vodItems, imageLoader, new VodAdapter.VodClickListener() {
			@Override
			public void onItemClick(View itemView, VodItem item) {
				// While disabled, the click is dropped, not queued.
				if (clickEnabled) {
					disableClicksTemporarily();
					listener.onVodItemClick(block, item);
				}
			}
		});

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(recyclerManager);

		removeDecorations(recyclerView);
		// The decoration must match the layout manager: the grid gets column spacing, and a
		// horizontal tape gets horizontal spacing.
		if (GridLayoutManager.class.isInstance(recyclerManager)) {
			recyclerView.addItemDecoration(vodGridDecoration);
		} else {
			recyclerView.addItemDecoration(horizontalDecoration);
		}

		recyclerView.setAdapter(adapter);

        // Further pages are requested only through pagedView. Until setListener is
        // called, scrolling to the end loads nothing.
        if (block.isSupportEndless()) {
            EndlessScrollListener scrollListener = new EndlessScrollListener(recyclerManager, block.getLastPage()) {
                @Override
                protected void onPageRequested(int from, int size) {
					if (pagedView != null) {
						pagedView.showCollectionItems(from, size, block, adapter);
					}
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
            holder.scrollListener = scrollListener;
        }
    }

    private void bindSectionCollection(CategoriesAdapter.CollectionBlockViewHolder holder, final SectionCollectionBlock block) {
        final  RecyclerView recyclerView = holder.recyclerView;
        int currentScrollPosition = recyclerView.getTag() == null ? 1 : (Integer)recyclerView.getTag();

        List<CollectionIvi> items = block.getItems();
        holder.errorImage.setVisibility(CollectionUtils.isEmpty(items) ? View.VISIBLE : View.GONE);

        BradburyLogger.logDebug(VOD_TAG, "bindSectionCollectionGroup"
                + " data: " + block.getTitle()
                + " vodItems: " + (items == null ? "null" : "non_null size: " + items.size())
                + " ---> currentScrollPosition: " + currentScrollPosition
                + " collection: " + System.identityHashCode(recyclerView)
                + " data: " +  System.identityHashCode(block));

        LinearLayoutManager recyclerManager = createLayoutManager(recyclerView.getContext(), block);
        CollectionAdapter adapter = new CollectionAdapter(items, imageLoader, new CollectionAdapter.OnCollectionClickListener() {
            @Override
            public void onCollectionClick(View view, CollectionIvi collection) {
                // Same shared throttle as VOD clicks. The catalog opens with the block key plus
                // the chosen collection's id and title.
                if (clickEnabled) {
                    disableClicksTemporarily();
                    Context context = recyclerView.getContext();
                    Intent i = CatalogActivity.catalogIntent(block.getBlockKey(), collection.getId(), collection.getTitle(), context);
                    context.startActivity(i);
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(recyclerManager);

        removeDecorations(recyclerView);
        if (GridLayoutManager.class.isInstance(recyclerManager)) {
            recyclerView.addItemDecoration(collectionGridDecoration);
        } else {
            recyclerView.addItemDecoration(horizontalDecoration);
        }

        recyclerView.setAdapter(adapter);
    }

	// Ignores further item clicks for 100 ms
	private void disableClicksTemporarily() {
		clickEnabled = false;
		// The runnable keeps a reference to this adapter until it runs.
		handler.postDelayed(ClickUnlockRunnable.create(this), 100l);
	}

	@NonNull
	private LinearLayoutManager createLayoutManager(Context context, BlockAbstract data) {
		LinearLayoutManager rez;
		String layout = data.getLayout();
		if ("tape".equalsIgnoreCase(layout)) {
			rez = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		} else if ("grid".equalsIgnoreCase(layout)) {
			Resources res = context.getResources();
			int columns;
			// VOD, selection and unknown grids share the VOD column count; only sections blocks
			// use their own.
			if (data.isVodBlock() || data.isSelectionBlock()) {
				columns = res.getInteger(R.integer.number_columns_grid_vod_block);
			}  else if (data.isSectionsBlock()) {
				columns = res.getInteger(R.integer.number_collections_columns_grid_group);
			} else {
				columns = res.getInteger(R.integer.number_columns_grid_vod_block);
            }
			rez = new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false);
		} else {
			rez = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		}
		return rez;
	}

	private static class CarouselViewHolder extends BaseViewHolder {
		private final InfiniteViewPager pager;
        private final ImageView errorImage;

		CarouselViewHolder(View view) {
			super(view);
			Pair<Integer, Integer> dim = ViewAnimatorUtils.getCarouselSize(view.getContext());
			pager = (InfiniteViewPager)view.findViewById(R.id.banner_group);
            errorImage = (ImageView)view.findViewById(R.id.img_modal_error);
			// New RelativeLayout params replace the XML ones, including any layout rules. The
			// width fills the parent and the height comes from getCarouselSize.
			pager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dim.second));
			BradburyLogger.logDebug(VOD_TAG, " carousel height: " + dim.second);
		}
	}

	private static class CollectionBlockViewHolder extends BaseViewHolder {
		private final RecyclerView recyclerView;
		private final CustomTextView title;
		private final ImageView moreButton;
		private EndlessScrollListener scrollListener;
        private final ImageView errorImage;

		CollectionBlockViewHolder(View view) {
			super(view);
			recyclerView = (RecyclerView)view.findViewById(R.id.collection_group);
			title = (CustomTextView)view.findViewById(R.id.title_group);
			moreButton = (ImageView)view.findViewById(R.id.more_btn_block);
            errorImage = (ImageView)view.findViewById(R.id.img_modal_error);
			// The more icon is set in code rather than by the layout.
			moreButton.setImageResource(R.drawable.ic_more);
		}
	}

	private static class ButtonViewHolder extends BaseViewHolder {
		private final Button button;

		ButtonViewHolder(View view) {
			super(view);
			button = (Button)view.findViewById(R.id.button_group);
		}
	}

    private static class AloneViewHolder extends BaseViewHolder {
        private final ImageView poster;
        private final ImageView logo;
        private final TextView title;
        private final ImageView errorImage;

        AloneViewHolder(View view) {
            super(view);
            poster = (ImageView)view.findViewById(R.id.channel_poster);
            logo = (ImageView)view.findViewById(R.id.channel_logo);
            title = (TextView)view.findViewById(R.id.item_title);
            errorImage = (ImageView)view.findViewById(R.id.img_modal_error);
        }
    }

	public void setListener(PagedCollectionView pagedView) {
		this.pagedView = pagedView;
	}

	/**
	 * Shows a block again once its items are bound; a block that is not in the list is added.
	 */
	public void addBlock(BlockAbstract block) {
		final int index = items.indexOf(block);
		if (index >= 0) {
			replaceItem(index, block);
		} else {
			addItem(block);
		}
	}

	/**
	 * Does nothing for a block that is not in the list.
	 */
	public void removeBlock(BlockAbstract block) {
		final int index = items.indexOf(block);
		if (index >= 0) {
			items.remove(index);
			notifyItemRemoved(index);
		}
	}

    /**
     * Without a channel nothing is bound, so a recycled holder keeps its old images and click
     * listener.
     */
    private void bindFirstRecommended(AloneViewHolder holder, FirstRecommendedBlock data) {
        final ChannelItem channel = data.getItem();
        if (channel != null) {
            imageLoader.loadChannel(channel, holder.logo);
            imageLoader.loadUncached(channel.getScreenshotUrl(), holder.poster);

            List<EpgItem> epgs = channel.getEpgs();
            // The title comes only from the first EPG entry. With no EPG it keeps the previous
            // text.
            if (epgs != null && !epgs.isEmpty()) {
                holder.title.setText(epgs.get(0).getTitle());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChannelClick(channel);
                    }
                }
            });
        }
    }
}
