/*
 * Holds a link to a resource as type, href and rel strings. All three are required when decoding,
 * and they are written back under the same keys, so encode and the Builder's decode round-trip.
 */
package com.norvarix.android.connectivity;

import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecoderUtils;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encodeable;
import com.norvarix.android.domain.coding.Encoder;
import com.norvarix.android.domain.coding.TypeDecoder;

public class ResourceView implements Encodeable {

	private final String type;
	private final String href;
	private final String rel;

	/**
	 * Unlike ResourceRepresentation, href is read with requireString here, so a view always has
	 * all three fields from the decoder.
	 */
	ResourceView(Decoder decoder) throws DecodingException {
		type = DecoderUtils.requireString(decoder, "type");
		href = DecoderUtils.requireString(decoder, "href");
		rel = DecoderUtils.requireString(decoder, "rel");
	}

	public String getType() {
		return type;
	}

	public String getHref() {
		return href;
	}

	public String getRel() {
		return rel;
	}

	@Override
	public void encode(Encoder encoder) {
		encoder.writeString("type", type);
		encoder.writeString("href", href);
		encoder.writeString("rel", rel);
	}

	static class Builder implements TypeDecoder<ResourceView> {

		@Override
		public ResourceView decode(Decoder decoder) throws DecodingException {
			return new ResourceView(decoder);
		}

	}

}
