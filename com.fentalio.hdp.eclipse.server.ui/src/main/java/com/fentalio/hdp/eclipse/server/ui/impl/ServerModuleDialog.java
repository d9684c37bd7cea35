/*
 * Builds a dialog that shows and edits the settings of one server module: its enable flag, its
 * deploy fields, its service ports and its named server and client properties. The constructor
 * clones the module's setting. createDialogArea then builds the controls and fills each table
 * through refreshDeployFields, refreshPortTable and refreshPropertyTable, which each rebuild their
 * rows from that clone. The deploy and port editors and the property buttons write into the clone.
 * Before rebuilding, each refresh disposes the in-place editor controls it made last time, so
 * every editor holder must stay in step with its table's rows. Callers read the results through
 * isEnabled and getSettingWorkingCopy.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField.FieldType;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog for the HDP module
 * 
 */
class ServerModuleDialog extends HdpDialog {
  
  /**
   * Shared by all instances; FINEST entries trace construction, each build step and each property
   * change.
   */
  private static final transient HdpUILogger logger = new HdpUILogger(ServerModuleDialog.class);
  
  /**
   * Used only to look up the choices offered for select-type deploy fields.
   */
  private IHdpServerConfiguration serverConfiguration; 
  /**
   * Read only in the constructor, for the runtime module, the enable flag and the setting to
   * clone; the dialog never writes to it.
   */
  private IHdpServerModuleWorkingCopy moduleWorkingCopy;  /// server module 
  /**
   * Supplies the description shown in the name and property labels, and the property
   * configurations passed to PropertyDialog.
   */
  private IHdpRuntimeModule runtimeModule;
  /**
   * Starts from the module's enable flag and then follows the check box; nothing in this class
   * writes it back to the module.
   */
  private boolean enabled = true;
  /**
   * Never replaced after construction, so the listeners that capture it through the outer instance
   * all edit the same object.
   */
  private final IHdpServerSettingWorkingCopy settingWorkingCopy;  /// setting of the module
  
  /* controls */
  private Table deployTable;				/// deployment table
  /**
   * Null until the first refreshDeployFields; after that, an array with one editor per changeable
   * deploy field, in row order.
   */
  private TableEditor[] deployEditors;			/// in-place editors of deployment table
  private Label moduleLabel;				/// module label
  private Table propertyTable;				/// table of the properties
  private TableViewer propertyViewer;			/// viewer of properties
  /**
   * Layout of the composite that holds only the property table; refreshPropertyTable resets its
   * column weights and minimum widths on every call.
   */
  private TableColumnLayout columnLayout;		/// column layout for properties
  private TableViewerColumn nameColumn;			/// name column of propertis
  private TableViewerColumn typeColumn;			/// type column of properties
  private TableViewerColumn valueColumn;		/// value column of properties
  /**
   * Kept in the same order as the property table rows, because Remove takes the editor at the
   * selected row's index; null until the first refreshPropertyTable.
   */
  private ArrayList<TableEditor> propertyEditors;	/// in-place editor of properties
  
  private Button defaultButton;				/// default button
  private Button addButton;				/// button to add a property
  private Button editButton;				/// button to edit a property
  private Button removeButton;				/// button to remove a property
  /**
   * -1 means no row is selected; Edit and Remove do nothing while it is negative, and each refresh
   * or removal sets it back to -1.
   */
  private int selectedIndex = -1;			/// selected property index 
  
  private Table portTable;				/// table of the ports
  /**
   * Created up front, unlike the other editor holders, because refreshPortTable calls clear on it
   * without a null check.
   */
  private ArrayList<TableEditor> portEditors = new ArrayList<TableEditor>();	/// in-place editors of ports
  
  /**
   * Constructor
   * 
   * @param parentShell parent shell
   * @param helpSystem UI help system
   * @param serverConfiguration server configuration
   * @param moduleWorkingCopy server module working copy
   */
  public ServerModuleDialog(Shell parentShell, IUIHelpSystem helpSystem,
      IHdpServerConfiguration serverConfiguration, IHdpServerModuleWorkingCopy moduleWorkingCopy) {
    super(parentShell, helpSystem);
    
    logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
    
    this.serverConfiguration = serverConfiguration;
    this.moduleWorkingCopy = moduleWorkingCopy;
    // Cached because the labels and loadPropertyConfigurations read it after construction.
    this.runtimeModule = moduleWorkingCopy.getRuntimeModule();
    this.enabled = moduleWorkingCopy.isEnable();
    // The dialog edits a clone of the module setting, so Add, Edit, Remove, the ports and the
    // deploy fields change only this copy; callers read it back through getSettingWorkingCopy and
    // decide whether to apply it.
    this.settingWorkingCopy = moduleWorkingCopy.getModuleSettingWorkingCopy().cloneCopy();
  }

  
  @Override 
  protected void configureShell(Shell shell) {
    logger.log(HdpLogger.FINEST, "configureShell", "");
    super.configureShell(shell);
    // The same title is reused by the confirmation box of the port reset button.
    shell.setText(Messages.ModuleDialog_DialogTitle);
  }

  /**
   * Lays out a two-column grid. The left column holds the name block, the deploy table, the port
   * table and the property table. The right column holds the Default button, an empty placeholder,
   * the port reset panel and the property buttons, and blank labels fill the right cell beside
   * each heading. GridLayout places children in the order they are created, so adding or moving a
   * control shifts every later cell.
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    logger.log(HdpLogger.FINEST, "createDialogArea", "start");
    
    Composite comp = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    comp.setLayout(layout);
    // Grabs and fills in both directions so the dialog area stretches when the shell is resized.
    GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL);
    
    comp.setLayoutData(data);
    comp.setFont(parent.getFont());    

    /* name and enable */
    Composite nameComp = new Composite(comp, SWT.NONE);
    GridLayout nameLayout = new GridLayout();
    nameLayout.numColumns = 2;
    nameLayout.marginHeight = 5;
    nameLayout.marginWidth = 0;
    nameLayout.verticalSpacing = 5;
    nameLayout.horizontalSpacing = 20;
    nameComp.setLayout(nameLayout);
    GridData nameData = new GridData();
    nameData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING);
    nameComp.setLayoutData(nameData);
    
    Composite defaultComp = new Composite(comp, SWT.NONE);
    GridLayout defaultLayout = new GridLayout();
    defaultLayout.numColumns = 1;
    defaultLayout.marginHeight = 0;
    defaultLayout.marginWidth = 0;
    defaultComp.setLayout(defaultLayout);
    GridData defautData = new GridData();
    defautData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
    defaultComp.setLayoutData(defautData);
    
    
    new Label(nameComp, SWT.NONE).setText(Messages.ModuleDialog_NameLabel);
    // The name is the runtime module's description, shown as a fixed label.
    new Label(nameComp, SWT.NONE).setText(this.runtimeModule.getDescription());

    /* enable */
    new Label(nameComp, SWT.NONE).setText(Messages.ModuleDialog_EnableLabel);
    final Button enabledButton = new Button(nameComp, SWT.CHECK); 
    enabledButton.setSelection(this.enabled);
    enabledButton.addSelectionListener(new SelectionListener() { 
      public final void widgetDefaultSelected(SelectionEvent e) {
        enabledButton.setEnabled(enabled);
      }
      
      // Only the dialog's own enabled field changes here; the module working copy is not touched.
      public final void widgetSelected(SelectionEvent e) {
        enabled = enabledButton.getSelection(); 
      }
    });
    
    /* default button */
    this.defaultButton = new Button(defaultComp, SWT.PUSH);
    this.defaultButton.setText(Messages.ModuleDialog_ButtonDefault);
    GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
    this.defaultButton.setLayoutData(buttonData);
    this.defaultButton.setEnabled(true);
    this.defaultButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(SelectionEvent event) {
        // Resets the whole cloned setting and then rebuilds all three tables, because each table
        // shows only the values read at its last refresh.
        ServerModuleDialog.this.settingWorkingCopy.setDefault();
        
        /* reload the field and properties */
        refreshDeployFields();
        refreshPortTable();
        refreshPropertyTable();
      }
    });
    
    /* deploy settings */
    Label deploySettingLabel = new Label(comp, SWT.NONE);
    deploySettingLabel.setText(Messages.ModuleDialog_DeploySetting);
    deploySettingLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    // Blank label fills the right-hand cell so the deploy table starts in the left column of the
    // next row.
    new Label(comp, SWT.NONE);
    
    /* deploy table */
    this.deployTable = new Table(comp, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    this.deployTable.setHeaderVisible(true);
    this.deployTable.setLinesVisible(true);

    TableLayout tableLayout = new TableLayout();
    TableColumn column = new TableColumn(this.deployTable, SWT.NONE);
    column.setText(Messages.ModuleDialog_ColumnName);
    // Weight 8 with a minimum of 85 pixels; the value column has the same weight and a 105-pixel
    // minimum, so the extra width is split evenly between the two.
    tableLayout.addColumnData(new ColumnWeightData(8, 85, true));

    column = new TableColumn(this.deployTable, SWT.NONE);
    column.setText(Messages.ModuleDialog_ColumnValue);
    tableLayout.addColumnData(new ColumnWeightData(8, 105, true));
    this.deployTable.setLayout(tableLayout);
    
    // The table fills vertically and asks for 400 by 150 pixels.
    data = new GridData(GridData.FILL_VERTICAL);
    data.widthHint = 400;
    data.heightHint = 150;
    this.deployTable.setLayoutData(data);
    
    // Must run after both columns exist, since the refresh writes column 0 and places every editor
    // in column 1.
    refreshDeployFields();
    
    /* empty panel */
    Composite emptyComp = new Composite(comp, SWT.NONE);
    GridLayout emptyLayout = new GridLayout();
    emptyLayout.marginHeight = 0;
    emptyLayout.marginWidth = 0;
    emptyComp.setLayout(emptyLayout);
    GridData emptyData = new GridData();
    emptyData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
    emptyComp.setLayoutData(emptyData);
    
    /* ports */
    createPortSection(comp);    
    refreshPortTable();
    
    /* module label */
    this.moduleLabel = new Label(comp, SWT.NONE);
    // NLS.bind substitutes the module description into the localized heading.
    this.moduleLabel.setText(NLS.bind(Messages.ModuleDialog_ModuleProperties, this.runtimeModule.getDescription()));
    GridData moduleLabelData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
    moduleLabel.setLayoutData(moduleLabelData);
    
    new Label(comp, SWT.NONE);
    
    /* property table */
    final Composite propertyComp = new Composite(comp, SWT.NONE);
    // TableColumnLayout needs the table as the only child of its composite; it lets
    // refreshPropertyTable set a weight and a minimum width per column.
    this.columnLayout = new TableColumnLayout();
    propertyComp.setLayout(this.columnLayout);
    GridData propertyCompData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
    propertyComp.setLayoutData(propertyCompData);

    this.propertyTable = new Table(propertyComp, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    this.propertyTable.setHeaderVisible(true);
    this.propertyTable.setLinesVisible(true);
    // Records the selected row so Edit and Remove can find it, and enables both buttons; if
    // reading the selection throws, the index goes back to -1 and both buttons are disabled.
    this.propertyTable.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(SelectionEvent event) {
        try {
          int sel = ServerModuleDialog.this.propertyTable.getSelectionIndex();
          ServerModuleDialog.this.selectedIndex = sel;
                    
          ServerModuleDialog.this.editButton.setEnabled(true);
          ServerModuleDialog.this.removeButton.setEnabled(true);
        } catch (Exception e) {
          ServerModuleDialog.logger.log(HdpLogger.INFO, "selectSiteItem", "fail to get select item", e);
          ServerModuleDialog.this.selectedIndex = -1;
          ServerModuleDialog.this.editButton.setEnabled(false);
          ServerModuleDialog.this.removeButton.setEnabled(false);
        }
      }
    });
    
    // The viewer is used only to create the three columns; rows are added directly as TableItems
    // by addPropertyItem, not through a content provider.
    this.propertyViewer = new TableViewer(this.propertyTable);
    
    this.nameColumn = new TableViewerColumn(this.propertyViewer, SWT.NONE);
    this.nameColumn.getColumn().setText(Messages.ModuleDialog_ColumnName);
    this.nameColumn.getColumn().setResizable(true);
    
    this.typeColumn = new TableViewerColumn(this.propertyViewer, SWT.NONE);
    this.typeColumn.getColumn().setText(Messages.ModuleDialog_ColumnType);
    this.typeColumn.getColumn().setResizable(true);
    
    this.valueColumn = new TableViewerColumn(this.propertyViewer, SWT.NONE);
    this.valueColumn.getColumn().setText(Messages.ModuleDialog_ColumnValue);
    this.valueColumn.getColumn().setResizable(true);
    
    
    GridData propertyTableData = new GridData(GridData.FILL_BOTH);
    propertyTableData.widthHint = 400;
    propertyTableData.heightHint = 200;
    this.propertyTable.setLayoutData(propertyTableData);

    // Must follow the creation of the three columns, since the refresh packs them and writes
    // columns 0 to 2.
    refreshPropertyTable();
    
    
    /* property buttons */
    Composite propertyButtonComp = new Composite(comp, SWT.NONE);
    GridLayout propertyButtonLayout = new GridLayout();
    propertyButtonLayout.marginHeight = 0;
    propertyButtonLayout.marginWidth = 0;
    propertyButtonComp.setLayout(propertyButtonLayout);
    GridData propertyButtonLayoutData = new GridData();
    propertyButtonLayoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
    propertyButtonComp.setLayoutData(propertyButtonLayoutData); 
    
    /* add button for property */
    this.addButton = new Button(propertyButtonComp, SWT.PUSH);
    this.addButton.setText(Messages.ModuleDialog_ButtonAddProperty);
    GridData addButtonData = new GridData(GridData.FILL_HORIZONTAL);
    this.addButton.setLayoutData(addButtonData);
    this.addButton.setEnabled(true);
    this.addButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(SelectionEvent event) {
        // Passes the known configurations and the current names and values, with null for name and
        // value, whereas Edit passes the selected ones.
        PropertyDialog dialog = null;
        dialog = new PropertyDialog(getShell(), helpSystem, loadPropertyConfigurations(),
            readPropertySettings(), null, null);
        dialog.open();

        logger.log(HdpLogger.FINEST, "createPartControl", "add dialog return " + dialog.getReturnCode());
        // On OK each side is written only when the dialog returns a non-null value for it; for
        // example, server "x" with client null sets the server entry to "x" and leaves any client
        // entry of that name as it was.
        if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
          String name = dialog.getName();
          PropertyValue value = dialog.getValue();
          String serverValue = value.getServerValue();
          String clientValue = value.getClientValue();
          
          if (serverValue != null) {
            ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.server, name, serverValue);
          }
          if (clientValue != null) {
            ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.client, name, clientValue);
          }
          
          logger.log(HdpLogger.FINEST, "createPartControl", "add property: " + name + "," + value);
          
          // Rebuilds the table so the new entry appears in the sorted order of
          // readPropertySettings.
          refreshPropertyTable();
        }
      }
    });
    
    /* edit button for property */
    this.editButton = new Button(propertyButtonComp, SWT.PUSH);
    this.editButton.setText(Messages.ModuleDialog_ButtonEditProperty);
    GridData editButtonData = new GridData(GridData.FILL_HORIZONTAL);
    this.editButton.setLayoutData(editButtonData);
    this.editButton.setEnabled(false);
    this.editButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(SelectionEvent event) {
        // No row selected, so there is nothing to edit.
        if (ServerModuleDialog.this.selectedIndex < 0) return;
        
        // The name comes from column 0 of the selected row, and the value from a fresh read of the
        // setting, so text typed into the row's value editor is not what the dialog starts from.
        TableItem item = ServerModuleDialog.this.propertyTable.getItem(ServerModuleDialog.this.selectedIndex);
        String name = item.getText(0);
        PropertySet propertySet = readPropertySettings();
        PropertyValue value = propertySet.getEntry(name);
        
        PropertyDialog dialog = new PropertyDialog(getShell(), helpSystem,
            loadPropertyConfigurations(), propertySet, name, value);
        dialog.open();

        logger.log(HdpLogger.FINEST, "createPartControl", "add dialog return " + dialog.getReturnCode());
        if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
          // Only the value is taken from the dialog; the setting is written under the selected
          // row's name, whatever name the dialog holds.
          value = dialog.getValue();
          
          String serverValue = value.getServerValue();
          String clientValue = value.getClientValue();
          
          // As in Add, a null side is skipped, so it leaves that side's stored entry in place.
          if (serverValue != null) {
            ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.server, name, serverValue);
          }
          if (clientValue != null) {
            ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.client, name, clientValue);
          }
          
          logger.log(HdpLogger.FINEST, "createPartControl", "update property: " + name + "," + value);
          
          refreshPropertyTable();
        }
      }
    });
    
    /* remove button for property */
    this.removeButton = new Button(propertyButtonComp, SWT.PUSH);
    this.removeButton.setText(Messages.ModuleDialog_ButtonRemoveProperty);
    GridData removeButtonData = new GridData(GridData.FILL_HORIZONTAL);
    this.removeButton.setLayoutData(removeButtonData);
    this.removeButton.setEnabled(false);
    this.removeButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(SelectionEvent event) {
        // No row selected, so there is nothing to remove.
        if (ServerModuleDialog.this.selectedIndex < 0) return;
        
        TableItem item = ServerModuleDialog.this.propertyTable.getItem(ServerModuleDialog.this.selectedIndex);
        Object data = item.getData();
        String name = item.getText(0);
        
        // The row data is the type key set by addPropertyItem: "Both" clears both sides, while
        // "Server" or "Client" clears only that side, by setting the value to null.
        String type = (String) item.getData();
        if (type.equals("Both")) {
          ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.server, name, null);
          ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.client, name, null);
        }
        else if (type.equals("Server")) {
          ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.server, name, null);
        }
        else if (type.equals("Client")) {
          ServerModuleDialog.this.settingWorkingCopy.setSettingPropertyValue(EHdpPropertyType.client, name, null);
        }
        
        // The table rows and propertyEditors share indexes, so the row and its editor are removed
        // at the same position and the other rows keep their editors.
        int selected = ServerModuleDialog.this.selectedIndex;
        logger.log(HdpLogger.FINEST, "removeSitePropertyItem", "selected: " + selected);

        ServerModuleDialog.this.propertyTable.remove(selected);        
        TableEditor editor = ServerModuleDialog.this.propertyEditors.remove(selected);
        
        // Frees the removed row's Text control and its TableEditor.
        Control control = editor.getEditor();
        if (control != null) {
          control.dispose();
          editor.dispose();
        }
        
        // Column 1 is the type column; it is packed and then set back to its earlier width, so it
        // ends at the width it had before.
        int valueWidth = ServerModuleDialog.this.propertyTable.getColumn(1).getWidth();
        ServerModuleDialog.this.propertyTable.getColumn(1).pack();
        ServerModuleDialog.this.propertyTable.getColumn(1).setWidth(valueWidth);
        
        // No row is selected after a removal, so both buttons stay disabled until the next
        // selection.
        ServerModuleDialog.this.removeButton.setEnabled(false);
        ServerModuleDialog.this.editButton.setEnabled(false);
        ServerModuleDialog.this.selectedIndex = -1;
      }
    });
    
    // Applies the dialog font to every control built above.
    applyDialogFont(comp);
    
    logger.log(HdpLogger.FINEST, "createDialogArea", "end");
    return comp;
  }
  
  /**
   * Create port section
   * 
   * @param parent
   *          parent composite
   */  
  private void createPortSection(final Composite parent) {
    // Adds four cells to the parent grid: a heading, a blank filler, the port table on the left
    // and a panel with the port reset button on the right. The table stays empty until
    // refreshPortTable fills it.
    Label label = new Label(parent, SWT.NONE);
    label.setText(Messages.ModuleDialog_ServicePorts);
    label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    new Label(parent, SWT.NONE);
    
    this.portTable = new Table(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
    this.portTable.setHeaderVisible(true);
    this.portTable.setLinesVisible(true);
    
    TableLayout tableLayout = new TableLayout();
    TableColumn column = new TableColumn(this.portTable, SWT.NONE);
    column.setText(Messages.ModuleDialog_ColumnServiceName);
    // Weights 5, 5 and 2 split the table width five, five and two parts out of twelve; for
    // example, 480 pixels give about 200, 200 and 80, and no column goes below its minimum of 85,
    // 85 or 25 pixels.
    tableLayout.addColumnData(new ColumnWeightData(5, 85, true));
    column = new TableColumn(this.portTable, SWT.NONE);
    column.setText(Messages.ModuleDialog_ColumnPortName);
    tableLayout.addColumnData(new ColumnWeightData(5, 85, true));
    column = new TableColumn(this.portTable, SWT.NONE);
    column.setText(Messages.ModuleDialog_ColumnPortValue);
    tableLayout.addColumnData(new ColumnWeightData(2, 25, true));
    this.portTable.setLayout(tableLayout);
    
    GridData data = new GridData(GridData.FILL_BOTH);
    data.widthHint = 400;
    data.heightHint = 130;
    this.portTable.setLayoutData(data);
    
    
    // Disposes any port editors still held; refreshPortTable then clears the list and rebuilds it.
    if (this.portEditors != null) {
      for (TableEditor editor : this.portEditors) {
        Control control = editor.getEditor();
        if (control != null) {
          control.dispose();
          editor.dispose();
        }
      }
    }
    
    /* button panel */
    Composite comp = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    comp.setLayout(layout);
    GridData compData = new GridData();
    compData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
    comp.setLayoutData(compData);

    /* default button */
    final Button defaultButton = new Button(comp, SWT.PUSH);
    defaultButton.setText(Messages.ModuleDialog_ButtonResetDefaultPorts);
    GridData buttonData = new GridData(GridData.FILL_HORIZONTAL);
    defaultButton.setLayoutData(buttonData);
    defaultButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public final void widgetSelected(SelectionEvent event) {
        // Asks for confirmation first; only YES resets each service's ports to their defaults and
        // rebuilds the table.
        MessageBox dialog = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
        dialog.setMessage(Messages.ModuleDialog_DefaultPortsConfirm);
        dialog.setText(Messages.ModuleDialog_DialogTitle);
        final int buttonId = dialog.open();
        if (buttonId == SWT.YES) {
          // Reset goes to the cloned settingWorkingCopy, so a cancelled dialog keeps the ports.
          IHdpServerServiceWorkingCopy[] services = ServerModuleDialog.this.settingWorkingCopy.getServerServicesWorkingCopy();
          for (IHdpServerServiceWorkingCopy service : services) {
            service.setDefaults();
          }
          refreshPortTable();
        }        
      }
    });
  }
  
  /**
   * Reads the property settings
   * 
   * @return property names and values
   */
  private PropertySet readPropertySettings() {
    // Merges the server and client properties of the cloned setting into one PropertySet keyed by
    // name, so a name on both sides is one entry that carries both values.
    PropertySet propertySet = new PropertySet(false);
    
    for (String name : this.settingWorkingCopy.getSettingPropertyNames(EHdpPropertyType.server)) {
      propertySet.setServerValue(name, 
          this.settingWorkingCopy.getSettingPropertyValue(EHdpPropertyType.server, name));
    }

    for (String name : this.settingWorkingCopy.getSettingPropertyNames(EHdpPropertyType.client)) {
      propertySet.setClientValue(name, 
          this.settingWorkingCopy.getSettingPropertyValue(EHdpPropertyType.client, name));
    }    
    
    return propertySet;
  }
  
  /**
   * Returns Hadoop property configurations
   * 
   * @return Hadoop property configurations
   */
  private Map<String, IHdpPropertyConfiguration> loadPropertyConfigurations() {
    // Falls back to an empty map when the runtime module throws, so PropertyDialog still opens;
    // the failure is logged only at FINEST.
    try {
      return this.runtimeModule.getPropertyConfigurations();
    } catch (Exception e) {
      logger.log(HdpLogger.FINEST, "getHadoopPropertyConfigurations",
          "fail to read property configurations, " + e.getMessage(), e);
      return new HashMap<String, IHdpPropertyConfiguration>();
    }
  }
  
  /**
   * Refreshes the table of the ports
   */
  private void refreshPortTable() {
    // Disposes the old Text controls, empties the list and the table, and then adds one row for
    // each port of each service, in service order, each with a Text editor over column 2.
    if (this.portEditors != null) {
      for (TableEditor editor : this.portEditors) {
        Control control = editor.getEditor();
        if (control != null) {
          control.dispose();
          editor.dispose();
        }
      }
    }
    this.portEditors.clear();
    this.portTable.removeAll();
    
    /* refresh parameters */
    IHdpServerServiceWorkingCopy[] services = this.settingWorkingCopy.getServerServicesWorkingCopy();
    for (final IHdpServerServiceWorkingCopy serviceWorkingCopy : services) {
      IHdpRuntimeService service = serviceWorkingCopy.getRuntimeService();
      final String serviceName = service.getServiceDescription(); 
      
      IHdpServerServicePort[] ports = serviceWorkingCopy.getServerServicePorts();
      for (IHdpServerServicePort port : ports) {
        final IHdpRuntimeServicePort runtimePort =  port.getRuntimeServicePort();
        final String portName = runtimePort.getPortName();
        
        int value = port.getValue();
        // A stored 0 is shown as the runtime port's default value; for example, 0 with a default
        // of 8080 shows 8080. The setting keeps 0 until the text is edited, because the text is
        // set before the modify listener is added.
        if (value == 0) value = runtimePort.getDefaultValue(); 
        
        final TableItem item = new TableItem(this.portTable, SWT.NONE);
        item.setText(0, serviceName);
        item.setText(1, portName);;
        item.setText(2, Integer.toString(value));
        
        item.setData(port);
        
        final TableEditor portEditor = new TableEditor(this.portTable);
        final Text text = new Text(this.portTable, SWT.NONE);
        text.setText(item.getText(2));
        // Copies the text into column 2 and, when it is non-empty, stores the parsed number
        // through the service working copy under this port's name.
        text.addModifyListener(new ModifyListener() {
          public final void modifyText(ModifyEvent event) {
            Text editor = (Text) portEditor.getEditor();
            String value = editor.getText();
            TableItem item = portEditor.getItem();
            item.setText(2, value);
            if (value.length() > 0) {
              int intValue = Integer.parseInt(value);
              serviceWorkingCopy.setPort(portName, intValue);
            }
          }
        });
        
        text.addVerifyListener(new VerifyListener() {
          public final void verifyText(VerifyEvent event) {
            Text source = (Text) event.getSource();
            String orig = source.getText();
            
            // Builds the text as it would read after the edit by putting event.text in place of
            // the range from start to end, and allows the edit only if the result parses as an
            // int. For example, "808" plus a typed "0" gives "8080" and passes; "808a" is refused.
            // Deleting the only digit leaves "", which is refused too, so the field can't be
            // emptied, and a number past the int range fails to parse.
            String value = orig.substring(0, event.start) + event.text + orig.substring(event.end);
            
            event.doit = false;
            try {
              if (value.length() <= 0) return;
              Integer.parseInt(value);
              event.doit = true;
            }
            catch (NumberFormatException ne) {
              logger.log(HdpLogger.FINEST, "reload", "value is not integer: " + value);
            }                        
          }
        });
        text.setEditable(true);
        text.setEnabled(true);
        
        // Places the Text over column 2 of this row, right-aligned and stretched to the cell
        // width.
        portEditor.setEditor(text, item, 2);
        portEditor.horizontalAlignment = SWT.RIGHT;
        portEditor.grabHorizontal = true;
        
        // Kept so the next refresh can dispose this Text control.
        this.portEditors.add(portEditor);
      }
    }
  }
  
  /**
   * Refresh the deploy fields
   */
  private void refreshDeployFields() {
    // Disposes the previous controls. It then adds one row for each changeable field of the
    // runtime setting, showing the value from the copy, or the field's default when that is null.
    // The editor depends on the field type: a check box for bool, a Text for string and integer,
    // and a combo for select.
    if (this.deployEditors != null) {
      for (TableEditor editor : this.deployEditors) {
        Control control = editor.getEditor();
        if (control != null) {
          control.dispose();
          editor.dispose();
        }
      }
    }
    this.deployTable.removeAll();
    
    IHdpDeployField[] fields = this.settingWorkingCopy.getRuntimeSetting().getChangeableDeployFields();
    /* refresh parameters */
    this.deployEditors = new TableEditor[fields.length];
    int index = 0;
    for (final IHdpDeployField field : fields) {
      logger.log(HdpLogger.FINEST, "createDialogArea", "fieldt name: " + field.getName());
      
      final TableItem item = new TableItem(this.deployTable, SWT.NONE);
      item.setText(0, field.getName());
        
      String value = this.settingWorkingCopy.getDeployPropertyValue(field.getName());
      // The default is only shown; the copy is written only once the user changes the control, so
      // an untouched field with a default of "true" stays unset in the setting.
      if (value == null) value = field.getDefaultValue();
      
      final TableEditor editor = new TableEditor(this.deployTable);
      FieldType type = field.getType();
      if (type == FieldType.bool) {
        Button button = new Button(this.deployTable, SWT.CHECK);
        // parseBoolean gives true only for "true" in any letter case; anything else, including
        // null, gives false.
        button.setSelection(Boolean.parseBoolean(value));
        button.pack();
        
        button.addSelectionListener(new SelectionListener() {
          public final void widgetDefaultSelected(SelectionEvent e) {
            Button button = (Button) editor.getEditor();
            button.setEnabled(Boolean.parseBoolean(field.getDefaultValue()));
          }
          
          public final void widgetSelected(SelectionEvent e) {
            Button button = (Button) editor.getEditor();
            // Stores the state as the text "true" or "false".
            ServerModuleDialog.this.settingWorkingCopy.setDeployPropertyValue(field.getName(), Boolean.toString(button.getSelection()));
          } 
        });
        
        // The check box keeps its packed width and sits at the left of column 1; for bool rows the
        // cell text itself stays empty.
        editor.minimumWidth = button.getSize().x;
        editor.horizontalAlignment = SWT.LEFT;
        editor.setEditor(button, item, 1);
      }
      else if (type == FieldType.string || type == FieldType.integer) {
        // Column 1 text is set under the Text editor as well, and the modify listener keeps both
        // it and the copy in step with every keystroke.
        item.setText(1, value);
        final Text text = new Text(this.deployTable, SWT.NONE);
        text.setText(item.getText(1));
        text.addModifyListener(new ModifyListener() {
          public final void modifyText(ModifyEvent event) {
            Text editText = (Text) editor.getEditor();
            editor.getItem().setText(1, editText.getText());
            
            ServerModuleDialog.this.settingWorkingCopy.setDeployPropertyValue(field.getName(), editText.getText());            
          }
        });
        
        if (type == FieldType.integer) {
          text.addVerifyListener(new VerifyListener() {
            public final void verifyText(VerifyEvent event) {
              Text source = (Text) event.getSource();
              String orig = source.getText();
              
              // Same rule as the port editor: the edited text must be non-empty and parse as an
              // int, so an integer field can't be emptied or take letters; string fields have no
              // such check.
              String value = orig.substring(0, event.start) + event.text + orig.substring(event.end);
              
              try {
                event.doit = false;
                if (value.length() <= 0) return;
                Integer.parseInt(value);
                event.doit = true;
              }
              catch (NumberFormatException ne) {
                logger.log(HdpLogger.INFO, "verifyText", "fail to get parse integer " + field.getName(), ne);
              }  
            }
          });
          
          editor.horizontalAlignment = SWT.RIGHT;
        }
        text.setEditable(true);
        text.setEnabled(true);
        editor.grabHorizontal = true;
        editor.setEditor(text, item, 1);
      }
      else if (type == FieldType.select) {
        // Created without READ_ONLY, so the user may type a value that is not in the list, and the
        // stored or default value is shown even if the list lacks it.
        CCombo combo = new CCombo(this.deployTable, SWT.NONE);
        item.setText(1, value);
        combo.setText(value);
        // The choices come from the server configuration, given the field name and the field's own
        // select values.
        String[] selectValues = this.serverConfiguration.getFieldSelectItems(field.getName(),
            field.getSelectValues()); 
        for (String selectValue : selectValues) {
          combo.add(selectValue);
        }
        combo.addModifyListener(new ModifyListener() {
          public final void modifyText(ModifyEvent event) {
            CCombo editCombo = (CCombo) editor.getEditor();
            editor.getItem().setText(1, editCombo.getText());
            ServerModuleDialog.this.settingWorkingCopy.setDeployPropertyValue(field.getName(), editCombo.getText());
          }
        });
        
        editor.grabHorizontal = true;
        // The minimum width is the combo's preferred width, so the selected text is not clipped in
        // a narrow column.
        editor.minimumWidth = combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        editor.layout();
        editor.setEditor(combo, item, 1);
      }      
      
      // Every field gets a slot, even one whose type matches no branch; such an editor holds no
      // control and is skipped by the null check in the next refresh.
      this.deployEditors[index++] = editor;
    }
  }
  
  /**
   * Refresh the table of properties.
   */
  private void refreshPropertyTable() {
    // Packs each column to its content and then gives those widths to the column layout as
    // minimums, with weights 30, 20 and 50, so most extra width goes to the value column; for
    // example, 200 spare pixels go roughly 60, 40 and 100.
    this.nameColumn.getColumn().pack();
    this.typeColumn.getColumn().pack();
    this.valueColumn.getColumn().pack();
    
    int nameColumnWidth = this.nameColumn.getColumn().getWidth();
    int typeColumnWidth = this.typeColumn.getColumn().getWidth();
    int valueColumnWidth = this.valueColumn.getColumn().getWidth();
    
    this.columnLayout.setColumnData(this.nameColumn.getColumn(), new ColumnWeightData(30, nameColumnWidth));
    this.columnLayout.setColumnData(this.typeColumn.getColumn(), new ColumnWeightData(20, typeColumnWidth));
    this.columnLayout.setColumnData(this.valueColumn.getColumn(), new ColumnWeightData(50, valueColumnWidth));
        
    if (this.propertyEditors != null) {
      for (TableEditor editor : this.propertyEditors) {
        Control control = editor.getEditor();
        if (control != null) {
          control.dispose();
          editor.dispose();
        }
      }
    }
    this.propertyTable.removeAll();
    // The rows are about to be rebuilt, so any old selection index would point at the wrong row.
    this.selectedIndex = -1;
    // editButton is still null during the first call from createDialogArea, which runs before the
    // property buttons are built.
    if (this.editButton != null) {
      this.editButton.setEnabled(false);
      this.removeButton.setEnabled(false);
    }
    // A fresh list, so its entries match the rows added below one for one.
    this.propertyEditors = new ArrayList<TableEditor>();
    
    PropertySet propertySet = readPropertySettings();
    for (String name : propertySet.getSortedNames()) {
      PropertyValue value = propertySet.getEntry(name);
      String serverValue = value.getServerValue();
      String clientValue = value.getClientValue();

      // When isBoth is true, a single "Both" row shows the server value; otherwise one row is
      // added for each non-null side, so one name can produce both a Server row and a Client row.
      boolean both = value.isBoth();
      if (both) {
        // The second argument is the key the Remove handler compares against, so these strings
        // must match it; the third is only the label shown.
        addPropertyItem(name, "Both", Messages.ModuleDialog_Both, value.getServerValue());
      }
      else {
        if (serverValue != null) {
          addPropertyItem(name, "Server", Messages.ModuleDialog_Server, serverValue);
        }
        if (clientValue != null) {
          addPropertyItem(name, "Client", Messages.ModuleDialog_Client, clientValue);
        }
      }
    }
  }
  
  /**
   * Add property item to the table.
   * 
   * @param name
   *          name of the property
   * @param typeKey
   *          data for the item
   * @param typeLabel
   *          label of the type field
   * @param value
   *          value of the property
   */
  private void addPropertyItem(String name, final String typeKey, String typeLabel, String value) {
    // Appends the row and, at the end, its editor together, keeping propertyEditors aligned by
    // index with the table rows.
    final TableItem item = new TableItem(this.propertyTable, SWT.NONE);
    item.setData(typeKey);
    
    item.setText(0, name); 
    item.setText(1, typeLabel);
    final TableEditor propertyEditor = new TableEditor(this.propertyTable);

    // A null value leaves column 2 empty, so the Text starts empty.
    if (value != null) {
      item.setText(2, value);
    }
    
    final Text text = new Text(this.propertyTable, SWT.NONE);
    // The editor sits over the value column; its edits change only the shown text, never the
    // setting.
    text.setText(item.getText(2));
    text.addModifyListener(new ModifyListener() {
      public final void modifyText(final ModifyEvent event) {
        Text editText = (Text) propertyEditor.getEditor();
        TableItem currentItem = propertyEditor.getItem();
        currentItem.setText(2, editText.getText());
      }
    });
    text.setEditable(true);
    text.setEnabled(true);
    
    propertyEditor.grabHorizontal = true;
    propertyEditor.setEditor(text, item, 2);
    this.propertyEditors.add(propertyEditor);
  }
  
  /**
   * Returns the enable property
   * @return the enable property
   */
  public final boolean isEnabled() {
    // Returns the check box state as last toggled, and can still be called after the dialog has
    // closed.
    return enabled;
  }
  
  /**
   * Returns the setting working copy
   * @return the setting working copy
   */
  public final IHdpServerSettingWorkingCopy getSettingWorkingCopy() {
    // Returns the same copy that all the editors wrote into, whether the dialog ended with OK or
    // Cancel; this class does not look at the return code.
    return this.settingWorkingCopy;
  }
}
