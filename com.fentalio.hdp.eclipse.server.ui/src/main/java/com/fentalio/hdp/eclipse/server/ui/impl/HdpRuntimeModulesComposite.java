/*
 * Builds the wizard page where a user picks a local JDK, a profile version and per-module versions
 * for an HDP runtime, then installs the chosen modules. The constructor lays out the widgets and
 * wires their listeners, but the controls stay empty until setRuntime fills the JDK combo, builds
 * the module rows and validates. Most actions write into the runtime configuration working copy
 * taken from hdpRuntime. They then call loadModules to rebuild the table from that copy and
 * validate to refresh the wizard message and the install button. Each table row gets one version
 * combo in editor set 0 and one force-download checkbox in editor set 1 of moduleTable, and
 * installSelectedModules reads them back by row. The readOnly flag disables the editing controls
 * throughout.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.server.HdpRunnableStatusListener;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

class HdpRuntimeModulesComposite extends RuntimeComposite {
	/**
	 * Shared with CheckBoxSelectionListener, which logs through it.
	 */
	static final transient HdpUILogger logger = new HdpUILogger(
			HdpRuntimeModulesComposite.class);

	private Composite parent;
	private IHdpWizardHandle wizardHandle;
	private Combo jdkCombo;
	private Combo profileCombo;
	private Button installedJdksButton;
	/**
	 * Each row holds one module: editor set 0 holds the version combos of column 2 and set 1 the
	 * force-download checkboxes of column 3, created in row order.
	 */
	private TableHelper moduleTable;
	private Button updateVersionsButton;
	private Button defaultVersionsButton;
	private Button selectAllButton;
	private Button clearAllButton;
	private Button restoreDefaultsButton;
	private Button customInstallButton;
	private Button retrieveFilesButton;
	private Button validateModulesButton;
	/**
	 * Package-visible so CheckBoxSelectionListener can enable it; apart from that listener only
	 * validate turns it on, and loadModules turns it off on every rebuild.
	 */
	Button installButton;
	/**
	 * When filled from getLocalJDKInfos, combo index i refers to jdkInfos[i]; the extra read-only
	 * entry that initJdkSelection may add to the combo has no slot here.
	 */
	private IHdpJDKInfo [] jdkInfos;
	static final class VersionComparator implements Comparator {
		/**
		 * Compares dot-separated segments as integers from the left and returns the first nonzero
		 * difference. For example "2.10" against "2.9" gives 10 - 9 = 1, so 2.10 sorts after 2.9,
		 * unlike plain string order.
		 */
		private static int compareVersions(String s1, String s2) {
			String [] segs1 = s1.split("\\.");
			String [] segs2 = s2.split("\\.");
			for (int i=0; i < segs1.length && i < segs2.length; i++) {
				int v1 = 0;
				int v2 = 0;
				// A segment that fails to parse leaves the unassigned values at 0: if segs1[i]
				// fails, both stay 0 and the segment counts as equal; if only segs2[i] fails, v1
				// is compared with 0.
				try {
					v1 = Integer.parseInt(segs1[i]);
					v2 = Integer.parseInt(segs2[i]);
				} catch (Throwable e) {
					// ignore
				}
				int d = v1 - v2;
				if (d != 0) {
					return d;
				}
			}
			// Reached when all shared segments are numerically equal, e.g. "1.0" against "1.00" or
			// "2.1" against "2.1.3", so lexical order breaks the tie and "2.1" comes first.
			return s1.compareTo(s2);
		}
		
		@Override
		public int compare(Object v1, Object v2) {
			return compareVersions((String)v1, (String)v2);
		}
	}

	/**
	 * Lays out a three-column grid: the JDK row, the profile row, the module table with a button
	 * column beside it, then the validate checkbox and the install button. Any exception while
	 * building is logged and swallowed, which can leave a partly built page.
	 */
	protected HdpRuntimeModulesComposite(Composite parent,
			IHdpWizardHandle wizardHandle) {
		super(parent, wizardHandle);
		this.parent = parent;
		this.wizardHandle = wizardHandle;

		try {
			logger.log(HdpLogger.FINEST, "createControl", "start");

			GridLayout layout = new GridLayout();
			layout.numColumns = 3;
			setLayout(layout);

			GridData data = new GridData(GridData.FILL_BOTH);
			setLayoutData(data);

			//
			// first line: hadoop installed jdks and preference link button
			//
			Label installedLabel = new Label(this, SWT.NONE);
			installedLabel.setText(Messages.RuntimeCompositeModules_installedJRE);
			data = new GridData();
			installedLabel.setLayoutData(data);

			jdkCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			jdkCombo.setLayoutData(data);
			// Copies the chosen JDK's path and version into the working copy, then rebuilds the
			// rows so the force-download checkboxes see that a JDK is now chosen.
			jdkCombo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent se) {
					widgetSelected(se);
				}

				public void widgetSelected(SelectionEvent se) {
					int i = jdkCombo.getSelectionIndex();
					hdpRuntime.getHdpRuntimeConfigurationWorkingCopy()
					 .setJDKLocalWorkingDir(new File(jdkInfos[i].getPath()));
					hdpRuntime.getHdpRuntimeConfigurationWorkingCopy()
					 .setJDKLocalWorkingVersion(jdkInfos[i].getVersion());
					loadModules();
					validate();
				}
			});

			installedJdksButton = ButtonFactory.INSTANCE.createButton(this,
					Messages.RuntimeCompositeModules_installedJREs);
			installedJdksButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					// Read before the preference dialog because initJdkSelection replaces the
					// combo items; the same position is reselected afterwards, which gives back
					// the same JDK only if the list order did not change.
					int i = jdkCombo.getSelectionIndex();

					// A cancelled preference dialog changes nothing.
					if (showPreferencePage()) {

						initJdkSelection();

						// Skipped when nothing was selected (index -1) or the list shrank below
						// the old position; initJdkSelection's own choice then stands.
						if (i >= 0 && i < jdkInfos.length) {
							jdkCombo.select(i);
							hdpRuntime.getHdpRuntimeConfigurationWorkingCopy()
							 .setJDKLocalWorkingDir(new File(jdkInfos[i].getPath()));
							hdpRuntime.getHdpRuntimeConfigurationWorkingCopy()
							 .setJDKLocalWorkingVersion(jdkInfos[i].getVersion());
						}
						loadModules();
						validate();
					}
				}
			});

			//
			// second line: choose profile version
			//
			Label profileLabel = new Label(this, SWT.NONE);
			profileLabel.setText(Messages.RuntimeCompositeModules_profileVersion);
			data = new GridData();
			profileLabel.setLayoutData(data);

			profileCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
			data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			profileCombo.setLayoutData(data);
			profileCombo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent se) {
					widgetSelected(se);
				}

				public void widgetSelected(SelectionEvent se) {
					// changeProfileVersion ignores text equal to the current profile, so
					// reselecting the same item rebuilds nothing.
					String item = profileCombo.getText();
					changeProfileVersion(item);
				}
			});
			
			//
			// third line: a table of hadoop modules
			//
			new Label(this, SWT.NONE);
			// The unlabeled Label just above fills the third cell of the profile row, so this
			// label starts a fresh row and spans all three columns.
			Label moduleLabel = new Label(this, SWT.NONE);
			moduleLabel.setText(Messages.RuntimeCompositeModules_hadoopModules);
			data = new GridData();
			data.horizontalSpan = 3;
			moduleLabel.setLayoutData(data);

			// Column 0 shows the module image, column 1 its name, column 2 the version combo and
			// column 3 the force-download checkbox.
			moduleTable = new TableHelper(this, 350, 450, 2);
			moduleTable.addRows(2);
			moduleTable.addColumn("", 0, 25, false);
			moduleTable.addColumn(Messages.RuntimeCompositeModules_ColumnName,
					30, 60, true);
			moduleTable.addColumn(
					Messages.RuntimeCompositeModules_ColumnVersion,
					20, 40, true);
			moduleTable
					.addColumn(
							Messages.RuntimeCompositeModules_ColumnForceDownload,
							20, 40, true);
			// Row selection only drives whether the custom-install and retrieve buttons are
			// enabled.
			moduleTable.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					updateCustomInstallButtons();
				}
			});

			// Stacks the action buttons in a single column in the grid cell to the right of the
			// table.
			Composite buttonComposite = new Composite(this, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = 1;
			layout.marginHeight = 5;
			layout.marginWidth = 0;
			layout.verticalSpacing = 5;
			layout.horizontalSpacing = 0;
			buttonComposite.setLayout(layout);
			data = new GridData(GridData.HORIZONTAL_ALIGN_END
					| GridData.VERTICAL_ALIGN_FILL);
			buttonComposite.setLayoutData(data);

			updateVersionsButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
					Messages.RuntimeCompositeModules_updateVersions);
			updateVersionsButton.setEnabled(true);
			updateVersionsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					// An ERROR or WARNING status is shown and suppresses the success dialog; a
					// null status or any other severity counts as success. The table is reloaded
					// in every case, but validate is not called.
					IStatus status = hdpRuntime.addLatestVersionRuntimeConfiguration();

					boolean bOK = true;
					if (status != null) {
						int severity = status.getSeverity();
						String message = status.getMessage();
						if (severity == IStatus.ERROR) {
							MessageDialog.openError(
									parent.getShell(),
									Messages.RuntimeCompositeModules_shdp_install,
									message);
							bOK = false;
						} else if (severity == IStatus.WARNING) {
							MessageDialog.openWarning(
									parent.getShell(),
									Messages.RuntimeCompositeModules_shdp_install,
									message);
							bOK = false;
						}
					}
					if (bOK) {
						MessageDialog
								.openInformation(
										parent.getShell(),
										Messages.RuntimeCompositeModules_shdp_install,
										Messages.RuntimeCompositeModules_shdp_retrieve_latest_versions);
					}

					loadModules();
				}
			});

			defaultVersionsButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
					Messages.RuntimeCompositeModules_defaultVersions);
			// Starts disabled; loadModules enables it only on an editable page whose working copy
			// reports latest versions that can be removed.
			defaultVersionsButton.setEnabled(false);
			defaultVersionsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					// Reports its status in the same way as the update button, but for removing
					// the latest-version configuration.
					IStatus status = hdpRuntime.removeLatestVersionRuntimeConfiguration();

					boolean bOK = true;
					if (status != null) {
						int severity = status.getSeverity();
						String message = status.getMessage();
						if (severity == IStatus.ERROR) {
							MessageDialog.openError(
									parent.getShell(),
									Messages.RuntimeCompositeModules_shdp_install,
									message);
							bOK = false;
						} else if (severity == IStatus.WARNING) {
							MessageDialog.openWarning(
									parent.getShell(),
									Messages.RuntimeCompositeModules_shdp_install,
									message);
							bOK = false;
						}
					}
					if (bOK) {
						MessageDialog
								.openInformation(
										parent.getShell(),
										Messages.RuntimeCompositeModules_shdp_install,
										Messages.RuntimeCompositeModules_shdp_remove_versions);
					}

					loadModules();
				}
			});

			selectAllButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
					Messages.RuntimeCompositeModules_selectAll, SWT.PUSH);
			data = new GridData(GridData.FILL_HORIZONTAL);
			selectAllButton.setLayoutData(data);
			selectAllButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					// Gives every visible module a version and then validates, since selecting
					// modules can change whether an install is still needed.
					setAllModuleSelection(true);

					loadModules();
					validate();
				}
			});

			clearAllButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
					Messages.RuntimeCompositeModules_clearAll, SWT.PUSH);
			data = new GridData(GridData.FILL_HORIZONTAL);
			clearAllButton.setLayoutData(data);
			clearAllButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					// Unlike select-all, only loadModules runs here, which leaves the install
					// button disabled until something calls validate again.
					setAllModuleSelection(false);

					loadModules();
				}
			});

			restoreDefaultsButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
					Messages.RuntimeCompositeModules_default);
			restoreDefaultsButton.setEnabled(true);
			restoreDefaultsButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					// Reloads the default versions into the working copy, then rebuilds the rows;
					// validate is not called.
					hdpRuntime.reloadDefaultVersionRuntimeConfiguration();

					loadModules();
				}
			});

			customInstallButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
					Messages.RuntimeCompositeModules_CustomInstall);
			customInstallButton.setEnabled(false);
			customInstallButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					int index = moduleTable.getSelectionIndex();
					// A negative index means no row is selected.
					if (index < 0) {
						return;
					}

					TableItem item = moduleTable.getItem(index);
					if (item == null) {
						return;
					}

					IHdpRuntimeModuleWorkingCopy md = (IHdpRuntimeModuleWorkingCopy) item
							.getData();
					IHdpRuntimeConfigurationWorkingCopy rt = hdpRuntime
							.getHdpRuntimeConfigurationWorkingCopy();

					// The dialog works on this module's working copy and may change its versions;
					// on OK only this row's combo is refreshed, not the whole table.
					final CustomInstallDialog dialog = new CustomInstallDialog(
							parent.getShell(), wizardHandle, rt, md);
					int rc = dialog.open();
					if (rc == Window.OK) {
						String workingVersion = md.getWorkingVersion();
						String [] versions = md.getVersions();
						// Editor set 0 at the row index is this row's version combo. setItems
						// replaces its list with the raw versions, without the leading empty entry
						// or the "*" default marker that loadModules adds.
						TableEditor editor = moduleTable.getEditor(0, index);
						CCombo versionCombo = (CCombo) editor.getEditor();
						if (versions != null) {
							versionCombo.setItems(versions);
						}
						if (workingVersion != null) {
							versionCombo.setText(workingVersion);
						}
					}
				}
			});

			retrieveFilesButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
					Messages.RuntimeCompositeModules_RetrieveInstalledFiles);
			retrieveFilesButton.setEnabled(false);
			retrieveFilesButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					// Retrieval is allowed in read-only mode as well, since
					// updateCustomInstallButtons enables this button for any selected row.
					int index = moduleTable.getSelectionIndex();
					if (index < 0) {
						return;
					}

					TableItem item = moduleTable.getItem(index);
					if (item == null) {
						return;
					}

					IHdpRuntimeModuleWorkingCopy md = (IHdpRuntimeModuleWorkingCopy) item
							.getData();

					retrieveInstalledFiles(md);
				}
			});

			// When unchecked, validate and isValid skip validateRuntimeModules, but the JVM and
			// install checks still run.
			validateModulesButton = new Button(this, SWT.CHECK);
			validateModulesButton
					.setText(Messages.RuntimeCompositeModules_validateModules);
			validateModulesButton.setSelection(true);
			data = new GridData();
			data.horizontalSpan = 2;
			validateModulesButton.setLayoutData(data);

			installButton = ButtonFactory.INSTANCE.createButton(this,
					Messages.RuntimeCompositeModules_install);
			// Stays disabled until validate finds that an install is needed or a force-download
			// box is ticked.
			installButton.setEnabled(false);
			installButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					installSelectedModules();
				}
			});

			// Applied after every child exists so all controls get the dialog font.
			Dialog.applyDialogFont(this);

			logger.log(HdpLogger.FINEST, "createControl", "end");

		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "createControl",
					"fail to createControl: " + e.getMessage(), e);
		}
	}

	@Override
	public final void setRuntime(final IRuntimeWorkingCopy runtime) {
		logger.log(HdpLogger.FINEST, "setRuntime", "start");
		super.setRuntime(runtime);

		// init field value
		if (runtimeWorkingCopy == null) {
			return;
		}

		if (isDisposed()) {
			return;
		}

		try {
			initJdkSelection();
			loadModules();
			validate();
		} catch (Throwable te) {
			logger.log(HdpLogger.SEVERE, "setRuntime",
					"Fail to get _installableRuntime", te);
		}

		logger.log(HdpLogger.FINEST, "setRuntime", "end");
	}

	private void refreshState() {
		// Used after modal dialogs and the install job, when the page may have been disposed in
		// the meantime.
		if (!isDisposed()) {
			loadModules();
			validate();
		}
	}

	@Override
	public final boolean isValid() {
		if (readOnly) {
			return true;
		}

		IStatus status = null;

		status = hdpRuntime.validateLocalJVM();
		String statusMessage = null;
		if (status != null) {
			statusMessage = status.toString();
		}
		logger.log(HdpLogger.FINEST, "isComplete",
				"validateLocalJVM status: " + statusMessage);

		boolean bNeedValidModules = validateModulesButton.getSelection();
		if (bNeedValidModules) {
			if (isAcceptable(status)) {

				status = hdpRuntime.validateRuntimeModules();

				statusMessage = null;
				if (status != null) {
					statusMessage = status.toString();
				}
				logger.log(HdpLogger.FINEST, "isComplete",
						"validateRuntimeModules status: " + statusMessage);
			}
		}

		// status here is the JVM result or the module result, whichever ran last.
		if (isAcceptable(status)) {

			status = hdpRuntime.validateRuntimeInstall();

			statusMessage = null;
			if (status != null) {
				statusMessage = status.toString();
			}
			logger.log(HdpLogger.FINEST, "isComplete",
					"validateRuntimeInstall status: " + statusMessage);
		}

		return isAcceptable(status);
	}

	//
	// ////////////////////////////////////////////////
	// Internal methods
	// ////////////////////////////////////////////////
	//

	private void initJdkSelection() {
		// Rebuilds jdkCombo from getLocalJDKInfos and selects the entry whose path equals the
		// absolute path of the working copy's JDK directory.
		logger.log(HdpLogger.FINEST, "init", "start");

		if (runtimeWorkingCopy == null) {
			logger.log(HdpLogger.FINEST, "init",
					"name or hdp runtime working copy is null");
			return;
		}

		IHdpRuntimeConfigurationWorkingCopy wc = hdpRuntime
				.getHdpRuntimeConfigurationWorkingCopy();

		// chose initial jdk
		String jdkHomeWorkingPath = null;
		logger.log(HdpLogger.FINEST, "init", "choosing initial jdk");
		// Replaced on every call, so combo indices and jdkInfos line up again after the JRE
		// preference page changes the list.
		jdkInfos = hdpRuntime.getLocalJDKInfos();
		logger.log(HdpLogger.FINEST, "init", "load _jdkInfos: "
				+ jdkInfos.length);

		String[] items = new String[jdkInfos.length];
		for (int i = 0; i < jdkInfos.length; i++) {
			items[i] = jdkInfos[i].getName();
		}

		jdkCombo.setItems(items);

		File jdkHomeWorkingFile = wc.getJDKLocalWorkingDir();
		if (jdkHomeWorkingFile != null) {
			jdkHomeWorkingPath = jdkHomeWorkingFile.getAbsolutePath();
		}
		logger.log(HdpLogger.FINEST, "init", "jdkHomeWorkingPath: "
				+ jdkHomeWorkingPath);

		if (jdkHomeWorkingPath != null) {
			boolean bChecked = false;
			// There is no break, so if several entries share the path the last of them stays
			// selected.
			for (int i = 0; i < jdkInfos.length; i++) {
				if (jdkInfos[i].getPath().equals(
						jdkHomeWorkingFile.getAbsolutePath())) {
					logger.log(HdpLogger.FINEST, "init",
							"select JDK combo: " + i);
					jdkCombo.select(i);
					bChecked = true;
				}
			}

			if (!bChecked) {
				// In read-only mode a stored JDK that is not in the list is shown as an extra last
				// item named by its path, with the stored version, so the page can still display
				// it.
				if (readOnly) {
					String jdkVer = wc.getJDKLocalWorkingVersion();

					String[] items2 = new String[jdkInfos.length + 1];
					IHdpJDKInfo[] jdkInfos2 = new IHdpJDKInfo[jdkInfos.length + 1];
					for (int i = 0; i < jdkInfos.length; i++) {
						jdkInfos2[i] = jdkInfos[i];
						items2[i] = jdkInfos[i].getName();
					}
					jdkInfos2[jdkInfos.length] = IHdpCommon.API
							.createJDKInfo(jdkHomeWorkingPath,
									jdkHomeWorkingPath, jdkVer);
					items2[jdkInfos.length] = jdkHomeWorkingPath;

					logger.log(HdpLogger.FINEST, "init",
							"jdkHomeWorkingPath does not in eclipse VM, add: "
									+ jdkHomeWorkingPath + ", " + jdkVer);
					jdkCombo.setItems(items2);
					jdkCombo.select(items2.length - 1);
				} else {
					// In editable mode nothing is selected, so jdkCombo's text stays empty and
					// loadModules and validate treat the page as having no JDK.
					jdkCombo.select(-1);
				}
			}
		} else {
			// When no JDK is stored, the first discovered one becomes the default and is written
			// into the working copy; with an empty list nothing is chosen.
			if (jdkInfos.length > 0) {
				wc.setJDKLocalWorkingDir(new File(jdkInfos[0].getPath()));
				wc.setJDKLocalWorkingVersion(jdkInfos[0].getVersion());
				jdkCombo.select(0);
				logger.log(HdpLogger.FINEST, "init",
						"select default JDK: " + jdkInfos[0].getPath());
			}
		}

		logger.log(HdpLogger.FINEST, "init", "end");
	}

	/**
	 * Rebuilds the profile combo, the button states and every module row from the working copy. It
	 * always leaves installButton disabled, so callers that want it re-enabled must call validate
	 * afterwards.
	 */
	private void loadModules() {
		logger.log(HdpLogger.FINEST, "load", "start");

		IHdpRuntimeConfigurationWorkingCopy rt = hdpRuntime
				.getHdpRuntimeConfigurationWorkingCopy();
		IHdpRuntimeModuleWorkingCopy[] modules = rt
				.getRuntimeModulesWorkingCopy();

		jdkCombo.setEnabled(!readOnly);
		installedJdksButton.setEnabled(!readOnly);

		profileCombo.setEnabled(!readOnly);

		boolean jdkSelected = false;
		// An empty combo text means no JDK is chosen, which disables every force-download checkbox
		// built below.
		if (jdkCombo.getText().length() > 0) {
			jdkSelected = true;
		}

		profileCombo.removeAll();
		String [] profileVerions = rt.getProfileVersions();
        for (String profileVersion : profileVerions) {
            profileCombo.add(profileVersion);
        }
        profileCombo.setText(rt.getCurrentProfileVersion());

		// Old editors are removed before the rows are rebuilt; updateVersionSelection later finds
		// each row's checkbox by its row number in editor set 1.
		moduleTable.clearEditors();
		installButton.setEnabled(false);

		updateVersionsButton.setEnabled(!readOnly);
		defaultVersionsButton.setEnabled(!readOnly && rt.hasLatestVersions());
		restoreDefaultsButton.setEnabled(!readOnly);
		selectAllButton.setEnabled(!readOnly);
		clearAllButton.setEnabled(!readOnly);
		customInstallButton.setEnabled(!readOnly);

		SortedEntryList moduledataEntries = new SortedEntryList();

		// Hidden modules are skipped; in read-only mode modules without a working version are
		// skipped too, so only selected modules appear.
		for (int i = 0; i < modules.length; i++) {
			IHdpRuntimeModuleWorkingCopy md = modules[i];
			if (!md.isVisible()) {
				continue;
			}
			String workingVersion = md.getWorkingVersion();

			if (workingVersion != null || !readOnly) {
				moduledataEntries.add(md.getDisplayOrder(), md.getDescription(), md);
			}
		}

		moduledataEntries.sort();

		int row = 0;
		while (moduledataEntries.next()) {
			final IHdpRuntimeModuleWorkingCopy md = (IHdpRuntimeModuleWorkingCopy) moduledataEntries
					.current();
			// Row number captured for the listeners, which use it to reach this row's checkbox.
			final int r = row;

			String moduleDescription = md.getDescription();
			String version = md.getWorkingVersion();
			String defaultVersion = rt.getModuleDefaultVersion(md);

			// A null version shows as empty text, and a version equal to the profile default gets
			// a trailing "*", so "1.2" becomes "1.2*"; updateVersionSelection strips that marker
			// again.
			if (version == null) {
				version = "";
			} else {
				if (version.equals(defaultVersion)) {
					version += "*";
				}
			}

			TableItem item = moduleTable.createItem();

			item.setData(md);

			// column 0
			String imageName = md.getImageName();
			moduleTable.loadImage(item, imageName, 0);

			// column 1
			item.setText(1, moduleDescription);

			// column 2
			final CCombo versionCombo = moduleTable.createComboEditor(0, item,
					2);
			String[] versions = md.getVersions();
			// Sorted with VersionComparator so that, for example, 1.10 is listed after 1.9.
			Arrays.sort(versions, new VersionComparator());
			
			boolean bSelected = false;
			
			// The empty first entry lets the user deselect the module; updateVersionSelection
			// turns empty text into a null working version.
			versionCombo.add("");
			for (int k = 0; k < versions.length; k++) {
				String vk = versions[k];
				// Items carry the same "*" marker as version, so the equality test below can match
				// the default entry.
				if (vk.equals(defaultVersion)) {
					vk = vk + "*";
				}
				versionCombo.add(vk);
				if (version.equals(vk)) {
					bSelected = true;
				}
			}
			
			// A version not matched in the loop is appended, so that setText can show it.
			if (!bSelected) {				
				versionCombo.add(version);
			}
			versionCombo.setText(version);
			versionCombo.setEnabled(!readOnly);

			// Both typing and picking from the list update the working copy through
			// updateVersionSelection.
			versionCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent me) {
					updateVersionSelection(versionCombo, md, r);
				}
			});
			versionCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent se) {
					updateVersionSelection(versionCombo, md, r);

				}
			});

			// column 3
			final Button forceDownloadCheckBox = moduleTable.createButtonEditor(1,
					item, 3);
			// At load time a checkbox needs an editable page and a chosen JDK;
			// updateVersionSelection later also requires a chosen version.
			forceDownloadCheckBox.setEnabled(!readOnly && jdkSelected);

			// Ticking the box enables install even when validate found nothing left to install, so
			// a forced download can run.
			forceDownloadCheckBox
					.addSelectionListener(new CheckBoxSelectionListener(
							this, forceDownloadCheckBox));

			row++;
		}

		moduleTable.updateLayout();

		logger.log(HdpLogger.FINEST, "load", "end");
	}

	@Override
	public final void validate() {
		logger.log(HdpLogger.FINEST, "validate", "start");

		if (hdpRuntime == null) {
			// Without a runtime an empty error message is posted and the install button is left
			// unchanged.
			wizardHandle.setMessage("", IMessageProvider.ERROR);
			logger.log(HdpLogger.INFO, "validate",
					"end with hdp runtime working copy null");
			return;
		}

		boolean bNeedValidModules = validateModulesButton.getSelection();
		logger.log(HdpLogger.INFO, "validate", "bNeedValidModules: "
				+ bNeedValidModules);

		boolean bValid = false;
		// Starts true so that an earlier failure keeps install disabled: if the JVM check is
		// unacceptable, the install check never runs and !bValidInstall is false.
		boolean bValidInstall = true;
		IStatus status = null;

		status = hdpRuntime.validateLocalJVM();
		bValid = isAcceptable(status);

		if (bValid) {
			if (bNeedValidModules) {
				status = hdpRuntime.validateRuntimeModules();
				bValid = isAcceptable(status);
			}
		}

		if (bValid) {
			status = hdpRuntime.validateRuntimeInstall();
			bValid = isAcceptable(status);
			bValidInstall = bValid;
		}

		// Receives whichever status ran last, which is the first failing one or else the install
		// result.
		checkStatus(status, true);

		wizardHandle.update();

		IHdpRuntimeConfigurationWorkingCopy rt = hdpRuntime
				.getHdpRuntimeConfigurationWorkingCopy();

		boolean isExpired = rt.getLicense().isExpired();

		boolean bJdkSelected = false;
		if (jdkCombo.getText().length() > 0) {
			bJdkSelected = true;
		}
		
		logger.log(HdpLogger.FINEST, "validate", "isExpired " + isExpired);

		// Install is offered only when the page is editable, the license is not expired, a JDK is
		// chosen and the install check ran and was unacceptable, that is, something still needs
		// installing.
		boolean bEnableInstall = !readOnly && !isExpired && !bValidInstall
				&& bJdkSelected;

		logger.log(HdpLogger.FINEST, "validate", "bValid: " + bValid
				+ ", bValidInstall: " + bValidInstall);
		logger.log(HdpLogger.FINEST, "validate", "bEnableInstall " + bEnableInstall);
		
		installButton.setEnabled(bEnableInstall);

		logger.log(HdpLogger.FINEST, "validate", "end");
	}

	/**
	 * Shows only the JDT Installed JREs page, found as a subnode of the Java base preference page,
	 * in its own preference dialog; returns true only when the user presses OK.
	 */
	private boolean showPreferencePage() {
		logger.log(HdpLogger.FINEST, "showPreferencePage", "start");

		IWorkbench workbench = PlatformUI.getWorkbench();
		PreferenceManager pm = workbench.getPreferenceManager();

		IPreferenceNode buildNode = pm.find("org.eclipse.jdt.ui.preferences.JavaBasePreferencePage");
		IPreferenceNode jvmNode = buildNode
				.findSubNode("org.eclipse.jdt.debug.ui.preferences.VMPreferencePage");

		PreferenceManager pageMgr = new PreferenceManager();
		pageMgr.addToRoot(jvmNode);
		PreferenceDialog dialog = new PreferenceDialog(getShell(), pageMgr);
		dialog.create();

		logger.log(HdpLogger.FINEST, "showPreferencePage", "end");
		
		if (dialog.open() == Window.OK) {
			return true;
		} else {
			return false;
		}
	}
	
	private void changeProfileVersion(String profileVersion) {
		IHdpRuntimeConfigurationWorkingCopy rt = hdpRuntime.getHdpRuntimeConfigurationWorkingCopy();
		String currentProfileVersion = rt.getCurrentProfileVersion();
		// An unchanged profile returns early, so versions are not reset and rows are not rebuilt.
		if (profileVersion.equals(currentProfileVersion)) {
			return;
		}
		
		rt.setCurrentProfileVersion(profileVersion);
		
		// The profile is set before the defaults are read, so getModuleDefaultVersion is asked
		// with the new profile in place. Only modules that already have a working version are
		// reset to their default; unselected modules stay unselected.
		IHdpRuntimeModuleWorkingCopy [] modules = rt.getRuntimeModulesWorkingCopy();
		for (int i = 0, n = modules.length; i < n; i++) {
			IHdpRuntimeModuleWorkingCopy module = modules[i];
			String ver = module.getWorkingVersion();
			if (ver != null) {
				String defaultVersion = rt.getModuleDefaultVersion(module);
				module.setWorkingVersion(defaultVersion);
			}
		}
		
		loadModules();
		validate();
	}
	
	private void updateCustomInstallButtons() {
		try {
			// Retrieve works on any selected row, even read-only; custom install also needs an
			// editable page. If reading the selection throws, only custom install is disabled.
			int index = moduleTable.getSelectionIndex();
			retrieveFilesButton.setEnabled(index >= 0);
			customInstallButton.setEnabled(!readOnly && index >= 0);
		} catch (Exception e) {
			logger.log(HdpLogger.INFO, "selectItem",
					"Fail to get selected item", e);
			customInstallButton.setEnabled(false);
		}
	}

	/**
	 * With true, each visible module keeps its working version or gets the default; with false,
	 * every visible module gets null. Hidden modules are untouched, and every deploy configuration
	 * gets selectAllDeployTypes in both cases. Callers reload the table afterwards.
	 */
	private void setAllModuleSelection(boolean bSelected) {
		IHdpRuntimeConfigurationWorkingCopy rt = hdpRuntime
				.getHdpRuntimeConfigurationWorkingCopy();
		IHdpRuntimeModuleWorkingCopy[] modules = rt
				.getRuntimeModulesWorkingCopy();
		for (int i = 0, n = modules.length; i < n; i++) {

			IHdpRuntimeModuleWorkingCopy md = modules[i];
			if (!md.isVisible()) {
				continue;
			}

			String workingVersion = md.getWorkingVersion();

			if (bSelected) {
				workingVersion = (workingVersion != null) ? workingVersion : rt.getModuleDefaultVersion(md);
			} else {
				workingVersion = null;
			}

			md.setWorkingVersion(workingVersion);
		}
		
		IHdpRuntimeDeployConfigurationWorkingCopy [] deploys = rt.getRuntimeDeployConfigurationsWorkingCopy();
		for (int i = 0, n = deploys.length; i < n; i++) {
			IHdpRuntimeDeployConfigurationWorkingCopy deploy = deploys[i];
			deploy.selectAllDeployTypes();
		}
	}
	
	/**
	 * Checks that the module has a chosen version and is installed under the current versions of
	 * all modules, then asks for a directory. It passes that directory to the engine's
	 * retrieveRuntimeInstallPackageFiles and shows the returned file names.
	 */
	private void retrieveInstalledFiles(IHdpRuntimeModuleWorkingCopy md) {
		IHdpRuntimeConfigurationWorkingCopy rt = hdpRuntime
				.getHdpRuntimeConfigurationWorkingCopy();
		String version = md.getWorkingVersion();

		if (version == null) {
			MessageDialog
					.openError(
							parent.getShell(),
							Messages.RuntimeCompositeModules_shdp_install,
							Messages.RuntimeCompositeModules_shdp_retrieve_select_version);
			return;
		}

		try {
			IHdpRuntimeConfigurationWorkingCopy wc = hdpRuntime
					.getHdpRuntimeConfigurationWorkingCopy();
			// Holds every module's name and working version, including hidden modules and null for
			// unselected ones.
			Map mvs = new HashMap();

			IHdpRuntimeModuleWorkingCopy[] ms = wc
					.getRuntimeModulesWorkingCopy();
			for (int i = 0, n = ms.length; i < n; i++) {
				IHdpRuntimeModuleWorkingCopy mi = ms[i];
				String name = mi.getName();
				String mver = mi.getWorkingVersion();
				mvs.put(name, mver);
			}

			boolean isModuleInstalled = IHdpEngine.API.isRuntimeModuleInstalled(mvs, md);

			// A module that is not installed is reported with the same select-version message as a
			// missing version.
			if (!isModuleInstalled) {
				MessageDialog
						.openError(
								parent.getShell(),
								Messages.RuntimeCompositeModules_shdp_install,
								Messages.RuntimeCompositeModules_shdp_retrieve_select_version);
				return;
			}

			DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
			String dir = dialog.open();
			// A cancelled directory dialog returns null and ends the method without a message.
			if (dir != null) {
				Map versions = new HashMap();
				IHdpRuntimeModuleWorkingCopy[] wms = rt
						.getRuntimeModulesWorkingCopy();
				for (int i = 0, n = wms.length; i < n; i++) {
					IHdpRuntimeModuleWorkingCopy wmd = wms[i];
					String wmdVersion = wmd.getWorkingVersion();
					String wmdName = wmd.getName();
					versions.put(wmdName, wmdVersion);
				}
				
				String [] files = IHdpEngine.API.retrieveRuntimeInstallPackageFiles(versions,
						md, new File(dir));

				StringBuilder sb = new StringBuilder();
				// Joins the names with ", ", so two files show as "a, b" in the done message.
				for (String file : files) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(file);
				}
				String message = sb.toString();

				MessageDialog
						.openInformation(
								parent.getShell(),
								Messages.RuntimeCompositeModules_shdp_install,
								NLS
										.bind(
												Messages.RuntimeCompositeModules_shdp_retrieve_done,
												message));
			}
			
		} catch (Exception e) {
			// Any failure from the engine calls is logged and its message shown; nothing is
			// rethrown.
			logger.log(HdpLogger.WARNING, "createControl", "Runtime retrive, "
					+ e.getMessage(), e);
			MessageDialog.openError(parent.getShell(),
					Messages.RuntimeCompositeModules_shdp_install,
					e.getMessage());
		}
	}

	/**
	 * Controls are disabled before the job runs. The success path and the cancel path restore them
	 * through refreshState. If wizardHandle.run throws, an error dialog is shown and the controls are
	 * restored through refreshState as well.
	 */
	private void installSelectedModules() {
		installedJdksButton.setEnabled(false);
		installButton.setEnabled(false);

		updateVersionsButton.setEnabled(false);
		defaultVersionsButton.setEnabled(false);
		restoreDefaultsButton.setEnabled(false);

		// Version combos are locked so that versions cannot change while the install is prepared
		// and runs.
		for (int i = 0; i < moduleTable.getEditorCount(0); i++) {
			TableEditor editor = moduleTable.getEditor(0, i);
			if (editor != null) {
				editor.getEditor().setEnabled(false);
			}
		}

		List installedComponentList = new ArrayList();
		List forceDownloadComponentList = new ArrayList();
		// Modules with a working version are collected for installedComponents, and those whose
		// box is ticked also go to forceDownloadComponents. Every checkbox is disabled along the
		// way.
		for (int i = 0; i < moduleTable.getEditorCount(1); i++) {
			TableEditor editor = moduleTable.getEditor(1, i);
			if (editor == null) {
				continue;
			}

			Button button = (Button) editor.getEditor();

			TableItem item = editor.getItem();
			IHdpRuntimeModuleWorkingCopy md = (IHdpRuntimeModuleWorkingCopy) item
					.getData();
			String version = md.getWorkingVersion();

			if (version != null) {
				String symbolicName = md.getName();

				if (button.getSelection()) {
					forceDownloadComponentList.add(symbolicName);
					logger.log(HdpLogger.FINEST, "doInstall",
							"forceDownloadComponent: " + symbolicName);
				}
				installedComponentList.add(symbolicName);
			}

			button.setEnabled(false);
		}

		String[] installedComponents = (String[]) installedComponentList
				.toArray(new String[installedComponentList.size()]);
		String[] forceDownloadComponents = (String[]) forceDownloadComponentList
				.toArray(new String[forceDownloadComponentList.size()]);

		boolean hasMakeModule = false;
		// The make-server dialog is checked only on Windows and macOS, and only when the selected
		// modules include ones needing a make step.
		if (IHdpEngine.API.isWindow()
				|| IHdpEngine.API.isMacOSX()) {
			hasMakeModule = IHdpEngine.API.hasInstallMakeModules(installedComponents);
		}
		if (hasMakeModule) {
			IHdpEnvConfiguration envConfiguration = IHdpCommon.API.getEnvConfiguration();

			String host = envConfiguration.getMakeServerHost();
			int port = envConfiguration.getMakeServerPort();
			String user = envConfiguration.getMakeServerUser();
			String workingDirectory = envConfiguration.getMakeServerWorkingDir();
			String javaHome = envConfiguration.getMakeServerJavaHome();

			HdpInstallSetupDialog dialog = new HdpInstallSetupDialog(parent
					.getShell(), wizardHandle, host, port, user,
					workingDirectory, javaHome);
			dialog.open();
			logger.log(HdpLogger.FINEST, "doInstall",
					"Make setup dialog return "
							+ dialog.getReturnCode());
			// Cancelling the make setup restores the controls and aborts before any install runs.
			if (dialog.getReturnCode() != Window.OK) {
				logger.log(HdpLogger.FINEST, "doInstall",
						"Make setup dialog return cancel");
				refreshState();
				return;
			}

			host = dialog.getHost();
			port = dialog.getPort();
			user = dialog.getUser();
			workingDirectory = dialog.getWorkingDirectory();
			javaHome = dialog.getJavaHome();

			// The dialog values are written back and saved before the install job starts.
			envConfiguration.setMakeServerHost(host);
			envConfiguration.setMakeServerPort(port);
			envConfiguration.setMakeServerUser(user);
			envConfiguration.setMakeServerWorkingDir(workingDirectory);
			envConfiguration.setMakeServerJavaHome(javaHome);
			envConfiguration.saveEnvProperties();
		}

		HdpRunnableStatusListener statusListener = new HdpRunnableStatusListener();
		// Only the force-download names are passed to the install; installedComponents is used
		// here solely for the make-module check above.
		IRunnableWithProgress op = hdpRuntime.createHdpRuntimeInstall(
				forceDownloadComponents, statusListener);

		logger.log(HdpLogger.FINEST, "doInstall", "Start install job");

		try {
			wizardHandle.run(true, true, op);
			logger.log(HdpLogger.FINEST, "doInstall", "Install job finish");

			// Errors and warnings from the job are read from statusListener rather than thrown; a
			// missing message falls back to a generic text.
			IStatus status = statusListener.getStatus();
			if (status != null) {
				int severity = status.getSeverity();
				String message = status.getMessage();
				if (severity == IStatus.ERROR) {
					if (message == null) {
						message = Messages.RuntimeCompositeModules_shdp_install_error;
					}
					MessageDialog
							.openError(
									parent.getShell(),
									Messages.RuntimeCompositeModules_shdp_install,
									message);
				} else if (severity == IStatus.WARNING) {
					if (message == null) {
						message = Messages.RuntimeCompositeModules_shdp_install_warnning;
					}
					MessageDialog
							.openWarning(
									parent.getShell(),
									Messages.RuntimeCompositeModules_shdp_install,
									message);
				}
			}

			refreshState();

		} catch (Exception e) {
			logger.log(HdpLogger.WARNING, "doInstall",
					"Runtime install interrupt, " + e.getMessage(), e);
			String message = e.getMessage();
			if (message == null) {
				message = Messages.RuntimeCompositeModules_shdp_install_error;
			}
			MessageDialog.openError(parent.getShell(),
					Messages.RuntimeCompositeModules_shdp_install, message);
			refreshState();
		}
	}

	/**
	 * Maps combo text back to a working version: a trailing "*" default marker is removed and
	 * empty text means the module is deselected (null). For example "1.2*" stores "1.2".
	 */
	private void updateVersionSelection(final CCombo versionCombo, final IHdpRuntimeModuleWorkingCopy md, final int row) {
		String text = versionCombo.getText();
		if (text.endsWith("*")) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.length() == 0) {
			text = null;
		}

		logger.log(HdpLogger.FINEST, "versionChange", "modifyText: "
				+ text);

		md.setWorkingVersion(text);

		// Runs before the checkbox is touched, so the install button reflects the new version
		// first.
		validate();

		// The row's checkbox is enabled only while a version is chosen and is always cleared, so a
		// force-download choice never carries over to another version.
		Button forceDownloadCheckBox = (Button) moduleTable.getEditor(1, row).getEditor();
		forceDownloadCheckBox.setEnabled(text != null);
		forceDownloadCheckBox.setSelection(false);
	}
}
