/*
 * A small working replacement for the pull-to-refresh attacher, written from its callers
 * (content/NavigationActivity, content/WebFragment, stream/StreamFragment,
 * content/pulltorefresh/PullToRefreshProvider). It shows no indicator of its own.
 *
 * Rules:
 * - get(Activity) gives one attacher per activity.
 * - addRefreshableView installs a View.OnTouchListener on the view. The listener never consumes
 *   an event, so the view still scrolls and clicks as before.
 * - A pull is a downward move of more than PULL_DISTANCE_DP (or a third of the view's height when
 *   that is smaller) while the view is at its top. A list is at its top when it is empty, or when
 *   its first visible position is 0 and its first child's top is at or below the list's top
 *   padding. Any other view is at its top when getScrollY() <= 0. The distance is measured from
 *   the highest point the finger reached while the view was at its top.
 * - A pull calls onRefreshStarted(view) once. No later pull calls it until setRefreshComplete().
 *   A gesture calls it at most once; a new one starts on the next touch down.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    private static final float PULL_DISTANCE_DP = 80f;

    /** Values are weak too: an attacher's views refer back to the activity through their context. */
    private static final Map<Activity, WeakReference<PullToRefreshAttacher>> ATTACHERS =
            new WeakHashMap<Activity, WeakReference<PullToRefreshAttacher>>();

    private final float pullDistancePx;
    private final Map<View, PullListener> refreshableViews = new HashMap<View, PullListener>();
    private boolean refreshing;

    private PullToRefreshAttacher(Activity activity) {
        pullDistancePx = PULL_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
    }

    public static synchronized PullToRefreshAttacher get(Activity activity) {
        WeakReference<PullToRefreshAttacher> reference = ATTACHERS.get(activity);
        PullToRefreshAttacher attacher = reference != null ? reference.get() : null;
        if (attacher == null) {
            attacher = new PullToRefreshAttacher(activity);
            ATTACHERS.put(activity, new WeakReference<PullToRefreshAttacher>(attacher));
        }
        return attacher;
    }

    public void addRefreshableView(View view, OnRefreshListener refreshListener) {
        if (view == null) {
            return;
        }
        PullListener pullListener = new PullListener(refreshListener);
        refreshableViews.put(view, pullListener);
        view.setOnTouchListener(pullListener);
    }

    public void removeRefreshableView(View view) {
        if (view != null && refreshableViews.remove(view) != null) {
            view.setOnTouchListener(null);
        }
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.getChildCount() == 0) {
                return true;
            }
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return view.getScrollY() <= 0;
    }

    private float pullDistance(View view) {
        int height = view.getHeight();
        return height > 0 ? Math.min(pullDistancePx, height / 3f) : pullDistancePx;
    }

    private final class PullListener implements View.OnTouchListener {
        private final OnRefreshListener refreshListener;
        /** Highest y of this gesture while the view was at its top; NaN when not tracking. */
        private float startY = Float.NaN;
        private boolean pulled;

        PullListener(OnRefreshListener refreshListener) {
            this.refreshListener = refreshListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pulled = false;
                    startY = isAtTop(view) ? event.getY() : Float.NaN;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onMove(view, event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pulled = false;
                    startY = Float.NaN;
                    break;
                default:
                    break;
            }
            return false;
        }

        private void onMove(View view, float y) {
            if (pulled || refreshing) {
                return;
            }
            if (!isAtTop(view)) {
                startY = Float.NaN;
            } else if (Float.isNaN(startY) || y < startY) {
                startY = y;
            } else if (y - startY > pullDistance(view)) {
                pulled = true;
                startY = Float.NaN;
                refreshing = true;
                if (refreshListener != null) {
                    refreshListener.onRefreshStarted(view);
                }
            }
        }
    }
}
