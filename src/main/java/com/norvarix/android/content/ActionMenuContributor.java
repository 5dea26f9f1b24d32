package com.norvarix.android.content;

import android.view.Menu;

/**
 * A simple interface defining an object which can contribute to an action menu.
 *
 * @see ActionMenuManager
 */
public interface ActionMenuContributor {

    /**
     * Called when attempting to contribute to the action menu.
     *
     * @param menu the menu that can be contributed to
     */
    public void contributeToActionMenu(Menu menu);
}
