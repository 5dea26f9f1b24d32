/*
 * Declares register and deregister calls that take a Fragment; OptionsMenuHelper finds the
 * implementer to call.
 */
package com.norvarix.android.content.sharing;

import android.support.v4.app.Fragment;

public interface OptionsMenuManager {

    void registerOptionsMenuFragment(Fragment fragment);

    void deregisterOptionsMenuFragment(Fragment fragment);

}
