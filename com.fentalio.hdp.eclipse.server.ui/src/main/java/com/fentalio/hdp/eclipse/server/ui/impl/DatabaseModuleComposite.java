/*
 * Builds the form page that edits a server configuration's database connections and its server
 * modules, as two sections: a database table with add, edit, remove and reset-to-default buttons,
 * and a module table with per-row enable checkboxes and edit, select-all and clear-all buttons.
 * Every change becomes a command run through the editor part against the configuration working
 * copy. After any database change, the engine compares the database arrays from before and after
 * the command and names the modules to enable or disable, and each of those gets its own module
 * command. reload rebuilds both tables from the configuration. setConfiguration must come before
 * init, because init only registers the ModuleChangeListener when a configuration is present. The
 * suppressReload flag, shared with that listener, lets a checkbox click skip one reload.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSettingWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.HdpDatabaseAddCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpDatabaseDefaultCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpDatabaseModifyCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpDatabaseRemoveCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerModuleModifyCommand;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Database module tab used for editing database and hdp module properties.
 * 
 */
class DatabaseModuleComposite implements IHdpEditorComposite {
    /**
     * One static logger serves every instance; each method logs its entry at FINEST under its own
     * method tag.
     */
    private static final transient HdpUILogger logger = new HdpUILogger(DatabaseModuleComposite.class);
    /**
     * Runs every command, reports read-only mode to the selection listeners, and receives the
     * cleared error message on each reload.
     */
    private IHdpEditorPart editorPart;
    /**
     * Target of every read and command in this class; stays null until setConfiguration is called,
     * and init and dispose both check for that.
     */
    private IHdpServerConfigurationWorkingCopy configuration;

    /**
     * Rows are kept in sorted-name order by reloadDatabases, and each row's data is the
     * IHdpDatabase it shows; the edit and remove handlers read it back from there.
     */
    private TableHelper databaseTable;
    private Button addDatabaseButton;
    private Button editDatabaseButton;
    private Button removeDatabaseButton;
    private Button defaultDatabaseButton;
    /**
     * Holds -1 when no database row is selected; set by the table's selection listener and reset
     * to -1 after a remove; both the edit and remove handlers return early on a negative value.
     */
    private int selectedDatabaseIndex = -1;
    /**
     * Rebuilt and sorted on every reloadDatabases; this same list object is passed to each
     * DatabaseDialog, so the dialog gets the names as of the last reload.
     */
    private ArrayList<String> databaseNames = new ArrayList<String>();

    private TableHelper moduleTable;
    /**
     * Holds -1 when no module row is selected; the edit-module handler returns early on a negative
     * value.
     */
    private int selectedModuleIndex = -1;
    private Button editModuleButton;
    private Button selectAllModulesButton;
    private Button clearAllModulesButton;

    /**
     * Kept so that dispose removes the same listener instance that addChangeListener registered.
     */
    private PropertyChangeListener changeListener;

    /**
     * Package-visible so ModuleChangeListener can read and clear it: a checkbox click sets it
     * before running its command, and the listener then skips one reload and resets it to false.
     */
    boolean suppressReload;

    /**
     * Creates the composite for the given editor part.
     */
    public DatabaseModuleComposite(IHdpEditorPart editorPart) {
        // Construction only stores the editor part; no widgets exist until createComposite runs,
        // and the configuration arrives later through setConfiguration.
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
        this.editorPart = editorPart;
    }

    /**
     * Builds the widgets and wires their listeners but fills neither table; rows appear only after
     * reload runs. The parent is final because the anonymous handlers use its shell for their
     * dialogs.
     */
    public void createComposite(FormToolkit toolkit, final Composite parent) {
        // -------------------------------
        // Database connection section UI
        // -------------------------------

        Section myDatabaseSection = toolkit.createSection(parent, Section.DESCRIPTION
                | ExpandableComposite.TITLE_BAR);
        // Title and description come from the shared Messages bundle, in the same way as every
        // other label on this page.
        myDatabaseSection.setText(Messages.EditorPartHdpModule_DatabaseSection);
        myDatabaseSection.setDescription(Messages.EditorPartHdpModule_DatabaseDescription);
        myDatabaseSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite myDatabaseComposite = toolkit.createComposite(myDatabaseSection);

        // Two columns: the table sits on the left and the column of buttons on the right.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 5;
        layout.marginWidth = 10;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 15;
        myDatabaseComposite.setLayout(layout);
        myDatabaseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        toolkit.paintBordersFor(myDatabaseComposite);
        myDatabaseSection.setClient(myDatabaseComposite);

        // The table gets a name column and a URL column; the other arguments are passed on to
        // TableHelper unchanged.
        databaseTable = new TableHelper(toolkit, myDatabaseComposite, 370, 80);
        databaseTable.addColumn(Messages.EditorPartHdpModule_ColumnName, 60, 60, true);
        databaseTable.addColumn(Messages.EditorPartHdpModule_ColumnURL, 220, 220, true);
        // In read-only mode a click changes neither the stored index nor the buttons, so edit and
        // remove stay disabled.
        databaseTable.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                if (editorPart.isReadOnly() || databaseTable == null) {
                    return;
                }

                try {
                    // The buttons are enabled whatever index comes back; the edit and remove
                    // handlers check again for a negative index before using it.
                    selectedDatabaseIndex = databaseTable.getSelectionIndex();

                    removeDatabaseButton.setEnabled(true);
                    editDatabaseButton.setEnabled(true);
                } catch (Exception exception) {
                    logger.log(HdpLogger.INFO, "selectDatabaseItem", "fail to get select item", exception);
                    selectedDatabaseIndex = -1;

                    removeDatabaseButton.setEnabled(false);
                    editDatabaseButton.setEnabled(false);
                }
            }
        });

        // --------------------------------
        // Modify database connection UI
        // --------------------------------

        Composite databaseButtonComposite = toolkit.createComposite(myDatabaseComposite);

        // No margins, so the button column lines up with the top of the table next to it.
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        databaseButtonComposite.setLayout(layout);
        databaseButtonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));

        // -----------------------------------
        // Modify module properties UI
        // -----------------------------------

        Section moduleSection = toolkit.createSection(parent, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR);
        // The module section is created here as the parent's second child, so it appears below the
        // database section; the database buttons created next still go into
        // databaseButtonComposite.
        moduleSection.setText(Messages.EditorPartHdpModule_ModuleSection);
        moduleSection.setDescription(Messages.EditorPartHdpModule_ModuleDescription);
        // Grabbing and filling both directions lets the module section take whatever height the
        // database section leaves.
        moduleSection.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));

        // Add is never disabled, not even in read-only mode; only the selection-driven buttons
        // depend on the editor state.
        addDatabaseButton = toolkit.createButton(databaseButtonComposite, Messages.EditorPartHdpModule_ButtonAddDatabase, SWT.PUSH);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        addDatabaseButton.setLayoutData(layoutData);
        addDatabaseButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                // A null database tells the dialog to create a new entry; the sorted name list
                // from the last reload goes along with it.
                DatabaseDialog dialog = new DatabaseDialog(parent.getShell(), editorPart, databaseNames, null);
                dialog.open();
                logger.log(HdpLogger.FINEST, "createPartControl", "add database return " + dialog.getReturnCode());

                // Cancel or closing the dialog leaves the configuration untouched.
                if (dialog.getReturnCode() == Window.OK) {
                    IHdpDatabase database = dialog.getDatabase();
                    logger.log(HdpLogger.FINEST, "createPartControl", "add : " + database.getName());

                    // The array is read before the command runs, so the engine can compare it with
                    // the array read afterwards and decide which modules the added database
                    // affects.
                    IHdpDatabase[] oldDatabases = configuration.getDatabases();
                    HdpDatabaseAddCommand command = new HdpDatabaseAddCommand(configuration, database);
                    editorPart.execute(command);
                    IHdpDatabase[] newDatabases = configuration.getDatabases();

                    ArrayList enableModules = new ArrayList();
                    ArrayList disableModules = new ArrayList();
                    // The engine fills the two empty lists with module working copies; either list
                    // may come back empty, and then its loop below does nothing.
                    IHdpEngine.API.retrieveDatabaseModulesWorkingCopy(configuration, oldDatabases, newDatabases, enableModules,
                            disableModules);

                    for (Iterator iterator = enableModules.iterator(); iterator.hasNext();) {
                        IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) iterator.next();
                        logger.log(HdpLogger.FINEST, "setDatabaseChanges",
                                "enable kmodule: " + moduleWorkingCopy.getRuntimeModule().getName());
                        // Turns each listed module on with no setting working copy; the disable
                        // loop below is the same except that its enable flag is false.
                        HdpServerModuleModifyCommand moduleCommand = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, true, true, null);
                        editorPart.execute(moduleCommand);
                    }
                    for (Iterator iterator = disableModules.iterator(); iterator.hasNext();) {
                        IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) iterator.next();
                        logger.log(HdpLogger.FINEST, "setDatabaseChanges",
                                "disable kmodule: " + moduleWorkingCopy.getRuntimeModule().getName());
                        HdpServerModuleModifyCommand moduleCommand = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, false, true, null);
                        editorPart.execute(moduleCommand);
                    }
                    // Both tables are rebuilt, because both the database list and the module
                    // enable states may have changed.
                    reload();
                }
            }
        });

        editDatabaseButton = toolkit.createButton(databaseButtonComposite, Messages.EditorPartHdpModule_ButtonEditDatabase, SWT.PUSH);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        editDatabaseButton.setLayoutData(layoutData);
        // Starts disabled and is enabled only by a row selection.
        editDatabaseButton.setEnabled(false);
        editDatabaseButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                if (selectedDatabaseIndex < 0) {
                    return;
                }

                // The row's data was set in reloadDatabases, so it is the exact IHdpDatabase
                // object held by the configuration at that reload.
                TableItem item = databaseTable.getItem(selectedDatabaseIndex);
                if (item == null) {
                    return;
                }

                IHdpDatabase selectDatabase = (IHdpDatabase) item.getData();
                // Passing the existing database opens the dialog in edit mode for that entry; the
                // result is a separate object that the command puts in its place.
                DatabaseDialog dialog = new DatabaseDialog(parent.getShell(), editorPart, databaseNames, selectDatabase);
                dialog.open();
                if (dialog.getReturnCode() == Window.OK) {
                    IHdpDatabase database = dialog.getDatabase();

                    logger.log(HdpLogger.FINEST, "createPartControl", "modify database: " + selectDatabase.getName());

                    // Same snapshot, compare and enable/disable sequence as in the add handler,
                    // built around the modify command.
                    IHdpDatabase[] oldDatabases = configuration.getDatabases();
                    HdpDatabaseModifyCommand command = new HdpDatabaseModifyCommand(configuration, selectDatabase, database);
                    editorPart.execute(command);
                    IHdpDatabase[] newDatabases = configuration.getDatabases();

                    ArrayList enableModules = new ArrayList();
                    ArrayList disableModules = new ArrayList();
                    IHdpEngine.API.retrieveDatabaseModulesWorkingCopy(configuration, oldDatabases, newDatabases, enableModules,
                            disableModules);

                    for (Iterator iterator = enableModules.iterator(); iterator.hasNext();) {
                        IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) iterator.next();
                        logger.log(HdpLogger.FINEST, "setDatabaseChanges",
                                "enable kmodule: " + moduleWorkingCopy.getRuntimeModule().getName());
                        HdpServerModuleModifyCommand moduleCommand = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, true, true, null);
                        editorPart.execute(moduleCommand);
                    }
                    for (Iterator iterator = disableModules.iterator(); iterator.hasNext();) {
                        IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) iterator.next();
                        logger.log(HdpLogger.FINEST, "setDatabaseChanges",
                                "disable kmodule: " + moduleWorkingCopy.getRuntimeModule().getName());
                        HdpServerModuleModifyCommand moduleCommand = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, false, true, null);
                        editorPart.execute(moduleCommand);
                    }
                    reload();
                }
            }
        });

        removeDatabaseButton = toolkit.createButton(databaseButtonComposite, Messages.EditorPartHdpModule_ButtonRemoveDatabase, SWT.PUSH);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        removeDatabaseButton.setLayoutData(layoutData);
        // Like edit, this waits for a row selection before it can be used.
        removeDatabaseButton.setEnabled(false);
        removeDatabaseButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                if (selectedDatabaseIndex < 0) {
                    return;
                }

                TableItem item = databaseTable.getItem(selectedDatabaseIndex);
                if (item != null) {
                    IHdpDatabase database = (IHdpDatabase) item.getData();
                    logger.log(HdpLogger.FINEST, "createPartControl", "remove database");

                    // Same snapshot, compare and enable/disable sequence as in add and edit, built
                    // around the remove command.
                    IHdpDatabase[] oldDatabases = configuration.getDatabases();
                    HdpDatabaseRemoveCommand command = new HdpDatabaseRemoveCommand(configuration, database);
                    editorPart.execute(command);
                    IHdpDatabase[] newDatabases = configuration.getDatabases();

                    ArrayList enableModules = new ArrayList();
                    ArrayList disableModules = new ArrayList();
                    IHdpEngine.API.retrieveDatabaseModulesWorkingCopy(configuration, oldDatabases, newDatabases, enableModules,
                            disableModules);

                    for (Iterator iterator = enableModules.iterator(); iterator.hasNext();) {
                        IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) iterator.next();
                        logger.log(HdpLogger.FINEST, "setDatabaseChanges",
                                "enable kmodule: " + moduleWorkingCopy.getRuntimeModule().getName());
                        HdpServerModuleModifyCommand moduleCommand = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, true, true, null);
                        editorPart.execute(moduleCommand);
                    }
                    for (Iterator iterator = disableModules.iterator(); iterator.hasNext();) {
                        IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) iterator.next();
                        logger.log(HdpLogger.FINEST, "setDatabaseChanges",
                                "disable kmodule: " + moduleWorkingCopy.getRuntimeModule().getName());
                        HdpServerModuleModifyCommand moduleCommand = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, false, true, null);
                        editorPart.execute(moduleCommand);
                    }
                    reload();
                }

                // Runs whether or not a row was found: the removed row is gone after reload, so
                // the index and the remove button go back to the no-selection state.
                removeDatabaseButton.setEnabled(false);
                selectedDatabaseIndex = -1;
            }
        });

        defaultDatabaseButton = toolkit.createButton(databaseButtonComposite, Messages.EditorPartHdpModule_ButtonDefaultDatabase, SWT.PUSH);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        defaultDatabaseButton.setLayoutData(layoutData);
        defaultDatabaseButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                // Resetting to defaults asks the user first; anything but Yes leaves the
                // configuration untouched.
                MessageBox dialog = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                dialog.setMessage(Messages.EditorPartHdpModule_DefaultDatabaseConfirm);
                dialog.setText(Messages.EditorPartHdpModule_PageTitle);
                int returnCode = dialog.open();

                if (returnCode == SWT.YES) {
                    // Unlike add, modify and remove, this path runs no module enable or disable
                    // pass and rebuilds only the database table.
                    HdpDatabaseDefaultCommand command = new HdpDatabaseDefaultCommand(configuration);
                    editorPart.execute(command);
                    reloadDatabases();
                }
            }
        });

        // --------------------------------
        // Modify module properties UI
        // --------------------------------

        Composite myModuleComposite = toolkit.createComposite(moduleSection);

        // Same two-column layout as the database section: the module table on the left and its
        // button column on the right.
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 5;
        layout.marginWidth = 10;
        layout.verticalSpacing = 5;
        layout.horizontalSpacing = 15;
        myModuleComposite.setLayout(layout);
        myModuleComposite.setLayoutData(new GridData(GridData.GRAB_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH));
        toolkit.paintBordersFor(myModuleComposite);
        moduleSection.setClient(myModuleComposite);

        // module table

        moduleTable = new TableHelper(toolkit, myModuleComposite, 370, 180);
        moduleTable.addRows(1);

        // The unlabelled first column holds each module's image, which reloadModules loads into
        // column 0.
        moduleTable.addColumn("", 0, 25, false);
        moduleTable.addColumn(Messages.EditorPartHdpModule_ColumnName, 60, 60, true);
        moduleTable.addColumn(Messages.EditorPartHdpModule_ColumnVersion, 50, 50, true);
        // The Enable column shows the checkbox editor that reloadModules creates in column 3 for
        // each row.
        moduleTable.addColumn(Messages.EditorPartHdpModule_ColumnEnable, 40, 40, true);
        moduleTable.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                if (editorPart.isReadOnly()) {
                    return;
                }

                try {
                    // A negative index, meaning nothing is selected, leaves enable false, so the
                    // edit button is disabled.
                    selectedModuleIndex = moduleTable.getSelectionIndex();
                    boolean enable = false;
                    if (selectedModuleIndex >= 0) {
                        TableItem item = moduleTable.getItem(selectedModuleIndex);
                        IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) item.getData();
                        // Only modules whose runtime module reports settings can be edited; for
                        // the others the button stays disabled after they are selected.
                        enable = moduleWorkingCopy.getRuntimeModule().hasSettings();
                    }
                    editModuleButton.setEnabled(enable);
                } catch (Exception exception) {
                    logger.log(HdpLogger.INFO, "selectModuleItem", "fail to get select item", exception);
                    selectedModuleIndex = -1;
                    editModuleButton.setEnabled(false);
                }
            }
        });

        Composite moduleButtonComposite = toolkit.createComposite(myModuleComposite);

        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        moduleButtonComposite.setLayout(layout);
        layoutData = new GridData();
        moduleButtonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING));

        // Starts disabled until a module with settings is selected.
        editModuleButton = toolkit.createButton(moduleButtonComposite, Messages.EditorPartHdpModule_ButtonEditModule, SWT.PUSH);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        editModuleButton.setLayoutData(layoutData);
        editModuleButton.setEnabled(false);
        editModuleButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                if (selectedModuleIndex < 0) {
                    return;
                }

                TableItem item = moduleTable.getItem(selectedModuleIndex);
                // The row data is the working copy that reloadModules stored; the null check
                // guards against a row that has no data.
                IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) item.getData();
                if (moduleWorkingCopy != null) {
                    logger.log(HdpLogger.FINEST, "createPartControl", "edit module");
                    ServerModuleDialog dialog = new ServerModuleDialog(parent.getShell(), editorPart, configuration, moduleWorkingCopy);
                    dialog.open();
                    logger.log(HdpLogger.FINEST, "createPartControl", "edit dialog return " + dialog.getReturnCode());

                    if (dialog.getReturnCode() == Window.OK) {
                        logger.log(HdpLogger.FINEST, "createPartControl", "modify module: " + moduleWorkingCopy.getRuntimeModule().getName());

                        // The dialog's enable choice and its setting working copy both go into one
                        // module command, so the enable state and the settings change together.
                        boolean enableFlag = dialog.isEnabled();
                        IHdpServerSettingWorkingCopy settingWorkingCopy = dialog.getSettingWorkingCopy();
                        HdpServerModuleModifyCommand command = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, enableFlag, true, settingWorkingCopy);
                        editorPart.execute(command);
                        reload();
                    }
                }
            }
        });

        selectAllModulesButton = toolkit.createButton(moduleButtonComposite, Messages.EditorPartHdpModule_ButtonSelectAllModule, SWT.PUSH);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        selectAllModulesButton.setLayoutData(layoutData);
        selectAllModulesButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                // Goes through every working copy in the configuration, including invisible
                // modules and the "hadoop" module that the table never shows.
                for (IHdpServerModuleWorkingCopy moduleWorkingCopy : configuration.getServerModulesWorkingCopy()) {
                    HdpServerModuleModifyCommand command = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, true, true, null);
                    editorPart.execute(command);
                }
                // Only the module table is rebuilt, because the database list cannot have changed
                // here.
                reloadModules();
            }
        });

        clearAllModulesButton = toolkit.createButton(moduleButtonComposite, Messages.EditorPartHdpModule_ButtonClearAllModule, SWT.PUSH);
        layoutData = new GridData(GridData.FILL_HORIZONTAL);
        clearAllModulesButton.setLayoutData(layoutData);
        clearAllModulesButton.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                // Like select-all, this also turns off modules that are hidden from the table.
                for (IHdpServerModuleWorkingCopy moduleWorkingCopy : configuration.getServerModulesWorkingCopy()) {
                    HdpServerModuleModifyCommand command = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, false, true, null);
                    editorPart.execute(command);
                }
                reloadModules();
            }
        });
    }

    /**
     * Removes the change listener from the configuration.
     */
    public void dispose() {
        logger.log(HdpLogger.FINEST, "dispose", "");
        // With no configuration there is nothing to detach, because init would have registered
        // nothing.
        if (this.configuration != null) {
            this.configuration.removePropertyChangeListener(changeListener);
        }
    }

    /**
     * Registers the change listener on the configuration.
     */
    public void init() {
        logger.log(HdpLogger.FINEST, "init", "");

        try {
            // When setConfiguration has not run yet, init returns without registering a listener,
            // and later module modifications will not reload the page.
            if (this.configuration == null) {
                return;
            }

            addChangeListener();
        } catch (Exception exception) {
            logger.log(HdpLogger.SEVERE, "init", "Fail to reload", exception);
        }
    }

    private void addChangeListener() {
        logger.log(HdpLogger.FINEST, "addChangeListener", "");
        // A new listener is created on each call; the field keeps only the latest one, which is
        // the one dispose removes.
        this.changeListener = new ModuleChangeListener(this);
        this.configuration.addPropertyChangeListener(this.changeListener);
    }

    /**
     * Passes the focus request to the module table.
     */
    public void setFocus() {
        // Before createComposite has built the table, the focus request is ignored.
        if (moduleTable != null) {
            moduleTable.setFocus();
        }
    }

    /**
     * Reload table values.
     */
    public void reload() {
        logger.log(HdpLogger.FINEST, "reload", "");

        // Databases are rebuilt first and modules second; each call also clears the editor's error
        // message.
        reloadDatabases();
        reloadModules();
    }

    private void reloadDatabases() {
        this.logger.log(HdpLogger.FINEST, "reloadDatabases", "start");

        // Returns quietly when createComposite has not built the widgets yet.
        if (this.databaseTable == null) {
            return;
        }

        this.databaseTable.clearEditors();
        this.editorPart.setErrorMessage(null);

        // The shared name list is emptied so it ends up holding exactly the names of the
        // configuration's current databases.
        this.databaseNames.clear();

        IHdpDatabase[] databases = this.configuration.getDatabases();
        // The map turns each sorted name back into its database. If two databases share a name,
        // the name appears twice in the list but the map keeps only the later one, so both rows
        // show it: [A(url1), A(url2)] gives two rows with url2.
        HashMap hashmap = new HashMap();
        for (int i = 0; i < databases.length; i++) {
            IHdpDatabase database = databases[i];
            hashmap.put(database.getName(), database);

            this.databaseNames.add(database.getName());
        }
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha" and the rows
        // follow that order.
        Collections.sort(this.databaseNames);

        for (Iterator iterator = this.databaseNames.iterator(); iterator.hasNext();) {
            String databaseName = (String) iterator.next();
            IHdpDatabase database = (IHdpDatabase) hashmap.get(databaseName);
            TableItem item = this.databaseTable.createItem();
            item.setText(0, database.getName());
            item.setText(1, database.getURL());
            // The edit and remove handlers read this object back to know which database the
            // selected row stands for.
            item.setData(database);
        }
        this.databaseTable.updateLayout();

        this.logger.log(HdpLogger.FINEST, "reloadDatabases", "end");
    }

    private void reloadModules() {
        this.logger.log(HdpLogger.FINEST, "reloadModules", "start");

        // Same guard as reloadDatabases, for when the module widgets do not exist yet.
        if (this.moduleTable == null) {
            return;
        }

        this.moduleTable.clearEditors();
        this.editorPart.setErrorMessage(null);

        // Reload module settings in display order
        SortedEntryList sortedModules = new SortedEntryList();
        // Goes through every working copy in the configuration; the filters below decide which
        // ones get a row.
        for (IHdpServerModuleWorkingCopy moduleWorkingCopy : this.configuration.getServerModulesWorkingCopy()) {
            IHdpRuntimeModule module = moduleWorkingCopy.getRuntimeModule();
            String moduleName = module.getName();
            this.logger.log(HdpLogger.FINEST, "load", "module: " + moduleName);

            // Modules not marked visible get no row, but select-all and clear-all still change
            // them.
            if (!module.isVisible()) {
                continue;
            }
            // The module named "hadoop" never gets a row, whatever its visibility.
            if ("hadoop".equals(moduleName)) {
                continue;
            }

            String displayName = module.getDescription();
            // Each entry is keyed by the module's display order and description; the resulting row
            // order is whatever SortedEntryList.sort produces from those keys.
            sortedModules.add(module.getDisplayOrder(), displayName, moduleWorkingCopy);
        }
        sortedModules.sort();

        // next and current step a cursor through the sorted entries, one module row per step.
        while (sortedModules.next()) {
            final IHdpServerModuleWorkingCopy moduleWorkingCopy = (IHdpServerModuleWorkingCopy) sortedModules.current();
            final IHdpRuntimeModule module = moduleWorkingCopy.getRuntimeModule();
            String moduleName = module.getName();
            // A null installed version leaves the Version cell empty rather than showing text.
            String installedVersion = module.getInstalledVersion();

            // Captured once at load time; only widgetDefaultSelected uses this captured value,
            // while widgetSelected reads the live checkbox state.
            final boolean enableFlag = moduleWorkingCopy.isEnable();
            this.logger.log(HdpLogger.FINEST, "load", "load module: " + moduleName + " start, " + "installedVersion: " + installedVersion
                    + ", " + "enable: " + enableFlag);

            TableItem item = this.moduleTable.createItem();

            // The module's image goes into the unlabelled column 0, and the description is shown
            // under the Name header in column 1.
            this.moduleTable.loadImage(item, moduleWorkingCopy.getRuntimeModule().getImageName(), 0);
            item.setText(1, moduleWorkingCopy.getRuntimeModule().getDescription());
            if (installedVersion != null) {
                item.setText(2, installedVersion);
            }
            item.setData(moduleWorkingCopy);

            // The checkbox editor sits in column 3, the Enable column, and is ticked to match the
            // working copy's state when the table is built.
            final Button enableButton = moduleTable.createButtonEditor(0, item, 3);
            enableButton.setSelection(enableFlag);

            enableButton.addSelectionListener(new SelectionListener() {
                public final void widgetDefaultSelected(SelectionEvent event) {
                    // Sets the button's enabled state, not its tick, to the value captured when
                    // the table was built.
                    enableButton.setEnabled(enableFlag);
                }

                public final void widgetSelected(SelectionEvent event) {
                    // The live checkbox state after the click becomes the new enable flag for the
                    // command.
                    boolean enableFlag = enableButton.getSelection();
                    HdpServerModuleModifyCommand command = new HdpServerModuleModifyCommand(configuration, moduleWorkingCopy, enableFlag, true, null);
                    // Must be set before execute: if the command fires "modifyHdpServerModule",
                    // ModuleChangeListener skips that one reload and clears the flag. If no such
                    // event fires, the flag stays true and swallows the next module event instead.
                    suppressReload = true;
                    editorPart.execute(command);
                    logger.log(HdpLogger.FINEST, "enable change", "");
                }
            });
            this.logger.log(HdpLogger.FINEST, "load", "load module: " + moduleName + " end");
        }

        // Called once after all rows are added, so the layout is recomputed a single time.
        this.moduleTable.updateLayout();
        this.logger.log(HdpLogger.FINEST, "reloadModules", "end");
    }

    /**
     * Only stores the reference and does not move a registered listener, so calling it before init
     * keeps registration and dispose on the same configuration.
     */
    final void setConfiguration(IHdpServerConfigurationWorkingCopy configuration) {
        this.configuration = configuration;
    }
}
