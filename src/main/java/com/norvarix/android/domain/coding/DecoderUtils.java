/*
 * Helpers that read from a Decoder in two modes. The opt methods accept a null decoder, swallow
 * DecodingException and return a default or null. The require methods let exceptions through and
 * turn a missing value into a DecodingException that names the key. Callers chain them, as in
 * optImage(optDecoder(d, "background"), "image"), so a gap at any level becomes null.
 */
package com.norvarix.android.domain.coding;

import com.norvarix.android.domain.Image;

import java.util.ArrayList;

public final class DecoderUtils {
    /**
     * Returns null for a null decoder, an absent key or an error from getDecoder.
     */
    public static Decoder optDecoder(Decoder decoder, String key) {
        Decoder result = null;
        if (decoder != null) {
            try {
                result = decoder.getDecoder(key);
            } catch (DecodingException ex) {
                // unreadable value: fall back
            }
        }
        return result;
    }

    /**
     * With HashMapDecoder, an absent key makes the unboxing in readInt throw, which surfaces as
     * DecodingException, so a missing value and a mistyped value both give defaultValue.
     */
    public static int optInt(Decoder decoder, String key, int defaultValue) {
        int result = defaultValue;
        if (decoder != null) {
            try {
                result = decoder.readInt(key);
            } catch (DecodingException ex) {
                // missing or unreadable value: fall back
            }
        }
        return result;
    }

    public static boolean optBoolean(Decoder decoder, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (decoder != null) {
            try {
                result = decoder.readBoolean(key);
            } catch (DecodingException ex) {
                // missing or unreadable value: fall back
            }
        }
        return result;
    }

    /**
     * A null read also falls back, so defaultValue is returned for a null decoder, an absent key,
     * a null value or an error. optString(d, key, null) therefore yields null in all those cases.
     */
    public static String optString(Decoder decoder, String key, String defaultValue) {
        String result = defaultValue;
        if (decoder != null) {
            try {
                String temp = decoder.readString(key);
                if (temp != null) {
                    result = temp;
                }
            } catch (DecodingException ex) {
                // unreadable value: fall back
            }
        }
        return result;
    }

    public static Image optImage(Decoder decoder, String key) {
        Image image = null;
        if (decoder != null) {
            try {
                image = requireImage(decoder, key);
            } catch (DecodingException ex) {
                // missing or unreadable image: fall back
            }
        }
        return image;
    }

    /**
     * The require methods call the decoder directly, so a null decoder throws NullPointerException
     * rather than DecodingException.
     */
    public static Decoder requireDecoder(Decoder decoder, String key) throws DecodingException {
        Decoder result = decoder.getDecoder(key);
        if (result == null) {
            throw new DecodingException("Missing required object for key \"" + key + "\"");
        }
        return result;
    }

    public static ArrayList<Decoder> requireListDecoders(Decoder decoder, String key) throws DecodingException {
        ArrayList<Decoder> result = decoder.getListDecoders(key);
        if (result == null) {
            throw new DecodingException("Missing required object array for key \"" + key + "\"");
        }
        return result;
    }

    public static String requireString(Decoder decoder, String key) throws DecodingException {
        String result = decoder.readString(key);
        if (result == null) {
            throw new DecodingException("Missing required string for key \"" + key + "\"");
        }
        return result;
    }

    /**
     * An image is read either as a single href string or as an array of objects. If the key reads
     * as a string, the Image is built from that string; otherwise the key must hold a list of
     * objects, and an absent list throws. When the value is a list, optString catches the cast
     * error and returns null, which sends it to the list branch.
     */
    public static Image requireImage(Decoder decoder, String key) throws DecodingException {
        Image image;
        String href = optString(decoder, key, null);
        if (href != null) {
            image = new Image(href);

        } else{
            image = new Image(requireListDecoders(decoder, key));
        }

        return image;
    }

}
