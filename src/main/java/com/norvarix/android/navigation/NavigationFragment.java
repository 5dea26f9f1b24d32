/*
 * Renders a flat list of navigation headers and selectable links built from groups, highlights the
 * selected link, and reports selections to a callback. setNavigationGroups flattens each group
 * into one HeaderItem followed by a LinkItem per link, and the adapter picks a layout by item type
 * so recycled rows stay the right kind. activatedPosition indexes that flat list; it is set on
 * click, drawn by the adapter as a colored highlight strip, and saved and restored with instance
 * state so the selection survives recreation.
 */
package com.norvarix.android.navigation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvarix.android.R;

import java.util.ArrayList;

public class NavigationFragment extends ListFragment {

    /**
     * Base row model: type chooses the row layout and must be below TYPE_COUNT, text fills the
     * row's TextView, and object carries the payload, which is null for headers.
     */
    public abstract static class NavigationItem {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_LINK = 1;
        public static final int TYPE_COUNT = 2;

        private final int type;
        private final String text;
        private final Object object;

        protected NavigationItem(int type, String text, Object object) {
            this.type = type;
            this.text = text;
            this.object = object;
        }

        public final int getType() {
            return type;
        }

        public final String getText() {
            return text;
        }

        public final Object getObject() {
            return object;
        }

    }

    public static class HeaderItem extends NavigationItem {

        public HeaderItem(String title) {
            super(NavigationItem.TYPE_HEADER, title, null);
        }

    }

    public static class LinkItem extends NavigationItem {

        public LinkItem(NavigationLink link) {
            super(NavigationItem.TYPE_LINK, link.getTitle(), link);
        }

        public NavigationLink getLink() {
            return (NavigationLink) getObject();
        }

    }

    private class NavigationItemAdapter extends ArrayAdapter<NavigationItem> {

        public NavigationItemAdapter(ArrayList<NavigationItem> navigationItems) {
            super(NavigationFragment.this.getActivity(), R.id.navigationItemTextView, navigationItems);
        }

        @Override
        public int getViewTypeCount() {
            return NavigationItem.TYPE_COUNT;
        }

        /**
         * Two view types let the ListView recycle header rows only into header rows and link rows
         * only into link rows, so the convertView reused in getView has the expected layout.
         */
        @Override
        public int getItemViewType(int position) {
            return getItem(position).getType();
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            final NavigationItem navigationItem = getItem(position);
            if (navigationItem.getType() == NavigationItem.TYPE_HEADER) {
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = getActivity().getLayoutInflater().inflate(R.layout.navigation_header, parent, false);
                }
            } else {
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = getActivity().getLayoutInflater().inflate(R.layout.navigation_item, parent, false);
                }
                // The highlight strip is recolored on every bind because a recycled row may still
                // carry the color set for another position.
                View highlightView = view.findViewById(R.id.navigationItemHighlightView);
                if (position == activatedPosition) {
                    highlightView.setBackgroundColor(Color.rgb(37, 186, 67));
                } else {
                    highlightView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // Both row layouts need a TextView with this id, since the lookup is shared; if one is
            // missing, findViewById returns null and setText throws.
            final TextView textView = (TextView) view.findViewById(R.id.navigationItemTextView);
            textView.setText(navigationItem.getText());

            return view;
        }

    }

    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    private OnItemSelectedCallback onItemSelectedCallback;

    /**
     * Index in the flattened item list, counting header rows, or INVALID_POSITION when nothing is
     * selected.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * Needs the ListView, so it can only run after the view exists. Passing INVALID_POSITION
     * unchecks the previously activated row before the field is cleared.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
    }

    public void setNavigationGroups(ArrayList<NavigationGroup> navigationGroups) {
        ArrayList<NavigationItem> navigationItems = new ArrayList<>();
        // Example: group A with two links and group B with one give position 0 header A, 1 and 2
        // A's links, 3 header B, 4 B's link; clicks and activatedPosition use these positions.
        for (NavigationGroup group : navigationGroups) {
            navigationItems.add(new HeaderItem(group.getTitle()));
            for (NavigationLink link : group.getNavigationLinks()) {
                navigationItems.add(new LinkItem(link));
            }
        }
        setListAdapter(new NavigationItemAdapter(navigationItems));
    }

    public void setOnItemSelectedCallback(OnItemSelectedCallback onItemSelectedCallback) {
        this.onItemSelectedCallback = onItemSelectedCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Single choice mode makes setItemChecked keep just one row checked at a time.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        setActivatedPosition(position);

        if (onItemSelectedCallback != null) {
            @SuppressWarnings("unchecked")
            final NavigationItemAdapter adapter = (NavigationItemAdapter) getListAdapter();
            // getItem returns the HeaderItem or LinkItem at that flat position, so the callback
            // can tell them apart by getType.
            onItemSelectedCallback.onItemSelected(adapter.getItem(position));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored when no item is selected, so onViewCreated finds no key and leaves the
        // selection empty.
        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    public interface OnItemSelectedCallback {

        public void onItemSelected(NavigationItem item);

    }

}
