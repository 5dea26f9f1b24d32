/*
 * Describes a remote resource by a required type and an optional href, and loads it through the
 * connection scheme that ConnectionSchemeResolver picks for it. load chooses a path from the cache
 * policy. The caching path first looks in LocatableCache, keyed by toString(). On a fresh hit, or
 * any hit when stale entries are allowed, it returns an already-completed future. Otherwise it
 * fetches the resource, stores the result in the cache, and only then notifies the caller's
 * handler. rawLoad skips the cache and streams the response bytes instead, and instances
 * round-trip through Encoder and Decoder both for Parcel transport and for decoding via Builder.
 */
package com.norvarix.android.connectivity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norvarix.android.SplashActivity;
import com.norvarix.android.domain.Locatable;
import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.HashMapDecoder;
import com.norvarix.android.domain.coding.HashMapEncoder;
import com.norvarix.android.domain.coding.TypeDecoder;
import com.norvarix.android.utility.InstantFuture;
import com.norvarix.android.utility.NullFuture;

import java.io.InvalidClassException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceRepresentation implements Encodeable, Parcelable {

	private final String type;
	private final String href;

	/**
	 * A missing expiry date counts as stale, so an entry without one is served only under
	 * POLICY_USE_STALE.
	 */
	private static boolean isStale(Date expiryDate) {
		return (expiryDate == null || expiryDate.before(new Date()));
	}

	/**
	 * Returns null, not an empty future, when nothing is cached. Because the key is toString(),
	 * any two representations with the same type and href share one cache entry.
	 */
	private static InstantFuture<Locatable> getCachedLocatable(ResourceRepresentation resourceRepresentation) {
		InstantFuture<Locatable> cachedLocatable = null;
		Locatable locatable = LocatableCache.get(resourceRepresentation.toString());
		if (locatable != null) {
			cachedLocatable = new InstantFuture<Locatable>(locatable);
		}
		return cachedLocatable;
	}

	private Future<Locatable> loadWithCaching(LocatableResourceHandler<? extends Locatable> locatableResourceHandler, int cachePolicy) {
		Future<Locatable> resultFuture = null;
		InstantFuture<Locatable> instantFuture = getCachedLocatable(this);
		// POLICY_USE_STALE accepts a cached instance even when it has expired
		if (instantFuture != null && (cachePolicy == LocatableCache.POLICY_USE_STALE || !isStale(instantFuture.get().getMetaData().getExpiryDate()))) {
			resultFuture = instantFuture;
			if (locatableResourceHandler != null) {
				try {
					// If the handler refuses the cached instance with InvalidClassException, that
					// failure goes to the same handler and the caller gets a NullFuture instead of
					// the cached value.
					locatableResourceHandler.attemptPostSuccess(instantFuture.get());
				} catch (InvalidClassException e) {
					locatableResourceHandler.postFailure(e);
					resultFuture = new NullFuture<Locatable>();
				}
			}
		} else {
			try {
				// The key is captured in a final local so the anonymous handler below can use it
				// when the fetch completes.
				final String cacheKey = this.toString();
				// The wrapper writes to the cache before delegating, so the entry already exists
				// when the caller's handler runs. The original cachePolicy is also passed on to
				// the fetch.
				resultFuture = ConnectionSchemeResolver.resolveScheme(this).fetch(cachePolicy, this, new WrappedLocatableResourceHandler(locatableResourceHandler) {
					@Override
					protected void onSuccess(Locatable locatable) {
						LocatableCache.put(cacheKey, locatable);
						super.onSuccess(locatable);
					}
				});
			} catch (ConnectionSchemeResolver.InvalidSchemeException e) {
				Log.e(SplashActivity.class.getCanonicalName(), "Encountered invalid scheme", e);
				// The handler may be null, as when synchronousLoad calls load, so failures are
				// then only logged and seen through the NullFuture.
				if (locatableResourceHandler != null) {
					locatableResourceHandler.postFailure(e);
				}
				resultFuture = new NullFuture<Locatable>();
			}
		}
		return resultFuture;
	}

	private Future<Locatable> loadWithoutCaching(LocatableResourceHandler<? extends Locatable> locatableResourceHandler) {
		Future<Locatable> future;
		try {
			// POLICY_NO_CACHING neither reads nor writes LocatableCache.
			future = ConnectionSchemeResolver.resolveScheme(this).fetch(LocatableCache.POLICY_NO_CACHING, this, locatableResourceHandler);
		} catch (ConnectionSchemeResolver.InvalidSchemeException e) {
			Log.e(SplashActivity.class.getCanonicalName(), "Encountered invalid scheme", e);
			if (locatableResourceHandler != null) {
				locatableResourceHandler.postFailure(e);
			}
			future = new NullFuture<Locatable>();
		}
		return future;
	}

	/**
	 * A missing href leaves the field null, which toString, hashCode and equals all treat as a
	 * distinct case.
	 */
	ResourceRepresentation(Decoder decoder) throws DecodingException {
		type = DecoderUtils.requireString(decoder, "type");
		href = DecoderUtils.optString(decoder, "href", null);
	}

	public ResourceRepresentation(String type, String href) {
		this.type = type;
		this.href = href;
	}

	public String getType() {
		return type;
	}

	public String getHref() {
		return href;
	}

	/**
	 * This string is also the LocatableCache key, so changing its format changes which cached
	 * entries are found. For example, type "user" with no href gives "{\n\t:type : \"user\"\n}".
	 */
	public String toString() {
		String result = "{\n";
		if (href != null) {
			result += "\t:href : \"" + href + "\",\n";
		}
		result += "\t:type : \"" + type + "\"\n}";
		return result;
	}

	public boolean equals(Object o) {
		if (o instanceof ResourceRepresentation) {
			ResourceRepresentation other = (ResourceRepresentation) o;
			if (other.type.equals(type)) {
				if (other.href == null) {
					return (this.href == null);
				}
				return other.href.equals(this.href);
			}
		}
		return super.equals(o);
	}

	/**
	 * With type hash t and href hash h the result is (17 + t) * 31 + h, and just 17 + t when href
	 * is null. Representations that match on type and href therefore hash alike.
	 */
	public int hashCode() {
		int result = 17 + type.hashCode();
		if (href != null) {
			result *= 31;
			result += href.hashCode();
		}
		return result;
	}

	@Override
	public void encode(Encoder encoder) {
		encoder.writeString("type", type);
		encoder.writeString("href", href);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The parcel carries the encoded map, so it holds exactly the fields encode writes and is read
	 * back through the Decoder constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Encoder encoder = new HashMapEncoder(map);
		encode(encoder);
		dest.writeMap(map);
	}

	public static final Parcelable.Creator<ResourceRepresentation> CREATOR = new Parcelable.Creator<ResourceRepresentation>() {
		public ResourceRepresentation createFromParcel(Parcel in) {
			// Any read or decode error is logged and rethrown as RuntimeException, so a bad parcel
			// fails at once instead of yielding a partly built object.
			try {
				HashMap<String, Object> map = in.readHashMap(HashMap.class.getClassLoader());
				Decoder decoder = new HashMapDecoder(map);
				return new ResourceRepresentation(decoder);
			} catch (Exception e) {
				Log.e(Resource.class.getCanonicalName(), "Exception encountered creating Resource from a parcel", e);
				throw new RuntimeException(e);
			}
		}

		public ResourceRepresentation[] newArray(int size) {
			return new ResourceRepresentation[size];
		}
	};

	public Locatable synchronousLoad(int cachePolicy) throws ExecutionException, InterruptedException {
		// Blocks on the future with no handler. Fetch failures surface as ExecutionException, and
		// an invalid scheme yields whatever NullFuture.get returns.
		return load(cachePolicy, null).get();
	}

	public Future<Locatable> load(int cachePolicy, LocatableResourceHandler<? extends Locatable> locatableResourceHandler) {
		Future<Locatable> resultFuture;
		// Every policy other than POLICY_NO_CACHING, including unknown values, takes the caching path.
		switch (cachePolicy) {
			case LocatableCache.POLICY_NO_CACHING:
				resultFuture = loadWithoutCaching(locatableResourceHandler);
				break;

			case LocatableCache.POLICY_USE_STALE:
			default:
				resultFuture = loadWithCaching(locatableResourceHandler, cachePolicy);
				break;
		}
		return resultFuture;
	}

	public Response synchronousRawLoad(OutputStream responseStream) throws ExecutionException, InterruptedException {
		return rawLoad(responseStream, null).get();
	}

	public Future<Response> rawLoad(OutputStream responseStream, RawResourceHandler<? extends Context> rawResourceHandler) {
		Future<Response> resultFuture;
		try {
			// Never consults or fills LocatableCache. The response body goes to responseStream,
			// and the future carries the Response.
			resultFuture = ConnectionSchemeResolver.resolveScheme(this).rawFetch(this, responseStream, rawResourceHandler);
		} catch (ConnectionSchemeResolver.InvalidSchemeException e) {
			Log.e(SplashActivity.class.getCanonicalName(), "Encountered invalid scheme", e);
			if (rawResourceHandler != null) {
				rawResourceHandler.postFailure(e);
			}
			resultFuture = new NullFuture<Response>();
		}
		return resultFuture;
	}

	/**
	 * Creates a new {@code ResourceRepresentation}, substituting any parameter contained in its {@code href} by the
	 * mappings provided
	 * 
	 * @param parameterMap the map with the parameters and their values
	 * @return a new ResourceRepresentation in which the parameters have been substituted
	 */
	public ResourceRepresentation substituteParameters(HashMap<String, String> parameterMap) {
		// For example, href "/users/{id}/posts/{page}" with map {id: "42"} becomes
		// "/users/42/posts/{page}", because names missing from the map keep their braces
		// literally. quoteReplacement keeps "$" and "\" in values literal. href must be non-null
		// here.
		StringBuffer newHref = new StringBuffer();
		Pattern parameterPattern = Pattern.compile("\\{([^}]+)\\}");
		Matcher parameterMatcher = parameterPattern.matcher(href);
		while (parameterMatcher.find()) {
			String parameterName = parameterMatcher.group(1);
			String parameterValue = parameterMap.get(parameterName);
			if (parameterValue != null) {
				parameterMatcher.appendReplacement(newHref, Matcher.quoteReplacement(parameterValue));
			} else {
				parameterMatcher.appendReplacement(newHref, Matcher.quoteReplacement(parameterMatcher.group()));
			}
		}
		parameterMatcher.appendTail(newHref);
		return new ResourceRepresentation(this.type, newHref.toString());
	}

	/**
	 * Lets generic decoding code build instances through the package-private Decoder constructor.
	 */
	static class Builder implements TypeDecoder<ResourceRepresentation> {

		public ResourceRepresentation decode(Decoder decoder) throws DecodingException {
			return new ResourceRepresentation(decoder);
		}

	}

}
