/*
 * Describes one navigation entry, made up of a title, an optional icon URL and a target Resource,
 * and can be sent through a Parcel. It is built either directly or from a domain Link, in which
 * case the icon variant is picked for the device's screen density.
 */
package com.norvarix.android.navigation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norvarix.android.connectivity.Resource;
import com.norvarix.android.domain.Image;
import com.norvarix.android.domain.Link;

public class NavigationLink implements Parcelable {

    public static final Parcelable.Creator<NavigationLink> CREATOR = new Parcelable.Creator<NavigationLink>() {

        @Override
        public NavigationLink createFromParcel(Parcel source) {
            return new NavigationLink(source);
        }

        @Override
        public NavigationLink[] newArray(int size) {
            return new NavigationLink[size];
        }

    };

    private final String title;
    private final String iconUrl;
    private final Resource target;

    /**
     * Reads the fields in the same order writeToParcel writes them: title, icon URL, target.
     */
    private NavigationLink(Parcel source) {
        title = source.readString();
        iconUrl = (String) source.readValue(String.class.getClassLoader());
        target = (Resource) source.readValue(Resource.class.getClassLoader());
    }

    public NavigationLink(String title, String iconUrl, Resource target) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.target = target;
    }

    public NavigationLink(Context context, Link link) {
        title = link.getTitle();
        Image icon = link.getIcon();
        // A link without an icon leaves iconUrl null, which writeValue and readValue carry through
        // the Parcel unchanged.
        if (icon != null) {
            iconUrl = icon.getDensityHref(Image.deviceDensity(context));
        } else {
            iconUrl = null;
        }
        target = link.getTarget();
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Resource getTarget() {
        return target;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // writeValue handles a null icon URL or target, and the target's type must be one that
        // Parcel.writeValue accepts.
        dest.writeValue(iconUrl);
        dest.writeValue(target);
    }

}
