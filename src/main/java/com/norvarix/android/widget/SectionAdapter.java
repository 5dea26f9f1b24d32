/*
 * Presents several child adapters as one list, with their items laid out back to back in the order
 * their identifiers were added. Each lookup walks the sections and subtracts each section's item
 * count until the position falls inside one, then delegates using the local position. Item and
 * view type totals are cached by calculateCounts, which must run after every section change and
 * before notifyDataSetChanged. Views are tagged with their section identifier so scrapped views
 * can be handed back to the child adapter that built them.
 */
package com.norvarix.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.norvarix.android.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A adapter that can contain multiple info inside itself. Every internal section has an identifier.
 *
 */
public class SectionAdapter extends BaseAdapter implements AbsListView.RecyclerListener
{
	// Nested types
	public interface EmptyViewRecyclerHelper
	{
		/**
		 * Called after a section is added, removed or replaced with a non-null adapter, before
		 * listeners are notified.
		 */
		public void emptyRecycler(SectionAdapter sectionAdapter);
	}

	/**
	 * Registered on every non-null child adapter, so a change in any section refreshes the cached
	 * totals and is passed on to this adapter's own observers.
	 */
	private class SectionObserver extends DataSetObserver
	{

		@Override
		public void onChanged() {
			super.onChanged();
			// Recount first, since getCount returns the cached total that observers read when they
			// are notified.
			calculateCounts();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			notifyDataSetInvalidated();
		}
	}


	private final SectionObserver sectionObserver = new SectionObserver();
	private final HashMap<String, Adapter> sectionAdapters = new HashMap<String, Adapter>();
	private final ArrayList<String> sectionIdentifiers = new ArrayList<String>();
	private EmptyViewRecyclerHelper emptyViewRecyclerHelper;

	/**
	 * Cached sums over all sections, kept current by calculateCounts.
	 */
	private int count;
	private int viewTypeCount;

	private void emptyRecycler() {
		if ( emptyViewRecyclerHelper != null ) {
			emptyViewRecyclerHelper.emptyRecycler(this);
		}
	}

	private void calculateCounts() {
		count = 0;
		viewTypeCount = 0;
		// Sections whose adapter is null add nothing, so they take no positions.
		for ( String identifier : sectionIdentifiers ) {
			Adapter adapter = sectionAdapters.get(identifier);
			if ( adapter != null ) {
				count += adapter.getCount();
				viewTypeCount += adapter.getViewTypeCount();
			}
		}
	}

	public EmptyViewRecyclerHelper getEmptyViewRecyclerHelper() {
		return emptyViewRecyclerHelper;
	}

	public void setEmptyViewRecyclerHelper(EmptyViewRecyclerHelper emptyViewRecyclerHelper) {
		this.emptyViewRecyclerHelper = emptyViewRecyclerHelper;
	}

	public void addSection(String identifier, Adapter adapter) {
		sectionAdapters.put(identifier, adapter);
		sectionIdentifiers.add(identifier);
		// A null adapter only reserves the section's place in the order, so there is no recount
		// and no notification.
		if ( adapter != null ) {
			calculateCounts();
			adapter.registerDataSetObserver(sectionObserver);
			emptyRecycler();
			notifyDataSetChanged();
		}
	}

	public void removeSection(String identifier) {
		Adapter adapter = sectionAdapters.remove(identifier);
		sectionIdentifiers.remove(identifier);
		if ( adapter != null ) {
			calculateCounts();
			adapter.unregisterDataSetObserver(sectionObserver);
			emptyRecycler();
			notifyDataSetChanged();
		}
	}

	public void replaceSection(String identifier, Adapter adapter) {
		Adapter oldAdapter = sectionAdapters.put(identifier, adapter);
		// An identifier that is already listed keeps its existing place in the order.
		if ( !sectionIdentifiers.contains(identifier ) )
			sectionIdentifiers.add(identifier);
		// Swapping an adapter for itself does nothing. Otherwise the observer is removed from the
		// old adapter before the counts are rebuilt and it is attached to the new one.
		if ( adapter != oldAdapter ) {
			if ( oldAdapter != null ) oldAdapter.unregisterDataSetObserver(sectionObserver);
			calculateCounts();
			if ( adapter != null ) adapter.registerDataSetObserver(sectionObserver);
			emptyRecycler();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {
		int sectionStartPosition = 0;
		int viewTypeStart = 0;
		for ( int i = 0; i < sectionIdentifiers.size(); i++ ) {
			String identifier = sectionIdentifiers.get(i);
			Adapter adapter = sectionAdapters.get(identifier);
			if ( adapter == null ) continue;
			int nextStart = sectionStartPosition + adapter.getCount();
			int nextViewTypeStart = viewTypeStart + adapter.getViewTypeCount();
			if ( position < nextStart ) {
				return adapter.getItemViewType(position - sectionStartPosition) + viewTypeStart;
			}
			// next iteration start
			sectionStartPosition = nextStart;
			viewTypeStart = nextViewTypeStart;
		}
		// Reached when the position is at or past the total count.
		throw new IndexOutOfBoundsException("Index " + position + " is out of bounds for a SectionAdapter with count " + getCount());
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getViewTypeCount() {
		// A list needs at least one view type, even before any section is added.
		return Math.max(viewTypeCount, 1);
	}

	@Override
	public Object getItem(int position) {
		int sectionStartPosition = 0;
		for ( String identifier : sectionIdentifiers ) {
			Adapter adapter = sectionAdapters.get(identifier);
			if ( adapter == null ) continue;
			int nextStart = sectionStartPosition + adapter.getCount();
			if ( position < nextStart ) {
				return adapter.getItem( position - sectionStartPosition );
			}
			// next iteration start
			sectionStartPosition = nextStart;
		}
		throw new IndexOutOfBoundsException("Index " + position + " is out of bounds for a SectionAdapter with count "+getCount());
	}

	@Override
	public long getItemId(int position) {
		int sectionStartPosition = 0;
		for ( String identifier : sectionIdentifiers ) {
			Adapter adapter = sectionAdapters.get(identifier);
			if ( adapter == null ) continue;
			int nextStart = sectionStartPosition + adapter.getCount();
			if ( position < nextStart ) {
				return adapter.getItemId( position - sectionStartPosition );
			}
			// next iteration start
			sectionStartPosition = nextStart;
		}
		throw new IndexOutOfBoundsException("Index " + position + " is out of bounds for a SectionAdapter with count "+getCount());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a helper, a recycled view could come from a different section, so the child
		// adapter is always asked for a fresh view.
		if ( emptyViewRecyclerHelper == null ) convertView = null; // rather get a new view if we have no associated recycler helper
		int sectionStartPosition = 0;
		for ( String identifier : sectionIdentifiers ) {
			Adapter adapter = sectionAdapters.get(identifier);
			if ( adapter == null ) continue;
			int nextStart = sectionStartPosition + adapter.getCount();
			if ( position < nextStart ) {
				View view = adapter.getView(position - sectionStartPosition, convertView, parent);
				// The tag lets onMovedToScrapHeap find which section built this view.
				view.setTag(R.id.section_adapter_section_tag, identifier );
				return view;
			}
			// next iteration start
			sectionStartPosition = nextStart;
		}
		throw new IndexOutOfBoundsException("Index " + position + " is out of bounds for a SectionAdapter with count " + getCount());
	}

	@Override
	public void onMovedToScrapHeap( View view ) {
		String identifier = (String) view.getTag(R.id.section_adapter_section_tag);
		Adapter adapter = sectionAdapters.get(identifier);
		// Forward only to the section that built the view, and only if its adapter listens for
		// recycling.
		if ( adapter instanceof AbsListView.RecyclerListener ) {
			((AbsListView.RecyclerListener)adapter).onMovedToScrapHeap(view);
		}
		// Clear the tag so a reused view carries no stale section.
		view.setTag(R.id.section_adapter_section_tag, null);
	}
}
