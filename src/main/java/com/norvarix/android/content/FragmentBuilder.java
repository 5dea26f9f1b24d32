package com.norvarix.android.content;

import com.norvarix.android.VideoFragment;
import com.norvarix.android.channel.ChannelFragment;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.explore.ExploreFragment;
import com.norvarix.android.stream.StreamFragment;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Manages the resolution of objects that can be loaded into a fragment.
 * <p>
 * Currently supports objects extending {@link Locatable}.
 */
public class FragmentBuilder {

	/**
	 * Mapped builders to content type identifier.
	 */
	static final Hashtable<String, LocatableFragmentBuilder> builders =
			new Hashtable<String, LocatableFragmentBuilder>();

	static {
		// Add default instances for built-in types.
		builders.put("application/vnd.playup.channel", new ChannelFragment.Builder());
		// Keys must equal Locatable.getTypeIdentifier() exactly; canBuildType reads the same map.
		builders.put("application/vnd.playup.content-pair", new ContentPairFragment.Builder());
		builders.put("application/vnd.playup.explore", new ExploreFragment.Builder());
		builders.put("application/vnd.playup.stream", new StreamFragment.Builder());
		builders.put("application/vnd.playup.block-story", new StoryFragment.Builder());
		builders.put("application/vnd.playup.video", new VideoFragment.Builder());
	}

	/**
	 * A locatable fragment builder is a handler that builds a fragment
	 * representing the implementing locatables data.
	 * @param <T> the locatable generic type class.
	 */
	public interface LocatableFragmentBuilder<T extends Locatable> {
		
		/**
		 * Loads data from the given locatable into the target fragment.
		 * @param locatable target locatable.
		 * @param handler machine handler.
		 */
		void load(T locatable, FragmentHandler handler);
	}
	
	/**
	 * Reported to the handler by
	 * {@link #loadFragment(Locatable, FragmentHandler)} when no builder
	 * exists for the locatable's content type.
	 */
	public static class NoCorrespondingFragmentBuilderException extends Exception {
		private static final long serialVersionUID = 1L;

		public NoCorrespondingFragmentBuilderException(String contentType) {
			super("No corresponding fragment builder for content-type \"" +
					contentType + "\"");
		}
	}
	
	/**
	 * Reads the builder's generic T at runtime by finding its own non-synthetic load. The erased
	 * load(Locatable, FragmentHandler) bridge is synthetic and would report Locatable.
	 */
	private static Class<?> getBuilderDomainClass(LocatableFragmentBuilder builder) {
		for (Method method : builder.getClass().getDeclaredMethods()) {
			if ("load".equals(method.getName()))
				if (!method.isSynthetic())
					return method.getParameterTypes()[0];
		}
		
		// getDeclaredMethods ignores inherited methods, so a builder whose load is only inherited
		// ends up here.
		throw new IllegalStateException("Broken FragmentHandler " +
				builder.getClass().getName());
	}
	
	/**
	 * Loads a representation of the locatable into a fragment using
	 * the given handler.
	 * @param locatable target locatable that is to be loaded.
	 * @param handler machine handler for future callbacks.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Locatable> void loadFragment(T locatable,
			FragmentHandler handler) {
		// Attempt to get an available builder.
		LocatableFragmentBuilder builder =
				builders.get(locatable.getTypeIdentifier());
		
		// Attempt to build a fragment.
		if (builder != null) {
			// Cast the locatable.
			Class<?> domainClass = getBuilderDomainClass(builder);
			// Checked before the unchecked call so a mismatch goes to the handler instead of being
			// thrown from inside load. Errors here call onFragmentLoadingError directly on the
			// calling thread, not through the looper.
			if (domainClass.isAssignableFrom(locatable.getClass())) {
				builder.load(locatable, handler);
			} else
				handler.onFragmentLoadingError(new ClassCastException(
						"Fragment builder expects a locatable of type " +
						domainClass.getCanonicalName() + " where as locatable " +
						"was of type " + locatable.getClass().getCanonicalName()));
		} else
			handler.onFragmentLoadingError(new NoCorrespondingFragmentBuilderException(
					locatable.getTypeIdentifier()));
	}
	
	/**
	 * Checks if this builder can build the given type of content.
	 * @param type target content.
	 * @return true if builder can create content, false otherwise.
	 */
	public static boolean canBuildType(String type) {
		// A null type throws NullPointerException, because Hashtable rejects null keys.
		return builders.containsKey(type);
	}
}
