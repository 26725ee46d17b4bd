/*
 * Lists collections with a title and a poster, and passes each tap, with the tapped view and
 * collection, to an optional OnCollectionClickListener. The poster size is computed once per
 * adapter from the first parent's context. It is applied to every holder when the holder is
 * created, so binding only sets the title and loads the poster image through the image loader.
 */
package com.talnemex.tele2.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.loader.ImageLoader;

import java.util.List;

public class CollectionAdapter extends BaseListAdapter<CollectionIvi>
{

	private static final String TAG = BradburyLogger.makeLogTag(CollectionAdapter.class);

	public interface OnCollectionClickListener
	{
		void onCollectionClick(View view, CollectionIvi collection);
	}

    private final OnCollectionClickListener listener;
	private final ImageLoader imageLoader;
	/**
	 * Null until the first holder is created; after that the same width and height pair is reused.
	 */
	private Pair<Integer, Integer> posterSize = null;

    public CollectionAdapter(List<CollectionIvi> subscribeItems, @NonNull ImageLoader imageLoader,
                             OnCollectionClickListener listener) {
		super(subscribeItems);
		this.listener = listener;
		this.imageLoader = Preconditions.checkNotNull(imageLoader, "imageLoader");
	}

	@Override
	protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new CollectionViewHolder(inflater.inflate(R.layout.adapter_collections, parent, false), new ItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				if (listener != null) {
					// Reads the item straight from the backing list by holder position.
					listener.onCollectionClick(v, items.get(position));
				}
			}
		}, getPosterSize(parent.getContext()));
	}

	@Override
	protected void bindItem(BaseViewHolder holder, CollectionIvi data)
	{
		final CollectionViewHolder  viewHolder = (CollectionViewHolder) holder;
		viewHolder.title.setText(data.getTitle());
        imageLoader.loadCollection(data, viewHolder.poster);
	}

	/**
	 * Lazy; once the size exists, the context passed to later calls is not used.
	 */
	private Pair<Integer, Integer> getPosterSize(Context context) {
		if (posterSize == null) {
			posterSize = ViewAnimatorUtils.getPosterSize(context);
			BradburyLogger.logDebug(TAG, " Created size w: " + posterSize.first  + " h: " + posterSize.second + " adapter: " + toString());
		}
		return posterSize;
	}

	private static class CollectionViewHolder extends BaseViewHolder
	{
		public final TextView title;
		public final ImageView poster;

		public CollectionViewHolder(View view, ItemClickListener listener, Pair<Integer, Integer> size) {
			super(view, listener);
			title = (TextView)view.findViewById(R.id.collections_item_title);
			poster = (ImageView)view.findViewById(R.id.collections_item_poster);
			// New RelativeLayout params with this fixed width and height replace the poster's
			// inflated params, so any rules or margins from the XML no longer apply.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(size.first, size.second);
			poster.setLayoutParams(param);
		}
	}
}
