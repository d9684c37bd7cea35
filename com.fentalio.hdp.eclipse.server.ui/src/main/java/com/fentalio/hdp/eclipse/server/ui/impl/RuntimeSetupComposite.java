/*
 * Builds the SWT page of the runtime wizard where the user names the runtime, uploads a license,
 * deploys Cygwin from a chosen mirror (only when the inherited windowed flag is set), installs the
 * HDP tool, picks an install type and resets a deployed runtime. The constructor lays out every
 * control once; setRuntime and refresh then call loadConfiguration to push the runtime's state
 * into the controls, followed by validate to report a status through the wizard handle. Long
 * operations are handed to wizardHandle.run as runnables, and their outcome is read back from a
 * status listener before the environment configuration is saved and the page is refreshed. The
 * toolInstalled flag is set from the environment configuration in setRuntime and after a
 * successful install, and it drives both button enablement and validation.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpInstallType;
import com.fentalio.hdp.eclipse.server.common.IHdpLicenseReader;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.HdpRunnableStatusListener;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

/**
 * Runtime composite dedicated to setting up the Hadoop runtime environment:
 * the license, the Cygwin deployment, the HDP tool installation and the
 * install type.
 */
class RuntimeSetupComposite extends RuntimeComposite {
	private final static transient HdpUILogger logger = new HdpUILogger(RuntimeSetupComposite.class);
	/**
	 * This Composite's parent
	 */
	private Composite parent;
	/**
	 * The server runtime fragment name control
	 */
	private Text nameField;
	/**
	 * The server runtime license text
	 */
	private Text licenseText;
	/**
	 * Command button allowing to load the runtime license file from the local
	 * file system
	 */
	private Button loadLicenseButton;
	/**
	 * Button deploying Cygwin from the selected mirror site
	 */
	private Button deployCygwinButton;
	/**
	 * Check box forcing the Cygwin download even if Cygwin has already been
	 * downloaded
	 */
	private Button forceDownloadButton;

	/**
	 * Button to allow the installation of the hdp tool for the windows
	 * platform.
	 */
	private Button installToolButton;

	/**
	 * Check box enabling a new installation of the HDP tool even if it has
	 * already been installed
	 */
	private Button forceInstallButton;
	/**
	 * Button to reset the in-server runtime to a not deployed status
	 */
	private Button resetButton;
	/**
	 * Items are added in the same order as installTypes, so a selection index of this combo maps
	 * directly into that array.
	 */
	private Combo installTypeCombo;
	/**
	 * The combo used to select a download region
	 */
	private Combo cygwinRegionCombo;
	/**
	 * The combo listing the download sites of the region selected in
	 * {@link RuntimeSetupComposite#cygwinRegionCombo}
	 */
	private Combo cygwinUrlCombo;
	/**
	 * The cygwin packages text control
	 */
	private Text cygwinPackagesText;

	/**
	 * The Cygwin mirror site lists, indexed by region
	 */
	private Map<String, String[]> cygwinMirrorSites = new HashMap<String, String[]>();
	/**
	 * The available install types
	 */
	private IHdpInstallType[] installTypes;
	/**
	 * Indicate if hdp tool already installed
	 */
	private boolean toolInstalled;

	/**
	 * Creates a new runtime composition dedicated to setup the Hadoop runtime
	 * environment
	 * 
	 * @param parent
	 *            the parent composite
	 * @param wizardHandle
	 *            the wizard handle
	 */
	public RuntimeSetupComposite(Composite parent, IHdpWizardHandle wizardHandle) {
		super(parent, wizardHandle);
		// The parent is kept because the listeners below open their dialogs on its shell.
		this.parent = parent;
		// Exceptions from createControls are logged rather than rethrown, so construction
		// completes even if some controls were not created.
		try {
			createControls();
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "createControl", "fail to createControl: " + e.getMessage(), e);
		}
	}

	/**
	 * Overridden to load the selected runtime into the controls
	 * 
	 * @see com.fentalio.hdp.eclipse.server.ui.impl.RuntimeComposite#setRuntime(org.eclipse.wst.server.core.IRuntimeWorkingCopy)
	 */
	@Override
	public final void setRuntime(IRuntimeWorkingCopy newRuntime) {
		logger.log(HdpLogger.FINEST, "setRuntime", "start");
		super.setRuntime(newRuntime);
		// Recomputed on every runtime change from the environment configuration: any environment
		// that is not a first-time one counts as having the tool installed.
		toolInstalled = !IHdpCommon.API.getEnvConfiguration().isFirstTime();
		// With no working copy, only the Cygwin deploy button is touched; it is null-checked
		// because it exists only on a windowed platform.
		if (runtimeWorkingCopy == null) {
			if (deployCygwinButton != null) {
				deployCygwinButton.setEnabled(false);
			}

		} else {
			// For a writable runtime, the reset button is enabled only when a deployed runtime
			// exists; for a read-only runtime it keeps its current state, which is disabled after
			// construction.
			if (readOnly == false) {
				resetButton.setEnabled(hdpRuntime.hasRuntimeDeployed());
			}
			try {
				logger.log(HdpLogger.FINEST, "init", "start");

				if (runtimeWorkingCopy == null) {
					logger.log(HdpLogger.FINEST, "init", "name or hdp runtime working copy is null");
				} else {
					nameField.setText(runtimeWorkingCopy.getName());
				}

				// loadConfiguration must run before validate so that validation reads the freshly
				// reloaded control states.
				loadConfiguration();
				validate();

			} catch (Throwable t) {
				logger.log(HdpLogger.SEVERE, "setRuntime", "Fail to get _installableRuntime", t);
			}
		}
		logger.log(HdpLogger.FINEST, "setRuntime", "end");
	}

	/**
	 * Load attributes into GUI
	 */
	public final void refresh() {
		// Touching disposed SWT widgets throws, so reloading is skipped once the composite is
		// gone.
		if (!isDisposed()) {
			loadConfiguration();
			validate();
		}
	}

	/**
	 * Tells whether the license and the Cygwin settings are valid.
	 */
	@Override
	public final boolean isValid() {
		// a read-only runtime is always considered valid
		if (readOnly) {
			return true;
		}
		// License first, then Cygwin only on a windowed platform, then the packages text against
		// the saved packages; the last status computed decides. Example: license OK, Cygwin OK,
		// text "a b" while the saved value is "a" gives ERROR, so the page is invalid. The
		// toolInstalled flag is not consulted here, unlike in validate.
		IStatus status = hdpRuntime.validateLicense();
		if (isAcceptable(status)) {
			if (windowed) {
				status = hdpRuntime.validateCygwin();
				if (isAcceptable(status)) {
					// Only the field is trimmed; after a successful deploy the saved value is this
					// same trimmed text, so an unchanged field matches again.
					String packages = cygwinPackagesText.getText().trim();
					String runntimePackages = IHdpCommon.API.getEnvConfiguration().getCygwinPackages();
					if (!packages.equals(runntimePackages)) {
						status = new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
								Messages.RuntimeCompositeSetup_cygwin_Notdeploy, null);
					}
				}
			}
		}
		return isAcceptable(status);

	}

	/**
	 * Creates SWT controls for this instance.
	 */
	private void createControls() {
		logger.log(HdpLogger.FINEST, "createControl", "start");
		GridLayout layout = new GridLayout();
		// Two columns: most rows place a control on the left and an unused Label on the right, and
		// those spacer labels exist only to keep later controls in the correct grid cells.
		layout.numColumns = 2;
		setLayout(layout);

		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		data.widthHint = 400;
		setLayoutData(data);

		Label label = new Label(this, SWT.NONE);
		label.setText(Messages.RuntimeCompositeSetup_runtimeName);
		GridData data2 = new GridData();
		data2.horizontalSpan = 2;
		label.setLayoutData(data2);

		logger.log(HdpLogger.FINEST, "createControl", "name field management");
		nameField = new Text(this, SWT.BORDER);
		GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
		nameField.setLayoutData(data3);
		nameField.addModifyListener(new ModifyListener() {
			public final void modifyText(ModifyEvent e) {
				// This runs on every change, including the setText done in setRuntime, so the
				// working copy must be set before the name field is filled.
				runtimeWorkingCopy.setName(nameField.getText());
				validate();
			}
		});

		@SuppressWarnings("unused")
		Label label1 = new Label(this, SWT.NONE);

		// The license text is display-only; loadConfiguration fills it with the current license
		// description.
		licenseText = new Text(this, SWT.MULTI | SWT.WRAP);
		licenseText.setEnabled(false);
		GridData data4 = new GridData(GridData.HORIZONTAL_ALIGN_FILL, SWT.TOP, true, false, 1, 1);
		data4.widthHint = 470;
		licenseText.setLayoutData(data4);

		loadLicenseButton = ButtonFactory.createButton(this, Messages.RuntimeCompositeSetup_license_load);

		GridData data5 = new GridData(GridData.FILL_HORIZONTAL);
		loadLicenseButton.setLayoutData(data5);
		loadLicenseButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent event) {
				// The reader is used only to supply the file-extension filter for the dialog.
				IHdpLicenseReader reader = IHdpEngine.API.createHdpLicenseReader();
				IHdpEnvConfiguration config = IHdpCommon.API.getEnvConfiguration();
				FileDialog dialog = new FileDialog(getShell());
				dialog.setText(Messages.RuntimeCompositeSetup_license_select);
				dialog.setFilterExtensions(new String[] { reader.getLicenseFileExtension() });

				// The dialog returns null when cancelled, and a path that does not exist is
				// ignored without a message.
				String fileName = dialog.open();
				if (fileName != null) {
					File file = new File(fileName);
					if (file.exists()) {
						try {
							// The demo flag is captured before the upload so the switch can be
							// detected. For example, before=true and after=false deletes the
							// servers and the deployed runtime; a licensed-to-licensed upload
							// deletes nothing.
							boolean before = IHdpEngine.API.isDemo();

							config.uploadLicenseFile(file);

							// Leaving the demo mode deletes the servers and the deployed runtime.
							if (before && !IHdpEngine.API.isDemo()) {
								hdpRuntime.deleteServers();
								hdpRuntime.deleteDeployedRuntime();
							}

							// Reloading makes the license text show the newly uploaded license's
							// description.
							loadConfiguration();
							validate();
						} catch (Exception e) {
							// On an upload failure the exception message is shown, and the
							// controls are not reloaded.
							MessageBox box = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
							box.setMessage(e.getMessage());
							box.open();
						}
					}
				}
			}
		});

		logger.log(HdpLogger.FINEST, "createControl", "installable runtime management");
		// a. CYGWIN
		if (windowed) {
			// These saved values are read once and captured by the listeners below, so URL
			// preselection and the fallback package list use values from when the page was built,
			// not from later saves.
			final IHdpEnvConfiguration config = IHdpCommon.API.getEnvConfiguration();
			final String savedRegion = config.getCygwinRegion();
			final String savedArea = config.getCygwinArea();
			final String savedPackageUrl = config.getCygwinPackageUrl();
			final String savedPackages = config.getCygwinPackages();
			final String cygwinHome = config.getCygwinHome();
			Label label2 = new Label(this, SWT.NONE);
			label2.setText(Messages.RuntimeCompositeSetup_cygwin_download_region);
			label2.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			@SuppressWarnings("unused")
			Label label2a = new Label(this, SWT.NONE);

			cygwinRegionCombo = new Combo(this, SWT.BORDER);
			GridData datacygwinRegion = new GridData(
					GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
			cygwinRegionCombo.setLayoutData(datacygwinRegion);
			// Stays disabled until updateCygwinControls decides that a download is needed or
			// forced.
			cygwinRegionCombo.setEnabled(false);
			cygwinRegionCombo.addModifyListener(new ModifyListener() {
				public final void modifyText(ModifyEvent e) {
					// The region text is the key into cygwinMirrorSites; text with no entry, such
					// as a typed or empty value, leaves the URL list untouched.
					String regionCode = cygwinRegionCombo.getText();
					String[] regionCodeUrls = cygwinMirrorSites.get(regionCode);
					if (regionCodeUrls == null) {
						return;
					}
					cygwinUrlCombo.removeAll();
					// Entries have the form "area: url". The entry equal to the saved area and URL
					// is preselected, otherwise index 0. For example, saved area "A" and URL "u"
					// select the entry "A: u" at whatever index it has; if several entries match,
					// the last one wins.
					int idx = 0;
					for (int i = 0; i < regionCodeUrls.length; i++) {
						String regionCodeUrl = regionCodeUrls[i];
						cygwinUrlCombo.add(regionCodeUrl);
						if (regionCodeUrl.equals(savedArea + ": " + savedPackageUrl)) {
							idx = i;
						}
					}
					cygwinUrlCombo.select(idx);
				}
			});
			@SuppressWarnings("unused")
			Label label2b = new Label(this, SWT.NONE);

			try {
				// If loading throws, the map keeps its initial empty HashMap, so the region combo
				// stays empty; the null check below handles a null return.
				cygwinMirrorSites = IHdpEngine.API.getCygwinUrls();
			} catch (Exception e) {
				logger.log(HdpLogger.SEVERE, "init",
						"Fail to load cygwin mirror sites: " + e.getMessage(), e);
			}
			if (cygwinMirrorSites != null) {
				Set<String> regionCodes = cygwinMirrorSites.keySet();
				// Regions appear in the iteration order of the returned map's key set.
				for (String regionCode : regionCodes) {
					cygwinRegionCombo.add(regionCode);
				}
			}

			Label label3 = new Label(this, SWT.NONE);
			label3.setText(Messages.RuntimeCompositeSetup_cygwin_download_url);
			label3.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			@SuppressWarnings("unused")
			Label label3a = new Label(this, SWT.NONE);
			cygwinUrlCombo = new Combo(this, SWT.BORDER);
			GridData datacygwinUrl = new GridData(GridData.FILL_HORIZONTAL);
			cygwinUrlCombo.setLayoutData(datacygwinUrl);
			cygwinUrlCombo.setEnabled(false);
			// The URL combo is created before the default region is set. Setting the region
			// triggers the modify listener, which fills the URL combo, so this must stay after
			// cygwinUrlCombo is created.
			cygwinRegionCombo.setText(savedRegion);
			@SuppressWarnings("unused")
			Label label3b = new Label(this, SWT.NONE);

			Label label4 = new Label(this, SWT.NONE);
			label4.setText(Messages.RuntimeCompositeSetup_cygwin_download_packages);
			label4.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			@SuppressWarnings("unused")
			Label label4a = new Label(this, SWT.NONE);
			cygwinPackagesText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP);
			cygwinPackagesText.setEnabled(true);
			GridData data6 = new GridData(GridData.HORIZONTAL_ALIGN_FILL, SWT.TOP, true, false, 1, 1);
			data6.widthHint = 470;
			cygwinPackagesText.setLayoutData(data6);
			// Filling the field with the saved packages means an untouched field passes the
			// package comparison in isValid and validate.
			cygwinPackagesText.setText(savedPackages);
			cygwinPackagesText.addModifyListener(new ModifyListener() {
				public final void modifyText(ModifyEvent arg0) {
					// Each edit revalidates, so changing the package list immediately flags that
					// Cygwin has to be deployed again.
					validate();
				}
			});
			@SuppressWarnings("unused")
			Label label4b = new Label(this, SWT.NONE);

			forceDownloadButton = ButtonFactory.createStyledButton(this,
					Messages.RuntimeCompositeSetup_cygwin_forceDownload, SWT.CHECK);
			GridData dataCygwinButtons = new GridData(GridData.FILL_HORIZONTAL);
			forceDownloadButton.setLayoutData(dataCygwinButtons);
			forceDownloadButton.setEnabled(false);

			forceDownloadButton.addSelectionListener(new SelectionListener() {
				public final void widgetDefaultSelected(SelectionEvent selectionevent) {
				}

				public final void widgetSelected(SelectionEvent selectionevent) {
					// Only checking the box acts: it unlocks the region, URL and packages controls
					// without altering the checkbox. Unchecking changes nothing until the next
					// loadConfiguration.
					boolean selected = forceDownloadButton.getSelection();
					if (selected) {
						updateCygwinControls(false);
					}
				}
			});

			deployCygwinButton = ButtonFactory.createButton(this, Messages.RuntimeCompositeSetup_deployCygwin);
			deployCygwinButton.setLayoutData(dataCygwinButtons);
			deployCygwinButton.setEnabled(false);
			deployCygwinButton.addSelectionListener(new SelectionAdapter() {
				public final void widgetSelected(SelectionEvent selectionevent) {
					// Deployment is refused while a Cygwin console is running on Windows.
					if (IHdpEngine.API.isWindow() && IHdpEngine.API.isCygwinRunning()) {
						MessageDialog.openWarning(parent.getShell(), Messages.RuntimeCompositeSetup_deploy, "Cygwin console still running");
					} else {
						// Both buttons are disabled for the duration of the operation; the closing
						// refresh re-enables them through loadConfiguration.
						loadLicenseButton.setEnabled(false);
						deployCygwinButton.setEnabled(false);

						// the selected mirror is shown as "area: url"
						String selectedMirror = cygwinUrlCombo.getText();
						int separator = selectedMirror.indexOf(": ");
						if (separator < 0) {
							refresh();
							return;
						}
						String region = selectedMirror.substring(0, separator);
						String url = selectedMirror.substring(separator + 2);

						// cygwin regions
						String cygwinRegionCode = cygwinRegionCombo.getText();
						String cygwinCustomPackages = cygwinPackagesText.getText().trim();
						// An empty packages field falls back to the package list saved when the
						// page was built.
						String packages = cygwinCustomPackages.length() == 0 ? savedPackages : cygwinCustomPackages;
						boolean forceDownload = forceDownloadButton.getSelection();
						// The listener collects the final status reported by the deploy runnable,
						// which is read after run returns.
						HdpRunnableStatusListener listener = new HdpRunnableStatusListener();
						IRunnableWithProgress downloadAndInstall = hdpRuntime.createCygwinDeploy(url, packages, cygwinHome,
								forceDownload, listener);
						try {
							wizardHandle.run(true, true, downloadAndInstall);
							IStatus stat = listener.getStatus();
							boolean success = true;
							// A null status counts as success. ERROR shows an error dialog and
							// blocks saving; WARNING shows a warning dialog but still counts as
							// success.
							if (stat != null) {
								int severity = stat.getSeverity();
								String message = stat.getMessage();
								if (severity == IStatus.ERROR) {
									success = false;
									if (message == null) {
										message = Messages.RuntimeCompositeSetup_cygwin_download_error;
									}
									MessageDialog.openError(parent.getShell(), Messages.RuntimeCompositeSetup_cygwin_download,
											message);

								} else if (severity == IStatus.WARNING) {
									if (message == null) {
										message = Messages.RuntimeCompositeSetup_cygwin_download_warnning;
									}
									MessageDialog.openWarning(parent.getShell(), Messages.RuntimeCompositeSetup_cygwin_download,
											message);
								}
							}
							if (success) {
								// Saving the deployed choices lets later validations compare the
								// packages text against what was just deployed, and lets the next
								// page build preselect this mirror.
								config.setCygwinRegion(cygwinRegionCode);
								config.setCygwinArea(region);
								config.setCygwinPackageUrl(url);
								config.setCygwinPackages(packages);
								config.saveEnvProperties();
								forceDownloadButton.setEnabled(true);
								deployCygwinButton.setEnabled(true);
							}
							refresh();
						} catch (Exception e) {
							logger.log(HdpLogger.WARNING, "createControl",
									"Cygwin download interrupt, " + e.getMessage(), e);
							// InterruptedException is only logged; other failures also show a
							// generic error dialog. The page is refreshed in both cases.
							if (!(e instanceof InterruptedException)) {
								MessageDialog.openError(parent.getShell(), Messages.RuntimeCompositeSetup_cygwin_download,
										Messages.RuntimeCompositeSetup_cygwin_download_error);
							}
							refresh();

						}
					}
				}
			});
		}

		// b. HDP
		forceInstallButton = ButtonFactory.createStyledButton(this,
				Messages.RuntimeCompositeSetup_tool_forceInstall, SWT.CHECK);
		// Tool controls exist on every platform and share one GridData. loadConfiguration enables
		// the install button only when the tool is missing, and the force box only when it is
		// present; checking the force box re-enables the install button.
		GridData datatool = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		forceInstallButton.setLayoutData(datatool);
		forceInstallButton.setEnabled(false);

		forceInstallButton.addSelectionListener(new SelectionListener() {
			public final void widgetDefaultSelected(SelectionEvent selectionevent) {
			}

			public final void widgetSelected(SelectionEvent selectionevent) {
				boolean selected = forceInstallButton.getSelection();
				// The install button follows the checkbox: checked enables it, unchecked disables
				// it.
				installToolButton.setEnabled(selected);
			}
		});
		installToolButton = ButtonFactory.createButton(this, Messages.RuntimeCompositeSetup_installTool);
		installToolButton.setLayoutData(datatool);
		installToolButton.setEnabled(false);
		installToolButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent selectionevent) {
				HdpRunnableStatusListener listener = new HdpRunnableStatusListener();
				// This follows the same run-then-read-status pattern as the Cygwin deploy, and
				// reuses the Cygwin download messages for its dialogs.
				IRunnableWithProgress downloadAndInstall = hdpRuntime.createHdpToolInstall(listener);
				try {
					wizardHandle.run(true, true, downloadAndInstall);
					IStatus stat = listener.getStatus();
					boolean success = true;
					if (stat != null) {
						int severity = stat.getSeverity();
						String message = stat.getMessage();
						if (severity == IStatus.ERROR) {
							success = false;
							if (message == null) {
								message = Messages.RuntimeCompositeSetup_cygwin_download_error;
							}
							MessageDialog.openError(parent.getShell(), Messages.RuntimeCompositeSetup_cygwin_download, message);

						} else if (severity == IStatus.WARNING) {
							if (message == null) {
								message = Messages.RuntimeCompositeSetup_cygwin_download_warnning;
							}
							MessageDialog.openWarning(parent.getShell(), Messages.RuntimeCompositeSetup_cygwin_download, message);
						}
					}
					if (success) {
						// Setting the flag stops validate from reporting a missing tool, and the
						// refresh below applies the flag to the enablement of both tool buttons.
						toolInstalled = true;
						forceInstallButton.setEnabled(false);
						installToolButton.setEnabled(true);
					}
					refresh();
				} catch (Exception e) {
					logger.log(HdpLogger.WARNING, "createControl", "Tool install interrupt, " + e.getMessage(), e);
					// Failures are logged, and a dialog is shown unless the run was interrupted;
					// no refresh happens on this path.
					if (!(e instanceof InterruptedException)) {
						MessageDialog.openError(parent.getShell(), Messages.RuntimeCompositeSetup_cygwin_download,
								Messages.RuntimeCompositeSetup_cygwin_download_error);
					}

				}
			}
		});

		Label label5 = new Label(this, SWT.NONE);
		label5.setText(Messages.RuntimeCompositeSetup_install_type);
		label5.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		// This uses readOnly as known at construction; later loads update the combo's enablement
		// but not this label's.
		label5.setEnabled(!readOnly);
		@SuppressWarnings("unused")
		Label label5a = new Label(this, SWT.NONE);

		installTypeCombo = new Combo(this, SWT.BORDER);
		GridData data7 = new GridData(
				GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		installTypeCombo.setLayoutData(data7);
		installTypeCombo.addModifyListener(new ModifyListener() {
			public final void modifyText(ModifyEvent event) {
				// The index is -1 when no item is selected, for example while loadConfiguration is
				// clearing and refilling the list, so nothing is written then.
				int idx = installTypeCombo.getSelectionIndex();
				if (idx < 0) {
					return;
				}

				IHdpInstallType installType = installTypes[idx];
				if (hdpRuntime != null) {
					try {
						// A new install type is written to the configuration working copy, and the
						// wizard is asked to rebuild its child fragments and update its state.
						hdpRuntime.getHdpRuntimeConfigurationWorkingCopy().setInstallType(installType);
						logger.log(HdpLogger.FINEST, "setInstallType", "updateChildFragments");
						wizardHandle.updateChildFragments();
						wizardHandle.update();
					} catch (Exception e) {
						MessageBox box = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						box.setMessage(e.getMessage());
						box.open();
					}
				}

			}
		});

		@SuppressWarnings("unused")
		Label label6 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label label6a = new Label(this, SWT.NONE);

		resetButton = ButtonFactory.createButton(this, Messages.RuntimeCompositeSetup_resetRuntimeDeploy);
		resetButton.setLayoutData(data7);
		resetButton.setEnabled(false);

		resetButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent selectionevent) {
				// Only an explicit YES deletes; afterwards the button's enablement reflects
				// whether a deployed runtime still exists.
				final MessageBox box = new MessageBox(parent.getShell(), (SWT.YES | SWT.ICON_QUESTION | SWT.NO));
				box.setMessage(Messages.RuntimeCompositeSetup_delete_runtime_confirm);
				box.setText(Messages.RuntimeComposite_wizardTitle);
				int rc = box.open();
				if (rc == SWT.YES) {
					hdpRuntime.deleteDeployedRuntime();
					resetButton.setEnabled(hdpRuntime.hasRuntimeDeployed());
				}
			}
		});

		@SuppressWarnings("unused")
		Label label7 = new Label(this, SWT.NONE);
		@SuppressWarnings("unused")
		Label label7a = new Label(this, SWT.NONE);

		// The dialog font is applied to the children existing at this point, so this must follow
		// the creation of all controls.
		Dialog.applyDialogFont(this);

		nameField.forceFocus();
		logger.log(HdpLogger.FINEST, "createControl", "end");
	}

	/**
	 * Update controls that relate to Cygwin downloading
	 * 
	 * @param setDownloadAllowed
	 *            If true, sets the default download allowance according to
	 *            whether Cygwin has already been downloaded. If false, leaves
	 *            as is.
	 */
	private void updateCygwinControls(boolean setDownloadAllowed) {
		// controls are editable only when not read-only and a download is
		// required or forced
		boolean downloaded = hdpRuntime.isCygwinDownloaded();
		// For a writable runtime, the controls are enabled when Cygwin is not downloaded or the
		// force box is checked. For example, downloaded=true with the box unchecked disables them,
		// and checking it enables them; read-only always disables them.
		boolean selected = forceDownloadButton.getSelection();
		cygwinRegionCombo.setEnabled(!readOnly && (!downloaded || selected));
		cygwinUrlCombo.setEnabled(!readOnly && (!downloaded || selected));
		cygwinPackagesText.setEnabled(!readOnly && (!downloaded || selected));

		if (setDownloadAllowed) {
			// When asked, the checkbox ends up checked exactly when Cygwin has not yet been
			// downloaded.
			forceDownloadButton.setSelection(!downloaded);
		}
	}

	/**
	 * Loads the runtime configuration into the controls
	 */
	private void loadConfiguration() {
		logger.log(HdpLogger.FINEST, "load", "start");
		// readOnly is re-read from the runtime on every load, so every enablement decision below
		// uses its current value.
		readOnly = hdpRuntime.isReadOnly();
		licenseText.setText(hdpRuntime.getHdpRuntimeConfiguration().getLicense().getDescription());
		loadLicenseButton.setEnabled(true);
		nameField.setEnabled(!readOnly);
		// The URL combo and packages text are first disabled here; on a windowed platform,
		// updateCygwinControls below then sets their final enablement.
		if (cygwinUrlCombo != null) {
			cygwinUrlCombo.setEnabled(false);
		}
		if (deployCygwinButton != null) {
			deployCygwinButton.setEnabled(!readOnly);
		}

		if (cygwinPackagesText != null) {
			cygwinPackagesText.setEnabled(false);
		}

		if (forceDownloadButton != null) {
			forceDownloadButton.setEnabled(!readOnly);
		}

		logger.log(HdpLogger.FINEST, "load", "_hdpRuntimeConfig is not null");
		// cygwinUrlCombo exists only on a windowed platform, so this skips Cygwin handling
		// elsewhere.
		if (cygwinUrlCombo != null) {
			updateCygwinControls(true);
		}

		// Exactly one of the two tool buttons is enabled: install when the tool is missing, force
		// when it is present.
		installToolButton.setEnabled(!toolInstalled);
		forceInstallButton.setEnabled(toolInstalled);
		// install type
		if (hdpRuntime != null) {
			installTypeCombo.setEnabled(!readOnly);
			IHdpRuntimeConfiguration runtimeConfiguration = hdpRuntime.getHdpRuntimeConfiguration();
			// The list is rebuilt on every load; the modify listener ignores the resulting -1
			// index.
			installTypeCombo.removeAll();
			installTypes = runtimeConfiguration.getInstallTypes();
			for (int i = 0; i < installTypes.length; i++) {
				IHdpInstallType installType = installTypes[i];
				String desc = installType.getDescription();
				installTypeCombo.add(desc);
			}

			// The saved install type is matched by description, and the last matching index wins;
			// if nothing matches, no item is selected.
			IHdpInstallType installedInstallType = hdpRuntime.getHdpRuntimeConfiguration().getInstallType();
			if (installedInstallType != null) {
				String desc = installedInstallType.getDescription();
				int idx = -1;
				for (int i = 0; i < installTypes.length; i++) {
					IHdpInstallType installType = installTypes[i];
					if (desc.equals(installType.getDescription())) {
						idx = i;
					}
				}
				if (idx >= 0) {
					installTypeCombo.select(idx);
				}
			}
		}

		logger.log(HdpLogger.FINEST, "load", "end");
	}

	/**
	 * Validate the panel and show the resulting status
	 */
	@Override
	public final void validate() {
		logger.log(HdpLogger.FINEST, "validate", "start");

		// Without a runtime, an empty message is shown at ERROR level and nothing is checked.
		if (hdpRuntime == null) {
			wizardHandle.setMessage("", IMessageProvider.ERROR);
			logger.log(HdpLogger.FINEST, "validate", "end with hdp runtime working copy null");
			return;
		} else {
			logger.log(HdpLogger.FINEST, "validate", "runtime working copy");
			// On a non-windowed platform with the tool installed, status stays null when it
			// reaches checkStatus.
			IStatus status = null;
			// The status starts as null, which is passed to checkStatus when Cygwin is not
			// required and the tool is installed.
			if (windowed) {
				status = hdpRuntime.validateCygwin();
				if (isAcceptable(status)) {
					// The same package comparison as in isValid: edited packages that differ from
					// the last deployed ones become an ERROR here.
					String packages = cygwinPackagesText.getText().trim();
					String runntimePackages = IHdpCommon.API.getEnvConfiguration().getCygwinPackages();
					if (!packages.equals(runntimePackages)) {
						logger.log(HdpLogger.WARNING, "validate", "Cygwin packages does not deploy");
						status = new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
								Messages.RuntimeCompositeSetup_cygwin_Notdeploy, null);
					}
				}
			}
			// A missing tool replaces any Cygwin result, so it is the message shown even when
			// Cygwin is also not ready.
			if (!toolInstalled) {
				status = new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
						Messages.RuntimeCompositeSetup_tool_NotInstall, null);
			}
			checkStatus(status, false);
		}

		logger.log(HdpLogger.FINEST, "validate", "end");
	}

}
