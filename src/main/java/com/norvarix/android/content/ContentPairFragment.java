/*
 * Shows a ContentPair as two child ResourceFragments: stacked vertically in portrait, or only the
 * primary filling the container in landscape. The Builder creates the fragment with its pair and
 * reports it straight to the FragmentHandler. Across recreation, the pair travels in the
 * saved-state bundle and the children are saved under their tags in onSaveInstanceState.
 * onCreateView then takes the children back from that bundle instead of building new ones.
 */
package com.norvarix.android.content;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.norvarix.android.R;
import com.norvarix.android.domain.ContentPair;
import com.norvarix.android.view.FixedAspectRatioRelativeLayout;

public class ContentPairFragment extends Fragment {
	
	public static class Builder implements FragmentBuilder.LocatableFragmentBuilder<ContentPair> {
		@Override
		public void load(ContentPair locatable, FragmentHandler handler) {
			// Build a new fragment.
			ContentPairFragment fragment = new ContentPairFragment();
			// The pair must be set before the fragment is attached, because onCreateView reads it
			// when there is no saved state.
			fragment.setContentPair(locatable);
			
			// Finish the load.
			handler.postFragmentLoaded(fragment);
		}
	}
	
	private static final String BUNDLED_CONTENT_PAIR = "com.norvarix.android.contentpairfragment.contentpair";
	private static final String FRAGMENT_TAG_PRIMARY = "com.norvarix.android.contentpairfragment.primary";
	private static final String FRAGMENT_TAG_SECONDARY = "com.norvarix.android.contentpairfragment.secondary";
	
	private ContentPair contentPair;
	
	private ViewGroup primaryViewGroup;
	private ViewGroup secondaryViewGroup;
	
	private RelativeLayout containerRelativeLayout;
	
	void setContentPair(ContentPair contentPair) {
		this.contentPair = contentPair;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initialise.
		super.onCreate(savedInstanceState);
		// On first creation there is no bundle, so the pair set by the Builder stays in place.
		if (savedInstanceState != null) {
			this.contentPair = savedInstanceState.getParcelable(BUNDLED_CONTENT_PAIR);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Calculate layout.
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		// Resolve the child resource fragments.
		ResourceFragment primaryFragment;
		// Starts as null so the portrait branch below can tell whether a secondary was restored.
		ResourceFragment secondaryFragment = null;
		if (savedInstanceState != null) {
			// Reinstate the child fragments.
			primaryFragment = (ResourceFragment) getChildFragmentManager().getFragment(savedInstanceState,
					FRAGMENT_TAG_PRIMARY);
			// If the bundle has no entry under this tag, the secondary comes back as null, for
			// example after a landscape session that never created one.
			secondaryFragment = (ResourceFragment) getChildFragmentManager().getFragment(savedInstanceState,
					FRAGMENT_TAG_SECONDARY);
		} else {
			// Create the primary fragment.
			primaryFragment = new ResourceFragment();
			primaryFragment.setCooperativeChild(true);
			primaryFragment.setResourceRepresentation(contentPair.getPrimary().getPreferredRepresentation());
		}
		// Landscape never builds a secondary. In portrait, a secondary is built whenever none was
		// restored, such as after rotating from landscape.
		if (!isLandscape && secondaryFragment == null) {
			// Create the secondary fragment.
			secondaryFragment = new ResourceFragment();
			secondaryFragment.setCooperativeChild(true);
			secondaryFragment.setResourceRepresentation(contentPair.getSecondary().getPreferredRepresentation());
		}
		
		// Build a container consisting of each of the resource fragments.
		Context context = inflater.getContext();
		containerRelativeLayout = new RelativeLayout(context);
		if (isLandscape) {
			// Create a plain primary layout.
			primaryViewGroup = new FrameLayout(context);
			primaryViewGroup.setId(R.id.content_pair_primary_layout);
			LayoutParams primaryLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			containerRelativeLayout.addView(primaryViewGroup, primaryLayoutParams);
			
			// Replace the child resource fragment in the layout.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.replace(primaryViewGroup.getId(), primaryFragment, FRAGMENT_TAG_PRIMARY);
			// A restored secondary is added without a container, so it stays findable by its tag
			// and is saved again. It is only added if the child manager does not already hold it.
			if (secondaryFragment != null && secondaryFragment.getFragmentManager() != getChildFragmentManager()) {
				transaction.add(secondaryFragment, FRAGMENT_TAG_SECONDARY);
			}
			transaction.commit();
		} else {
			// Create a primary layout with a 16:9 aspect ratio.
			FixedAspectRatioRelativeLayout fixedRelativeLayout = new FixedAspectRatioRelativeLayout(context);
			// The primary is kept at 16:9 (about 1.78), so its height follows its full-parent
			// width.
			fixedRelativeLayout.setAspectRatio(16.0f / 9.0f);
			primaryViewGroup = fixedRelativeLayout;
			primaryViewGroup.setId(R.id.content_pair_primary_layout);
			
			// Create a secondary layout that fills the remaining space.
			secondaryViewGroup = new FrameLayout(context);
			secondaryViewGroup.setId(R.id.content_pair_secondary_layout);
			
			// Apply rules to the layouts.
			LayoutParams primaryLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A height of 0 combined with BELOW and ALIGN_PARENT_BOTTOM stretches the secondary
			// from the primary's bottom edge to the container's bottom edge.
			LayoutParams secondaryLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			secondaryLayoutParams.addRule(RelativeLayout.BELOW, primaryViewGroup.getId());
			// Without this rule the zero height would collapse the secondary.
			secondaryLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			// Add the layouts to the relative layout.
			containerRelativeLayout.addView(primaryViewGroup, primaryLayoutParams);
			containerRelativeLayout.addView(secondaryViewGroup, secondaryLayoutParams);
			
			// Replace the child fragments in their respective layouts.
			FragmentTransaction fragTran = getChildFragmentManager().beginTransaction();
			fragTran.replace(primaryViewGroup.getId(), primaryFragment, FRAGMENT_TAG_PRIMARY);
			// Replacing by container id swaps out any child already in that slot, so a rebuilt
			// view does not stack duplicates.
			fragTran.replace(secondaryViewGroup.getId(), secondaryFragment, FRAGMENT_TAG_SECONDARY);
			fragTran.commit();
		}
		
		// Return the container view (a relative layout).
		return containerRelativeLayout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Bundle the current instance variables.
		super.onSaveInstanceState(outState);
		// The pair is written even when null, and onCreate reads it back unchecked.
		outState.putParcelable(BUNDLED_CONTENT_PAIR, contentPair);
		
		// Bundle the current child fragments.
		Fragment primary = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PRIMARY);
		// Only children currently held under each tag are saved. A missing one is skipped, and
		// onCreateView then receives null for it.
		if (primary != null) {
			getChildFragmentManager().putFragment(outState, FRAGMENT_TAG_PRIMARY, primary);
		}
		Fragment secondary = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_SECONDARY);
		if (secondary != null) {
			getChildFragmentManager().putFragment(outState, FRAGMENT_TAG_SECONDARY, secondary);
		}
	}
	
}
