/*
 * Adjusts the server editor overview page the first time a property change arrives. It publishes a
 * hostname entry in the control map and notifies listeners, then hides every disabled control
 * among the stored parent's children. createControl has to run first, because it stores that
 * parent.
 */
package com.fentalio.hdp.eclipse.server.ui.internal.editor;

import java.beans.PropertyChangeEvent;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.server.ui.editor.ServerEditorOverviewPageModifier;

public class EditorSectionHdpOverviewModifier extends ServerEditorOverviewPageModifier {
   /**
    * Set at the end of the first handled event, so every later event returns at once.
    */
   private boolean handled;
   private Composite parent;
   
   public EditorSectionHdpOverviewModifier() {
   }

   @Override
   public void createControl(UI_LOCATION location, Composite parent) {
      this.parent = parent;
   }

   @Override
   public void handlePropertyChanged(PropertyChangeEvent event) {
      if (handled)
         return;

      // The hostname entry is built from false and null, stored in controlMap, and the fired event
      // tells listeners that the map has changed.
      UIControlEntry hostnameEntry = new UIControlEntry(false, null);
      controlMap.put("PROP_HOSTNAME", hostnameEntry);
      fireUIControlChangedEvent();

      boolean changed = false;
      for (Control control : parent.getChildren()) {
         // Disabled children are hidden. If they use grid layout data, their height hint and
         // minimum height are set to zero so their rows take no vertical space.
         if (!control.isEnabled()) {
            control.setVisible(false);
            Object layoutData = control.getLayoutData();
            if (layoutData != null && layoutData instanceof GridData) {
               GridData data = (GridData) layoutData;
               data.heightHint   = 0;
               data.minimumHeight   = 0;
               changed = true;
            }
         }
      }

      // The parent is repacked only when some layout data was changed.
      if (changed)
         parent.pack();

      handled = true;
   }

}
