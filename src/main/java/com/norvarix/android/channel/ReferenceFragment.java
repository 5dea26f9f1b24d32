/*
 * Holds a Reference and passes action-menu change notices up to its own ActionMenuManager, always
 * naming itself rather than the child fragment that caused the change. It contributes no menu
 * items of its own. It turns on its options menu only when it is neither the application root nor
 * a child of it.
 */
package com.norvarix.android.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.norvarix.android.content.ActionMenuContributor;
import com.norvarix.android.content.ActionMenuManager;
import com.norvarix.android.content.ResourceFragment;
import com.norvarix.android.domain.channel.Reference;

public final class ReferenceFragment extends ResourceFragment implements ActionMenuManager {
  private Reference reference;
  
  public void setReference(Reference reference) {
    this.reference = reference;
  }
  
  public Reference getReference() {
    return this.reference;
  }
  
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    
    // Since && binds tighter than ||, an options-menu flag that is already set is kept; otherwise
    // the menu is enabled only when the fragment is neither the application root nor a root child.
    setHasOptionsMenu( hasOptionsMenu() || !isApplicationRoot() && !isApplicationRootChild() );
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { }
  
  @Override
  protected void onFragmentShown(Fragment fragment) {
    super.onFragmentShown( fragment );
    
    ActionMenuManager actionMenuManager = getActionMenuManager();
    // Only fragments that contribute action items cause a refresh, and the manager is told about
    // this fragment instead of the shown one.
    if(fragment instanceof ActionMenuContributor && actionMenuManager != null) {
      actionMenuManager.notifyActionMenuChanged(this);
    } 
  }
  
  public void notifyActionMenuChanged(Fragment fragment) {
    ActionMenuManager actionMenuManager = getActionMenuManager();
    if( actionMenuManager != null )
      actionMenuManager.notifyActionMenuChanged(this);
  }
}
