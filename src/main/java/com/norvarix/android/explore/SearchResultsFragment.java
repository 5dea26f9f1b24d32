/*
 * Shows a list of search results and opens a ContentActivity for the tapped reference. The caller
 * sets the adapter before the fragment is shown. When the list view is created, the fragment
 * registers that adapter as recycler listener, sets a 1 dp divider and installs the click
 * listener. createResource is saved and restored across recreation and is the fallback target for
 * references without a channel view.
 */
package com.norvarix.android.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.content.ContentActivity;
import com.norvarix.android.content.navigation.NavigationHandler;
import com.norvarix.android.content.navigation.NavigationHelper;
import com.norvarix.android.domain.channel.Reference;
import com.norvarix.android.domain.channel.ReferenceView;
import com.norvarix.android.utility.PixelUtils;

import java.util.HashMap;

public class SearchResultsFragment extends ListFragment {
	private Resource createResource;
	/**
	 * True between onViewCreated and onDestroyView; invalidateViews checks it because getListView
	 * throws while the content view does not exist.
	 */
	private boolean listViewCreated;
	private NavigationHandler navigationHandler;

	private void setupOnClickListener() {
		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResourceRepresentation channelResourceRepresentation = null;
				// Rows store their Reference under this key; a row without one is ignored.
				Object object = view.getTag(R.id.search_reference_tag);
				if (object instanceof Reference) {
					Reference reference = (Reference) object;
					// A reference's own channel view wins; otherwise the create resource is opened
					// with "i=<reference URI>" as parameters. If neither yields a representation,
					// the tap does nothing.
					ReferenceView channelReferenceView = reference.getReferenceView("channel");
					if (channelReferenceView != null)
						channelResourceRepresentation = channelReferenceView.getResourceRepresentation();
					else {
						ResourceRepresentation createResourceRepresentation = createResource.getPreferredRepresentation();
						if (createResourceRepresentation != null) {
							HashMap<String, String> parameters = new HashMap<String, String>();
							parameters.put(":parameters", "i=" + reference.getUri());
							channelResourceRepresentation = createResourceRepresentation.substituteParameters(parameters);
						}
					}
					if (channelResourceRepresentation != null) {
						Intent intent = new Intent(getActivity(), ContentActivity.class);
						intent.putExtra(ContentActivity.EXTRA_RESOURCE_REPRESENTATION, channelResourceRepresentation);
						navigationHandler.pushActivity(intent, false);
					}
				}
			}
		});
	}

	public void setCreateResource(Resource createResource) {
		this.createResource = createResource;
	}

	public void invalidateViews() {
		if (listViewCreated)
			getListView().invalidateViews();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.navigationHandler = NavigationHelper.findNavigationHandler(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
			createResource = savedInstanceState.getParcelable("createResource");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listViewCreated = true;
		ListView listView = getListView();
		ListAdapter listAdapter = listView.getAdapter();
		// Only an adapter set before the view is created is registered here; SearchAdapter clears
		// row tags through it as rows are recycled.
		if (listAdapter instanceof AbsListView.RecyclerListener)
			listView.setRecyclerListener((AbsListView.RecyclerListener) listAdapter);
		// 1 dp converted to pixels for this screen's density.
		listView.setDividerHeight(PixelUtils.dpToPixels(getActivity(), 1));
		setupOnClickListener();
	}

	@Override
	public void onDestroyView() {
		// Cleared before the view is torn down so invalidateViews stops touching it.
		listViewCreated = false;
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("createResource", createResource);
	}
}
