/*
 * Builds one editor section: a table of the service components of each enabled server module,
 * where the user marks modules for deployment, assigns hosts and sets server counts per host.
 * setServer must run first, because init and reload both read the configuration working copy it
 * stores. init scans that working copy to choose the initial "show only setup" state and may offer
 * to apply defaults. createComposite builds the table and buttons, and reload rebuilds the rows in
 * module display order. createTableItem wires each row's editors so that most edits become
 * commands run through editorPart.execute, after which the row's stored host is updated.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerComponentCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerDefaultServicesCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerModuleModifyCommand;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

class HdpNodeSetupComposite implements IHdpEditorComposite {
	private static final transient HdpUILogger logger = new HdpUILogger(HdpNodeSetupComposite.class);
	
	private IHdpEditorPart editorPart;
	private Composite parent;
	private IHdpServerWorkingCopy serverWorkingCopy;
	private IHdpServerConfigurationWorkingCopy configWorkingCopy;
	
	/**
	 * Passed as the first argument to the TableHelper editor factories in createTableItem; the
	 * table column each editor sits in (3, 4, 5 or 6) is passed as a separate argument.
	 */
	private int checkColumn = 0;
	private int hostButtonColumn = 1;
	private int comboColumn = 2;
	private int countColumn = 3;
	
	/**
	 * Computed by init and used only to seed the checkbox when createComposite builds it; reload
	 * reads the checkbox itself through a local of the same name.
	 */
	private boolean showOnlySetup;
	private Button selectAllButton;
	private Button clearAllButton;
	private Button defaultButton;
	private Button refreshButton;
	private Button showOnlySetupButton;
	private Button forceResetButton;
	/**
	 * Stays null until createComposite runs, so reload and setFocus return early before the
	 * widgets exist.
	 */
	private TableHelper componentTable;

	public HdpNodeSetupComposite(IHdpEditorPart editorPart) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		this.editorPart = editorPart;
	}

	@Override
	public void createComposite(FormToolkit toolkit, Composite parent) {
		// Kept so the button handlers and init can reach the shell; init only shows its prompt
		// once this has been set.
		this.parent = parent;
		Section section;
		(section= toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION)).setText(Messages.EditorPartHdpNodeSetup_NodeSetupSection);
		section.setDescription(Messages.EditorPartHdpNodeSetup_NodeSetupDescription);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite composite= toolkit.createComposite(section);
		GridLayout layout;
		(layout= new GridLayout()).numColumns= 2;
		layout.marginHeight= 5;
		layout.marginWidth= 10;
		layout.verticalSpacing= 5;
		layout.horizontalSpacing= 15;
		composite.setLayout(layout);
		GridData data= new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		toolkit.paintBordersFor(composite);
		section.setClient(composite);

		// Seven columns: 0 holds the row image, 1 the module description, 2 the service
		// description, and 3 to 6 host the check button, host button, host combo and count editors
		// that createTableItem places.
		componentTable= new TableHelper(toolkit, composite, 500, 360);
		componentTable.addRows(4);
		componentTable.addColumn("", 0, 25, false);
		componentTable.addColumn(Messages.EditorPartHdpNodeSetup_ColumnModule, 70, 70, true);
		componentTable.addColumn(Messages.EditorPartHdpNodeSetup_ColumnComponent, 140, 140, true);
		componentTable.addColumn(Messages.EditorPartHdpNodeSetup_ColumnSetup, 40, 40, true);
		componentTable.addColumn(Messages.EditorPartHdpNodeSetup_ColumnSelect,40,40,true);
		componentTable.addColumn(Messages.EditorPartHdpNodeSetup_ColumnNode, 80, 80, true);
		componentTable.addColumn(Messages.EditorPartHdpNodeSetup_ColumnServers, 40, 40, true);

		Composite buttonComposite= new Composite(composite, SWT.NONE);
		GridLayout buttonCompositeLayout;
		(buttonCompositeLayout= new GridLayout()).marginHeight= 0;
		buttonCompositeLayout.marginWidth= 0;
		buttonComposite.setLayout(buttonCompositeLayout);

		new GridData();
		buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));

		defaultButton= new Button(buttonComposite, SWT.PUSH);
		defaultButton.setText(Messages.EditorPartHdpNodeSetup_ButtonDefault);
		GridData defaultButtonData= new GridData(GridData.FILL_HORIZONTAL);
		defaultButton.setLayoutData(defaultButtonData);
		// Runs HdpServerDefaultServicesCommand with flags (false, true), the same flags init uses
		// when it offers defaults, then reloads so the table shows the rewritten working copy.
		defaultButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setMessage(Messages.EditorPartHdpNodeSetup_SetDefault_Confirm);
				messageBox.setText(Messages.EditorPartHdpNodeSetup_PageTitle);
				int response = messageBox.open();
				if (response == SWT.YES) {
					HdpServerDefaultServicesCommand command = new HdpServerDefaultServicesCommand(configWorkingCopy, false, true);
					editorPart.execute(command);
					reload();
				}
			}
		});

		selectAllButton= new Button(buttonComposite, SWT.PUSH);
		selectAllButton.setText(Messages.EditorPartHdpNodeSetup_ButtonSelectAll);
		GridData selectAllButtonData= new GridData(GridData.FILL_HORIZONTAL);
		selectAllButton.setLayoutData(selectAllButtonData);
		// Same confirmation flow as the default button, but the command flags are (true, false).
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setMessage(Messages.EditorPartHdpNodeSetup_SelectAll_Confirm);
				messageBox.setText(Messages.EditorPartHdpNodeSetup_PageTitle);
				int response = messageBox.open();
				if (response == SWT.YES) {
					HdpServerDefaultServicesCommand command = new HdpServerDefaultServicesCommand(configWorkingCopy, true, false);
					editorPart.execute(command);
					reload();
				}
			}
		});

		clearAllButton= new Button(buttonComposite, SWT.PUSH);
		clearAllButton.setText(Messages.EditorPartHdpNodeSetup_ButtonClearAll);
		GridData clearAllButtonData= new GridData(GridData.FILL_HORIZONTAL);
		clearAllButton.setLayoutData(clearAllButtonData);
		// Same confirmation flow with command flags (false, false).
		clearAllButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setMessage(Messages.EditorPartHdpNodeSetup_ClearAll_Confirm);
				messageBox.setText(Messages.EditorPartHdpNodeSetup_PageTitle);
				int response = messageBox.open();
				if (response == SWT.YES) {
					HdpServerDefaultServicesCommand command = new HdpServerDefaultServicesCommand(configWorkingCopy, false, false);
					editorPart.execute(command);
					reload();
				}
			}
		});

		refreshButton= new Button(buttonComposite, SWT.PUSH);
		refreshButton.setText(Messages.EditorPartHdpNodeSetup_ButtonRefreshSetup);
		GridData refreshButtonData= new GridData(GridData.FILL_HORIZONTAL);
		refreshButton.setLayoutData(refreshButtonData);
		// Calls the working copy directly instead of going through editorPart.execute; on failure
		// the error is logged at INFO and shown in a dialog, and the table is left unreloaded.
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				try {
					configWorkingCopy.refreshNodesSetup();
					reload();
				} catch (Exception e) {
					String msg = "Fail to refresh nodes: " + e.getMessage();
					logger.log(HdpLogger.INFO, "refreshNodesSetup", msg, e);
					MessageDialog.openError(parent.getShell(), Messages.EditorPartHdpNodeSetup_PageTitle, msg);
				}
			}
		});

		Composite optionsComposite= toolkit.createComposite(composite);
		GridLayout optionsLayout;
		(optionsLayout= new GridLayout()).numColumns= 2;
		optionsLayout.marginHeight= 5;
		optionsLayout.marginWidth= 10;
		optionsLayout.verticalSpacing= 5;
		optionsLayout.horizontalSpacing= 15;
		optionsComposite.setLayout(optionsLayout);
		GridData optionsData= new GridData(GridData.FILL_HORIZONTAL);
		optionsComposite.setLayoutData(optionsData);
		
		
		showOnlySetupButton= new Button(optionsComposite, SWT.CHECK);
		showOnlySetupButton.setText(Messages.EditorPartHdpNodeSetup_ShowOnlySetupComponents);
		// Toggling only triggers a reload, which reads this checkbox to decide whether unassigned
		// rows are skipped.
		showOnlySetupButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				reload();
			}
		});
		showOnlySetupButton.setSelection(showOnlySetup);
		
		forceResetButton= new Button(optionsComposite, SWT.CHECK);
		forceResetButton.setText(Messages.EditorPartHdpNodeSetup_ForceResetAllHosts);
		// Written straight to the server working copy; reload later resyncs the checkbox from
		// isCleanAll, so init setting clean-all shows up here.
		forceResetButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				boolean cleanAll = forceResetButton.getSelection();
				serverWorkingCopy.setCleanAll(cleanAll);
			}
		});

		optionsComposite.pack();
	}

	@Override
	public void dispose() {
		logger.log(HdpLogger.FINEST, "dispose", "");
	}

	@Override
	public void init() {
		logger.log(HdpLogger.FINEST, "init", "");
		showOnlySetup = false;
		boolean found = false;
		IHdpServerModule[] serverModules= configWorkingCopy.getServerModules();
		for (IHdpServerModule serverModule : serverModules) {
			if (!serverModule.isEnable())
				continue;
			// showOnlySetup becomes true if any enabled module needs deployment.
			if (serverModule.needDeploy())
			    showOnlySetup = true;
			IHdpServerComponent[] serverComponents = serverModule.getServerComponents();
			// A module that returns null components contributes nothing to found.
			if(serverComponents != null) {
				for (IHdpServerComponent component : serverComponents) {
					String[] serverHosts= component.getServerHosts();
					if (serverHosts != null && serverHosts.length > 0)
						found = true;
				}
			}
		}
		// Without a parent there is no shell to prompt from, so no dialog is shown and no defaults
		// are applied.
		if (parent != null && found == false) {
			Shell shell = parent.getShell();
			String title = Messages.EditorPartHdpNodeSetup_NodeSetupSection;
			String msg = Messages.EditorPartHdpNodeSetup_InitDefault_Confirm;

			boolean select = MessageDialog.openQuestion(shell, title, msg);
			if (select) {
				// Accepting applies defaults, turns on show-only-setup and forces clean-all on the
				// server working copy.
				HdpServerDefaultServicesCommand command = new HdpServerDefaultServicesCommand(configWorkingCopy, false, true);
				editorPart.execute(command);
				showOnlySetup = true;

				serverWorkingCopy.setCleanAll(true);
			}
		}
		logger.log(HdpLogger.FINEST, "init", "_checkButton select:" + showOnlySetup);
	}

	@Override
	public void setFocus() {
		if (componentTable != null) {
			componentTable.setFocus();
		}
	}

	@Override
	public void reload() {
		// Rebuilds every row from the working copy. It leaves the table untouched when there are
		// no widgets yet or no runtime configuration.
		logger.log(HdpLogger.FINEST, "reload", "");
		if (componentTable == null)
			return;
		IHdpRuntimeConfiguration runtimeConfiguration = configWorkingCopy.getRuntimeConfiguration();
		if (runtimeConfiguration == null)
			return;
		
		// Old editors are cleared before rows are recreated, so rows and editors from the last
		// reload do not pile up.
		editorPart.setErrorMessage(null);
		componentTable.clearEditors();
		boolean showOnlySetup = showOnlySetupButton.getSelection();
	    // Enabled modules are keyed by display order and description, sorted, then walked with
	    // next and current.
	    SortedEntryList runtimeModules= new SortedEntryList();
	    for (IHdpServerModuleWorkingCopy serverModuleWorkingCopy : configWorkingCopy.getServerModulesWorkingCopy()) {
	    	if (!serverModuleWorkingCopy.isEnable())
				continue;
			IHdpRuntimeModule runtimeModule= serverModuleWorkingCopy.getRuntimeModule();
	    	runtimeModules.add(runtimeModule.getDisplayOrder(), runtimeModule.getDescription(), serverModuleWorkingCopy);
	    }
	    runtimeModules.sort();

	    logger.log(HdpLogger.FINEST, "reload", "deployComponents load start");
		while (runtimeModules.next()) {
			final IHdpServerModuleWorkingCopy moduleCopy = (IHdpServerModuleWorkingCopy) runtimeModules.current();
	    	
			IHdpRuntimeModule runtimeModule= moduleCopy.getRuntimeModule();
			String moduleName= runtimeModule.getName();
			String moduleDesc= runtimeModule.getDescription();
			String image = runtimeModule.getImageName();
	    	
	    	//each component of the module
			IHdpServerComponentWorkingCopy[] componentCopys = moduleCopy.getServerComponentsWorkingCopy();
			logger.log(HdpLogger.FINEST, "reload", "runtimeModule: " + moduleName + ", components:" + componentCopys.length);
			for (final IHdpServerComponentWorkingCopy componentCopy : componentCopys) {
				logger.log(HdpLogger.FINEST, "reload", "component: " + componentCopy.getComponentName() + ", isService:" + componentCopy.isService());
				// Non-service components never get a row.
				if (!componentCopy.isService()) {
		    		continue;
		    	}

		    	String[] runtimeHosts = componentCopy.getRuntimeHosts();
				String[] serverHosts = componentCopy.getServerHosts();
				// Multiple-server service: one row per runtime host, assigned only if that host is
				// also a server host. Example: runtime hosts a, b, c and server hosts b give three
				// rows with only b assigned; with show-only-setup, only row b appears.
				if (componentCopy.getRuntimeService().isMultipleServers()) {
					for (String runtimeHost : runtimeHosts) {
						String host = null;
						for (String serverHost : serverHosts) {
							if (serverHost.equals(runtimeHost)) {
								host = serverHost;
								break;
							}
						}
						if (host == null && showOnlySetup) {
							continue;
						}
						createTableItem(moduleCopy, image, moduleName, moduleDesc, componentCopy, new String[]{runtimeHost}, host, true);
					}
					continue;
				}
				// Single-server service: one row whose combo lists every runtime host,
				// preselecting the first server host; with no server hosts the row is unassigned
				// and is hidden when show-only-setup is on.
				String host = null;
				if (serverHosts.length > 0) {
					host = serverHosts[0];
				}
				if (host != null || !showOnlySetup)
					createTableItem(moduleCopy, image, moduleName, moduleDesc, componentCopy, componentCopy.getRuntimeHosts(), host, false);
		    }
		}
		componentTable.updateLayout();
		forceResetButton.setSelection(serverWorkingCopy.isCleanAll());
		logger.log(HdpLogger.FINEST, "reload", "deployComponents load end");
	}

	/**
	 * Caches both working copies; init and reload dereference configWorkingCopy, so this must be
	 * called before them.
	 */
	final void setServer(IHdpServerWorkingCopy serverWorkingCopy) {
		this.serverWorkingCopy = serverWorkingCopy;
		this.configWorkingCopy = serverWorkingCopy.getHdpServerConfigurationWorkingCopy();
	}

	/**
	 * Builds one table row. The item's data holds the host currently assigned to the row (null if
	 * none); the host button and combo handlers pass it to HdpServerComponentCommand as the
	 * previous host and then overwrite it with the new one.
	 */
	private void createTableItem(final IHdpServerModuleWorkingCopy moduleCopy, final String imageName, final String moduleName, final String moduleDesc, final IHdpServerComponentWorkingCopy component, String[] runtimeHosts, String host, final boolean multiple) {
    	String serviceName = null;
    	String serviceDesc = null;
    	String image = imageName;
    	IHdpRuntimeService runtimeService = component.getRuntimeService();
    	// When a runtime service exists, its image replaces the module image and its names fill
    	// the row.
    	if(runtimeService != null) {
    		serviceName = runtimeService.getServiceName();
    		serviceDesc = runtimeService.getServiceDescription();
    		image = runtimeService.getServiceImageName();
    	}
		final boolean optional = component.getRuntimeService().isOptional();
		
    	TableItem item;
    	final Button checkButton;
		boolean deployConfig = moduleCopy.needDeploy();
		logger.log(HdpLogger.FINEST, "reload", "load table module: " + moduleName + ", service: " + serviceName
				+ ", component desc: " + serviceDesc);
		
		//create table row
		item = componentTable.createItem();
		item.setData(host);
		componentTable.loadImage(item, image, 0);
		item.setText(1, moduleDesc);
		if(serviceDesc == null) {
			item.setText(2, "");
		} else {
			item.setText(2, serviceDesc);
		}

		// Shows the module's needDeploy flag, so every row of one module starts with the same
		// state; selecting sends HdpServerModuleModifyCommand for the whole module.
		checkButton= componentTable.createButtonEditor(checkColumn, item, 3);
		checkButton.setSelection(deployConfig);
		checkButton.addSelectionListener(new SelectionListener() {
			// A default selection re-enables the button and resyncs it from the module instead of
			// sending a command.
			public final void widgetDefaultSelected(SelectionEvent event) {
				checkButton.setEnabled(true);
				boolean select = moduleCopy.needDeploy();
				checkButton.setSelection(select);
			}
			public final void widgetSelected(SelectionEvent event) {
				boolean select = checkButton.getSelection();
		    	HdpServerModuleModifyCommand command = new HdpServerModuleModifyCommand(configWorkingCopy, moduleCopy, true, select, null);
		    	editorPart.execute(command);
		    	logger.log(HdpLogger.FINEST, "enable change", "");
			}
		});
		
		final Button hostButton= componentTable.createButtonEditor(hostButtonColumn, item, 4);
		// Only multiple-server rows, each tied to a single runtime host, get a visible host
		// toggle.
		hostButton.setVisible(multiple);

		final CCombo hostCombo= componentTable.createComboEditor(comboColumn, item, 5);
		hostCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		// Multiple-server rows keep the combo disabled because the row's host is fixed;
		// single-server rows pick their host here.
		hostCombo.setEnabled(!multiple);
		
		// Optional services get a blank first entry so the host can be cleared; the combo handler
		// turns blank into null.
		if(optional)
			hostCombo.add("");

		for (String anyHost : runtimeHosts) {
			hostCombo.add(anyHost);
		}
		
		if (host != null) {
			logger.log(HdpLogger.FINEST, "reload", "moduleName: " + moduleName + ", serviceName: " + serviceName
					+ ", host: " + host);
			item.setText(5, host);
			hostCombo.setText(host);
		} else {
			logger.log(HdpLogger.FINEST,"reload","moduleName: " + moduleName + ", serviceName: " + serviceName
					+ ", host is null");
			// An unassigned multiple-server row still preselects its one runtime host, so checking
			// the host button knows which host to assign.
			if (multiple && runtimeHosts.length > 0)
				hostCombo.setText(runtimeHosts[0]);
		}
		// True only when host is one of the row's runtime hosts; a null host never matches, so an
		// unassigned row leaves the host button unchecked.
		boolean select = false;
		for (String anyHost : runtimeHosts) {
			if (anyHost.equals(host))
				select = true;
		}
		hostButton.setSelection(select);
		
		// The count is editable, and prefilled from getNumOfServers, only on assigned
		// multiple-server rows.
		final Text countText= componentTable.createTextEditor(countColumn, item, 6, true);
		countText.setEnabled(multiple && select);
		if (multiple && select) {
			countText.setText(Integer.toString(component.getNumOfServers(host)));
		}
		countText.addVerifyListener(new VerifyListener() {
			// Builds the text as it would be after the edit and accepts it only if it parses as an
			// int. Example: "12" plus a typed "3" gives "123", which is accepted; "1a" is refused.
			// An empty result is accepted only while the host button is unchecked.
			public void verifyText(VerifyEvent e) {
				Text text = (Text) e.getSource();
				final String oldText = text.getText();
				final String newText = oldText.substring(0, e.start) + e.text + oldText.substring(e.end);
				// When the host button is unchecked an edit that empties the field is accepted.
				if (!hostButton.getSelection() && newText.length() == 0) {
					return;
				}

				try {
					e.doit = false;
					if (newText.length() > 0) {
						Integer.parseInt(newText);
						e.doit = true;
						return;
					}
				} catch (NumberFormatException ex) {
					return;
				}
			}
		});
		
		hostButton.addSelectionListener(new SelectionListener() {
			public final void widgetDefaultSelected(SelectionEvent event) {
				//not to do
			}

			// Checking assigns the combo's host; unchecking sends null. The count comes from the
			// text field, or from getDefaultNumOfServers when the field is empty. The row's data
			// and count cell are then updated to match the command.
			public final void widgetSelected(SelectionEvent event) {
				boolean selection = hostButton.getSelection();
				String hostName = hostCombo.getText();
				if (!selection) {
					hostName = null;
				}
				// The host recorded before this change, which the command needs to know which
				// assignment to replace.
				String hostData = (String) item.getData();
				String strNum = countText.getText();
				int num;
				if (strNum.length() > 0) {
					num = Integer.parseInt(strNum);
				} else {
					num = component.getDefaultNumOfServers(hostName);
				}
				
		    	HdpServerComponentCommand command = new HdpServerComponentCommand(component, hostData, hostName, num);
		    	editorPart.execute(command);
		    	item.setData(hostName);
				countText.setEnabled(selection);
				String strText = "";
				if (selection)
					strText = Integer.toString(num);
				item.setText(6, strText);
				countText.setText(strText);
				logger.log(HdpLogger.FINEST, "createTableItem", "hostButton check selection: " + selection + ", strText: " + strText);
			}
		});
		
		hostCombo.addModifyListener(new ModifyListener() {
			// Every combo change sends a command with a fixed count of 1, moving the row's
			// previous host to the selected one, or to null when the blank entry is chosen.
			public final void modifyText(ModifyEvent event) {
		    	item.setText(5, hostCombo.getText());
		    	String hostName = hostCombo.getText();
		    	if (hostName.length() == 0)
		    	    hostName = null;
		    	
		    	String hostData = (String) item.getData();
		    	int num = 1;

		    	HdpServerComponentCommand command = new HdpServerComponentCommand(component, hostData, hostName, num);
		    	editorPart.execute(command);
		    	item.setData(hostName);
		    	logger.log(HdpLogger.FINEST, "createTableItem", "combo change: " + hostName);
			}
		});
		
		countText.addModifyListener(new ModifyListener() {
			// Empty text is ignored, so clearing the field sends no command. Otherwise the combo
			// host is passed as both old and new host, so only the count changes.
			public final void modifyText(ModifyEvent event) {
				String strText = countText.getText();
				if (strText.length() == 0)
					return;
				int num = 1;
				if (strText.length() > 0) {
					num = Integer.parseInt(strText);
				}

				String hostName = hostCombo.getText();
		    	HdpServerComponentCommand command = new HdpServerComponentCommand(component, hostName, hostName, num);
		    	editorPart.execute(command);
		    	item.setText(6, strText);
		    	logger.log(HdpLogger.FINEST, "createTableItem", "test change: " + strText);
			}
		});
	}
}
