/*
 * Builds the wizard page that lists a runtime's deploy nodes in a table and deploys the runtime to
 * the nodes the user marks. Each table row shows one deploy configuration from the runtime's
 * configuration working copy. Its columns hold the modules' icons, the host, the node type, a
 * deploy check box and the joined component icons. The add, edit and remove buttons change that
 * working copy through a node dialog, then call load to rebuild the table and validate to update
 * the wizard message. The deploy button runs a deployment for the checked hosts, then reloads the
 * table through syncDeployed. The rowHosts array and the check box editors are filled together by
 * load, and both the deploy action and validation read them by the same index.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpInstallType;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.server.HdpRunnableStatusListener;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;

class RuntimeCompositeDeploy extends RuntimeComposite {
  /**
   * Shared by the constructor, the listeners and the static readImageWidth, which has no instance
   * to log through.
   */
  static final transient HdpUILogger logger = new HdpUILogger(RuntimeCompositeDeploy.class);
  private TableHelper deployTable;
  /**
   * Host of each table row, indexed like the deploy configurations and the check box editors;
   * rebuilt on every load.
   */
  private String[] rowHosts;
  private Button addNodeButton;
  private Button editNodeButton;
  private Button removeNodeButton;
  private Button refreshButton;
  Button deployButton;
  /**
   * Row last picked in the table, or -1 after a removal or a failed selection lookup; the edit and
   * remove handlers check it before acting.
   */
  private int selectedIndex;

  /**
   * The whole control build runs inside one try, so any failure is only logged and the composite
   * keeps whatever widgets were made before it. Listeners capture self so that the anonymous
   * classes can reach the private fields and methods.
   */
  public RuntimeCompositeDeploy(Composite parent, IHdpWizardHandle handle) {
    super(parent, handle);
    try {

      final RuntimeCompositeDeploy self = this;
      logger.log(HdpLogger.FINEST, "createControl", "start");

      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 2;
      setLayout(gridLayout);

      GridData gdata = new GridData(GridData.FILL_BOTH);
      setLayoutData(gdata);

      Label label = new Label(this, SWT.NONE);
      label.setText(Messages.RuntimeCompositeDeploy_RuntimeNodes);

      // Empty filler cell, so that the table starts on the next row of the two-column grid.
      new Label(this, SWT.NONE);

      this.deployTable = new TableHelper(this, 550, 400);

      int numberOfRows = 1;
      this.deployTable.addRows(numberOfRows);

      int image_width = 25;
      // Column 0 holds the modules' icons, column 3 the deploy check box editor and column 4 the
      // components image, matching the indexes used by addTableItem and loadImages.
      this.deployTable.addColumn("", 0, image_width, false);
      this.deployTable.addColumn(Messages.RuntimeCompositeDeploy_Host, 90, 60, true);
      this.deployTable.addColumn(Messages.RuntimeCompositeDeploy_NodeType, 50, 50, true);
      this.deployTable.addColumn(Messages.RuntimeCompositeDeploy_Deploy, 40, 40, true);
      this.deployTable
          .addColumn(Messages.RuntimeCompositeDeploy_Components, 200, 200, true);

      this.deployTable.addSelectionListener(new SelectionAdapter() {
        public final void widgetSelected(SelectionEvent e) {
          try {
            // Any row may be viewed or edited, but row 0 can never be removed, and nothing can be
            // removed in read-only mode.
            self.selectedIndex = self.deployTable.getSelectionIndex();
            self.editNodeButton.setEnabled(self.selectedIndex >= 0);
            self.removeNodeButton.setEnabled(
                (!self.readOnly) && (self.selectedIndex > 0));
          } catch (Exception ex) {
            RuntimeCompositeDeploy.logger.log(HdpLogger.INFO, "selectItem",
                "Fail to get selected item", ex);
            self.selectedIndex = -1;
            self.editNodeButton.setEnabled(false);
            self.removeNodeButton.setEnabled(false);
          }
        }

      });
      Composite buttonComposite = new Composite(this, SWT.NONE);
      GridLayout gridLayout2 = new GridLayout();
      gridLayout2.marginHeight = 0;
      gridLayout2.marginWidth = 0;
      buttonComposite.setLayout(gridLayout2);
      buttonComposite
          .setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));

      final Shell shell = getShell();

      this.addNodeButton = new Button(buttonComposite, SWT.PUSH);
      this.addNodeButton.setText(Messages.RuntimeCompositeDeploy_addNode);
      GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
      this.addNodeButton.setLayoutData(gridData6);
      this.addNodeButton.addSelectionListener(new SelectionAdapter() {
        public final void widgetSelected(SelectionEvent e) {
          // The new configuration is edited in the dialog first and is added to the working copy
          // only when the dialog returns OK, so a cancel leaves the runtime unchanged.
          IHdpRuntimeConfigurationWorkingCopy hdpRuntimeConfigurationWorkingCopy = self.hdpRuntime
              .getHdpRuntimeConfigurationWorkingCopy();
          IHdpRuntimeDeployConfigurationWorkingCopy runtimeConfigNew = hdpRuntimeConfigurationWorkingCopy
              .createRuntimeDeployConfigurationWorkingCopy(true);

          DeployNodeDialog dialog = new DeployNodeDialog(shell, self.wizardHandle,
              hdpRuntimeConfigurationWorkingCopy, runtimeConfigNew, self.readOnly);
          dialog.open();

          RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "createPartControl",
              "add dialog return " + dialog.getReturnCode());

          if (dialog.getReturnCode() == Window.OK) {
            hdpRuntimeConfigurationWorkingCopy
                .addRuntimeDeployConfigurationWorkingCopy(dialog.getDeployConfiguration());
            // Row 0 holds the first node; its configuration is read from the item data that
            // addTableItem stored.
            TableItem ti = self.deployTable.getItem(0);
            IHdpRuntimeDeployConfigurationWorkingCopy config = (IHdpRuntimeDeployConfigurationWorkingCopy) ti
                .getData();

            IHdpRuntimeDeployConfiguration deployConfig = dialog.getDeployConfiguration();
            String[] hosts = dialog.getHostnameChoices();
            String oldHostname;
            String newHostname;
            // Give the first node a hostname on the same mask as the remote node
            if ((deployConfig.getRuntimeDeployNode().isRemote())
                && (!config.getDeployNodeType().hasClientOnly())) {
              oldHostname = config.getRuntimeDeployNode().getHost();
              if ((!oldHostname.equals("localhost"))
                  && (!oldHostname.equals("127.0.0.1"))) {
                newHostname = deployConfig.getRuntimeDeployNode().getHost();
                newHostname = IHdpEngine.API.getSameMaskHostname(newHostname, hosts);
                RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "replaceLocalHostname",
                    "replace local hostname: " + newHostname);
                config.getRuntimeDeployNodeWorkingCopy().setHost(newHostname);
                MessageDialog.openWarning(self.parent.getShell(),
                    Messages.RuntimeCompositeDeploy_deploy,
                    NLS.bind(Messages.RuntimeCompositeDeploy_setLocalHostname,
                        newHostname));
              }
            }
            // Rebuilding the table is needed so that the new row, its check box and its rowHosts
            // entry appear together.
            self.load();
            self.validate();
          }
        }
      });
      this.editNodeButton = new Button(buttonComposite, SWT.PUSH);
      if (this.readOnly)
        this.editNodeButton.setText(Messages.RuntimeCompositeDeploy_viewNode);
      else {
        this.editNodeButton.setText(Messages.RuntimeCompositeDeploy_modifyNode);
      }
      GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
      this.editNodeButton.setLayoutData(gridData4);
      this.editNodeButton.setEnabled(false);
      this.editNodeButton.addSelectionListener(new SelectionAdapter() {
        public final void widgetSelected(SelectionEvent e) {
          // Guards against a click with no current selection, for example after a removal reset
          // the index to -1.
          if (self.selectedIndex < 0) {
            return;
          }

          TableItem ti = self.deployTable.getItem(self.selectedIndex);
          IHdpRuntimeDeployConfigurationWorkingCopy config = (IHdpRuntimeDeployConfigurationWorkingCopy) ti
              .getData();

          IHdpRuntimeDeployNodeWorkingCopy node = config
              .getRuntimeDeployNodeWorkingCopy();
          String host = node.getHost();
          boolean isRemote = node.isRemote();
          String jdkHome = node.getJDKWorkingPath();
          RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "createControl",
              "_editButton.addSelectionListener, host " + host + ", isRemote: "
                  + isRemote + ", jdkHome: " + jdkHome);

          IHdpRuntimeConfigurationWorkingCopy hdpRuntimeConfigurationWorkingCopy = self.hdpRuntime
              .getHdpRuntimeConfigurationWorkingCopy();
          // Row 0 passes false here while every other row passes true, the same value the add
          // handler uses for new nodes.
          IHdpRuntimeDeployConfigurationWorkingCopy runtimeConfigNew = hdpRuntimeConfigurationWorkingCopy
              .createRuntimeDeployConfigurationWorkingCopy(
                  self.selectedIndex > 0);

          // The dialog works on a copy of the row's configuration, so cancelling the dialog leaves
          // the stored configuration untouched; the second round of logging shows the copied
          // values.
          runtimeConfigNew.copyFrom(config);
          node = runtimeConfigNew.getRuntimeDeployNodeWorkingCopy();
          host = node.getHost();
          isRemote = node.isRemote();
          jdkHome = node.getJDKWorkingPath();
          RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "createControl",
              "_editButton.addSelectionListener working copy, host " + host
                  + ", isRemote: " + isRemote + ", jdkHome: " + jdkHome);

          DeployNodeDialog dialog = new DeployNodeDialog(shell, self.wizardHandle,
              hdpRuntimeConfigurationWorkingCopy, runtimeConfigNew, self.readOnly);
          dialog.open();

          RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "createPartControl",
              "edit dialog return " + dialog.getReturnCode());

          if (dialog.getReturnCode() == Window.OK) {
            IHdpRuntimeDeployConfigurationWorkingCopy deployConfig = dialog
                .getDeployConfiguration();
            // On OK the edited copy replaces the configuration at the same index as the selected
            // row.
            hdpRuntimeConfigurationWorkingCopy
                .updateRuntimeDeployConfigurationsWorkingCopy(self.selectedIndex,
                    deployConfig);

            TableEditor editor = self.deployTable.getEditor(0, self.selectedIndex);
            Button bDeployedButton = (Button) editor.getEditor();
            bDeployedButton.setSelection(true);

            // After an edit, the same first-node host replacement as in the add handler is
            // applied, based on the edited node.
            ti = self.deployTable.getItem(0);
            config = (IHdpRuntimeDeployConfigurationWorkingCopy) ti.getData();

            deployConfig = dialog.getDeployConfiguration();
            String[] hosts = dialog.getHostnameChoices();
            String oldHostname;
            String newHostname;
            // Give the first node a hostname on the same mask as the remote node
            if ((deployConfig.getRuntimeDeployNode().isRemote())
                && (!config.getDeployNodeType().hasClientOnly())) {
              oldHostname = config.getRuntimeDeployNode().getHost();
              if ((!oldHostname.equals("localhost"))
                  && (!oldHostname.equals("127.0.0.1"))) {
                newHostname = deployConfig.getRuntimeDeployNode().getHost();
                newHostname = IHdpEngine.API.getSameMaskHostname(newHostname, hosts);
                RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "replaceLocalHostname",
                    "replace local hostname: " + newHostname);
                config.getRuntimeDeployNodeWorkingCopy().setHost(newHostname);
                MessageDialog.openWarning(self.parent.getShell(),
                    Messages.RuntimeCompositeDeploy_deploy,
                    NLS.bind(Messages.RuntimeCompositeDeploy_setLocalHostname,
                        newHostname));
              }
            }
            self.load();
            self.validate();
          }
        }
      });
      this.removeNodeButton = new Button(buttonComposite, SWT.PUSH);
      this.removeNodeButton.setText(Messages.RuntimeCompositeDeploy_removeNode);
      GridData gridData5 = new GridData(GridData.FILL_HORIZONTAL);
      this.removeNodeButton.setLayoutData(gridData5);
      this.removeNodeButton.setEnabled(false);
      this.removeNodeButton.addSelectionListener(new SelectionAdapter() {
        public final void widgetSelected(SelectionEvent e) {
          // Rejects row 0 and the no-selection state, matching the enablement rule in the table's
          // selection listener.
          if (self.selectedIndex <= 0) {
            return;
          }
          self.hdpRuntime.getHdpRuntimeConfigurationWorkingCopy()
              .removeRuntimeDeployConfigurationsWorkingCopy(self.selectedIndex);
          // The removed row no longer exists, so the selection is cleared and edit and remove stay
          // disabled until the user picks a row again.
          self.removeNodeButton.setEnabled(false);
          self.editNodeButton.setEnabled(false);
          self.selectedIndex = -1;
          // Marks the runtime's SSH connection as changed after a node is removed.
          self.hdpRuntime.setRuntimeSshConnectionChanged();

          self.load();
          self.validate();
        }
      });
      this.refreshButton = ButtonFactory.INSTANCE.createButton(buttonComposite,
          Messages.RuntimeCompositeDeploy_refresh);
      GridData gridData7 = new GridData(GridData.FILL_HORIZONTAL);
      this.refreshButton.setLayoutData(gridData7);

      this.refreshButton.addSelectionListener(new SelectionAdapter() {
        public final void widgetSelected(SelectionEvent e) {
          // Reloads the deployed state from the nodes and rebuilds the table, the same path used
          // after a successful deployment.
          self.syncDeployed();
        }

      });
      new Label(this, SWT.NONE);
      this.deployButton = ButtonFactory.INSTANCE.createButton(this,
          Messages.RuntimeCompositeDeploy_deploy);
      GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
      this.deployButton.setLayoutData(gridData3);
      this.deployButton.addSelectionListener(new SelectionAdapter() {

        public final void widgetSelected(SelectionEvent e) {
          // Module validation runs before any button is disabled, so a failure here leaves the
          // page as it was and only shows the message; a null status is reported as the text
          // "null".
          IStatus status = self.hdpRuntime.validateRuntimeDeployModules();
          if (!self.isAcceptable(status)) {
            String msg = "null";
            if (status != null) msg = status.getMessage();
            RuntimeCompositeDeploy.logger.log(HdpLogger.WARNING, "executeDeploy",
                "validateRuntimeDeployModules fail: " + msg);

            MessageDialog.openError(self.parent.getShell(),
                Messages.RuntimeCompositeDeploy_deploy, msg);

            return;
          }
          // Every button is disabled while the deployment runs. If an exception is thrown, the
          // catch block below enables them again.
          try {
            self.addNodeButton.setEnabled(false);

            self.editNodeButton.setEnabled(false);

            self.removeNodeButton.setEnabled(false);

            self.refreshButton.setEnabled(false);

            self.deployButton.setEnabled(false);
            boolean succ = true;

            ArrayList hostList = new ArrayList();
            // The hosts are taken from rowHosts, which load fills in the same order as the
            // editors. The two must therefore come from the same load, or the indexes will point
            // at the wrong hosts.
            int count = self.deployTable.getEditorCount(0);
            // Only rows whose deploy check box is selected contribute a host, so an empty list is
            // passed on when nothing is checked.
            for (int i = 0; i < count; ++i) {
              TableEditor editor = self.deployTable.getEditor(0, i);
              Button bDeployedButton = (Button) editor.getEditor();
              boolean bDeployed = bDeployedButton.getSelection();
              if (bDeployed) {
                String host = self.rowHosts[i];
                hostList.add(host);
                RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "executeDeploy",
                    "deploy hostname: " + host);
              }
            }

            // Refreshes the deployed nodes in the working copy before the deploy operation is
            // created.
            self.hdpRuntime.getHdpRuntimeConfigurationWorkingCopy()
                .refreshDeployedNodes();
            HdpRunnableStatusListener listener = new HdpRunnableStatusListener();

            IRunnableWithProgress op = self.hdpRuntime
                .createHdpRuntimeDeploy(listener,
                    (String[]) hostList.toArray(new String[hostList.size()]));
            // The listener passed to createHdpRuntimeDeploy collects the outcome of the operation,
            // and getStatus is read only after run returns.
            self.wizardHandle.run(true, true, op);

            IStatus deployStatus = listener.getStatus();
            if (deployStatus != null) {
              int code = deployStatus.getSeverity();
              String msg = deployStatus.getMessage();
              // On ERROR the page restores add, refresh and deploy and skips syncDeployed, so the
              // table keeps its current check marks. The add button is re-enabled here only when
              // the install type is not client-only.
              if (code == IStatus.ERROR) {
                if (msg == null) {
                  msg = Messages.RuntimeCompositeDeploy_deploy_error;
                }
                MessageDialog.openError(self.parent.getShell(),
                    Messages.RuntimeCompositeDeploy_deploy, msg);
                self.addNodeButton
                    .setEnabled(!self
                        .hdpRuntime
                        .getHdpRuntimeConfiguration()
                        .getInstallType().isClientOnly());
                RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "executeDeploy",
                    "_deployButton.setEnabled true");
                self.refreshButton.setEnabled(true);
                self.deployButton.setEnabled(true);
                succ = false;
              } else if (code == IStatus.WARNING) {
                if (msg == null) {
                  msg = Messages.RuntimeCompositeDeploy_deploy_warnning;
                }
                MessageDialog.openWarning(self.parent.getShell(),
                    Messages.RuntimeCompositeDeploy_deploy, msg);
              }

            }

            // syncDeployed calls load, which sets the deploy, add and refresh buttons again; edit
            // and remove stay disabled until a row is selected.
            if (succ)
              self.syncDeployed();
          } catch (Exception ex) {
            self.refreshButton.setEnabled(true);
            self.deployButton.setEnabled(true);
            self.addNodeButton
                .setEnabled(!self
                    .hdpRuntime
                    .getHdpRuntimeConfiguration()
                    .getInstallType().isClientOnly());
            RuntimeCompositeDeploy.logger.log(HdpLogger.WARNING, "createControl",
                "Runtime install interrupt, " + ex.getMessage(), ex);
            String msg = ex.getMessage();
            if (msg == null) {
              msg = Messages.RuntimeCompositeDeploy_deploy_error;
            }
            MessageDialog.openError(self.parent.getShell(),
                Messages.RuntimeCompositeDeploy_deploy, msg);
          }
        }
      });
      Dialog.applyDialogFont(this);
      logger.log(HdpLogger.FINEST, "createControl", "end");
    } catch (Exception ex) {
      logger.log(HdpLogger.SEVERE, "createControl",
          "fail to createControl: " + ex.getMessage(), ex);
    }
  }

  @Override
  public final void setRuntime(IRuntimeWorkingCopy newRuntime) {
    logger.log(HdpLogger.FINEST, "setRuntime", "start");
    super.setRuntime(newRuntime);
    try

    {
      logger.log(HdpLogger.FINEST, "init", "start");
      // Only logs; load and validate still run when the working copy is null, and any Throwable
      // they throw is caught below.
      if (this.runtimeWorkingCopy == null)
        logger.log(HdpLogger.FINEST, "init", "name or hdp runtime working copy is null");
      else
        logger.log(HdpLogger.FINEST, "init", "end");

      load();
      validate();

    } catch (Throwable t) {
      logger.log(HdpLogger.SEVERE, "setRuntime", "Fail to get _installableRuntime", t);
    }
    logger.log(HdpLogger.FINEST, "setRuntime", "end");
  }

  @Override
  public final boolean isValid() {
    // A read-only page never counts as complete.
    if (this.readOnly) return false;

    // Each check runs only when the previous one was acceptable, so status ends up holding the
    // first failure, or the deploy validation result when all of them pass.
    IStatus status = this.hdpRuntime.validateRemoteConnection();
    boolean bRet = false;
    if (isAcceptable(status))
      status = this.hdpRuntime.validateRemoteJVM();
    else {
      logger.log(HdpLogger.FINEST, "isComplete", "validateRemoteConnection status invalid:" + status.getMessage());
    }
    if (isAcceptable(status))
      status = this.hdpRuntime.validateRuntimeDeploy();
    else {
      logger.log(HdpLogger.FINEST, "isComplete", "validateRemoteJVM status invalid:" + status.getMessage());
    }
    if (!isAcceptable(status))
      logger.log(HdpLogger.FINEST, "isComplete", "validateRuntimeDeploy status invalid:" + status.getMessage());
    else {
      bRet = true;
    }
    // The table is examined only after all three checks pass; a single checked row then makes the
    // page incomplete. Example: three rows with row 2 checked set bRet to true, and the method
    // returns false.
    if (!bRet) return false;

    // Not complete while any node is still marked for deployment
    bRet = false;
    int count = this.deployTable.getEditorCount(0);
    for (int i = 0; i < count; ++i) {
      TableEditor editor = this.deployTable.getEditor(0, i);
      Button bDeployedButton = (Button) editor.getEditor();
      boolean bDeployed = bDeployedButton.getSelection();
      if (bDeployed) {
        bRet = true;
        logger.log(HdpLogger.FINEST, "isComplete", "bDeploy true on: " + bDeployedButton.getText());
        break;
      }
    }

    return !bRet;
  }

  @Override
  public final void validate() {
    logger.log(HdpLogger.FINEST, "validate", "start");
    if (this.hdpRuntime == null) {
      // With no runtime yet, the page is set to an error state with an empty message, and the
      // wizard is not updated.
      this.wizardHandle.setMessage("", IMessageProvider.ERROR);
      logger.log(HdpLogger.INFO, "validate", "end with hdp runtime working copy null");
      return;
    }
    logger.log(HdpLogger.INFO, "validate", "runtime working copy");

    // License, connection, JVM and runtime deploy are checked in that order; each runs only when
    // the previous one was acceptable.
    IStatus status = this.hdpRuntime.validateLicense();
    if (isAcceptable(status))
      status = this.hdpRuntime.validateRemoteConnection();
    if (isAcceptable(status))
      status = this.hdpRuntime.validateRemoteJVM();
    if (isAcceptable(status)) {
      status = this.hdpRuntime.validateRuntimeDeploy();
    }
    boolean bNeedDeploy = false;
    int count = this.deployTable.getEditorCount(0);
    for (int i = 0; i < count; ++i) {
      TableEditor editor = this.deployTable.getEditor(0, i);
      Button bDeployedButton = (Button) editor.getEditor();
      boolean bDeployed = bDeployedButton.getSelection();
      if (bDeployed) {
        bNeedDeploy = true;
        break;
      }
    }
    // A checked row turns an otherwise acceptable status into the error asking for deployment, so
    // the wizard cannot finish with nodes pending; an earlier failure keeps its own message.
    if ((bNeedDeploy) && (isAcceptable(status))) {
      status = new Status(IStatus.ERROR, "com.fentalio.hdp.eclipse.server.ui", 0,
          Messages.RuntimeCompositeDeploy_errorRequireDeploy, null);
    }
    // checkStatus publishes the status to the wizard, and update then refreshes the wizard's
    // state.
    checkStatus(status, true);

    this.wizardHandle.update();
    logger.log(HdpLogger.FINEST, "validate", "end");
  }

  /**
   * Rebuilds every table row from the working copy's deploy configurations and sets the deploy,
   * add and refresh buttons. It must run before any handler reads rowHosts or the check box
   * editors, since it replaces both.
   */
  private void load() {
    logger.log(HdpLogger.FINEST, "load", "start");
    // The deploy button starts disabled and is set again for each row from bDeploy below.
    this.deployButton.setEnabled(false);

    IHdpRuntimeConfigurationWorkingCopy hdpRuntimeConfigurationWorkingCopy = this.hdpRuntime
        .getHdpRuntimeConfigurationWorkingCopy();

    IHdpRuntimeModuleWorkingCopy[] monRunModules = hdpRuntimeConfigurationWorkingCopy
        .getRuntimeModulesWorkingCopy();

    HashMap mapModuleAssociates = new HashMap();

    for (IHdpRuntimeModuleWorkingCopy moduleInput : monRunModules)
      if (moduleInput.getWorkingVersion() != null)
        mapModuleAssociates.put(moduleInput.getName(), moduleInput.getDescription());
    // The old check box editors are cleared before rows are re-added, so editor indexes line up
    // with the new rows.
    this.deployTable.clearEditors();
    IHdpRuntimeDeployConfigurationWorkingCopy[] deployConfigs = hdpRuntimeConfigurationWorkingCopy
        .getRuntimeDeployConfigurationsWorkingCopy();

    // rowHosts gets one slot per configuration, filled at the same index i that addTableItem
    // receives.
    this.rowHosts = new String[deployConfigs.length];

    // bDeploy starts false and is set only when runtime deploy validation fails and module
    // validation then passes. Once set, it is not reset for later rows.
    boolean bDeploy = false;
    // The width sums the images of all modules, not only the deployed ones, so every row's
    // component image gets the same width.
    int totalImageWidth = totalImageWidth(hdpRuntimeConfigurationWorkingCopy);

    logger.log(HdpLogger.FINEST, "load", "deployConfigs: " + deployConfigs.length);

    for (int i = 0; i < deployConfigs.length; ++i) {
      IHdpRuntimeDeployConfigurationWorkingCopy deployConfig = deployConfigs[i];
      IHdpRuntimeDeployNodeWorkingCopy node = deployConfig
          .getRuntimeDeployNodeWorkingCopy();
      String host = node.getHost();
      boolean isRemote = node.isRemote();
      String jdkHome = node.getJDKWorkingPath();
      logger.log(HdpLogger.FINEST, "load", "deployNode, index:" + i + ", host " +
          host +
          ", isRemote: " +
          isRemote +
          ", jdkHome: " +
          jdkHome);

      IHdpRuntimeDeployModuleWorkingCopy[] deployModules = deployConfig
          .getDeployMouldesWorkingCopy();
      IStatus status = this.hdpRuntime.validateRuntimeDeploy();
      if (!isAcceptable(status)) {
        logger.log(HdpLogger.FINEST, "load", "Validate is not ok, " + deployConfig
            .getRuntimeDeployNode().getHost());
        status = this.hdpRuntime.validateRuntimeDeployModules();
        String msg = "null";
        if (status != null) msg = status.getMessage();
        bDeploy = isAcceptable(status);
        logger.log(HdpLogger.FINEST, "load", "bDeploy = " + bDeploy + ", " + msg);
      }
      this.deployButton.setEnabled(bDeploy);

      StringBuilder componentsInstallationFilePaths = new StringBuilder();

      SortedEntryList entryList = new SortedEntryList();
      for (IHdpRuntimeDeployModuleWorkingCopy deployModuleWc : deployModules) {
        IHdpRuntimeModuleWorkingCopy moduleWcTemp = deployModuleWc.getRuntimeModuleWorkingCopy();
        // Hidden modules are skipped. A visible module with no working version has its deploy type
        // cleared, and only modules that still have a deploy type are listed for the row.
        if (moduleWcTemp.isVisible()) {
          String version = moduleWcTemp.getWorkingVersion();
          if (version == null)
            deployModuleWc.setWorkingDeployType(null);
          else if (deployModuleWc.getWorkingDeployType() != null) {
            String imageName = deployModuleWc.getRuntimeModule().getImageName();
            String installationFilePath = deployModuleWc.getRuntimeModule()
                .getDescription();
            if (componentsInstallationFilePaths.length() > 0) {
              componentsInstallationFilePaths.append(", ");
            }

            componentsInstallationFilePaths.append(installationFilePath);

            // Entries are keyed by display order, so after sort the row's icons follow the
            // modules' display order rather than the order in which they are deployed.
            entryList.add(moduleWcTemp.getDisplayOrder(),
                moduleWcTemp.getDescription(), imageName);
          }
        }
      }
      entryList.sort();
      String[] imageNames = (String[]) entryList.toArray(new String[entryList.size()]);

      // The host is read from the stored node; the row index i ties this row to its rowHosts slot.
      addTableItem(imageNames, totalImageWidth, deployConfig.getRuntimeDeployNode().getHost(), deployConfig
          .getDeployNodeType(), deployConfig, i, bDeploy);
    }

    // The table layout is updated once, after all rows are added.
    this.deployTable.updateLayout();

    IHdpInstallType installType = hdpRuntimeConfigurationWorkingCopy.getInstallType();
    // Adding nodes is only possible for a writable page whose install type is neither client-only
    // nor an external cluster.
    this.addNodeButton.setEnabled((!this.readOnly) &&
        (!installType.isClientOnly()) &&
        (!installType.isExternalCluster()));

    this.refreshButton.setEnabled((!this.readOnly));
    logger.log(HdpLogger.FINEST, "load", "end");
  }

  /**
   * Rereads which nodes are deployed, then rebuilds the table and revalidates. On failure, the
   * message is both logged and shown to the user.
   */
  private void syncDeployed() {
    try {
      this.hdpRuntime.getHdpRuntimeConfigurationWorkingCopy()
          .refreshDeployedNodes();
      load();
      validate();
    } catch (Exception ex) {
      String msg = "Fail to read deploy properties: " + ex.getMessage();
      logger.log(HdpLogger.INFO, "syncDeployed", msg, ex);
      MessageDialog.openError(this.parent.getShell(),
          Messages.RuntimeCompositeDeploy_deploy, msg);
    }
  }

  /**
   * Adds up the widths of every module image in the configuration; an image that cannot be read
   * counts as 0. Example: widths 16, 16 and an unreadable one give 32.
   */
  private int totalImageWidth(IHdpRuntimeConfigurationWorkingCopy hdpRuntime) {
    int totalImageWidth = 0;
    for (IHdpRuntimeModuleWorkingCopy monModule : hdpRuntime.getRuntimeModulesWorkingCopy()) {
      String imageName = monModule.getImageName();
      int imageWidth = readImageWidth(imageName);
      totalImageWidth += imageWidth;
    }
    return totalImageWidth;
  }

  /**
   * Returns the pixel width of the named engine image, or 0 when the image cannot be opened or
   * decoded. The stream is always closed, and any error from closing it is ignored.
   */
  private static int readImageWidth(String imageName) {
    InputStream is = null;
    try {
      is = IHdpEngine.API.getImage(imageName);

      BufferedImage image = ImageIO.read(is);
      return image.getWidth();
    } catch (Exception e) {
      logger.log(HdpLogger.WARNING, "load", "Fail to read image: " + imageName + ", " +
          e.getMessage(), e);
    } finally {
      try {
        if (is != null)
          is.close();
      }
      catch (Exception e) {
      }
    }
    return 0;
  }

  /**
   * Appends one table row and its deploy check box editor, stores the configuration as the row's
   * data and records the host in rowHosts at index.
   */
  private void addTableItem(String[] imageNames, int totalImageWidth, String host,
                            IHdpDeployNodeType hdpRole, IHdpRuntimeDeployConfigurationWorkingCopy deployConfig,
                            int index, boolean bDeploy)
  {
    final RuntimeCompositeDeploy self = this;
    TableItem ti = this.deployTable.createItem();

    // The components image is built before the text cells are set; when it fails, the row still
    // gets its text.
    loadImages(ti, totalImageWidth, imageNames);

    ti.setText(1, host);
    String str = "";
    // With no node type, the cell gets an empty string; a null text from the type leaves the cell
    // unset.
    if (hdpRole != null)
      str = hdpRole.getText();
    if (str != null) ti.setText(2, str);

    ti.setText(3, "");
    Button button = this.deployTable.createButtonEditor(0, ti, 3);
    // The box starts checked only when the page is writable and load decided that a deployment is
    // possible.
    button.setSelection((!this.readOnly) && (bDeploy));
    button.addSelectionListener(new SelectionListener() {
      public final void widgetDefaultSelected(SelectionEvent e) {
        // A default selection on the box disables it.
        button.setEnabled(false);
      }

      public final void widgetSelected(SelectionEvent e) {
        boolean selected = button.getSelection();
        // Checking a box enables deploy and revalidates, which then reports that deployment is
        // required; unchecking does nothing here.
        if (selected) {
          RuntimeCompositeDeploy.logger.log(HdpLogger.FINEST, "addTableItem",
              "_deployButton.setEnabled: " + (!self.readOnly));
          self.deployButton.setEnabled(!self.readOnly);
          self.validate();
        }
      }
    });
    button.setEnabled(!self.readOnly);

    // Stored so that the edit handler and the first-node hostname logic can get the configuration
    // back from the TableItem.
    ti.setData(deployConfig);
    this.rowHosts[index] = host;
  }

  // Draws the module icons side by side into one image for the components column
  private void loadImages(TableItem ti, int width, String[] imagePaths) {
    BufferedImage[] ims = new BufferedImage[imagePaths.length];

    InputStream[] is = new InputStream[imagePaths.length];
    try {
      int maxHeight = 0;
      // Any image that fails to load aborts the whole composite, and the catch leaves the cell
      // without an image. With no paths, maxHeight stays 0, and BufferedImage rejects a zero
      // height, which has the same result.
      for (int i = 0; i < imagePaths.length; ++i) {
        is[i] = IHdpEngine.API.getImage(imagePaths[i]);

        ims[i] = ImageIO.read(is[i]);
        int h = ims[i].getHeight();
        if (h > maxHeight) {
          maxHeight = h;
        }

      }

      BufferedImage imResult = new BufferedImage(width, maxHeight, BufferedImage.TYPE_INT_ARGB);

      Graphics g = imResult.getGraphics();
      int offset = 0;

      // Images are placed by their own widths. Example: widths 16 and 20 put the second image at
      // x=16 and fill 36 pixels, and anything past the given width is clipped.
      for (int i = 0; i < ims.length; ++i) {
        g.drawImage(ims[i], offset, 0, null);
        offset += ims[i].getWidth();
      }

      // The AWT image is encoded as PNG in memory so that an SWT Image can be made from it on the
      // parent's display.
      ByteArrayOutputStream imos = new ByteArrayOutputStream();
      ImageIO.write(imResult, "PNG", imos);
      ByteArrayInputStream imis = new ByteArrayInputStream(imos.toByteArray());

      final Image simage = new Image(this.parent.getDisplay(), imis);
      ti.setImage(4, simage);
      // The SWT image holds native resources, so it is disposed together with the table item that
      // shows it.
      ti.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
          simage.dispose();
        }
      });
    } catch (Throwable e) {
      logger.log(HdpLogger.FINEST, "loadImages",
          "fail to load image by image names: " + e.getMessage(), e);
    }
    finally {
      // Every opened stream is closed whether the build succeeded or not; slots left null after an
      // early failure are skipped.
      for (int i = 0; i < imagePaths.length; ++i) {
        try {
          if (is[i] != null)
            is[i].close();
        }
        catch (Exception e) {
        }
      }
    }
  }
}
