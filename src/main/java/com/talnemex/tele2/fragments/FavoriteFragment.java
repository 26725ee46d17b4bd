/*
 * Shows the user's favourite content as a vertical list of blocks drawn by BlockAdapter. A
 * FavoritesPresenter is created only once the host activity is confirmed to implement NameView. It
 * feeds the screen through the BlockView callbacks for progress, clearing and the block page, and
 * only blocks that have items are shown. Tapping a video opens VideoDetailActivity with parameters
 * derived from the item and its block. Tapping a channel opens it through ChannelNavigator.
 */
package com.talnemex.tele2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.talnemex.tele2.R;
import com.talnemex.tele2.activities.VideoDetailActivity;
import com.talnemex.tele2.adapters.BlockAdapter;
import com.talnemex.tele2.menu.BlockScreenView;
import com.talnemex.tele2.menu.NameView;
import com.talnemex.tele2.models.app.BlockAbstract;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.CollectionBlock;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.app.VodItemInfo;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.presenter.FavoritesPresenter;
import com.talnemex.tele2.util.ChannelNavigator;
import com.talnemex.tele2.util.ComponentProvider;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.VodParamUtils;
import com.talnemex.tele2.util.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseFragment
    implements BlockAdapter.BlockClickListener, BlockScreenView.BlockView {
  private RecyclerView groupsView;
  private BlockAdapter adapter;
  private BlockScreenView.BlockIndexListener presenter;
  private View loadingIndicator;
  private View emptyView;

  public static FavoriteFragment newInstance() {
    return new FavoriteFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_favorite_screen, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    groupsView = (RecyclerView) view.findViewById(R.id.groups);
    loadingIndicator = view.findViewById(R.id.pb_loading_indicator);
    emptyView = view.findViewById(R.id.ll_empty_view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // All setup below depends on the host activity implementing NameView; otherwise this throws
    // IllegalArgumentException.
    final Class<NameView> clazz = NameView.class;
    final Activity activity = getActivity();
    if (clazz.isInstance(activity)) {
      final String title = getString(R.string.favorites_page_caption);
      // The page caption is both recorded as a visible screen and set as the activity's name.
      MetricsTracker.getInstance().addVisibleFlowScreen2(title);
      ((NameView) activity).setName(title);
      adapter = new BlockAdapter(new GlideImageLoader(Glide.with(this)), this);
      groupsView.setAdapter(adapter);
      final LinearLayoutManager layoutManager =
          new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
      groupsView.setLayoutManager(layoutManager);
      // The presenter receives two components built from the same default app version, plus this
      // view and the activity.
      presenter =
          new FavoritesPresenter(
              ComponentProvider.createContextIdComponent(
                  getActivity(),
                  VodParamUtils.getDefaultAppVersion(getActivity())),
              ComponentProvider.createContextIdHolder(
                      getActivity(),
                      VodParamUtils.getDefaultAppVersion(getActivity())),
              this,
              activity);
    } else {
      throw new IllegalArgumentException(" Activity must implement OnToolbarChanged ");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.onPrevClick();
  }

  @Override
  public void onPause() {
    super.onPause();
    presenter.onSeekEnd();
  }

  @Override
  public void showProgress() {
    loadingIndicator.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    loadingIndicator.setVisibility(View.GONE);
  }

  @Override
  public void hideEmptyState() {}

  @Override
  public void showEmptyState() {}

  @Override
  public void clearBlocks() {
    adapter.clear();
  }

  @Override
  public void showBlockPage(PageScreen blockPage) {
    // Progress is hidden by default. It stays visible only when no block has items and at least
    // one block has a null title.
    boolean shouldHideProgress = true;
    boolean allTitlesSet = true;
    final List<BlockAbstract> groupList = new ArrayList<>();
    for (final BlockAbstract group : blockPage.getBlocks()) {
      // With &=, the flag stays false once any block lacks a title, even if later blocks have one.
      allTitlesSet &= group.getTitle() != null;
      // Every block is cast to CollectionBlock, so a block of another type throws
      // ClassCastException here.
      final CollectionBlock gr = (CollectionBlock) group;
      if (!gr.getItems().isEmpty()) {
        groupList.add(group);
      }
    }
    // Example: two blocks, both empty, one of them untitled. The empty view shows and allTitlesSet
    // is false, so the progress indicator remains visible.
    if (groupList.isEmpty()) {
      groupsView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
      shouldHideProgress = allTitlesSet;
    } else {
      adapter.setItems(groupList);
      emptyView.setVisibility(View.GONE);
      groupsView.setVisibility(View.VISIBLE);
    }
    if (shouldHideProgress) {
      hideProgress();
    }
  }

  @Override
  public void onVodSelected(VodItem vodItem, BlockAbstract group) {
    // A result of -1 from the presenter means it has no version for this item and block, so the
    // version is derived from the block and resources instead.
    int appVersion = presenter.getAppVersion(vodItem.getId(), group);
    if (appVersion == -1) {
      appVersion = VodParamUtils.getAppVersionFromBlock(group, getResources());
    }
    // Kind 1 maps to type 1, and every other kind maps to type 2. The id is narrowed to int, so
    // ids beyond the int range wrap around.
    final VodItemInfo res =
        new VodItemInfo.Builder()
            .appVersion(appVersion)
            .contentId((int) vodItem.getId())
            .paidTypes(VodParamUtils.getPaidTypes(group))
            .type(vodItem.getKind() == 1 ? 1 : 2)
            .build();
    startActivity(VideoDetailActivity.createIntent(getActivity(), res));
  }

  @Override
  public void onChannelSelected(final ChannelItem channel) {
    // Ignored once the fragment is detached, because navigation needs the activity.
    if (isAdded()) {
      ChannelNavigator.openChannel(getActivity(), channel.getId());
    }
  }
}
