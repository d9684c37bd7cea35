/*
 * Keeps the list of HDFS modules for one server configuration. loadModules fills the list from a
 * file and saveModules writes it back. addModule and removeModule change the list, matching
 * modules by id, and then tell the registered PropertyChangeListeners. The module list is null
 * until loadModules has run, so loadModules must be called before addModule, removeModule or
 * saveModules.
 */
package com.fentalio.hdp.eclipse.server.core.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.internal.HdpCoreLogger;
import com.fentalio.hdp.eclipse.server.core.internal.Messages;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.server.core.IModule;

class HdfsModuleConfiguration implements IHdpHdfsResourceConfiguration {
    private final static transient HdpCoreLogger _logger = new HdpCoreLogger(
            HdfsModuleConfiguration.class);

    private List<IModule> _modules;
    /**
     * Created on the first addPropertyChangeListener call. While it is null, firePropertyChange
     * does nothing.
     */
    private transient List<PropertyChangeListener> listeners;

    HdfsModuleConfiguration() {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _logger.log(HdpLogger.FINEST, "addPropertyChangeListener", "");
        // Listeners are kept in the order they were added. The same listener added twice is stored
        // twice and is then called twice per event.
        if (listeners == null) {
            listeners = new ArrayList<PropertyChangeListener>();
        }
        listeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _logger.log(HdpLogger.FINEST, "removePropertyChangeListener", "");
        // The list removes only the first matching entry, so a listener added twice needs two
        // removals.
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public List<IModule> getModules() {
        _logger.log(HdpLogger.FINEST, "getHdfsModules", "");
        // Returns the live list, not a copy, so a caller that changes it changes this
        // configuration. The list is null before loadModules runs.
        return _modules;
    }

    @Override
    public void addModule(IModule module) throws CoreException {
        _logger.log(HdpLogger.FINEST, "addHdpHdfsModule", module.getId());

        // Any module already in the list with an equal id makes the add fail with a CoreException.
        // When that happens the list is unchanged and no event is fired.
        for (int i = _modules.size() - 1; i >= 0; i--) {
            IModule existing = _modules.get(i);
            if (module.getId().equals(existing.getId())) {
                _logger.log(HdpLogger.WARNING, "load",
                        "Hadoop HDFS Module already exists, " + module.getId());
                throw new CoreException(new Status(Status.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
                        NLS.bind(Messages.HdpServerConfiguration_errorDuplicateAddHdpHdfsResource,
                                module.getProject().getName(), module.getId()),
                        null));
            }
        }

        IHdpHdfsResource hdpRes = HdpCorePlugin.getHdfsAdapter().getHdpHdfsResource(module);
        // The module is stored only when the HDFS adapter resolves it to a resource. The
        // addHdfsResource event below is still fired when it does not.
        if (hdpRes != null) {
            _modules.add(module);
        }
        try {
            // A failure while firing is logged here and not rethrown, so the add itself still
            // succeeds.
            firePropertyChange("addHdfsResource", null, module);
        } catch (Exception e) {
            _logger.log(HdpLogger.SEVERE, "addHdfsModule",
                    "Error removing module ref " + module.getId(), e);
        }
    }

    @Override
    public void removeModule(IModule module) throws CoreException {
        _logger.log(HdpLogger.FINEST, "removeHdfsModule", module.getId());

        IHdpHdfsResource hdpRes = HdpCorePlugin.getHdfsAdapter().getHdpHdfsResource(module);
        // A module the adapter cannot resolve is rejected before the list is searched.
        if (hdpRes == null) {
            _logger.log(HdpLogger.SEVERE, "removeHdpHdfsModule",
                    "Error Hadoop HDFS Module not found " + module.getId());

            throw new CoreException(new Status(Status.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
                    NLS.bind(Messages.HdpServerConfiguration_errorNotExistRemoveHdpHdfsResource,
                            module.getProject().getName(), module.getId()),
                    null));
        }

        int sz = _modules.size();
        // Walking from the end lets remove(i) shift later entries without skipping any. Every
        // entry with the id is removed. For example, [a, b, a] with id a removes index 2 and then
        // index 0, leaving [b].
        for (int i = _modules.size() - 1; i >= 0; i--) {
            IModule existing = _modules.get(i);
            if (module.getId().equals(existing.getId())) {
                _modules.remove(i);
            }
        }
        // If the size is unchanged, no entry had the id, so the call fails instead of firing an
        // event.
        if (sz == _modules.size()) {
            _logger.log(HdpLogger.SEVERE, "removeHdpHdfsModule",
                    "Error not found " + module.getId());

            throw new CoreException(new Status(Status.ERROR, "com.fentalio.hdp.eclipse.server.core", 0,
                    NLS.bind(Messages.HdpServerConfiguration_errorNotExistRemoveHdpHdfsResource,
                            module.getProject().getName(), module.getId()),
                    null));
        }

        try {
            firePropertyChange("removeHdfsResource", null, module);
        } catch (Exception e) {
            _logger.log(HdpLogger.SEVERE, "addHdfsModule",
                    "Error removing module ref " + module.getId(), e);
        }

    }

    final void loadModules(final String fileName) throws CoreException {
        // Resets to an empty list first. A null name or a missing file therefore leaves an empty,
        // usable list rather than null.
        _modules = new ArrayList<IModule>();
        if (fileName == null)
            return;

        File f = new File(fileName);
        if (!f.exists()) {
            return;
        }

        _modules = HdfsModuleConfigFile.loadHdfsModules(f);
    }

    final void saveModules(final String fileName) throws CoreException {
        // fileName must not be null, because the java.io.File constructor throws
        // NullPointerException on null.
        File f = new File(fileName);
        HdfsModuleConfigFile.saveHdfsModules(f, _modules);
    }

    /**
     * Fire configuration property change
     */
    private void firePropertyChange(final String propName, final Object oldValue,
            final Object newValue) {
        _logger.log(HdpLogger.FINEST, "firePropertyChangeEvent", "");

        if (listeners == null) {
            return;
        }

        // The old value given to the event is always null, whatever oldValue the caller passes.
        final PropertyChangeEvent event = new PropertyChangeEvent(this, propName, null, newValue);
        try {
            Iterator<PropertyChangeListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                // Each listener gets its own try, so one failing listener is logged and the rest
                // are still called.
                try {
                    PropertyChangeListener listener = iterator.next();
                    listener.propertyChange(event);
                } catch (Exception e) {
                    _logger.log(HdpLogger.SEVERE, "firePropertyChangeEvent", "Error firing property change event", e);
                }
            }
        } catch (Exception e) {
            _logger.log(HdpLogger.SEVERE, "firePropertyChangeEvent", "Error in property event", e);
        }
    }

}
