/*
 * Fills a table of server information. Each visible runtime module is ordered by its display order
 * and description, and each one gets a row for every configuration info item whose module name
 * matches. init registers a ConfigChangeListener on the configuration so that changes call reload,
 * and dispose removes it. createComposite must run before reload has any effect, because reload
 * returns early while no table exists.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

class ServerInfoSection implements IHdpEditorComposite 
{
  private static final transient HdpUILogger logger = new HdpUILogger(ServerInfoSection.class);
  private IHdpEditorPart editorPart;
  private IHdpServerConfigurationWorkingCopy configuration;
  private TableSection table;
  /**
   * Created in init and removed in dispose; it stays null until init runs.
   */
  private PropertyChangeListener configListener;
  
  public ServerInfoSection(IHdpEditorPart editorPart,
                           IHdpServerConfigurationWorkingCopy configuration) {
    logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
    this.editorPart = editorPart;
    this.configuration = configuration;
  }

  @Override
  public void createComposite(FormToolkit toolkit, Composite composite) {
    
    // Column 0 is untitled and holds only the module image set in reload; columns 1 to 3 receive
    // the module description, the item description and the item value.
    table = new TableSection(toolkit, composite);

    table.addColumn("", 0, 25, false);
    table.addColumn(Messages.EditorSectionHdpOverview_ColumnModule, 60, 80, true);
    table.addColumn(Messages.EditorSectionHdpOverview_ColumnName, 100, 100, true);
    table.addColumn(Messages.EditorSectionHdpOverview_ColumnDescription, 120, 120, true);
    
    table.setSizeHint(230, 100);
    
    logger.log(HdpLogger.FINEST, "createSection", "end");
  }

  @Override
  public void dispose() {
    if (configuration != null)
      configuration.removePropertyChangeListener(configListener);
  }

  @Override
  public void init() {
    logger.log(HdpLogger.FINEST, "init", "start");
    this.configListener = new ConfigChangeListener(this);
    this.configuration.addPropertyChangeListener(configListener);
    logger.log(HdpLogger.FINEST, "init", "end");
  }

  @Override
  public void setFocus() {
     // nothing
  }

  /*
   * Method to load overview information from configuration 
   */
  @Override
  public void reload() {
    
    logger.log(HdpLogger.FINEST, "load", "start");

    // A reload that comes before createComposite, for example from an early configuration change,
    // does nothing.
    if (table == null)
      return;
    
    // Clearing first makes each reload rebuild every row from scratch instead of appending to the
    // old ones.
    table.clear();
    
    try {
      SortedEntryList<IHdpRuntimeModule> displayList  = 
        new SortedEntryList<IHdpRuntimeModule>();
      
      // Invisible modules never enter the ordered list, so their info items are never shown.
      for (IHdpRuntimeModule runtimeModule : 
               configuration.getRuntimeConfiguration().getRuntimeAllModules()) {
        if (runtimeModule.isVisible()) {
          displayList.add(runtimeModule.getDisplayOrder(), runtimeModule.getDescription(), runtimeModule);
        }
      }
      displayList.sort();
      
      IHdpServerInfoItem[] infoList = configuration.getServerInfoItems();
      
      // iterate the sorted list of modules 
      while (displayList.next()) {
        IHdpRuntimeModule module = displayList.current();
        String moduleName = module.getName();
        // iterate the information list and find the match.
        for (IHdpServerInfoItem item : infoList) {
          // Names are compared ignoring case. A module with two matching items gets two rows, and
          // a module with none gets no row.
          if (moduleName.equalsIgnoreCase(item.getModuleName())) {
            // generate the item
            TableItem tableItem = table.createItem();
             
            tableItem.setText(1, module.getDescription());
            tableItem.setText(2, item.getItemDescription());
            tableItem.setText(3, item.getItemValue());
            
            // image
            table.loadImage(tableItem, module.getImageName(), 0);
          }
        }
      }
    }
    catch (Exception ex) {
      // A failure while building rows stops the remaining rows but is only logged, so the rows
      // already created stay in the table.
      logger.log(HdpLogger.SEVERE, "load", 
                  "Fail to load server information items: " + ex.getMessage(), ex);
    }
    
    // These steps come after the catch, so editability and layout are updated even when loading
    // failed.
    table.setEditable(!editorPart.isReadOnly());
    table.updateLayout();
    
    logger.log(HdpLogger.FINEST, "load", "end");
  }
  
}
