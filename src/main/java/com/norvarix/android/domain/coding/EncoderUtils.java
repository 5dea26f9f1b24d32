/*
 * Writes an image's value list under a key only when the image is non-null, so an absent icon
 * leaves no key behind.
 */
package com.norvarix.android.domain.coding;

import com.norvarix.android.domain.Image;

public class EncoderUtils {
	
	public static void optEncodeImage(Encoder encoder, String key, Image image) {
		if (image != null) {
			encoder.writeValueList(key, image.encode());
		}
	}
}
