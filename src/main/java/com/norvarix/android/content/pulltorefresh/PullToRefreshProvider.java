/*
 * Lets an activity share its pull-to-refresh attacher with child fragments.
 */
package com.norvarix.android.content.pulltorefresh;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public interface PullToRefreshProvider {

	PullToRefreshAttacher getPullToRefreshAttacher();
}
