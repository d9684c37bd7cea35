/*
 * Activates the engine plugin: start stores this instance as a static singleton, logs startup,
 * touches the common plugin, then passes the engine API to the common layer's environment loader,
 * while stop clears the singleton before the superclass shuts down.
 */
package com.fentalio.hdp.eclipse.server.engine;

import com.fentalio.hdp.eclipse.server.common.HdpCommonPlugin;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * HdpEngine general behavior.
 * <p>
 */
public class HdpEnginePlugin extends AbstractUIPlugin
{
  public static final String PLUGIN_ID = "com.fentalio.hdp.eclipse.server.engine";

  /**
   * Null before start and after stop, so getDefault returns null outside that window.
   */
  private static HdpEnginePlugin instance;

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
   */
  @Override
  public void start(BundleContext bundleContext) throws Exception
  {
    super.start(bundleContext);
    instance = this;

    getLog().log(new Status(IStatus.INFO, "HdpEnginePlugin", "HdpEnginePlugin start"));

    HdpCommonPlugin.getDefault();

    // First access to IHdpEngine.API runs HdpEngineFactory.createEngine to build the engine.
    IHdpCommon.API.loadEnv(IHdpEngine.API);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
   */
  @Override
  public void stop(BundleContext bundleContext) throws Exception
  {
    instance = null;
    super.stop(bundleContext);
  }

  public static HdpEnginePlugin getDefault()
  {
    return instance;
  }

  public static void log(IStatus status)
  {
    // Precondition: the plugin must be started, otherwise getDefault is null and this throws
    // NullPointerException.
    getDefault().getLog().log(status);
  }
}
