/*
 * Backs a list widget with the visible entries of a Collection. Subclasses choose the visible
 * entries through isVisibleItem. The items list starts as a filtered copy taken at construction.
 * Refresh refills it with a new copy, and gap expansion patches it in place through a handler
 * registered on the collection. Each change then notifies the widget and, for refresh, the
 * optional refresh handler.
 */
package com.norvarix.android.content;

import android.content.Context;
import android.widget.BaseAdapter;

import com.norvarix.android.connectivity.LocatableCache;
import com.norvarix.android.domain.Collection;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.utility.NullFuture;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public abstract class CollectionAdapter extends BaseAdapter {

    private final Context context;
    /**
     * getCount and getItem read positions from this list, not from the collection. Only refresh
     * and gap expansion change it.
     */
    private final ArrayList<Locatable> items;
    private final CollectionGapExpansionHandler gapExpansionHandler;
    private final Collection collection;
    private Collection.RefreshHandler refreshHandler;

    /**
     * Keeps the input order; an empty input gives an empty list.
     */
    private ArrayList<Locatable> extractVisibleItems(Iterable<Locatable> items) {
        ArrayList<Locatable> result = new ArrayList<Locatable>();
        for (Locatable locatable : items) {
            if (isVisibleItem(locatable)) {
                result.add(locatable);
            }
        }
        return result;
    }

    private ArrayList<Locatable> extractCollectionVisibleItems() {
        // Holds the collection's lock while copying its items, so code that locks the same object
        // cannot change them mid-copy.
        synchronized (collection) {
            return extractVisibleItems(collection.getItems());
        }
    }

    protected void onGapExpanded(Collection.Gap gap, int index, List<Locatable> items) {
        notifyDataSetChanged();
    }

    protected void onGapExpansionFailed(Collection.Gap gap, Exception exception) {

    }

    protected void onCollectionRefreshed() {
        notifyDataSetChanged();
        if (refreshHandler != null) {
            refreshHandler.postCollectionRefreshed();
        }
    }

    protected void onCollectionRefreshError(Exception error) {
        if (refreshHandler != null) {
            refreshHandler.postCollectionRefreshError(error);
        }
    }

    /**
     * A gap that is not in items, because it was filtered out or already replaced, returns a
     * NullFuture and starts no fetch.
     */
    protected Future<Locatable> expandGap(Collection.Gap gap) {
        return items.contains(gap)
                ? collection.expandGap(gap)
                : new NullFuture<Locatable>();
    }

    public CollectionAdapter(Context context, Collection collection) {
        this.context = context;
        // The handler keeps only a weak reference to the adapter, so the collection holding the
        // handler does not keep the adapter alive.
        gapExpansionHandler = new CollectionGapExpansionHandler(this);
        this.collection = collection;
        this.collection.setGapExpansionHandler(gapExpansionHandler);
        // isVisibleItem runs here, inside the constructor, so a subclass override runs before that
        // subclass's own fields are initialized.
        this.items = extractCollectionVisibleItems();
    }

    public Context getContext() {
        return context;
    }

    public void setRefreshHandler(Collection.RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    public Collection.RefreshHandler getRefreshHandler() {
        return refreshHandler;
    }

    public Future<Locatable> refresh() {
        return collection.refresh(LocatableCache.POLICY_NO_CACHING, new Collection.RefreshHandler() {
            @Override
            protected void onCollectionRefreshed() {
                // The list is emptied and refilled in place because the field is final. addAll at
                // index 0 of an empty list is a plain append.
                items.clear();
                items.addAll(0, extractCollectionVisibleItems());
                CollectionAdapter.this.onCollectionRefreshed();
            }

            @Override
            protected void onCollectionRefreshError(Exception failure) {
                CollectionAdapter.this.onCollectionRefreshError(failure);
            }
        });
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public Locatable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when a gap before it expands.
        return position;
    }

    protected abstract boolean isVisibleItem(Locatable locatable);

    private static class CollectionGapExpansionHandler extends Collection.GapExpansionHandler {

        private final WeakReference<CollectionAdapter> collectionAdapterReference;

        public CollectionGapExpansionHandler(CollectionAdapter collectionAdapter) {
            this.collectionAdapterReference = new WeakReference<CollectionAdapter>(collectionAdapter);
        }

        @Override
        protected void onGapExpanded(Collection.Gap expandedGap, int itemIndex, List<Locatable> items) {
            CollectionAdapter collectionAdapter = collectionAdapterReference.get();
            if (collectionAdapter != null) {
                // The gap is found with indexOf, which compares by equals. For example, if the gap
                // sits at index 3 and expands to five entries of which two are visible, the gap is
                // removed and the two are inserted at 3 and 4. Every later item then moves one
                // place down.
                int index = collectionAdapter.items.indexOf(expandedGap);
                if (index > -1) {
                    ArrayList<Locatable> filteredItems = collectionAdapter.extractVisibleItems(items);
                    collectionAdapter.items.remove(index);
                    collectionAdapter.items.addAll(index, filteredItems);
                }

                // The subclass hook runs even when the gap was not in items. By default it calls
                // notifyDataSetChanged.
                collectionAdapter.onGapExpanded(expandedGap, itemIndex, items);
            }
        }

        @Override
        protected void onGapExpansionError(Collection.Gap gap, Exception error) {
            CollectionAdapter collectionAdapter = collectionAdapterReference.get();
            if (collectionAdapter != null) {
                collectionAdapter.onGapExpansionFailed(gap, error);
            }
        }
    }
}
