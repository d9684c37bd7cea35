/*
 * Builds the external-cluster section of a server editor: a grid of connection fields with Setup
 * and LoadConf buttons, plus a table of server info items grouped by runtime module. Values flow
 * from the configuration working copy into the widgets in refreshItems, and flow back as commands
 * run through the editor part. The connection fields are saved by applySettings only after an SSH
 * open succeeds, while table edits and loaded config files are saved as an info-items command. The
 * loaded flag is false while refreshItems refills the widgets, so listeners and applySettings do
 * not write back partial state. setServerWorkingCopy must run before the buttons or reload are
 * used, because both read the working copies.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerExternalClusterCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerInfoItemsCommand;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * External Cluster composite.
 * 
 */
class ExternalClusterEditorComposite implements IHdpEditorComposite {
	
	private static final transient HdpUILogger logger = new HdpUILogger(ExternalClusterEditorComposite.class);
	/**
	 * Runs every command this composite builds and shows its error messages, so undo and dirty
	 * state follow the editor.
	 */
	private IHdpEditorPart			editorPart;
	/**
	 * Used for external-cluster setup and for validation; its configuration working copy is cached
	 * separately below.
	 */
	private IHdpServerWorkingCopy serverWorkingCopy;
	/**
	 * Source of every value shown in the fields and table, and the target of each command this
	 * composite issues.
	 */
	private IHdpServerConfigurationWorkingCopy configWorkingCopy;
	private Composite				parentComposite;
	private Text			hostText;
	private Text			portText;
	private Text			userText;
	private Text			profileScriptsText;
	private Text			workingDirText;
	private Text			searchDirText;
	private Button setupButton;
	private Button			loadConfButton;
	/**
	 * Column 0 holds the module image, 1 the module text, 2 the item description and 3 the
	 * editable value; each row's data is the item name.
	 */
	private TableHelper		moduleTable;
	/**
	 * False while refreshItems repopulates the widgets; row edit listeners and applySettings do
	 * nothing until it is true again.
	 */
	private boolean			loaded;	
	
	/**
	 * constructor.
	 * 
	 * @param editorPart editorPart
	 */
	public ExternalClusterEditorComposite(final IHdpEditorPart editorPart) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.editorPart = editorPart;
	}
	
	/**
	 * set hdp server working copy.
	 * 
	 * @param workingCopy hdp server working copy
	 */
	final void setServerWorkingCopy(final IHdpServerWorkingCopy workingCopy) {
		this.serverWorkingCopy = workingCopy;
		// The configuration copy is taken from the same server copy, so setup, validation and
		// commands all act on one server.
		this.configWorkingCopy = workingCopy.getHdpServerConfigurationWorkingCopy();
	}
	
	/** (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite#createComposite(org.eclipse.ui.forms.widgets.FormToolkit, org.eclipse.swt.widgets.Composite)
	 */
	public void createComposite(final FormToolkit toolkit, final Composite parent) {
		this.parentComposite = parent;
		
		// composite
		final Composite composite = new Composite(parent, SWT.NONE);
		
		// Outer grid of two columns: the detail fields on the left and a fixed-width blank label
		// filling the right-hand cell.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setFont(parent.getFont());
		
		// detail
		final Composite detailComposite = new Composite(composite, SWT.NONE);
		
		gridLayout = new GridLayout();
		// Three columns per row (label, field, extra cell); only the host row uses the third cell,
		// for the Setup button, and the other rows fill it with blank labels.
		gridLayout.numColumns = 3;
		detailComposite.setLayout(gridLayout);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		detailComposite.setLayoutData(gridData);
		detailComposite.setFont(parent.getFont());
		
		Label label = new Label(composite, SWT.NONE);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 240;
		label.setLayoutData(gridData);
		
		label = new Label(detailComposite, SWT.NONE);
		label.setText(Messages.EditorPartHdpExternalCluster_Host);
		
		this.hostText = new Text(detailComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 120;
		this.hostText.setLayoutData(gridData);
		this.hostText.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
			}
		});
		this.hostText.setEditable(true);

		// setup button
		setupButton = ButtonFactory.INSTANCE.createButton(detailComposite,
				Messages.EditorPartHdpExternalCluster_Setup);
		
		gridData = new GridData(16512);
		setupButton.setLayoutData(gridData);
		setupButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(final SelectionEvent e) {
				logger.log(HdpLogger.INFO, "setup", ""); //$NON-NLS-1$ //$NON-NLS-2$
				
				// apply settings
				if (applySettings()) {
					// The search directory goes only to setupExternalCluster; applySettings does
					// not store it in the configuration.
					IStatus retStatus = serverWorkingCopy.setupExternalCluster(searchDirText.getText());
					// A null status counts as success here, the same way updateValidation treats
					// it.
					if (retStatus != null && !retStatus.isOK()) {
						logger.log(HdpLogger.INFO, "setup", "Fail setup: " + retStatus.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
						MessageDialog.openError(parentComposite.getShell(), 
								Messages.EditorPartHdpExternalCluster_PageTitle,
								retStatus.getMessage());
						// The failure is also shown in the editor header, and the early return
						// skips both the success dialog and the revalidation.
						editorPart.setErrorMessage(retStatus.getMessage());
						return;
					}
					// show message
					MessageDialog.openInformation(parentComposite.getShell(), 
							Messages.EditorPartHdpExternalCluster_PageTitle,
							Messages.EditorPartHdpExternalCluster_SetupOK);
					
					// update validation
					updateValidation();
				}
			}
		});
		setupButton.setEnabled(true);
		
		label = new Label(detailComposite, SWT.NONE);
		label.setText(Messages.EditorPartHdpExternalCluster_Port);
		
		this.portText = new Text(detailComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 80;
		this.portText.setLayoutData(gridData);
		this.portText.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
			}
		});
		// Rejects the whole insertion if any character is not a digit, so pasting "80a" inserts
		// nothing; deletions carry empty text and always pass.
		this.portText.addListener(SWT.Verify, new Listener() {
			public final void handleEvent(final Event e) {
				final String string = e.text;
				final char[] chars = new char[string.length()];
				string.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		this.portText.setEditable(true);
		
		label = new Label(detailComposite, SWT.NONE);

		label = new Label(detailComposite, SWT.NONE);
		label.setText(Messages.EditorPartHdpExternalCluster_User);
		
		this.userText = new Text(detailComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 10;
		this.userText.setLayoutData(gridData);
		this.userText.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
			}
		});
		this.userText.setEditable(true);
		
		label = new Label(detailComposite, SWT.NONE);
		
		label = new Label(detailComposite, SWT.NONE);
		label.setText(Messages.EditorPartHdpExternalCluster_ProfileScripts);
		
		this.profileScriptsText = new Text(detailComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 200;
		this.profileScriptsText.setLayoutData(gridData);
		this.profileScriptsText.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
			}
		});
		this.profileScriptsText.setEditable(true);
		
		label = new Label(detailComposite, SWT.NONE);
		
		label = new Label(detailComposite, SWT.NONE);
		label.setText(Messages.EditorPartHdpExternalCluster_WorkingDirectory);
		
		this.workingDirText = new Text(detailComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 200;
		this.workingDirText.setLayoutData(gridData);
		this.workingDirText.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
			}
		});
		this.workingDirText.setEditable(true);
		
		label = new Label(detailComposite, SWT.NONE);
		
		label = new Label(detailComposite, SWT.NONE);
		label.setText(Messages.EditorPartHdpExternalCluster_SearchDirectory);

		this.searchDirText = new Text(detailComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.widthHint = 200;
		this.searchDirText.setLayoutData(gridData);
		this.searchDirText.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
			}
		});
		this.searchDirText.setEditable(true);
		
		label = new Label(detailComposite, SWT.NONE);
		// Default search directory, set once at creation; refreshItems never overwrites this
		// field.
		searchDirText.setText("/opt"); //$NON-NLS-1$
		
		// empty
		label = new Label(composite, SWT.NONE);
		label = new Label(composite, SWT.NONE);
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.EditorPartHdpExternalCluster_ExternalClusterServerInfo);
		
		// LoadConf
		loadConfButton = ButtonFactory.INSTANCE.createButton(composite, Messages.EditorPartHdpExternalCluster_LoadConf);
		
		gridData = new GridData(131200);
		loadConfButton.setLayoutData(gridData);
		loadConfButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(final SelectionEvent e) {
				// Offers only the file patterns the engine reports; a cancelled dialog returns
				// null and changes nothing.
				FileDialog dialog = new FileDialog(parent.getShell());
				dialog.setText(Messages.EditorPartHdpExternalCluster_SelectConf);
				dialog.setFilterExtensions(IHdpEngine.API.getExternalClusterConfigFileNames());
				String configFile = dialog.open();
				if (configFile != null) {
					// load config
					IHdpServerInfoItem[] newServerItems = IHdpEngine.API.loadExternalClusterConfigFile(configWorkingCopy, configFile);
					// Passing the loaded items makes refreshItems merge them with the stored ones,
					// save the result and revalidate.
					refreshItems(newServerItems);
				}
			}
		});
		loadConfButton.setEnabled(true);
		
		// ModuleTableViewer
		moduleTable = new TableHelper(toolkit, composite, 350, 230, SWT.MULTI);

		moduleTable.addRows(1);
		moduleTable.addColumn("", 0, 25, false); //$NON-NLS-1$
		moduleTable.addColumn(Messages.EditorPartHdpExternalCluster_ColumnModule, 80, 80, true);
		moduleTable.addColumn(Messages.EditorPartHdpExternalCluster_ColumnName, 210, 210, true);
		moduleTable.addColumn(Messages.EditorPartHdpExternalCluster_ColumnValue, 210, 210, true);
	}

	/** (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite#dispose()
	 */
	public void dispose() {
		logger.log(HdpLogger.FINEST, "dispose", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
	}
	
	/** (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite#init()
	 */
	public void init() {
		logger.log(HdpLogger.FINEST, "init", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
	}

	/** (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite#setFocus()
	 */
	public void setFocus() {
		logger.log(HdpLogger.FINEST, "setFocus", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
	}

	/** (non-Javadoc)
	 * @see com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite#reload()
	 */
	public void reload() {
		// Repopulates from the working copy alone; with no new items, refreshItems issues no
		// command.
		this.refreshItems(null);
	}
	
	/**
	 * refresh items.
	 */
	private void refreshItems(IHdpServerInfoItem[] newServerItems) {
		logger.log(HdpLogger.FINEST, "reload", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Nothing to fill before createComposite has built the widgets.
		if (moduleTable == null) {
			return;
		}
		
		// not loaded
		loaded = false;
		
		// clear
		moduleTable.clearEditors();

		// Null strings from the configuration are shown as empty text; the port is always shown as
		// a number, so an unset port of 0 appears as "0".
		hostText.setText(nullToEmpty(configWorkingCopy.getExternalClusterHost()));
		portText.setText(Integer.toString(configWorkingCopy.getExternalClusterPort()));
		userText.setText(nullToEmpty(configWorkingCopy.getExternalClusterUser()));
		profileScriptsText.setText(nullToEmpty(configWorkingCopy.getExternalClusterProfileScripts()));
		workingDirText.setText(nullToEmpty(configWorkingCopy.getExternalClusterWorkingDir()));

		// Becomes true only when at least one new item is supplied; an empty or null array leaves
		// the stored items untouched.
		boolean updated = false;
		
		// current items
		HashMap<String, IHdpServerInfoItem> map = new HashMap<String, IHdpServerInfoItem>();
		// Items are keyed by name, and the stored items are put afterwards, so a stored item
		// replaces a loaded one with the same name. For example, loaded "x=1" and stored "x=2"
		// leave "x=2".
		if (newServerItems != null) {
			for (IHdpServerInfoItem info : newServerItems) {
				map.put(info.getItemName(), info);
				updated = true;
			}
		}
		for (IHdpServerInfoItem info : configWorkingCopy.getServerInfoItems()) {
			map.put(info.getItemName(), info);
		}
		
		// update if update
		if (updated) {
			// Saves the merged set as one command, so loading a file can be undone through the
			// editor.
			HdpServerInfoItemsCommand command = new HdpServerInfoItemsCommand(configWorkingCopy,
					map.values().toArray(new IHdpServerInfoItem[map.size()]));
			editorPart.execute(command);
			
			// update validation
			updateValidation();
		}
		
		// items
		SortedEntryList<IHdpRuntimeModule> entries = new SortedEntryList<IHdpRuntimeModule>();
		// Hidden modules get no rows; the rest are keyed by display order and description and read
		// back in sorted order through next() and current().
		for (IHdpRuntimeModule module : configWorkingCopy.getRuntimeConfiguration().getRuntimeAllModules()) {
			if (!module.isVisible()) {
				continue;
			}
			entries.add(module.getDisplayOrder(), module.getDescription(), module);
		}
		entries.sort();

		HashMap<String, String> imageMap = new HashMap<String, String>();

		while (entries.next()) {
			IHdpRuntimeModule module = entries.current();
			String moduleName = module.getName();
			String desc = module.getDescription();
			String imageName = module.getImageName();
			// Remembers each module's image so that leftover items below can show the image of
			// their module.
			imageMap.put(moduleName, imageName);

			IHdpRuntimeSetting setting = module.getModuleSetting();
			
			for (IHdpRuntimeInfoItem info : setting.getRuntimeInfoItems()) {
				// Optional runtime items get no row here; if a stored item has that name, it stays
				// in the map and appears among the leftover rows.
				if (info.isOptional()) {
					continue;
				}
				// value
				String value = null;
				// Removing the match means each stored item produces at most one row; the value
				// stays null when nothing is stored under that name.
				IHdpServerInfoItem item = map.remove(info.getItemName());
				if (item != null) {
					value = item.getItemValue();
				}
				
				// For these rows, column 1 shows the module description rather than the module
				// name.
				this.addRow(info.getItemName(), desc, imageName, info.getItemDescription(), value);
			}
		}
		
		// Rows for stored items that no required runtime item claimed; their module name is used
		// as is, and the image lookup yields null for modules seen above without an image or not
		// seen at all.
		for (final IHdpServerInfoItem item : map.values()) {
			this.addRow(item.getItemName(), item.getModuleName(), imageMap.get(item.getModuleName()),
					item.getItemDescription(), item.getItemValue());
		}

		// layout
		moduleTable.updateLayout();
		
		// loaded
		loaded = true;
		// From here on, value edits in the table are written back to the configuration.
		logger.log(HdpLogger.FINEST, "reloadModules", "end"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * add row.
	 * 
	 * @param itemName item name
	 * @param moduleName module name
	 * @param imageName imageName
	 * @param itemDesc item description
	 * @param itemValue item value
	 */
	private void addRow(final String itemName, final String moduleName, final String imageName, final String itemDesc, final String itemValue) {
		
		// The item name is kept as row data because the edit listener rebuilds every item from the
		// row contents.
		final TableItem row = moduleTable.createItem();
		row.setData(itemName);
		row.setText(1, moduleName);
		row.setText(2, itemDesc);
		if (itemValue != null) {
			row.setText(3, itemValue);
		}
		
		// image
		if (imageName != null) {
			moduleTable.loadImage(row, imageName, 0);
		}
		
		// The editor sits over column 3 and is registered under editor index 0, which the listener
		// below walks with getEditorCount(0).
		final Text itemValueText = moduleTable.createTextEditor(0,  row, 3, false);
		if (itemValue != null) {
			// Setting the text fires the modify listener, but during refreshItems loaded is false,
			// so only the row text is updated.
			itemValueText.setText(itemValue);
		}
		itemValueText.addModifyListener(new ModifyListener() {
			public final void modifyText(final ModifyEvent e) {
				// value
				row.setText(3, itemValueText.getText());
				
				if (!loaded) {
					return;
				}
				
				// update server item
				logger.log(HdpLogger.FINEST, "updateInfoItems", "build server Items"); //$NON-NLS-1$ //$NON-NLS-2$
				// Every keystroke rebuilds the complete item list from all rows, so the command
				// replaces the whole set.
				ArrayList<IHdpServerInfoItem> list = new ArrayList<IHdpServerInfoItem>();
				
				for (int i = 0; i < moduleTable.getEditorCount(0); i++) {
					TableEditor editor = moduleTable.getEditor(0, i);
					TableItem item = editor.getItem();
					String itemName = (String) item.getData();
					String name = item.getText(1);
					String desc = item.getText(2);
					String value = item.getText(3);
					// Values that are blank after trimming are dropped, so clearing a field
					// removes that item from the configuration; for example, "  " becomes null and
					// the row is skipped.
					if (value != null) {
						value = value.trim();
						if (value.length() == 0) {
							value = null;
						}
					}
					if (value == null) {
						continue;
					}
					// The module text is taken from column 1, which for runtime rows holds the
					// module description.
					IHdpServerInfoItem serverInfoItem = IHdpCommon.API.createServerInfoItem(itemName, name, null, desc, value);
					logger.log(HdpLogger.FINEST, "updateInfoItems", "Server Item, itemName: " + itemName + //$NON-NLS-1$ //$NON-NLS-2$
							", moduleName: " + name + ", itemDesc: " + desc + ", itemValue: " + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					list.add(serverInfoItem);
				}

				HdpServerInfoItemsCommand command = new HdpServerInfoItemsCommand(configWorkingCopy,
						list.toArray(new IHdpServerInfoItem[list.size()]));
				editorPart.execute(command);
				
				// update validation
				updateValidation();
			}
		});
	}

	/**
	 * apply settings.
	 */
	private boolean applySettings() {
		// if not loaded, do nothing
		if (!loaded) {
			// Returning false makes the Setup handler stop before calling setupExternalCluster.
			return false;
		}
		
		// Blank fields become null rather than empty strings before they reach the SSH shell and
		// the command.
		String host = trimToNull(hostText.getText());

		String portStr = portText.getText();
		String user = trimToNull(userText.getText());
		String profileScripts = trimToNull(profileScriptsText.getText());
		String workingDir = trimToNull(workingDirText.getText());
		

		int port = 0;
		// The verify listener allows only digits, so the port text is either empty (giving 0) or
		// numeric.
		if (portStr.length() > 0) {
			port = Integer.parseInt(portStr);
		}
		
		// check the ssh connection
		
		ISshShell shell = IHdpEngine.API.createSshShell(host, port, user, null, null, null);
		try {
			shell.open();
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "updateExternlCluster", //$NON-NLS-1$
					"Fail ssh open: " + e.getMessage()); //$NON-NLS-1$
			MessageDialog.openError(parentComposite.getShell(), 
					Messages.EditorPartHdpExternalCluster_PageTitle,
					e.getMessage());
			return false;
			
		} finally {
			// The shell is closed on both paths, and any exception from close is ignored so that
			// it cannot hide the result of open.
			try {
				shell.close();
			} catch (Exception e) {}
		}
		
		// Reached only after a successful connection test, so the stored host, port and user are
		// settings that could be opened.
		HdpServerExternalClusterCommand command = new HdpServerExternalClusterCommand(configWorkingCopy,
				host,
				port,
				user,
				profileScripts,
				workingDir, null);
		this.editorPart.execute(command);
		
		return true;
	}
	
	/**
	 * update validation.
	 */
	private void updateValidation() {
		
		// A null status is treated as valid and clears any earlier error message in the editor.
		IStatus retStatus = this.serverWorkingCopy.validate();
		
		if (retStatus == null || retStatus.isOK()) {
			this.editorPart.setErrorMessage(null);
			
		} else {
			logger.log(HdpLogger.INFO, "validate", "Fail validate: " + retStatus.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			this.editorPart.setErrorMessage(retStatus.getMessage());
		}
	}
	
	/**
	 * trim to null.
	 * 
	 * @param s string to trim
	 * @return trimmed string, or null if empty
	 */
	private static String trimToNull(final String s) {
		// The input must not be null; for example, " a " gives "a" and "   " gives null.
		String ret = s.trim();
		if (ret.length() == 0) {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Keeps null configuration values from reaching Text.setText, which SWT rejects with an
	 * exception.
	 */
	private static String nullToEmpty(final String s) {
		String ret = s;
		if (ret == null) {
			ret = "";
		}
		return ret;
	}
	
}
