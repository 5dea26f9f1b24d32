/*
 * String helpers for media type identifiers. One reduces a type to its base form, and the other
 * decides whether a content type denotes JSON.
 */
package com.norvarix.android.utility;

public class DomainUtils {

    /**
     * A semicolon takes priority and keeps any suffix: "application/vnd.x+json;v=1" becomes
     * "application/vnd.x+json". Without one, the last suffix is cut, so "application/vnd.x+json"
     * becomes "application/vnd.x". The input must not be null.
     */
    public static String genericTypeIdentifier(String typeIdentifier) {
        int firstSemicolonLocation = typeIdentifier.indexOf(';');
        if (firstSemicolonLocation > -1) {
            typeIdentifier = typeIdentifier.substring(0, firstSemicolonLocation);

        } else {
            int lastAdditionSymbolLocation = typeIdentifier.lastIndexOf('+');
            if (lastAdditionSymbolLocation > -1) {
                typeIdentifier = typeIdentifier.substring(0, lastAdditionSymbolLocation);
            }
        }
        return typeIdentifier;
    }

    // A content type counts as JSON if its type ends in "+json",
    // or else if it carries a "format=json" parameter
    public static boolean isJsonContentType(String contentType) {
        if (contentType != null) {
            // Splitting absorbs spaces around semicolons, so "text/plain; format=json" gives
            // "text/plain" and "format=json", and the second part makes the result true.
            String[] components = contentType.split("\\s*;\\s*");
            if (components.length > 0) {
                String[] parts = components[0].split("\\s*=\\s*");
                // A suffix on the type decides the result at once: "application/x+xml;
                // format=json" returns false without reading the parameters.
                if (parts.length == 1) {
                    int lastAdditionSymbolIndex = parts[0].lastIndexOf('+');
                    if (lastAdditionSymbolIndex > -1) {
                        return parts[0].substring(lastAdditionSymbolIndex + 1).equalsIgnoreCase("json");
                    }
                }

                for (int i = 1, ii = components.length; i < ii; i++) {
                    parts = components[i].split("\\s*=\\s*");
                    // Only the first format parameter counts; if its value is anything other than
                    // json, the method returns false immediately.
                    if (parts.length == 2 && parts[0].equalsIgnoreCase("format")) {
                        return parts[1].equalsIgnoreCase("json");
                    }
                }
            }
        }

        return false;
    }

}
