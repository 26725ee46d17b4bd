/*
 * Stateless singleton mapper that turns a MenuRepository into its app menu, used by MenuPresenter
 * as the map step of the menu request.
 */
package com.talnemex.tele2.presenter;

import com.talnemex.tele2.repository.MenuRepository;

final class MenuLoadFunction implements rx.functions.Func1 {
    private final static MenuLoadFunction instance = new MenuLoadFunction();

    private MenuLoadFunction() { }

    public static rx.functions.Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object r) {
        return ((MenuRepository) r).getAppMenu();
    }
}
