/*
 * Drives the side menu. onStart loads user info and the menu in the background. MenuSubscriber
 * puts the items on the view, appending a favorites item when an MSISDN is stored. The view
 * reports each pairing of a system MenuItem with its AppMenuItem through bindMenuItem, and clicks
 * are then routed by item kind to the MenuCallback. checkedItemId and selectedItem track the
 * current entry across view attach and detach. The started flag, set by onStart and cleared by
 * onSeekEnd, gates later menu reloads.
 */
package com.talnemex.tele2.presenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.common.base.Preconditions;
import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.MenuCallback;
import com.talnemex.tele2.menu.MenuItemView;
import com.talnemex.tele2.models.app.AppMenu;
import com.talnemex.tele2.models.app.AppMenuItem;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.repository.MenuRepository;
import com.talnemex.tele2.repository.UserRepository;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.CrashReportingSubscriber;
import com.talnemex.tele2.util.MetricsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class MenuPresenter extends BasePresenter implements MenuItemView {
    private static final String logTag = BradburyLogger.makeLogTag(MenuPresenter.class);

    private final UserRepository commonRepository;

    private final MenuRepository menuRepository;

    private final MenuCallback view;

    /**
     * This is the system id of the entry treated as open. It stays -1 until an item is opened or
     * uncheckAll finds a checked item.
     */
    private int checkedItemId = -1;

    private AppMenuItem selectedItem;

    private Context context;

    /**
     * This map is filled only through bindMenuItem and emptied each time a non-empty menu arrives.
     */
    private Map<MenuItem, AppMenuItem> menuItemMap = new HashMap<>();

    private boolean started = false;

    public MenuPresenter(Context context, @NonNull UserRepository commonRepository, @NonNull MenuRepository menuRepository, @NonNull MenuCallback callback) {
        this.context = Preconditions.checkNotNull(context, "Context");
        this.commonRepository = Preconditions.checkNotNull(commonRepository, "commonRepository");
        this.menuRepository = Preconditions.checkNotNull(menuRepository, "menuRepository");
        this.view = Preconditions.checkNotNull(callback, "view");
    }

    @Override
    public void onStart() {
        started = true;
        // The two requests are independent. Each result reaches its own subscriber whenever it
        // completes.
        subscribe(createUserInfoRequest(commonRepository), new UserInfoSubscriber());
        subscribe(createMenuRequest(menuRepository), new MenuSubscriber());
    }

    @Override
    public void onSeekEnd() {
        super.onSeekEnd();
        started = false;
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem systemMenuItem, boolean tracked) {
        Preconditions.checkNotNull(systemMenuItem, "systemMenuItem");
        // Clicking the already-open entry only re-checks it and logs a warning. It still returns
        // true.
        if (checkedItemId != systemMenuItem.getItemId()) {
            systemMenuItem.setChecked(true);
            AppMenuItem item = menuItemMap.get(systemMenuItem);
            // The item is checked before this lookup. An unbound MenuItem therefore stays checked
            // even though false is returned.
            if (item == null) return false;
            if (tracked) {
                MetricsTracker.sendShowcaseOpenEvent(context, item.getTitle());
            }
            String id = item.getId();
            if (AppMenu.isTvMenuItem(item)) {
                view.onMenuItemSelected(item);
                checkedItemId = systemMenuItem.getItemId();
            } else if (AppMenu.isMyMenuItem(item)) {
                view.openMenuItem(item);
                checkedItemId = systemMenuItem.getItemId();
            } else if (!AppMenu.isStaticMenuItem(item)) {
                view.openUrl(id);
                checkedItemId = systemMenuItem.getItemId();
            }
        } else {
            if (!systemMenuItem.isChecked()) {
                systemMenuItem.setChecked(true);
            }
            BradburyLogger.logWarning(logTag, " Menu already opened");
        }
        return true;
    }

    @Override
    public void onViewAttached(View view) {
        // Attaching the view replays a click on the selected item, so the first menu entry is
        // reopened.
        clearMenu();
    }

    private Observable<ResponseApp<AppMenu>> createMenuRequest(MenuRepository menuRepository) {
        return Observable.just(menuRepository).map(MenuLoadFunction.getInstance());
    }

    private Observable<UserInfo> createUserInfoRequest(UserRepository menuRepository) {
        return Observable.just(menuRepository).map(UserInfoLoadFunction.getInstance());
    }

    @Override
    public void clearMenu() {
        // Despite its name, clearMenu removes nothing. It finds the bound MenuItem whose
        // AppMenuItem id equals selectedItem's and sends it back through view.onMenuItemClick.
        // Nothing happens before a menu has loaded.
        if (selectedItem != null) {
            for (Map.Entry<MenuItem, AppMenuItem> entry : menuItemMap.entrySet()) {
                if (entry.getValue().getId().equals(selectedItem.getId())) {
                    view.onMenuItemClick(entry.getKey());
                    break;
                }
            }
        }
    }

    private void uncheckAll() {
        for (MenuItem item : menuItemMap.keySet()) {
            if (item.isChecked()) {
                // The id is saved before unchecking, so getMenuItem can still return the entry
                // that was open when the view detached.
                checkedItemId = item.getItemId();
                item.setChecked(false);
            }
        }
    }

    @Override
    public void bindMenuItem(MenuItem systemMenuItem, AppMenuItem menuItem) {
        menuItemMap.put(systemMenuItem, menuItem);
    }

    @Override
    public void hideMenu(){
        // The menu is reloaded only while started, and only if the favorites item is not yet
        // bound. showMenu reloads whenever started.
        if (started && !containsFavorite()) {
            subscribe(createMenuRequest(menuRepository), new MenuSubscriber());
        }
    }

    @Override
    public void showMenu(){
        if (started) {
            subscribe(createMenuRequest(menuRepository), new MenuSubscriber());
        }
    }

    @Override
    public void onViewDetached(View view) {
        uncheckAll();
        // The progress indicator stays up while no MSISDN is stored.
        if (AppPreferences.hasMsisdn(context)) this.view.hideProgress();
        else this.view.showProgress();
    }

    @Override
    public MenuItem getMenuItem() {
        // This is a linear scan, and it returns null when no bound item has checkedItemId.
        for (MenuItem item : menuItemMap.keySet()) {
            if (item.getItemId() == checkedItemId) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean isMenuTextVisible(String id) {
        // Text shows only for the selected item, which is the first item of the last loaded menu.
        return selectedItem != null && TextUtils.equals(selectedItem.getId(), id);
    }


    private final class UserInfoSubscriber extends CrashReportingSubscriber<UserInfo> {

        @Override
        public void onNext(UserInfo data) {
            // A null UserInfo still reaches the view, as a null message.
            String msisdn = data != null ? data.getMSISDN() : null;
            view.showMessage(msisdn);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.showError(e);
        }
    }

    private final class MenuSubscriber extends CrashReportingSubscriber<ResponseApp<AppMenu>> {

        @Override
        public void onNext(ResponseApp<AppMenu> menuResponse) {
            if (menuResponse != null) {
                if (menuResponse.isSuccessful()) {
                    AppMenu result = menuResponse.getResult();
                    // A successful response without menu items leaves the current menu and
                    // selection unchanged.
                    if (result.isHasMenuItems()) {
                        menuItemMap.clear();
                        selectedItem = result.getMenuItems().get(0);
                        // The items are copied so that appending favorites never changes the
                        // response's own list.
                        List<AppMenuItem> list = new ArrayList<>(result.getMenuItems());
                        if (AppPreferences.hasMsisdn(context)) {
                            AppMenuItem favorite = createFavoriteItem();
                            // Membership uses AppMenuItem.equals, so a menu that already carries
                            // an equal favorites item gets no duplicate.
                            if (!list.contains(favorite)) {
                                list.add(favorite);
                            }
                        }
                        view.showMenuItems(list);
                        // Runs after showMenuItems so the view can bind the new items first. The
                        // click replay then finds the first item.
                        clearMenu();
                    }
                } else {
                    // A null response and an unsuccessful one both end in showError. They differ
                    // only in the Throwable passed.
                    view.showError(menuResponse.getException());
                }
            } else {
                view.showError(new Throwable("The menu is not received from the server"));
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            view.showError(e);
        }
    }

    private AppMenuItem createFavoriteItem() {
        AppMenuItem item = new AppMenuItem();
        item.setId("favorite");
        item.setTitle(context.getString(R.string.favorites_menu_title));
        return item;
    }

    private boolean containsFavorite() {
        // A fresh favorites item is built and compared against the bound items with equals.
        return menuItemMap.values().contains(createFavoriteItem());
    }

}
