package com.norvarix.android.content;

/**
 * Interface used to flag a fragment or activity as being part of the application root. This means that the application
 * can be navigated down directly to the element.
 */
public interface ApplicationRootable {

    /**
     * @return true if the component directly represents a root of the application
     */
    boolean isApplicationRoot();

    /**
     * Sets whether the component directly represents a root of the application
     *
     * @param isRoot true if it is a root
     */
    void setApplicationRoot(boolean isRoot);

    /**
     * @return true if the component contains an application root element
     */
    boolean isApplicationRootChild();

    /**
     * Sets whether the component contains an application root element
     *
     * @param isApplicationRootChild true if it contains a root element
     */
    void setApplicationRootChild(boolean isApplicationRootChild);
}
