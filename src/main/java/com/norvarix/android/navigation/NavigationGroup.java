/*
 * Holds a titled group of navigation links, which NavigationFragment turns into one header row
 * followed by one row per link.
 */
package com.norvarix.android.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NavigationGroup {

    public static final Parcelable.Creator<NavigationGroup> CREATOR = new Parcelable.Creator<NavigationGroup>() {

        @Override
        public NavigationGroup createFromParcel(Parcel source) {
            return new NavigationGroup(source);
        }

        @Override
        public NavigationGroup[] newArray(int size) {
            return new NavigationGroup[size];
        }

    };

    private final String title;
    private final ArrayList<NavigationLink> navigationLinks;

    /**
     * Reads the title string first and then fills a fresh ArrayList with the link list, using
     * NavigationLink's class loader to rebuild each link.
     */
    private NavigationGroup(Parcel source) {
        title = source.readString();
        navigationLinks = new ArrayList<>();
        source.readList(navigationLinks, NavigationLink.class.getClassLoader());
    }

    public NavigationGroup(String title, ArrayList<NavigationLink> navigationLinks) {
        this.title = title;
        this.navigationLinks = navigationLinks;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it show up in
     * this group.
     */
    public final ArrayList<NavigationLink> getNavigationLinks() {
        return navigationLinks;
    }

}
