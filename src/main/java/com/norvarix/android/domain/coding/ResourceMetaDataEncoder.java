/*
 * Writes a resource's host and expiry date as metadata entries.
 */
package com.norvarix.android.domain.coding;

import java.util.Date;

public interface ResourceMetaDataEncoder
{
    void writeHost(String host);
    void writeExpiryDate(Date expiryDate);
}
