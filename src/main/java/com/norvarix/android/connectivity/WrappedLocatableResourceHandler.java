package com.norvarix.android.connectivity;

import com.norvarix.android.domain.Locatable;

import java.io.InvalidClassException;

/**
 * Class that handles the response of a connection and may pass it to a wrapped {@link LocatableResourceHandler} (passed
 * in the constructor)
 */
public abstract class WrappedLocatableResourceHandler extends LocatableResourceHandler<Locatable> {

	/**
	 * May be null; results and failures are then dropped.
	 */
	protected final LocatableResourceHandler<? extends Locatable> wrappedResourceHandler;

	protected WrappedLocatableResourceHandler(LocatableResourceHandler<? extends Locatable> wrappedResourceHandler) {
		this.wrappedResourceHandler = wrappedResourceHandler;
	}

	@Override
	protected void onSuccess(Locatable locatable) {
		if (wrappedResourceHandler != null) {
			try {
				// A result of the wrong class becomes a failure on the same wrapped handler.
				wrappedResourceHandler.attemptPostSuccess(locatable);
			} catch (InvalidClassException e) {
				wrappedResourceHandler.postFailure(e);
			}
		}
	}

	@Override
	protected void onFailure(Exception e) {
		if (wrappedResourceHandler != null) {
			wrappedResourceHandler.postFailure(e);
		}
	}
}
