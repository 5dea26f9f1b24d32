/*
 * Reads back the host and expiry date stored as resource metadata.
 */
package com.norvarix.android.domain.coding;

import java.util.Date;

public interface ResourceMetaDataDecoder
{
    String readHost();
    Date readExpiryDate();
}
