/*
 * Lets the user pick a version from the module's versions and lists the package file names the
 * engine reports for it. A file can be attached to the selected package through a file dialog. The
 * table rows and packageNames are kept index for index: loadPackages rebuilds both together, the
 * upload button writes into the row at the selected index, and okPressed maps row i to files[i].
 * The install runs under a ProgressMonitorDialog on a forked thread with no cancel button. Its
 * resulting status decides between an error message and a success message.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.HdpMonitor;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that installs one version of a runtime module from package files the user picks on the
 * local file system. OK makes the chosen version the module's working version and installs the
 * packages that were given a file; the dialog stays open when the install fails.
 */
class CustomInstallDialog extends HdpDialog {
	private static final transient HdpUILogger logger = new HdpUILogger(CustomInstallDialog.class);

	private IHdpRuntimeConfigurationWorkingCopy runtimeConfig;

	private IHdpRuntimeModuleWorkingCopy module;

	private Combo versionCombo;

	private Table packageTable;

	/**
	 * Starts empty so the upload button and okPressed work on zero rows. After loadPackages it
	 * always has the same length and order as the table rows.
	 */
	private String[] packageNames = new String[0];

	public CustomInstallDialog(Shell parentShell, IUIHelpSystem helpSystem,
			IHdpRuntimeConfigurationWorkingCopy runtimeConfig, IHdpRuntimeModuleWorkingCopy module) {
		super(parentShell, helpSystem);
		this.runtimeConfig = runtimeConfig;
		this.module = module;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.CustomInstallDialog_DialogTitle);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;

		new Label(composite, SWT.NONE).setText(Messages.CustomInstallDialog_Name);
		Text nameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText(module.getName());

		new Label(composite, SWT.NONE).setText(Messages.CustomInstallDialog_Version);
		versionCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		versionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		versionCombo.setItems(module.getVersions());
		// Preselects the module's working version, falling back to the runtime's default for the
		// module. If both are null, no version is set in the combo.
		String version = module.getWorkingVersion();
		if (version == null) {
			version = runtimeConfig.getModuleDefaultVersion(module);
		}
		if (version != null) {
			versionCombo.setText(version);
		}
		// Each version change rebuilds the package table from the engine, which drops any files
		// already picked.
		versionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadPackages();
			}
		});

		packageTable = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		packageTable.setHeaderVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.widthHint = 500;
		data.heightHint = 120;
		packageTable.setLayoutData(data);
		TableColumn column = new TableColumn(packageTable, SWT.NONE);
		column.setText(Messages.CustomInstallDialog_Package);
		column.setWidth(200);
		column = new TableColumn(packageTable, SWT.NONE);
		column.setText(Messages.CustomInstallDialog_File);
		column.setWidth(300);

		// The chosen file goes into the File column of the selected package.
		Button uploadButton = ButtonFactory.createButton(composite, Messages.CustomInstallDialog_UploadFile);
		uploadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = packageTable.getSelectionIndex();
				if (index < 0) {
					return;
				}
				// The package name is offered as the default file name. A cancelled file dialog
				// returns null and leaves the cell as it was.
				FileDialog dialog = new FileDialog(getShell());
				dialog.setFileName(packageNames[index]);
				String file = dialog.open();
				if (file != null) {
					packageTable.getItem(index).setText(1, file);
				}
			}
		});

		// Fills the table for the preselected version before the dialog is shown.
		loadPackages();
		Dialog.applyDialogFont(composite);
		return composite;
	}

	/**
	 * Lists the package files of the chosen version, none of them with a file yet.
	 */
	private void loadPackages() {
		packageTable.removeAll();
		try {
			// Passes the versions of every module to the engine, not just this module's.
			packageNames = IHdpEngine.API.getRuntimeInstallPackageFileNames(getVersions(), module);
		} catch (HdpException e) {
			logger.log(HdpLogger.WARNING, "loadPackages", "Fail to get package file names", e);
			// On failure the table stays empty, and okPressed would then install with empty name
			// and file arrays.
			packageNames = new String[0];
		}
		for (String name : packageNames) {
			new TableItem(packageTable, SWT.NONE).setText(0, name);
		}
	}

	/**
	 * The working versions of all modules, with this module's version taken from the combo.
	 */
	private Map<String, String> getVersions() {
		Map<String, String> versions = new HashMap<String, String>();
		for (IHdpRuntimeModuleWorkingCopy md : runtimeConfig.getRuntimeModulesWorkingCopy()) {
			versions.put(md.getName(), md.getWorkingVersion());
		}
		// Overrides this module's working version with the combo text. For example, hadoop working
		// at 2.7.3 with 2.8.5 chosen maps hadoop to 2.8.5 while the other modules keep theirs.
		versions.put(module.getName(), versionCombo.getText());
		return versions;
	}

	protected void okPressed() {
		final Map<String, String> versions = getVersions();
		// One slot per package name. A row whose File cell is empty gets null, so the engine
		// receives a parallel array where null means no file was given for that package.
		final File[] files = new File[packageNames.length];
		for (int i = 0; i < files.length; i++) {
			String path = packageTable.getItem(i).getText(1);
			files[i] = path.length() > 0 ? new File(path) : null;
		}
		// The working version changes before the install and stays changed even when an error
		// keeps the dialog open.
		module.setWorkingVersion(versionCombo.getText());

		// A one-element array lets the runnable, which runs on another thread, hand its status
		// back to this method.
		final HdpStatus[] status = new HdpStatus[1];
		try {
			// fork true runs the install off the UI thread, and cancelable false gives no cancel
			// button. run returns only after the runnable has finished.
			new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						status[0] = IHdpEngine.API.runtimeInstallPackageFiles(runtimeConfig, versions, module,
								packageNames, files, IHdpCommon.API.createProgressMonitor(new HdpMonitor(monitor),
										Messages.CustomInstallDialog_DialogTitle));
					} catch (HdpException e) {
						// An HdpException becomes its own status instead of escaping the runnable.
						status[0] = e.getStatus();
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Any other exception thrown in the runnable arrives wrapped here and becomes an error
			// status carrying the cause's message.
			status[0] = new HdpStatus(HdpStatus.ERROR, e.getCause().getMessage(), e.getCause());
		} catch (InterruptedException e) {
			// An interrupted run is recorded as the cancel status.
			status[0] = HdpStatus.CANCEL_STATUS;
		}

		// Only ERROR severity keeps the dialog open. A null status or any other severity ends with
		// the success message and closes the dialog.
		if (status[0] != null && status[0].getSeverity() == HdpStatus.ERROR) {
			logger.log(HdpLogger.WARNING, "okPressed", "Custom install failed: " + status[0].getMessage());
			MessageDialog.openError(getShell(), Messages.CustomInstallDialog_DialogTitle, status[0].getMessage());
			// Returning without super.okPressed leaves the dialog open with the chosen files still
			// in the table.
			return;
		}
		MessageDialog.openInformation(getShell(), Messages.CustomInstallDialog_DialogTitle,
				Messages.CustomInstallDialog_InstallDone);
		// Reached only after the success message has been dismissed, since openInformation blocks
		// until then.
		super.okPressed();
	}
}
