package com.norvarix.android.channel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvarix.android.R;
import com.norvarix.android.connectivity.ResourceRepresentation;
import com.norvarix.android.domain.channel.Criteria;
import com.norvarix.android.domain.channel.Reference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class implements a simple means of retaining criteria information, by persisting it using the
 * {@link android.content.SharedPreferences} mechanism.
 */
public final class PersistentCriteria
{
	public static final String ACTION_REFERENCES_CHANGED =
	        "com.norvarix.android.channel.persistentcriteria.changed";
	
	private static final String SHARED_PREFS_NAME = "persistent_criteria";
	private static final String KEY_REFERENCES = "references";
	private static final String KEY_CREATE_TYPE = "create_type";
	private static final String KEY_CREATE_HREF = "create_href";
	/**
	 * Separator used when joining stored URIs. A URI that contained this sequence would come back
	 * as two entries after loading.
	 */
	private static final String REFERENCES_DELIMITER = "%\n%"; // Value to split references into
	
	private static ResourceRepresentation createResourceRepresentation;
	private static LinkedList<String> referenceUris;
	
	// Tracks whether the current criteria have been imported from SharedPreferences
	private static boolean loaded;
	
	private static void notifyCriteriaChanged(Context context)
	{
		final Intent intent = new Intent();
		intent.setAction(ACTION_REFERENCES_CHANGED);
		
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// Synchronous: receivers run before this returns, while the caller still holds the class
		// lock.
		localBroadcastManager.sendBroadcastSync(intent);
	}
	
	/*
	 * Loads the current criteria from SharedPreferences
	 */
	private static void loadCriteria(Context context)
	{
		final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing stored, split returns a single empty string. The length check drops it,
		// along with any other empty segment, which leaves an empty list.
		final String references = sharedPreferences.getString(KEY_REFERENCES, "");
		
		final String[] split = references.split(REFERENCES_DELIMITER);
		referenceUris = new LinkedList<String>();
		
		for (int i = 0; i < split.length; i++)
		{
			final String referenceUri = split[i];
			if (referenceUri.length() > 0)
			{
				referenceUris.add(referenceUri);
			}
		}
		
		final String type = sharedPreferences.getString(KEY_CREATE_TYPE, null);
		final String href = sharedPreferences.getString(KEY_CREATE_HREF, null);
		
		// A create representation is restored only when both parts were stored. Otherwise the
		// current value is kept unchanged.
		if (href != null && type != null)
		{
			createResourceRepresentation = new ResourceRepresentation(type, href);
		}
	}
	
	/*
	 * Ensures that criteria have been loaded
	 */
	private static void ensureCriteriaLoaded(Context context)
	{
		if (!loaded)
		{
			loadCriteria(context);
			loaded = true;
		}
	}
	
	// Utility function to safely encode each reference in the URI
	private static String encodeUri(final String uri)
	{
		String encodedUri = uri;
		
		try
		{
			// Example: "pu:explore" encodes to "pu%3Aexplore"; spaces become "+".
			encodedUri = URLEncoder.encode(uri, "utf-8");
		}
		catch (final UnsupportedEncodingException e)
		{
			// This will never happen
		}
		
		return encodedUri;
	}
	
	/**
	 * Gets the resource representation for fetching the current criteria.
	 *
	 * @param context the context information
	 * @return the resource representation for fetching the current criteria, or {@code null} if there
	 * are no criteria contained within this container
	 */
	public static synchronized ResourceRepresentation getCriteriaResourceRepresentation(Context context)
	{
		// Returns null when there is no create representation or when the list is empty. Example:
		// references a and b produce "i=a&i=b", which replaces ":parameters" in the create URI.
		ensureCriteriaLoaded(context);
		
		if (createResourceRepresentation != null)
		{
			Iterator<String> iterator = referenceUris.iterator();
			
			if (iterator.hasNext())
			{
				// Construct the final parameters string
				String parameters = "i=" + encodeUri(iterator.next());
				
				while (iterator.hasNext())
				{
					parameters += "&i=" + encodeUri(iterator.next());
				}
				
				// Finally, substitute the parameters into the create URI
				final HashMap<String, String> parametersMap = new HashMap<>();
				parametersMap.put(":parameters", parameters);
				
				return createResourceRepresentation.substituteParameters(parametersMap);
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the number of references contained within this container.
	 *
	 * @param context the context information
	 * @return the number of references
	 */
	public static synchronized int getReferenceCount(Context context)
	{
		ensureCriteriaLoaded(context);
		return referenceUris.size();
	}
	
	/**
	 * Sets the criteria held by this container.
	 *
	 * @param criteria the criteria
	 */
	public static synchronized void setCriteria(final Criteria criteria)
	{
		// Criteria without a preferred create representation are ignored completely. This replaces
		// the list as given, duplicates included. It only changes memory: it does not notify
		// listeners and does not write to storage.
		if (criteria.getCreate() != null && criteria.getCreate().getPreferredRepresentation() != null)
		{
			createResourceRepresentation = criteria.getCreate().getPreferredRepresentation();
			referenceUris = new LinkedList<String>();
			
			for (Reference reference : criteria.getReferences())
			{
				referenceUris.add(reference.getUri());
			}
			
			loaded = true;
		}
	}
	
	/**
	 * Adds an item to the current criteria.
	 *
	 * @param context   the context information
	 * @param reference the criteria item to add
	 */
	public static synchronized void addReference(final Context context, final Reference reference)
	{
		ensureCriteriaLoaded(context);
		
		final String uri = reference.getUri();
		// A duplicate URI is not added again. New URIs go to the front of the list. Listeners are
		// notified and the toast is shown either way. Nothing is persisted until commit.
		if (!referenceUris.contains(uri))
		{
			referenceUris.addFirst(uri);
		}
		
		notifyCriteriaChanged(context);
		final String toastText = context.getResources()
		                                .getString(R.string.followed_toast, reference.getTitle());
		
		Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Removes an item from the current criteria.
	 *
	 * @param context   the context information
	 * @param reference the criteria item to remove
	 */
	public static synchronized void removeReference(final Context context, final Reference reference)
	{
		ensureCriteriaLoaded(context);
		// Removing a URI that is not in the list does nothing to the list, but listeners are still
		// notified and the toast is still shown.
		referenceUris.remove(reference.getUri());
		
		notifyCriteriaChanged(context);
		final String toastText = context.getResources()
		                                .getString(R.string.unfollowed_toast, reference.getTitle());
		
		Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Tests whether this container holds the given criteria.
	 *
	 * @param context   the context information
	 * @param reference the criteria item to test for
	 * @return {@code true} if the criteria is currently held by the container, otherwise {@code false}
	 */
	public static synchronized boolean containsReference(final Context context, final Reference reference)
	{
		return containsReference(context, reference.getUri());
	}
	
	/**
	 * Tests whether this container holds a criteria for a reference with the given uri.
	 *
	 * @param context the context information
	 * @param uri     the URI of the criteria item to test for
	 * @return {@code true} if the criteria is currently held by the container, otherwise {@code false}
	 */
	public static synchronized boolean containsReference(final Context context, final String uri)
	{
		ensureCriteriaLoaded(context);
		return referenceUris.contains(uri);
	}
	
	/**
	 * Commits the current state of the criteria container.
	 *
	 * @param context the context information
	 */
	public static synchronized void commit(final Context context)
	{
		ensureCriteriaLoaded(context);
		
		final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// An empty list removes the key, so the next load gives an empty list.
		if (referenceUris.size() > 0)
		{
			// Join all the URIs using a delimiter
			editor.putString(KEY_REFERENCES, TextUtils.join(REFERENCES_DELIMITER, referenceUris));
		}
		else
		{
			editor.remove(KEY_REFERENCES);
		}
		
		// A null create representation leaves any previously stored type and href in place.
		if (createResourceRepresentation != null)
		{
			// Store the create URI parts, for use later
			editor.putString(KEY_CREATE_TYPE, createResourceRepresentation.getType());
			editor.putString(KEY_CREATE_HREF, createResourceRepresentation.getHref());
		}
		
		// commit writes synchronously and blocks until the write finishes.
		editor.commit();
	}
}
