package com.norvarix.android.content;

/**
 * Defines a fragment as being part of a larger fragment (typically through composition).
 */
public interface CooperativeChild {
	
	/**
	 * Defines the fragment as being part of a larger fragment.
	 * @param coop whether the fragment should be cooperative, or not.
	 */
	void setCooperativeChild(boolean coop);
	
	/**
	 * Checks whether the fragment should be cooperative with larger or parent fragments.
	 * @return true if the fragment should be cooperative, false otherwise.
	 */
	boolean isCooperativeChild();
}
