/*
 * Lists the server's services as table rows ordered by their runtime module's display order and
 * description. Each row shows the service image, module, service, host and a status icon, and a
 * context menu can start, stop, restart or refresh the selected service. createComposite builds
 * the table, the menu and the handlers. reload fills the rows and, on its first run, registers
 * ServiceConfigListener and ServiceEventListener, so later changes call reload again. Menu actions
 * go through executeAction, which updates only the acted-on row's icon and the menu state. Icons
 * come from a name-keyed cache that dispose releases.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServiceEventListener;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour.Status;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

class ServiceSection implements IHdpEditorComposite {
    /**
     * Package-visible so that both listener classes log through this same logger.
     */
    static final transient HdpUILogger logger = new HdpUILogger(ServiceSection.class);
    private IHdpEditorPart editorPart;
    /**
     * Supplies the service behaviours listed in reload, and through the constructor the
     * configuration whose changes trigger reloads.
     */
    private IHdpServer server;
    private IHdpServerConfiguration serverConfiguration;
    /**
     * Kept for loadImage, which creates images on its display, and for the shell that error
     * dialogs in executeAction use.
     */
    private Composite parent;
    private TableSection table;

    // menus for launch and stop
    private MenuItem startItem;
    private MenuItem stopItem;
    private MenuItem restartItem;
    private MenuItem refreshItem;

    // event listener
    private PropertyChangeListener configListener;
    /**
     * Both listeners stay null until the first reload registers them; a null configListener is the
     * test for whether that registration has happened yet.
     */
    private IHdpServiceEventListener serviceListener;

    // images loaded by name, kept for reuse and disposed with the section
    private final Map<String, Image> images = new HashMap<String, Image>();

    /**
     * ServiceSection constructor
     * 
     * @param editorPart
     * @param server
     */
    public ServiceSection(IHdpEditorPart editorPart, IHdpServer server) {
        logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
        this.editorPart = editorPart;
        this.server = server;
        // The configuration is fetched once, so adding the listener in reload and removing it in
        // dispose use the same object.
        this.serverConfiguration = server.getHdpServerConfiguration();
    }

    @Override
    public void createComposite(FormToolkit toolkit, Composite parent) {

        // Stored before the loadImage calls below, because loadImage needs this composite's
        // display.
        this.parent = parent;
        table = new TableSection(toolkit, parent);

        // initialize table and add columns
        table.addColumn("", 0, 25, false);
        table.addColumn(Messages.EditorSectionHdpServiceView_ColumnModule, 60, 60, true);
        table.addColumn(Messages.EditorSectionHdpServiceView_ColumnService, 100, 100, true);
        table.addColumn(Messages.EditorSectionHdpServiceView_ColumnHost, 80, 80, true);
        table.addColumn(Messages.EditorSectionHdpServiceView_ColumnStatus, 40, 40, true);

        table.setSizeHint(300, 250);

        // create right button menu for table item
        Menu menu = table.createMenu();
        startItem = new MenuItem(menu, SWT.NONE);
        startItem.setText(Messages.EditorSectionHdpServiceView_Menu_Start);
        // A null image, from a missing or unreadable resource, leaves the menu item without an
        // icon but still usable.
        Image imageStart = loadImage("launch_run.gif"); //$NON-NLS-1$
        if (imageStart != null)
            startItem.setImage(imageStart);

        stopItem = new MenuItem(menu, SWT.NONE);
        stopItem.setText(Messages.EditorSectionHdpServiceView_Menu_Stop);
        Image imageStop = loadImage("launch_stop.gif"); //$NON-NLS-1$
        if (imageStop != null)
            stopItem.setImage(imageStop);

        restartItem = new MenuItem(menu, SWT.NONE);
        restartItem.setText(Messages.EditorSectionHdpServiceView_Menu_ReStart);
        Image imageRestart = loadImage("launch_restart.gif"); //$NON-NLS-1$
        if (imageRestart != null)
            restartItem.setImage(imageRestart);

        refreshItem = new MenuItem(menu, SWT.NONE);
        // Refresh has no icon, and updateMenuState never changes it, so it stays enabled whatever
        // is selected.
        refreshItem.setText(Messages.EditorSectionHdpServiceView_Menu_Refresh);

        table.addSelectionListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Only the first selected element drives the menu state; an empty selection gives
                // null and leaves the previous enablement unchanged.
                StructuredSelection ss = (StructuredSelection) event.getSelection();
                IHdpServerServiceBehaviour behaviour = (IHdpServerServiceBehaviour) ss
                        .getFirstElement();
                if (behaviour != null)
                    updateMenuState(behaviour);
                // Selecting a row also pops up the context menu if it is not already showing.
                if (!menu.isVisible()) {
                    menu.setVisible(true);
                }
            }
        });

        table.addListener(SWT.MenuDetect, new Listener() {
            public void handleEvent(Event event) {
                // A menu request with no row selected hides the menu, so no action can be chosen
                // without a target.
                if (table.getSelectionCount() <= 0) {
                    menu.setVisible(false);
                }

            }
        });
        startItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                logger.log(HdpLogger.FINEST, "createSection", "menu start");
                // Each action item passes its own Action constant to executeAction; the current
                // table selection, not where the click landed, decides which service is acted on.
                executeAction(ServiceSection.this, IHdpServerServiceBehaviour.Action.Start);
            }
        });
        stopItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                logger.log(HdpLogger.FINEST, "createSection", "menu stop");
                executeAction(ServiceSection.this, IHdpServerServiceBehaviour.Action.Stop);
            }
        });

        restartItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                logger.log(HdpLogger.FINEST, "createSection", "menu restart");
                executeAction(ServiceSection.this, IHdpServerServiceBehaviour.Action.Restart);
            }
        });

        refreshItem.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                logger.log(HdpLogger.FINEST, "createSection", "menu refresh");
                executeAction(ServiceSection.this, IHdpServerServiceBehaviour.Action.Refresh);
            }
        });

        logger.log(HdpLogger.FINEST, "createSection", "end");
    }

    @Override
    public void dispose() {
        // remove change listeners
        if (serverConfiguration != null)
            serverConfiguration.removePropertyChangeListener(configListener);
        // The listeners are removed from the same server and configuration they were added to in
        // reload.
        if (server != null)
            server.removeServiceChangeListener(serviceListener);
        // Disposing frees the native image handles. Clearing the map afterwards makes a later
        // loadImage build a fresh image instead of returning a disposed one.
        for (Image image : images.values())
            image.dispose();
        images.clear();
    }

    @Override
    public void init() {
        // can be empty in this plugin
        logger.log(HdpLogger.FINEST, "init", "start");
        logger.log(HdpLogger.FINEST, "init", "end");
    }

    @Override
    public void setFocus() {
        // doesn't do anything
    }

    /*
     * Init service behaviour part of editor
     */
    @Override
    public void reload() {
        // Before createComposite there is no table to fill, and returning here also puts off
        // listener registration until a real load happens.
        if (table == null)
            return;

        logger.log(HdpLogger.FINEST, "load", "start");

        // Rows are rebuilt from scratch on every reload.
        table.clear();
        // Load service list and show the information
        // Sort the elements based on the order
        SortedEntryList<IHdpServerServiceBehaviour> displayList = new SortedEntryList<IHdpServerServiceBehaviour>();

        // Each behaviour is keyed by its runtime module's display order and description, so the
        // row order comes from those keys and not from the order the server returns.
        for (IHdpServerServiceBehaviour behaviour : server.getServerServiceBehaviours(true)) {
            IHdpServerServiceInfo info = behaviour.getServerServiceInfo();
            IHdpRuntimeModule runtimeModule = info.getServerModule().getRuntimeModule();
            displayList.add(runtimeModule.getDisplayOrder(), runtimeModule.getDescription(),
                    behaviour);
        }
        // sort the service information list
        displayList.sort();

        while (displayList.next()) {
            IHdpServerServiceBehaviour behaviour = displayList.current();

            IHdpServerServiceInfo serviceInfo = behaviour.getServerServiceInfo();
            // The behaviour is attached to this row as data at the end of the loop; executeAction
            // relies on it to find the row of the service it acted on.
            TableItem item = table.createItem();

            String moduleName = serviceInfo.getServerModule().getRuntimeModule().getDescription();
            String serviceName = serviceInfo.getRuntimeService().getServiceDescription();
            String host = serviceInfo.getHost();

            // Columns 0 and 4 get empty text because they show only images: the service image set
            // next and the status icon.
            item.setText(new String[] {
                    "", moduleName, serviceName, host, "" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            table.loadImage(item, serviceInfo.getRuntimeService().getServiceImageName(),
                    0);

            // update image in the status column
            String imageName = statusImageName(behaviour.getStatus());
            // A status other than started, stopped or unknown has no icon, so its status cell
            // stays empty.
            if (imageName != null) {
                Image stateImage = loadImage(imageName);
                if (stateImage != null)
                    item.setImage(4, stateImage);
            }
            // keep the behaviour with the row
            item.setData(behaviour);
        }

        table.setEditable(!editorPart.isReadOnly());
        table.updateLayout();

        // Registration happens only once, on the first reload that gets past the table check.
        // Later reloads, including those the listeners trigger, skip it because configListener is
        // then set.
        if (configListener == null) {
            configListener = new ServiceConfigListener(this);
            serverConfiguration.addPropertyChangeListener(configListener);

            serviceListener = new ServiceEventListener(this);
            server.addServiceChangeListener(serviceListener);
        }
        logger.log(HdpLogger.FINEST, "load", "end");
    }

    /**
     * Maps a status to the icon file that loadImage reads. Any other value, including null, gives
     * null.
     */
    private static String statusImageName(Status status) {
        String imageName = null;
        if (status == Status.started) {
            imageName = "status_started.gif"; //$NON-NLS-1$

        } else if (status == Status.stopped) {
            imageName = "status_stopped.gif"; //$NON-NLS-1$

        } else if (status == Status.unknown) {
            imageName = "status_unknown.png"; //$NON-NLS-1$

        }
        return imageName;
    }

    /*
     * Update behaviour information of selected service
     */
    private void updateMenuState(IHdpServerServiceBehaviour behaviour) {
        // update the menu
        if (behaviour.getStatus() != Status.started) {
            if (behaviour.getStatus() == Status.stopped) {
                // stopped service can only be started
                startItem.setEnabled(true);
                restartItem.setEnabled(false);
                stopItem.setEnabled(false);
            } else {
                // Any status other than started or stopped, such as unknown, is treated like
                // started: stop and restart are offered and start is not.
                startItem.setEnabled(false);
                restartItem.setEnabled(true);
                stopItem.setEnabled(true);
            }
        } else {
            startItem.setEnabled(false);
            restartItem.setEnabled(true);
            stopItem.setEnabled(true);
        }
    }

    private Image loadImage(String imageName) {
        // Images are cached by file name, so repeated reloads reuse one Image per icon instead of
        // allocating new native handles each time.
        Image image = images.get(imageName);
        if (image != null)
            return image;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/icons/obj16/" + imageName); //$NON-NLS-1$
            // The resource is looked up from the classpath root under icons/obj16. If it cannot be
            // read, the exception is logged at WARNING and null is returned without caching, so
            // the next call tries again.
            image = new Image(parent.getDisplay(), in);
            images.put(imageName, image);
        } catch (Exception e) {
            logger.log(HdpLogger.WARNING, "createImage", //$NON-NLS-1$
                    "fail to load image: " + imageName, e); //$NON-NLS-1$
        } finally {
            try {
                // Any exception from closing the stream is swallowed; the image has already been
                // built or the load failure already logged.
                in.close();
            } catch (Exception e) {
            }
        }
        return image;
    }

    /**
     * Static, but it takes the section explicitly, so the menu listeners pass ServiceSection.this.
     */
    private static void executeAction(ServiceSection section, IHdpServerServiceBehaviour.Action action) {

        StructuredSelection ss = section.table.getSelection();
        IHdpServerServiceBehaviour behaviour = (IHdpServerServiceBehaviour) ss.getFirstElement();

        // do action on the first selected row
        if (behaviour != null) {
            try {
                behaviour.executeAction(action, null);
            } catch (HdpException ex) {

                String msg = "Fail to execute: " + ex.getMessage(); //$NON-NLS-1$

                // On failure the error is logged and shown in a dialog, and the method returns
                // before touching the row icon or the menu state.
                logger.log(HdpLogger.INFO, "executeAction", msg, ex); //$NON-NLS-1$

                MessageDialog.openError(section.parent.getShell(),
                        Messages.EditorSectionHdpServiceView_hadoopServices, msg);
                return;
            }

            // The status is read after the action returns, so the icon shows the behaviour's state
            // at that moment.
            String imageName = statusImageName(behaviour.getStatus());

            // update image in the status column
            TableItem rowItem = null;
            // Rows are matched by identity against the behaviour stored as row data in reload. If
            // several selected rows match, the last match is used; if none matches, nothing is
            // updated.
            TableItem[] items = section.table.getSelectedItems();
            for (TableItem tbi : items) {

                IHdpServerServiceBehaviour serviceBehaviour = (IHdpServerServiceBehaviour) tbi
                        .getData();
                if (serviceBehaviour == behaviour) {
                    rowItem = tbi;
                }
            }
            if (rowItem != null) {
                // A null image name or a failed image load keeps the previous icon, but the menu
                // state is still refreshed for the new status.
                if (imageName != null) {
                    Image stateImage = section.loadImage(imageName);
                    if (stateImage != null)
                        rowItem.setImage(4, stateImage);
                }
                section.updateMenuState(behaviour);
            }

        }

    }
}
