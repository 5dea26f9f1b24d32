/*
 * Collects the titles of a channel's criteria references into a new list, in iteration order. The
 * list is sized up front from the reference count.
 */
package com.norvarix.android.utility;

import com.norvarix.android.domain.channel.Channel;
import com.norvarix.android.domain.channel.Reference;

import java.util.ArrayList;

public class ChannelUtils {

    public static ArrayList<String> buildTitleArray(Channel channel) {
        ArrayList<String> titles = new ArrayList<String>(channel.getCriteria().getReferenceCount());
        for (Reference reference : channel.getCriteria().getReferences()) {
            titles.add(reference.getTitle());
        }
        return titles;
    }
}
