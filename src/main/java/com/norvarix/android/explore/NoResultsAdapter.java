package com.norvarix.android.explore;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norvarix.android.R;

/**
 * A single "no results" row. The row carries no search_reference_tag, so
 * SearchResultsFragment ignores a click on it.
 */
public class NoResultsAdapter extends ArrayAdapter<String> {

	public NoResultsAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1, new String[] {context.getString(R.string.no_results)});
	}
}
