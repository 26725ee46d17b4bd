package com.talnemex.tele2.adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.util.loader.ImageLoader;

import java.util.List;

/**
 * Episodes of one season as poster and title. A click reports the episode with its view.
 */
public class EpisodeAdapter extends BaseListAdapter<SerialEpisode> {

    public interface EpisodeClickListener {
        void onEpisodeClick(View view, SerialEpisode episode);
    }

    private final ImageLoader imageLoader;
    private final EpisodeClickListener listener;

    public EpisodeAdapter(@NonNull ImageLoader imageLoader, EpisodeClickListener listener) {
        super();
        this.imageLoader = Preconditions.checkNotNull(imageLoader, "imageLoader");
        this.listener = listener;
    }

    public void setEpisodes(List<SerialEpisode> episodes) {
        setItems(episodes);
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_episode, parent, false);
        return new EpisodeViewHolder(view, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (listener != null) {
                    listener.onEpisodeClick(v, getItem(position));
                }
            }
        });
    }

    @Override
    protected void bindItem(BaseViewHolder holder, SerialEpisode episode) {
        final EpisodeViewHolder vh = (EpisodeViewHolder) holder;
        vh.title.setText(episode.getTitle());
        imageLoader.loadEpisode(episode, vh.poster);
    }

    private static class EpisodeViewHolder extends BaseViewHolder {
        private final ImageView poster;
        private final TextView title;

        EpisodeViewHolder(View view, ItemClickListener listener) {
            super(view, listener);
            poster = (ImageView) view.findViewById(R.id.episode_poster);
            title = (TextView) view.findViewById(R.id.episode_title);
        }
    }
}
