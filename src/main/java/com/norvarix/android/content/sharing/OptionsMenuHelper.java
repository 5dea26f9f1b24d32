/*
 * Finds the nearest OptionsMenuManager for a fragment. It walks up the parent fragments first,
 * then falls back to the hosting activity, and returns null when neither implements the interface.
 */
package com.norvarix.android.content.sharing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class OptionsMenuHelper {

    public static OptionsMenuManager findOptionsMenuManager(Fragment fragment) {
        for (Fragment f = fragment.getParentFragment(); f != null; f = f.getParentFragment()) {
            if (f instanceof OptionsMenuManager) {
                return (OptionsMenuManager) f;
            }
        }
        FragmentActivity activity = fragment.getActivity();
        return activity instanceof OptionsMenuManager ? (OptionsMenuManager) activity : null;
    }

}
