/*
 * Builds an editor section with a three-column table of the configuration's HDFS resources
 * (project, path, HDFS path) and a column of add and remove buttons. init registers an
 * HdfsResourceChangeListener on the configuration, and dispose unregisters it. That listener calls
 * reload on add and remove events, and reload rebuilds every row. The buttons do not edit the
 * table directly: the add button hands the module picked in AddHdfsResourceDialog to
 * moduleEdit.addModule, and the remove button hands the selected row's module to
 * moduleEdit.removeModule. reload does nothing until createComposite has created the table.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpModuleEdit;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.ServerUtil;

@SuppressWarnings("restriction") 
class HdpHdfsResourceComposite implements IHdpEditorComposite{
	
	/** logger */
	private static final transient HdpUILogger logger = new HdpUILogger(HdpHdfsResourceComposite.class);
	
	/**
	 * Supplies the read-only flag and the error-message area, and is passed to the add dialog.
	 */
	private IHdpEditorPart editorPart;
	
	/**
	 * Performs additions and removals, and through canAddModule decides whether a module may be
	 * added.
	 */
	private IHdpModuleEdit moduleEdit;
	
	/**
	 * Provides the modules shown as rows and is the object the change listener is attached to;
	 * init and dispose skip the listener when it is null.
	 */
	private IHdpHdfsResourceConfiguration configuration;
	
	/** The server types that this hdfs part can work with. */
	private IModuleType[] moduleTypes;
	
	/** The selected index */
	private int selectedIndex = -1;
	
	private Table table;
	
	private Button removeButton;
	
	private Button addButton;
	
	/**
	 * Created in init and removed again in dispose.
	 */
	private PropertyChangeListener changeListener;
	
	public HdpHdfsResourceComposite(final IHdpEditorPart editorPart, final IHdpModuleEdit moduleEdit,
			final IHdpHdfsResourceConfiguration configuration,
			final IModuleType[] moduleTypes) {		
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		this.editorPart = editorPart;
		this.moduleEdit = moduleEdit;
		this.configuration = configuration;
		this.moduleTypes = moduleTypes;
	}
	
	@Override
	public void createComposite( final FormToolkit toolkit, final Composite parent) {	
		final Composite composite = toolkit.createComposite(parent);
		
		GridLayout layout = new GridLayout();
	    layout.numColumns = 2;
	    layout.marginHeight = 5;
	    layout.marginWidth = 10;
	    layout.verticalSpacing = 5;
	    layout.horizontalSpacing = 15;
	    composite.setLayout(layout);
	    
	    GridData data_1 = new GridData(GridData.FILL_BOTH);
	    composite.setLayoutData(data_1);

	    toolkit.paintBordersFor(composite);
	    
	    // table column
	    final int INITIAL_COLUMN_WIDTH = 85;
	    // SWT.SINGLE allows at most one selected row, which matches the single selectedIndex
	    // field.
	    table = toolkit.createTable(composite, SWT.SINGLE | SWT.V_SCROLL
	    		| SWT.FULL_SELECTION);
	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);
	    
	    TableLayout tableLayout = new TableLayout();
	    final TableColumn column1 = new TableColumn(table, SWT.NONE);
	    // Columna PROJECT
	    column1.setText(Messages.EditorPartHdpHdfsResource_ColumnProject);
	    // The weights 8, 13 and 8 split spare width in 29 parts, so the path column gets about
	    // 13/29 (roughly 45%); the middle argument is the minimum width: 85 for the first two
	    // columns and 135 for the HDFS column.
	    tableLayout.addColumnData(new ColumnWeightData(8, INITIAL_COLUMN_WIDTH, true));
	    // Columna PATH
	    final TableColumn column2 = new TableColumn(table, SWT.NONE);
	    column2.setText(Messages.EditorPartHdpHdfsResource_ColumnPath);	    
	    tableLayout.addColumnData(new ColumnWeightData(13, INITIAL_COLUMN_WIDTH, true));
	    // Columna HDFS
	    final TableColumn column3 = new TableColumn(table, SWT.NONE);
	    column3.setText(Messages.EditorPartHdpHdfsResource_ColumnHdfsPath);	    
	    tableLayout.addColumnData(new ColumnWeightData(8, 135, true));
	    table.setLayout(tableLayout);
	    
	    data_1 = new GridData(GridData.FILL_HORIZONTAL);
	    data_1.widthHint = 450;
	    data_1.heightHint = 120;
	    table.setLayoutData(data_1);
	    
	    table.addSelectionListener(new SelectionAdapter() {
	    	/**
	    	 * @see SelectionListener#widgetSelected(SelectionEvent)
	    	 */
			public final void widgetSelected(final SelectionEvent evt) {
				// In read-only mode a selection neither records an index nor enables removal.
				if (editorPart.isReadOnly()){
					return;
				}
	    		try {
	    			selectedIndex = table.getSelectionIndex();	
	    			removeButton.setEnabled(true);
	    		} catch (final Exception e) {
	    			logger.log(HdpLogger.INFO, "selectHdpHdfsItem", "fail to get select item", e);
	    			// On failure the state is reset so the remove button cannot act on a stale
	    			// index.
	    			selectedIndex = -1;
	    			removeButton.setEnabled(false);
	    		}
	    	}
	    });
	    
	    // Botonera
	    final Composite buttonComposite = toolkit.createComposite(composite);
	    layout = new GridLayout();
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    buttonComposite.setLayout(layout);
	    
	    new GridData();
	    buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));
		
	    // Boton ADD
	    addButton = toolkit.createButton(buttonComposite, Messages.EditorPartHdpHdfsResource_ButtonAddResource, SWT.PUSH);
	    GridData addButtonData = new GridData(GridData.FILL_HORIZONTAL);
	    addButton.setLayoutData(addButtonData);

	    // This sets only the initial state; reload recomputes it after every change.
	    if (!canAddProjectModule()) {
	    	addButton.setEnabled(false);
	    }
	    // The listener is always registered, since reload() may enable the button later
		addButton.addSelectionListener(new SelectionAdapter() {
			/**
	    	 * @see SelectionListener#widgetSelected(SelectionEvent)
	    	 */
	    	public final void widgetSelected(SelectionEvent evt) {
	    		AddHdfsResourceDialog dialog = new AddHdfsResourceDialog(
	    				parent.getShell(), editorPart, configuration);
	    		dialog.open();
	    		logger.log(HdpLogger.FINEST, "createPartControl", "add dialog return " + dialog.getReturnCode());
	    		// Only OK adds the module; the table is refreshed later by reload when the
	    		// configuration reports the addition.
	    		if (dialog.getReturnCode() == Dialog.OK) {
	    			IModule module = dialog.getSelectedModule();
	    			logger.log(HdpLogger.FINEST, "createPartControl", "add module");
	    			moduleEdit.addModule(module);
	    		}
	    	}
	    });
	    
	    // Boton REMOVE
	    removeButton = toolkit.createButton(buttonComposite, Messages.EditorPartHdpHdfsResource_ButtonRemoveResource, SWT.PUSH);
	    GridData removeButtonData = new GridData(GridData.FILL_HORIZONTAL);
	    removeButton.setLayoutData(removeButtonData);
	    // The button stays disabled until a row is selected.
	    removeButton.setEnabled(false);
	    removeButton.addSelectionListener(new SelectionAdapter() {
	    	/**
	    	 * @see SelectionListener#widgetSelected(SelectionEvent)
	    	 */
			public final void widgetSelected(SelectionEvent evt) {
				// -1 means no row is selected, so there is nothing to remove.
				if (selectedIndex < 0) {
					return;
				}
				TableItem item = table.getItem(selectedIndex);
				// reload stores the configuration's IModule as each row's data, which maps a row
				// back to its module.
				IModule module = (IModule) item.getData();

				if (module != null) {
					logger.log(HdpLogger.FINEST, "createPartControl", "remove module");
					moduleEdit.removeModule(module);
				}
				
				// The row will be rebuilt by reload, so the selection is cleared rather than kept
				// pointing at a shifted index.
				removeButton.setEnabled(false);
				selectedIndex = -1;					
			}
		});
	    
	    logger.log(HdpLogger.FINEST, "createPartControl", "emd");
	}
	
	@Override
	public void dispose() {
		logger.log(HdpLogger.FINEST, "dispose", "");
		if (configuration != null) {
			// Unregisters the listener that init attached, so later configuration changes no
			// longer reach this composite.
			configuration.removePropertyChangeListener(changeListener);
		}
	}
	
	@Override
	public void init() {
		logger.log(HdpLogger.FINEST, "init", "");
		if (configuration != null) {
			logger.log(HdpLogger.FINEST, "addChangeListener", "");
			// After this, addHdfsResource and removeHdfsResource events on the configuration
			// trigger reload.
			changeListener = new HdfsResourceChangeListener(this);
			configuration.addPropertyChangeListener(changeListener);
		}		
	}
	
	@Override
	public void setFocus() {
		if (table != null) {
			table.setFocus();
		}
	}
	
	/**
	 * Returns true at the first module of the given types that adapts to IHdpHdfsResource and that
	 * moduleEdit accepts. For example, with three modules where the first does not adapt and the
	 * second gets an error status, the check succeeds at the third. It returns false when there
	 * are no modules or none qualify.
	 */
	private boolean canAddProjectModule() {
		String name = null;
		// Guards the index so an empty type array skips the lookup; the name is used only for
		// logging.
		if (moduleTypes.length > 0) {
			name = moduleTypes[0].getName();
		}
		logger.log(HdpLogger.FINEST, "canAddProjectModule", "server types: " + moduleTypes.length + " name: " + name);
		IModule[] modules = ServerUtil.getModules(moduleTypes);
		if (modules != null) {
			logger.log(HdpLogger.FINEST, "canAddProjectModule", "modules length: " + modules.length);
			final int size = modules.length;
			for (int i = 0; i < size; i++) {
				IModuleType mt = modules[i].getModuleType();
				String id = mt.getId();
				logger.log(HdpLogger.FINEST, "canAddProjectModule", "modules id: " + id);
				IHdpHdfsResource hdfsResource = (IHdpHdfsResource) modules[i]
						.loadAdapter(IHdpHdfsResource.class, null);
				logger.log(HdpLogger.FINEST, "canAddProjectModule", "hdfsModule: " + hdfsResource);

				if (hdfsResource != null) {
					logger.log(HdpLogger.FINEST, "canAddProjectModule", "check modify");
					IStatus stat = moduleEdit.canAddModule(modules[i]);
					// A null status counts as a rejection.
					if (stat != null && stat.isOK()) {
						logger.log(HdpLogger.FINEST, "canAddProjectModule", "true");
						return true;
					}
				}
			}
		}
		logger.log(HdpLogger.FINEST, "canAddProjectModule", "false");
		return false;
	}
	
	@Override
	public void reload() {
		logger.log(HdpLogger.FINEST, "reload", "");
		// Before createComposite has run there are no widgets to fill.
		if (table == null) {
			return;
		}
		table.removeAll();
		// Old row indexes are meaningless after removeAll, so the selection and the remove button
		// are reset.
		selectedIndex = -1;
		removeButton.setEnabled(false);
		editorPart.setErrorMessage(null);
		// Maps each available resource id to its HDFS path; if an id appears twice, the later path
		// wins.
		Map<String, String> availableHdfs = new HashMap<String, String>();

		IModule[] availableModules = HdpCorePlugin.getHdfsAdapter().getAvailableHdpHdfsResources();
		for (IModule module : availableModules) {
			if (module != null) {
				IHdpHdfsResource hdpHdfsModule = HdpCorePlugin
						.getHdfsAdapter().getHdpHdfsResource(module);
				String hdfsPath = HdpCorePlugin.getHdfsAdapter()
						.getHdpHdfsPath(hdpHdfsModule);
				// Resources without an HDFS path are left out of the map, so configuration modules
				// that refer to them get no row.
				if (hdfsPath != null) {
					availableHdfs.put(hdpHdfsModule.getResourceId(),
							hdfsPath);
					logger.log(HdpLogger.FINEST, "reload", "available module: " + hdpHdfsModule.getResourceId());
				}
			}
		}

		// A configuration module becomes a row only if it is non-null, adapts to IHdpHdfsResource
		// and has its resource id in the map; otherwise it is logged and skipped. For example, two
		// modules where the second's id is missing yield one row.
		List<IModule> modules = configuration.getModules();
		logger.log(HdpLogger.FINEST, "reload", "_configuration modules: " + modules.size());
		for (IModule module : modules) {
			if (module == null) {
				logger.log(HdpLogger.SEVERE, "reload", "_configuration modules, module is null ");
				continue;
			}
			IHdpHdfsResource hdpHdfsModule = HdpCorePlugin
					.getHdfsAdapter().getHdpHdfsResource(module);
			if (hdpHdfsModule == null) {
				logger.log(HdpLogger.SEVERE, "reload", "_configuration modules, hdpHdfsModule is null ");
				continue;
			}
			
			String hdfsPath = availableHdfs.get(hdpHdfsModule
					.getResourceId());
			if (hdfsPath == null) {
				logger.log(HdpLogger.SEVERE, "reload", "_configuration modules, hdfsPath is null by " + hdpHdfsModule.getResourceId());
				continue;
			}

			// First column is for the project name
			final TableItem item = new TableItem(table, SWT.NONE);
			// The column indexes follow the creation order in createComposite: project, path, HDFS
			// path.
			item.setText(0, hdpHdfsModule.getProject().getName());
			item.setText(1, hdpHdfsModule.getPath());
			item.setText(2, hdfsPath);
			item.setData(module);
			logger.log(HdpLogger.FINEST, "reload", "add item: " + hdpHdfsModule.getResourceId());
		}

		// Read-only mode disables both buttons; otherwise add is recomputed, and remove stays
		// disabled until a row is selected.
		if (editorPart.isReadOnly()) {
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		} else {
			addButton.setEnabled(canAddProjectModule());
		}
	}
	
}
