/*
 * Contract for turning a story Block into a list row: choose a tag, create a view for that tag,
 * then fill it for each block.
 */
package com.norvarix.android.stream.builders;

import android.view.View;

import com.norvarix.android.domain.story.Block;

public interface BlockViewBuilder {
    public String getViewTag(Block block, boolean tryDisplayDate);
    public boolean willDisplayDate(String viewIdentifier);
    public boolean isViewIndentable(String viewIdentifier);
    public View createView(String viewTag);
    public void recycleView(View view);
    public void setupView(Block block, View view, boolean longDisplay);
}
