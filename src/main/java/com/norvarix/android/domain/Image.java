/*
 * Holds image URLs keyed by density name and chooses the one that suits a screen. It is built
 * either from a single href stored under "any" or from decoded density/href option records, and
 * encodes back to one option record per entry. The public lookups first map a DisplayMetrics
 * density to "low", "medium" or "high"; the private getDensityHref then falls back across
 * neighbouring densities when that key is absent.
 */
package com.norvarix.android.domain;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.norvarix.android.domain.coding.Decoder;
import com.norvarix.android.domain.coding.DecodingException;
import com.norvarix.android.domain.coding.Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Image {

    private static final String DENSITY_ANY = "any";
    private static final String DENSITY_HIGH = "high";
    private static final String DENSITY_MEDIUM = "medium";
    private static final String DENSITY_LOW = "low";

    /**
     * Exact DENSITY_LOW and DENSITY_MEDIUM map to "low" and "medium"; every other dpi value, such
     * as 240 or 320, becomes "high".
     */
    public static String deviceDensity(Context context) {

        final DisplayMetrics m = context.getResources().getDisplayMetrics();
        final String result;

        switch(m.densityDpi) {
            case DisplayMetrics.DENSITY_LOW : {
                result = DENSITY_LOW;
                break;
            } case DisplayMetrics.DENSITY_MEDIUM : {
                result = DENSITY_MEDIUM;
                break;
            } default: {
                result = DENSITY_HIGH;
                break;
            }
        }

        return result;
    }

    /**
     * Density name to href; neither constructor leaves it empty.
     */
    private final HashMap<String,String> densityOptionsMap;

    public Image(String href) {

        densityOptionsMap = new HashMap<String,String>(1);
        densityOptionsMap.put(DENSITY_ANY, href);

    }

    public Image(ArrayList<Decoder> optionDecoders) throws DecodingException {

        densityOptionsMap = new HashMap<String,String>();

        for(Decoder optionDecoder : optionDecoders) {
            // A repeated density replaces the earlier href, since put overwrites.
            final String density = optionDecoder.readString("density");
            final String href = optionDecoder.readString("href");
            densityOptionsMap.put(density, href);
        }

        if (densityOptionsMap.isEmpty()) {
            throw new DecodingException("Cannot create Image with no density options");
        }
    }

    /**
     * Builds one ValueEncoder per entry, each capturing its own entry; the order follows HashMap
     * iteration, not the order in which the options were decoded.
     */
    public ArrayList<Encoder.ValueEncoder> encode() {

        final ArrayList<Encoder.ValueEncoder> options = new ArrayList<Encoder.ValueEncoder>(densityOptionsMap.size());

        for(final Map.Entry<String,String> entry : densityOptionsMap.entrySet()) {
            options.add(
                    new Encoder.ValueEncoder() {

                        @Override
                        public void encode(Encoder encoder) {
                            encoder.writeString("density", entry.getKey());
                            encoder.writeString("href", entry.getValue());
                        }

                    }
            );
        }

        return options;
    }

    private String getDensityHref(String density, boolean acceptBestAvailable) {

        final String result;

        // With a single option that href is returned whatever density is asked for, which is how
        // an image built from one href (key "any") always resolves.
        if (densityOptionsMap.size() == 1) {
            result = densityOptionsMap.values().iterator().next();
        } else {
            // Missing keys fall back without looping: high goes to medium, then low; with
            // acceptBestAvailable false, medium first tries high, and low tries medium then high;
            // once the search turns downward, a missing low takes any stored value. Example:
            // options {low, high} asked for medium give the high href; {low, medium} asked for
            // high give medium.
            final String href = densityOptionsMap.get(density);
            if (href == null) {
                if (density.equalsIgnoreCase(DENSITY_HIGH)) {
                    result = getDensityHref(DENSITY_MEDIUM, true);
                } else if (density.equalsIgnoreCase(DENSITY_MEDIUM)) {
                    if (acceptBestAvailable) {
                        result = getDensityHref(DENSITY_LOW, true);
                    } else {
                        result = getDensityHref(DENSITY_HIGH, false);
                    }
                } else if (density.equalsIgnoreCase(DENSITY_LOW)) {
                    if (acceptBestAvailable) {
                        result = densityOptionsMap.values().iterator().next();
                    } else {
                        result = getDensityHref(DENSITY_MEDIUM, false);
                    }
                } else {
                    // A density name other than low, medium or high has no fallback and yields
                    // null.
                    result = null;
                }
            } else {
                result = href;
            }
        }

        return result;
    }

    /**
     * Starts with acceptBestAvailable false, so a missing medium or low tries the higher densities
     * before the lower ones.
     */
    final public String getDensityHref(String density) {
        return getDensityHref(density, false);
    }

    /**
     * Same dpi mapping as deviceDensity, taken from the given Resources.
     */
    final public String getDensityHref(Resources res) {
        final String result;
        switch(res.getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW : {
                result = getDensityHref(DENSITY_LOW);
                break;
            } case DisplayMetrics.DENSITY_MEDIUM : {
                result = getDensityHref(DENSITY_MEDIUM);
                break;
            } default: {
                result = getDensityHref(DENSITY_HIGH);
                break;
            }
        }
        return result;
    }

    /**
     * Same mapping applied to a raw dpi value.
     */
    final public String getDensityHref(int densityDpi) {
        final String result;
        switch(densityDpi) {
            case DisplayMetrics.DENSITY_LOW : {
                result = getDensityHref(DENSITY_LOW);
                break;
            } case DisplayMetrics.DENSITY_MEDIUM : {
                result = getDensityHref(DENSITY_MEDIUM);
                break;
            } default: {
                result = getDensityHref(DENSITY_HIGH);
                break;
            }
        }
        return result;
    }

}
