package com.norvarix.android.explore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvarix.android.R;

/**
 * A single "no results" row. The row carries no search_reference_tag, so
 * SearchResultsFragment ignores a click on it.
 */
public class NoResultsAdapter extends BaseAdapter {
	private final Context context;

	public NoResultsAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView textView;
		if (view != null)
			textView = (TextView) view;
		else
			textView = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		textView.setText(context.getString(R.string.no_results));
		return textView;
	}
}
