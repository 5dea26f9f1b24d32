package com.norvarix.android.content;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class ActionMenuHelper {

    /**
     * Finds an {@link ActionMenuManager} among the fragment's parents or its activity.
     *
     * @param fragment the fragment to search
     * @return the action menu manager or null if none are found
     */
    public static ActionMenuManager findActionMenuManager(Fragment fragment) {
        // The search starts at the parent, not the fragment itself. The nearest ancestor that is a
        // manager wins over the activity.
        Fragment parent = fragment.getParentFragment();
        while (parent != null) {
            if (parent instanceof ActionMenuManager) {
                return (ActionMenuManager) parent;
            }
            parent = parent.getParentFragment();
        }

        FragmentActivity fragmentActivity = fragment.getActivity();
        // A detached fragment has no activity, so the search falls through to null.
        if (fragmentActivity instanceof ActionMenuManager) {
            return (ActionMenuManager) fragmentActivity;
        }
        return null;
    }
}
