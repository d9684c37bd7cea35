/*
 * Shows a JFace dialog that adds or edits one deployment node of a runtime configuration. For a
 * local node the host is picked from the engine's local hostnames; for a remote node the SSH host,
 * port, user, profile script, working directory and JDK are typed in and checked over SSH.
 * configureShell must run before createDialogArea, because it resolves the node working copy whose
 * remote flag decides which widgets are built. Edits go straight into the deploy configuration
 * working copy. The module table lists the modules the chosen node type accepts, with a combo per
 * row for the deploy type, and refreshTable rebuilds it whenever the node type, the filter box or
 * a bulk selection changes.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployNodeType;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNodeWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNodeWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog writes every edit into the working copies it was given, and hands the edited
 * configuration and the host choices back through package-private getters.
 */
class DeployNodeDialog extends HdpDialog
{
    private static final transient HdpUILogger logger = new HdpUILogger(DeployNodeDialog.class);

    /**
     * Supplies the install type, which decides whether the node type can change, and the list of
     * existing deploy configurations used by the duplicate-host check.
     */
    private IHdpRuntimeConfigurationWorkingCopy runtimeConfig;

    /**
     * When true, every input widget is disabled or non-editable, the OK button stays disabled, and
     * the table starts filtered to modules that already have a deploy type.
     */
    private boolean readOnly;

    private IHdpRuntimeDeployConfigurationWorkingCopy deployConfig;

    /**
     * Host of the node when the dialog opened; null means a new node is being added. It picks the
     * window title and lets an edited node keep its own host in the duplicate check.
     */
    private String originalHost;

    /**
     * Set in configureShell, not in the constructor, so createDialogArea depends on JFace calling
     * configureShell first.
     */
    private IHdpRuntimeDeployNodeWorkingCopy nodeWorkingCopy;

    /**
     * Same object as nodeWorkingCopy cast to the remote type, or null for a local node; null
     * selects the local widget set and skips the SSH permission check in okPressed.
     */
    private IHdpRuntimeDeployRemoteNodeWorkingCopy remoteNodeWorkingCopy;

    // Local server properties
    private String[] hostnameChoices;

    /**
     * Exists only for local nodes; the remote-only widgets below stay null in that case.
     */
    private Combo hostCombo;

    // Remote server properties
    private Text hostText;

    private Text portText;

    private Text userText;

    private Text profileScriptText;

    private Text workingDirText;

    private Combo jdkCombo;

    /**
     * Enabled while the remote fields are unverified and disabled once a setup test succeeds;
     * setValid keeps it opposite to the OK button.
     */
    private Button setupTestButton;

    private Combo deployNodeTypeCombo;

    private Table deployTable;

    private Button showOnlyDeployButton;

    /**
     * Holds one editor per table row so refreshTable can dispose each row's CCombo before the rows
     * are removed.
     */
    private ArrayList <TableEditor> tableEditors = new ArrayList<TableEditor>();

    /**
     * Becomes false as soon as any remote field really changes and true again only after
     * validateRemote passes its SSH checks.
     */
    private boolean valid = true;

    private static final Pattern ipPattern = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

    /**
     * The host choices are built here, from the persisted node's host, so they exist before any
     * widget is created.
     */
    public DeployNodeDialog(final Shell parentShell, final IUIHelpSystem uiHelpSystem, final IHdpRuntimeConfigurationWorkingCopy runtimeConfig,
            final IHdpRuntimeDeployConfigurationWorkingCopy deployConfig, final boolean readOnly)
    {
        super(parentShell, uiHelpSystem);

        logger.log(HdpLogger.FINEST, "CONSTRUCT", "");

        this.runtimeConfig = runtimeConfig;
        this.readOnly = readOnly;
        this.deployConfig = deployConfig;

        originalHost = deployConfig.getRuntimeDeployNode().getHost();
        hostnameChoices = buildHostnameChoices(originalHost);
    }

    @Override
    protected void configureShell(final Shell shell)
    {
        logger.log(HdpLogger.FINEST, "configureShell", "");

        super.configureShell(shell);

        // A node without a host is treated as new, so the title switches between add and edit
        // wording.
        if (originalHost == null)
            shell.setText(Messages.DeployNodeDialog_DialogAddTitle);
        else
            shell.setText(Messages.DeployNodeDialog_DialogEditTitle);

        nodeWorkingCopy = deployConfig.getRuntimeDeployNodeWorkingCopy();
        // The remote flag is read once here; everything later tests remoteNodeWorkingCopy for null
        // rather than calling isRemote again.
        if (nodeWorkingCopy.isRemote())
            remoteNodeWorkingCopy = (IHdpRuntimeDeployRemoteNodeWorkingCopy) nodeWorkingCopy;
    }

    /**
     * Create and return the SWT control for the customized body
     * area of the dialog.
     */
    @Override
    protected Control createDialogArea(final Composite parent)
    {
        logger.log(HdpLogger.FINEST, "createDialogArea", "start");

        // create composite
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        // Each row holds label, input and a third cell that is either a button or an empty padding
        // label; the padding labels below keep rows aligned to this count.
        layout.numColumns = 3;
        layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setFont(parent.getFont());

        // host
        final Label hostLabel = new Label(composite, SWT.NONE);
        hostLabel.setText(Messages.DeployNodeDialog_Host);
        if (remoteNodeWorkingCopy == null)
        {
            // A read-only combo allows only the listed hostnames, so the selection index always
            // fits hostnameChoices.
            hostCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
            final GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            hostCombo.setLayoutData(data);
            hostCombo.addSelectionListener(new SelectionListener()
            {
                public final void widgetSelected(final SelectionEvent event)
                {
                    final int index = hostCombo.getSelectionIndex();
                    // The chosen host is written to the working copy at once; a local node needs
                    // no setup test, so validity is not touched.
                    nodeWorkingCopy.setHost(hostnameChoices[index]);
                }

                public final void widgetDefaultSelected(final SelectionEvent event)
                {
                    widgetSelected(event);
                }
            });
            hostCombo.setEnabled(!readOnly);

            final String host = nodeWorkingCopy.getHost();
            for (final String s : hostnameChoices)
            {
                hostCombo.add(s);
            }
            // A set host is always among the choices, because buildHostnameChoices appends
            // it when it is missing.
            if (host != null)
                hostCombo.setText(host);

            // padding
            new Label(composite, SWT.NONE);
        }
        else
        {
            hostText = new Text(composite, SWT.BORDER);
            GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            data.widthHint = 120;
            hostText.setLayoutData(data);
            // SWT fires this listener on setText too, including the initial fill below; comparing
            // against the stored value keeps an unchanged host from marking the node invalid.
            hostText.addModifyListener(new ModifyListener()
            {
                public final void modifyText(final ModifyEvent event)
                {
                    if (remoteNodeWorkingCopy != null)
                    {
                        final String newHost = hostText.getText().trim();
                        if (!newHost.equals(nullToEmpty(remoteNodeWorkingCopy.getHost())))
                        {
                            // Blank input is stored as null, which validateRemote then rejects as
                            // a missing host.
                            remoteNodeWorkingCopy.setHost(newHost.trim().length() > 0 ? newHost.trim() : null);
                            setValid(false);
                        }
                    }
                }
            });
            hostText.setEditable(!readOnly && remoteNodeWorkingCopy != null);
            hostText.setText(nullToEmpty(deployConfig.getRuntimeDeployNode().getHost()));

            setupTestButton = ButtonFactory.createButton(composite, Messages.DeployNodeDialog_SetupTest);
            data = new GridData(GridData.HORIZONTAL_ALIGN_END);
            setupTestButton.setLayoutData(data);
            setupTestButton.addSelectionListener(new SelectionAdapter()
            {
                public final void widgetSelected(final SelectionEvent event)
                {
                    // The OK button follows the test result directly; on success validateRemote
                    // has already called setValid(true).
                    getButton(IDialogConstants.OK_ID).setEnabled(validateRemote());
                }
            });
            setupTestButton.setEnabled(!readOnly);

            final Label portLabel = new Label(composite, SWT.NONE);
            portLabel.setText(Messages.DeployNodeDialog_Port);

            portText = new Text(composite, SWT.BORDER);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            data.widthHint = 80;
            portText.setLayoutData(data);
            portText.addModifyListener(new ModifyListener()
            {
                public final void modifyText(final ModifyEvent event)
                {
                    final String newPort = portText.getText().trim();
                    // an empty field means the port is not set
                    final int v = newPort.length() == 0 ? 0 : Integer.parseInt(newPort);
                    if (v != remoteNodeWorkingCopy.getRemotePort())
                    {
                        remoteNodeWorkingCopy.setRemotePort(v);
                        setValid(false);
                    }
                }
            });
            // Rejects any inserted or pasted text holding a non-digit, so the parse above only
            // sees digits; a deletion carries empty text and always passes.
            portText.addListener(SWT.Verify, new Listener()
            {
                public final void handleEvent(final Event e)
                {
                    final String s = e.text;
                    final char[] chars = new char[s.length()];
                    s.getChars(0, chars.length, chars, 0);
                    for (int i = 0; i < chars.length; i++)
                    {
                        if (!('0' <= chars[i] && chars[i] <= '9'))
                        {
                            e.doit = false;
                            return;
                        }
                    }
                }
            });
            // Writes the stored port back as text; an unset port of 0 shows as "0" here, not as an
            // empty field.
            portText.setText(nullToEmpty(Integer.toString(remoteNodeWorkingCopy.getRemotePort())));
            portText.setEditable(!readOnly);

            // padding
            new Label(composite, SWT.NONE);

            final Label userLabel = new Label(composite, SWT.NONE);
            userLabel.setText(Messages.DeployNodeDialog_User);

            userText = new Text(composite, SWT.BORDER);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            data.widthHint = 10;
            userText.setLayoutData(data);
            // Same pattern as the host field: trimmed text is compared with the stored user, blank
            // becomes null, and a real change invalidates the node.
            userText.addModifyListener(new ModifyListener()
            {
                public final void modifyText(final ModifyEvent event)
                {
                    final String newUserId = userText.getText().trim();
                    if (!newUserId.equals(nullToEmpty(remoteNodeWorkingCopy.getRemoteUser())))
                    {
                        remoteNodeWorkingCopy.setRemoteUser(newUserId.trim().length() > 0 ? newUserId.trim() : null);
                        setValid(false);
                    }
                }
            });
            userText.setText(nullToEmpty(remoteNodeWorkingCopy.getRemoteUser()));
            userText.setEditable(!readOnly);

            // padding
            new Label(composite, SWT.NONE);

            final Label profileScriptLabel = new Label(composite, SWT.NONE);
            profileScriptLabel.setText(Messages.DeployNodeDialog_ProfileScript);

            profileScriptText = new Text(composite, SWT.BORDER);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            data.widthHint = 200;
            profileScriptText.setLayoutData(data);
            // The profile script is optional; validateRemote only passes it to the SSH shell, so a
            // null value is accepted.
            profileScriptText.addModifyListener(new ModifyListener()
            {
                public final void modifyText(final ModifyEvent event)
                {
                    final String newProfileScript = profileScriptText.getText().trim();
                    if (!newProfileScript.equals(nullToEmpty(remoteNodeWorkingCopy.getRemoteProfileScript())))
                    {
                        remoteNodeWorkingCopy.setRemoteProfileScript(newProfileScript.trim().length() > 0 ? newProfileScript.trim() : null);
                        setValid(false);
                    }
                }
            });
            profileScriptText.setText(nullToEmpty(remoteNodeWorkingCopy.getRemoteProfileScript()));
            profileScriptText.setEditable(!readOnly);

            // padding
            new Label(composite, SWT.NONE);

            final Label workingDirLabel = new Label(composite, SWT.NONE);
            workingDirLabel.setText(Messages.DeployNodeDialog_WorkingDirectory);

            workingDirText = new Text(composite, SWT.BORDER);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            data.widthHint = 200;
            workingDirText.setLayoutData(data);
            // The working directory is required by validateRemote, which creates it with mkdir -p
            // and lists it during the setup test.
            workingDirText.addModifyListener(new ModifyListener()
            {
                public final void modifyText(final ModifyEvent event)
                {
                    final String text = workingDirText.getText().trim();
                    if (!text.equals(nullToEmpty(remoteNodeWorkingCopy.getRemoteServerDirectory())))
                    {
                        remoteNodeWorkingCopy.setRemoteServerDirectory(text.trim().length() > 0 ? text.trim() : null);
                        setValid(false);
                    }
                }
            });
            workingDirText.setText(nullToEmpty(remoteNodeWorkingCopy.getRemoteServerDirectory()));
            workingDirText.setEditable(!readOnly);

            // padding
            new Label(composite, SWT.NONE);

            final Label javaHomeLabel = new Label(composite, SWT.NONE);
            javaHomeLabel.setText(Messages.DeployNodeDialog_JAVA_HOME);
            javaHomeLabel.setLayoutData(new GridData());

            jdkCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
            data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            jdkCombo.setLayoutData(data);
            // The selection index is used on getRemoteServerJDKInfos, so it relies on the combo
            // items being in the same order as that array.
            jdkCombo.addSelectionListener(new SelectionListener()
            {
                public final void widgetSelected(final SelectionEvent event)
                {
                    final int index = jdkCombo.getSelectionIndex();
                    final IHdpJDKInfo[] infos = remoteNodeWorkingCopy.getRemoteServerJDKInfos();
                    remoteNodeWorkingCopy.setJDKWorkingPath(infos[index].getPath());
                    remoteNodeWorkingCopy.setJDKWorkingVersion(infos[index].getVersion());
                }

                public final void widgetDefaultSelected(final SelectionEvent event)
                {
                    widgetSelected(event);
                }
            });

            // Initially the combo lists JDK paths from any earlier lookup; loadJdkInfos later
            // replaces the items with JDK names after a setup test.
            final IHdpJDKInfo[] infos = remoteNodeWorkingCopy.getRemoteServerJDKInfos();
            if (infos != null)
            {
                for (final IHdpJDKInfo javaInfo : infos)
                    jdkCombo.add(javaInfo.getPath());
            }

            // Showing the stored path as combo text reflects the saved JDK choice without changing
            // the working copy.
            final String jdkDeployWorkingPath = remoteNodeWorkingCopy.getJDKWorkingPath();
            if (jdkDeployWorkingPath != null)
                jdkCombo.setText(jdkDeployWorkingPath);
            jdkCombo.setEnabled(!readOnly);

            // padding
            new Label(composite, SWT.NONE);
        }

        // deploy node type
        final IHdpDeployNodeType[] deployNodeTypes = IHdpEngine.API.getDeployNodeTypes();

        final Label nodeTypeLabel = new Label(composite, SWT.NONE);
        nodeTypeLabel.setText(Messages.DeployNodeDialog_DeployNodeType);
        nodeTypeLabel.setLayoutData(new GridData());

        deployNodeTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        deployNodeTypeCombo.setLayoutData(data);
        deployNodeTypeCombo.addSelectionListener(new SelectionListener()
        {
            public final void widgetSelected(final SelectionEvent event)
            {
                final int index = deployNodeTypeCombo.getSelectionIndex();
                if (index >= 0)
                {
                    // In a client-only install the node type cannot change: the current type is
                    // kept and the combo holds only that one entry.
                    final IHdpDeployNodeType deployNodeType = runtimeConfig.getInstallType().isClientOnly() ? deployConfig.getDeployNodeType() : deployNodeTypes[index];
                    deployConfig.setDeployNodeType(deployNodeType);
                    // Rebuilding the table is needed because the node type decides which modules
                    // appear and which deploy types each row's combo offers.
                    refreshTable();
                }
            }

            public final void widgetDefaultSelected(final SelectionEvent event)
            {
                widgetSelected(event);
            }
        });

        // Lists every engine node type and selects the entry whose code matches the
        // configuration's current type; a code with no match leaves nothing selected.
        if (!runtimeConfig.getInstallType().isClientOnly())
        {
            String deployNodeTypeCode = deployConfig.getDeployNodeType().getCode();
            for (int i = 0; i < deployNodeTypes.length; i++)
            {
                IHdpDeployNodeType deployNodeType = deployNodeTypes[i];
                deployNodeTypeCombo.add(deployNodeType.getText());
                if (deployNodeType.getCode().equals(deployNodeTypeCode))
                {
                    deployNodeTypeCombo.select(i);
                }
            }
        }
        else
        {
            deployNodeTypeCombo.add(deployConfig.getDeployNodeType().getText());
        }
        deployNodeTypeCombo.setEnabled(!readOnly);

        // padding
        new Label(composite, SWT.NONE);

        // table description
        { // label
            final Label componentsLabel = new Label(composite, SWT.NONE);
            componentsLabel.setText(Messages.DeployNodeDialog_DeployRuntimeComponents);
            componentsLabel.setLayoutData(new GridData());
        }
        new Label(composite, SWT.NONE);
        new Label(composite, SWT.NONE);

        // table
        deployTable = new Table(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
        deployTable.setHeaderVisible(true);
        deployTable.setLinesVisible(true);

        TableLayout tableLayout = new TableLayout();

        // column 0 - image
        TableColumn imageColumn = new TableColumn(deployTable, SWT.NONE);
        imageColumn.setText("");
        tableLayout.addColumnData(new ColumnWeightData(1, 25, false));

        // column 1 - Name
        TableColumn nameColumn = new TableColumn(deployTable, SWT.NONE);
        nameColumn.setText(Messages.DeployNodeDialog_ColumnName);
        tableLayout.addColumnData(new ColumnWeightData(10, 120, true));

        // column 2 - Deploy
        TableColumn deployColumn = new TableColumn(deployTable, SWT.NONE);
        deployColumn.setText(Messages.DeployNodeDialog_ColumnDeploy);
        tableLayout.addColumnData(new ColumnWeightData(5, 60, true));
        deployTable.setLayout(tableLayout);
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 200;
        data.heightHint = 350;
        // The table takes two grid cells so the button column lands in the third.
        data.horizontalSpan = 2;
        deployTable.setLayoutData(data);
        // /////////////////////////////////////////////////////////
        // Right Buttons Composite
        // /////////////////////////////////////////////////////////
        final Composite buttonsComp = new Composite(composite, SWT.NONE);
        GridLayout btnCompGrdLayout = new GridLayout();
        btnCompGrdLayout.marginHeight = 0;
        btnCompGrdLayout.marginWidth = 0;
        buttonsComp.setLayout(btnCompGrdLayout);
        new GridData();
        data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
        buttonsComp.setLayoutData(data);

        // select all
        Button selectAllButton = new Button(buttonsComp, SWT.PUSH);
        selectAllButton.setText(Messages.DeployNodeDialog_SelectAll);
        data = new GridData(GridData.FILL_HORIZONTAL);
        selectAllButton.setLayoutData(data);
        selectAllButton.addSelectionListener(new SelectionAdapter()
        {
            public final void widgetSelected(final SelectionEvent event)
            {
                // The show-only box is checked afterwards, and the table is rebuilt with that
                // filter applied.
                deployConfig.selectAllDeployTypes();
                showOnlyDeployButton.setSelection(true);
                refreshTable();
            }
        });
        selectAllButton.setEnabled(!readOnly);

        // clear all
        Button deselectAllButton = new Button(buttonsComp, SWT.PUSH);
        deselectAllButton.setText(Messages.DeployNodeDialog_ClearAll);
        data = new GridData(GridData.FILL_HORIZONTAL);
        deselectAllButton.setLayoutData(data);
        deselectAllButton.addSelectionListener(new SelectionAdapter()
        {
            public final void widgetSelected(final SelectionEvent event)
            {
                // Only visible modules are cleared; hidden modules keep whatever deploy type they
                // had.
                for (final IHdpRuntimeDeployModuleWorkingCopy deployModule : deployConfig.getDeployMouldesWorkingCopy())
                {
                    if (deployModule.getRuntimeModule().isVisible())
                        deployModule.setWorkingDeployType(null);
                }
                // Unchecking the filter keeps the just-cleared rows on screen, since with it
                // checked rows without a deploy type would be hidden.
                showOnlyDeployButton.setSelection(false);
                refreshTable();
            }
        });
        deselectAllButton.setEnabled(!readOnly);

        showOnlyDeployButton = new Button(composite, SWT.CHECK);
        showOnlyDeployButton.setText(Messages.DeployNodeDialog_ShowOnlyDeploy);
        showOnlyDeployButton.addSelectionListener(new SelectionAdapter()
        {
            public final void widgetSelected(SelectionEvent event)
            {
                refreshTable();
            }
        });
        // A read-only dialog starts filtered to modules that already have a deploy type; an
        // editable one starts showing all modules.
        showOnlyDeployButton.setSelection(readOnly);

        Dialog.applyDialogFont(composite);

        // The first fill runs here, after showOnlyDeployButton exists, because refreshTable reads
        // its selection.
        refreshTable();

        logger.log(HdpLogger.FINEST, "createDialogArea", "end");

        return composite;
    }

    /**
     * Create and return the SWT dialog button bar for the dialog.
     */
    @Override
    protected Control createButtonBar(final Composite parent)
    {
        // The buttons only exist after the superclass builds the bar, so the OK state has to be
        // set after this call.
        final Control bar = super.createButtonBar(parent);
        final String jdkDeployWorkingPath = deployConfig.getRuntimeDeployNodeWorkingCopy().getJDKWorkingPath();
        final boolean jdkPathSet = jdkDeployWorkingPath != null;

        // OK starts disabled in read-only mode and, for a remote node, until a JDK working path is
        // set; a local node needs only the editable check.
        getButton(IDialogConstants.OK_ID).setEnabled(!readOnly && (remoteNodeWorkingCopy == null || jdkPathSet));
        return bar;
    }

    @Override
    protected void okPressed()
    {
        if (remoteNodeWorkingCopy != null)
        {
            // A remote node is saved only when the engine grants the remoteDeployNode permission;
            // otherwise an error is shown and the dialog stays open.
            if (!IHdpEngine.API.isPermitted("remoteDeployNode"))
            {
                MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_errorTrialORDemoDisable);
                return;
            }
        }
        super.okPressed();
    }

    final IHdpRuntimeDeployConfigurationWorkingCopy getDeployConfiguration()
    {
        return deployConfig;
    }

    final String[] getHostnameChoices()
    {
        return hostnameChoices;
    }

    /**
     * Returns the engine's local hostnames, plus the given host appended at the end when it is set
     * and not among them. For example, local names {a, b} and host "c" give {a, b, c}.
     */
    private static String[] buildHostnameChoices(final String host)
    {
        logger.log(HdpLogger.FINEST, "getLocalHostnames", "start: " + host);

        final ArrayList<String> hostnames = new ArrayList<String>();

        // Tracks whether the given host was already among the engine's names so it is not added
        // twice.
        boolean containEntry = false;
        for (String hostname : IHdpEngine.API.getLocalHostnames())
        {
            hostnames.add(hostname);
            if (hostname.equals(host))
            {
                containEntry = true;
            }
        }

        // A null host adds nothing, so a new node sees only the local names.
        if (!containEntry && host != null)
            hostnames.add(host);

        logger.log(HdpLogger.FINEST, "getLocalHostnames", "end: " + hostnames.size());

        return hostnames.toArray(new String[hostnames.size()]);
    }

    // /////////////////////////////////////////////////////////////////
    // Service modules
    // /////////////////////////////////////////////////////////////////

    private void refreshTable()
    {
        logger.log(HdpLogger.FINEST, "load", "start");

        // free old table editors for combo boxes
        if (tableEditors != null)
        {
            for (final TableEditor tableEditor : tableEditors)
            {
                if (tableEditor != null)
                {
                    // The CCombo is a child of the table rather than of the row, so removeAll
                    // below would not dispose it; it is disposed explicitly first.
                    tableEditor.getEditor().dispose();
                    tableEditor.dispose();
                }
            }
        }
        deployTable.removeAll();
        tableEditors.clear();

        // add service modules
        boolean showAll = !showOnlyDeployButton.getSelection();
        final IHdpRuntimeDeployModuleWorkingCopy[] runtimeModules = deployConfig.getDeployMouldesWorkingCopy();
        final SortedEntryList<IHdpRuntimeDeployModuleWorkingCopy> services = new SortedEntryList<IHdpRuntimeDeployModuleWorkingCopy>();
        for (final IHdpRuntimeDeployModuleWorkingCopy deployModule : runtimeModules)
        {
            IHdpRuntimeModuleWorkingCopy module = deployModule.getRuntimeModuleWorkingCopy();
            // Modules without a working version or not marked visible never get a row, whatever
            // the filter says.
            if (module.getWorkingVersion() == null)
                continue;
            if (!module.isVisible())
                continue;
            if (showAll || deployModule.getWorkingDeployType() != null)
            {
                // The node type filters last: a module it does not accept is left out even when it
                // already has a deploy type.
                if (deployConfig.getDeployNodeType().hasDeployModule(deployModule))
                    services.add(deployModule.getRuntimeModule().getDisplayOrder(), module.getDescription(), deployModule);
            }
        }
        logger.log(HdpLogger.FINEST, "load", "service modules: " + services.size());

        services.sort();
        while (services.next())
        {
            final IHdpRuntimeDeployModuleWorkingCopy deployModule = services.current();
            final TableEditor te = loadTableRow(deployModule);
            tableEditors.add(te);
        }

        logger.log(HdpLogger.FINEST, "load", "end");
    }

    /**
     * Appends one table row for the module and returns the TableEditor holding its deploy-type
     * combo; refreshTable owns and later disposes that editor.
     */
    private TableEditor loadTableRow(final IHdpRuntimeDeployModuleWorkingCopy deployModule)
    {
        final String moduleName = deployModule.getModuleName();
        logger.log(HdpLogger.FINEST, "loadTableItem", "load: " + moduleName + " start");

        final String description = deployModule.getRuntimeModule().getDescription();
        // The deploy types offered depend on both the node type and the module, so they are read
        // again for each row.
        final IHdpDeployType[] types = deployConfig.getDeployNodeType().getDeployTypes(deployModule);

        final TableItem tableItem = new TableItem(deployTable, SWT.NONE);

        {// image
            final String imageName = deployModule.getRuntimeModule().getImageName();
            InputStream stream = null;
            try
            {
                stream = IHdpEngine.API.getImage(imageName);
                if (stream != null)
                {
                    // The SWT image owns native resources, so it is disposed when its table item
                    // is disposed, which happens on every refresh.
                    final Image image = new Image(getShell().getDisplay(), stream);
                    tableItem.setImage(0, image);
                    tableItem.addDisposeListener(new DisposeListener()
                    {
                        public void widgetDisposed(DisposeEvent e)
                        {
                            image.dispose();
                        }
                    });
                }
                else
                    logger.log(HdpLogger.FINEST, "load", "image is null by image name: " + imageName);
            }
            catch (final Throwable e)
            {
                logger.log(HdpLogger.FINEST, "load", "fail to load image by image name: " + imageName);
            }
            finally
            {
                // The stream is closed on every path, whether the image loaded or not.
                try
                {
                    if (stream != null)
                        stream.close();
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }

        { // name
            tableItem.setText(1, description);
            // The module is attached to the row as its data.
            tableItem.setData(deployModule);
        }

        // deploy type
        String value = "";
        final IHdpDeployType workingDeployType = deployModule.getWorkingDeployType();
        if (workingDeployType != null)
            value = workingDeployType.getText();

        final TableEditor tableEditor = new TableEditor(deployTable);
        final CCombo comboBox = new CCombo(deployTable, SWT.NONE);
        {
            // If any offered type is optional, a blank first entry lets the user choose no deploy
            // type for the module.
            boolean optional = false;

            for (IHdpDeployType type : types)
            {
                if (type != null && type.isOptional() == true)
                {
                    optional = true;
                }
            }

            if (optional)
                comboBox.add("");
            boolean containEntry = false;
            // Null entries in the type array are skipped; containEntry records whether the
            // module's current type text is among the offered ones.
            for (IHdpDeployType type : types)
            {
                if (type != null)
                {
                    final String text = type.getText();
                    comboBox.add(text);
                    if (text.equals(value))
                        containEntry = true;
                }
            }
            // In edit mode an unmatched current type shows as blank; in read-only mode its text is
            // kept so the stored value stays visible.
            if (!containEntry && !readOnly)
                value = "";
        }

        tableItem.setText(2, value);
        // Setting the text may fire the modify listener added below? No: the listener is added
        // after this call, so the initial value does not write back into the model.
        comboBox.setText(value);
        comboBox.addModifyListener(new ModifyListener()
        {
            public final void modifyText(final ModifyEvent event)
            {
                logger.log(HdpLogger.FINEST, "modifyText", "start");

                // The editor is fetched from the TableEditor, which is assigned at the end of
                // loadTableRow, after this listener is attached.
                final CCombo editor = (CCombo) tableEditor.getEditor();
                final String value = editor.getText();
                tableEditor.getItem().setText(2, value);

                logger.log(HdpLogger.FINEST, "modifyText", "value: " + value);

                // The first type whose text equals the combo text wins; the blank entry or any
                // text with no match leaves null, which clears the module's deploy type.
                IHdpDeployType matchDeployType = null;
                for (final IHdpDeployType t : types)
                {
                    if (t.getText().equals(value))
                    {
                        matchDeployType = t;
                        break;
                    }
                }
                String code = "null";
                if (matchDeployType != null)
                    code = matchDeployType.getCode();
                deployModule.setWorkingDeployType(matchDeployType);
                logger.log(HdpLogger.FINEST, "modifyText", "deployModule.setWorkingDeployType: " + code);

                logger.log(HdpLogger.FINEST, "modifyText", "end");
            }
        });
        comboBox.setEnabled(!readOnly);

        tableEditor.grabHorizontal = true;
        // The combo's preferred width is the minimum, while grabHorizontal lets it fill the rest
        // of column 2.
        tableEditor.minimumWidth = comboBox.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        tableEditor.layout();
        tableEditor.setEditor(comboBox, tableItem, 2);

        logger.log(HdpLogger.FINEST, "loadTableItem", "load: " + moduleName + " end");

        return tableEditor;
    }

    /**
     * Keeps the setup test button and the OK button in opposite states: after an edit only testing
     * is possible, after a passed test only OK is. Only the remote branch calls this, since
     * setupTestButton is null for local nodes.
     */
    private void setValid(final boolean valid)
    {
        this.valid = valid;

        setupTestButton.setEnabled(!this.valid);
        getButton(IDialogConstants.OK_ID).setEnabled(this.valid);
    }

    /**
     * Checks the remote fields in order (host, duplicate host, port, user, working directory),
     * then connects over SSH, creates and lists the working directory and reloads the JDK list.
     * Each failure shows an error and returns false; the IP lookup and a missing JDK only warn.
     */
    private boolean validateRemote()
    {
        logger.log(HdpLogger.INFO, "validateRemote", "");

        String host = remoteNodeWorkingCopy.getHost();
        if (host == null || host.length() == 0)
        {
            logger.log(HdpLogger.INFO, "validateRemote", "SSH Host does not set");
            MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_errorHost);
            return false;
        }

        // check ip pattern, only a host name is acceptable
        if (ipPattern.matcher(host).matches())
        {
            try
            {
                InetAddress ip = InetAddress.getByName(host);
                String hostName = ip.getHostName();
                if(!host.equals(hostName))
                {
                    MessageBox messageBox = new MessageBox(this.getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                    messageBox.setMessage(NLS.bind(Messages.DeployNodeDialog_QuestionChangeIPToHostName, hostName));
                    messageBox.setText(Messages.DeployNodeDialog_SSHTesting);
                    int response = messageBox.open();
                    if (response == SWT.YES)
                    {
                        remoteNodeWorkingCopy.setHost(hostName);
                        hostText.setText(hostName);
                        host = hostName;
                    }
                }else {
                    logger.log(HdpLogger.WARNING, "validateRemote", "Fail to get host name by IP address: " + host);
                    MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_warningHostNameIsIP);
                    // give a warning dialogue and go on
                }
            }
            catch (Exception e)
            {
                String msg = e.getMessage();
                if (msg == null)
                    e.getClass().getName();
                logger.log(HdpLogger.WARNING, "validateRemote", "Fail to get host name by IP address: " + host + ", " + e.getMessage(), e);
                MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_warningHostNameIsIP);
                // give a warning dialogue and go on
            }
        }

        // check duplicate host
        final IHdpRuntimeDeployConfiguration[] deployConfigs = runtimeConfig.getRuntimeDeployConfigurations();
        for (IHdpRuntimeDeployConfiguration config : deployConfigs)
        {
            if (config.getRuntimeDeployNode().getHost().equals(host))
            {
                // A matching host is rejected unless the dialog is editing that same node and its
                // host is unchanged; for a new node any match is rejected.
                if (originalHost == null || !originalHost.equals(host))
                {
                    logger.log(HdpLogger.INFO, "validateRemote", "Remote Server has already been added");
                    MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_errorHostAdded);
                    return false;
                }
            }
        }

        int port = remoteNodeWorkingCopy.getRemotePort();
        // Port 0 is what the port field stores when left empty, so it counts as unset.
        if (port == 0)
        {
            logger.log(HdpLogger.WARNING, "validateRemote", "SSH Port does not set");
            MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_errorPort);
            return false;
        }

        String user = remoteNodeWorkingCopy.getRemoteUser();
        if (user == null || user.length() == 0)
        {
            logger.log(HdpLogger.WARNING, "validateRemote", "SSH User does not set");
            MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_errorUser);
            return false;
        }

        // The profile script is passed on as-is and may be null.
        String profileScript = remoteNodeWorkingCopy.getRemoteProfileScript();

        String workingDirectory = remoteNodeWorkingCopy.getRemoteServerDirectory();
        if (workingDirectory == null || workingDirectory.length() == 0)
        {
            logger.log(HdpLogger.WARNING, "validateRemote", "SSH User does not set");
            MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_errorWorkingDirectory);
            return false;
        }

        final StringWriter standardOut = new StringWriter();
        final StringWriter errorOut = new StringWriter();

        ISshShell shell = null;
        try
        {
            logger.log(HdpLogger.INFO, "validateRemote", "SSH connection: host=" + host + ", port=" + port + ", user=" + user + ", script="
                    + profileScript);
            // stdout and stderr of every command collect in these two writers, so log lines
            // include all output gathered so far.
            shell = IHdpEngine.API.createSshShell(host, port, user, profileScript, standardOut, errorOut);

            try
            {
                shell.open();
            }
            catch (Throwable e)
            {
                // Clearing the shell skips close in the finally block for a connection that never
                // opened.
                shell = null;
                logger.log(HdpLogger.WARNING, "validateRemote", "SSH connection fail message: " + standardOut.toString() + "\n"
                        + errorOut.toString());
                logger.log(HdpLogger.WARNING, "validateRemote", "SSH connection fail: " + e.getMessage(), e);
                MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting,
                        NLS.bind(Messages.DeployNodeDialog_errorConnection, e.getMessage()));
                return false;
            }

            // run command "mkdir -p ..."

            try
            {
                // mkdir -p succeeds when the directory already exists, so re-running the test on
                // the same directory does not fail here.
                shell.command(standardOut, "mkdir", new ShellOptions(new String[] {"-p", workingDirectory}));
                logger.log(HdpLogger.INFO, "validateRemote", "SSH make working directory: " + workingDirectory + ", message: " + standardOut.toString());
            }
            catch (Throwable e)
            {
                logger.log(HdpLogger.WARNING, "validateRemote", "SSH make working directory: " + workingDirectory + ", message: " + standardOut.toString()
                        + "\n" + errorOut.toString());
                logger.log(HdpLogger.WARNING, "validateRemote", "SSH fail to make working directory: " + e.getMessage(), e);
                MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting,
                        NLS.bind(Messages.DeployNodeDialog_errorConnection, e.getMessage()));
                return false;
            }

            // run command "ls ..."

            try
            {
                // Listing the directory checks that it can be read after being created.
                shell.command(standardOut, "ls", new ShellOptions(new String[] {"-l", workingDirectory}));
                logger.log(HdpLogger.INFO, "validateRemote", "SSH check working directory: " + workingDirectory + ", message: " + standardOut.toString());
            }
            catch (Throwable e)
            {
                logger.log(HdpLogger.WARNING, "validateRemote", "SSH fail to check working directory message: " + standardOut.toString() + "\n"
                        + errorOut.toString());
                logger.log(HdpLogger.WARNING, "validateRemote", "SSH fail to check working directory: " + e.getMessage(), e);
                MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting,
                        NLS.bind(Messages.DeployNodeDialog_errorConnection, e.getMessage()));
                return false;
            }

            // load JDKs
            this.loadJdkInfos();

            // check if there are some JDK info
            final IHdpJDKInfo[] jdkInfos = remoteNodeWorkingCopy.getRemoteServerJDKInfos();
            // No JDK found is reported, but the test still counts as passed and OK becomes
            // enabled.
            if (jdkInfos.length == 0)
            {
                logger.log(HdpLogger.WARNING, "validateRemote", "Cannot find JDK Home at Linux Server");
                MessageDialog.openError(getShell(), Messages.DeployNodeDialog_SSHTesting, Messages.DeployNodeDialog_errorJDK);
            }
            setValid(true);
        }
        finally
        {
            try
            {
                // Close failures are ignored so they cannot hide the test result.
                if (shell != null)
                    shell.close();
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        // Reached only when every check passed; all failures returned false earlier.
        return true;
    }

    /**
     * Refreshes the remote JDK list through a fresh SSH shell and fills the JDK combo with JDK
     * names in array order, so a combo index matches an entry of the stored array.
     */
    private void loadJdkInfos()
    {

        // The working JDK and the stored list are reset first, so no value from a previous host
        // remains if the lookup below throws.
        remoteNodeWorkingCopy.setJDKWorkingPath(null);
        remoteNodeWorkingCopy.setJDKWorkingVersion(null);
        remoteNodeWorkingCopy.setRemoteServerJDKInfos(new IHdpJDKInfo[0]);

        final String jdkDeployWorkingPath = remoteNodeWorkingCopy.getJDKWorkingPath();

        final StringWriter standardOut = new StringWriter();
        final StringWriter errorOut = new StringWriter();
        final ISshShell shell = IHdpEngine.API.createSshShell(remoteNodeWorkingCopy.getHost(), remoteNodeWorkingCopy.getRemotePort(), remoteNodeWorkingCopy
                .getRemoteUser(), remoteNodeWorkingCopy.getRemoteProfileScript(), standardOut, errorOut);

        // get JDK info
        final IHdpJDKInfo[] jdkInfos = IHdpEngine.API.getRemoteJDKInfos(shell);
        remoteNodeWorkingCopy.setRemoteServerJDKInfos(jdkInfos);

        logger.log(HdpLogger.FINEST, "init", "load _jdkInfos: " + jdkInfos.length);
        final String[] names = new String[jdkInfos.length];
        for (int i = 0; i < jdkInfos.length; i++)
            names[i] = jdkInfos[i].getName();
        jdkCombo.setItems(names);
        logger.log(HdpLogger.FINEST, "loadJVMSetting", "jdkDeployWorkingPath: " + jdkDeployWorkingPath);
        // When a working path is set, the entry with that exact path is selected; if none has it,
        // an extra entry labelled with the path is appended and selected.
        if (jdkDeployWorkingPath != null)
        {
            // find typed in jdkDeployWorkingPath
            boolean find = false;
            for (int i = 0; i < jdkInfos.length; i++)
            {
                if (jdkInfos[i].getPath().equals(jdkDeployWorkingPath))
                {
                    logger.log(HdpLogger.FINEST, "init", "select JDK combo: " + i);
                    jdkCombo.select(i);
                    find = true;
                }
            }
            if (!find)
            {
                final String version = remoteNodeWorkingCopy.getJDKWorkingVersion();
                // add and select the typed in JDK path
                final String[] newNames = new String[jdkInfos.length + 1];
                final IHdpJDKInfo[] newInfos = new IHdpJDKInfo[jdkInfos.length + 1];
                for (int i = 0; i < jdkInfos.length; i++)
                {
                    newInfos[i] = jdkInfos[i];
                    newNames[i] = jdkInfos[i].getName();
                }
                newInfos[jdkInfos.length] = IHdpCommon.API.createJDKInfo(jdkDeployWorkingPath, jdkDeployWorkingPath, version);
                newNames[jdkInfos.length] = jdkDeployWorkingPath;
                logger.log(HdpLogger.FINEST, "init", "jdkHomeWorkingPath does not in eclipse VM, add: " + jdkDeployWorkingPath + ", " + version);
                jdkCombo.setItems(newNames);
                jdkCombo.select(jdkInfos.length);
            }
        }else{
            // With no working path, the first JDK found becomes the default and its path and
            // version are stored; an empty list leaves the JDK unset.
            if(jdkInfos.length > 0)
            {
                remoteNodeWorkingCopy.setJDKWorkingPath(jdkInfos[0].getPath());
                remoteNodeWorkingCopy.setJDKWorkingVersion(jdkInfos[0].getVersion());
                jdkCombo.select(0);
                logger.log(HdpLogger.FINEST, "init", "select default JDK: "+jdkInfos[0].getPath());
            }
        }

    }

    /**
     * Lets a stored value that may be null be compared with trimmed field text or written into a
     * Text widget, which needs a non-null string.
     */
    private static String nullToEmpty(String s)
    {
        if (s != null)
            return s;
        return "";
    }
}
