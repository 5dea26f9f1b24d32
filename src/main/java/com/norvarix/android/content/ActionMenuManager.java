package com.norvarix.android.content;

import android.support.v4.app.Fragment;

/**
 * Implemented by a parent fragment or activity. Contributors locate it through ActionMenuHelper.
 */
public interface ActionMenuManager {

    /**
     * Called by a fragment when its {@code contributeToActionMenu(..)} response changes.
     *
     * @param caller The fragment that needed to make the callback.
     */
    public void notifyActionMenuChanged(Fragment caller);
}
