/*
 * Derives, in its constructor, a lookup snapshot from a server configuration working copy: client
 * and server user ids, service infos by module and service, the Kerberos flag, enabled modules, a
 * host-to-module component index, and text variables for ports and service hosts. Building it also
 * writes back to the working copy: Kerberos modules get their enable flag set to match the
 * Kerberos setting, and components of enabled modules get the module's installed version for each
 * host. After that, the getters only hand out stored fields, and the static helpers pass straight
 * through to the adapter API.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpUser;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineConstants;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

class ServerConfigContext {

  private static final transient HdpEngineLogger logger = new HdpEngineLogger(ServerConfigContext.class);

  private IHdpServerConfigurationWorkingCopy configuration;

  // service infos keyed by "<module name>\t<service name>"
  private HashMap<String, IHdpServerServiceInfo> serviceInfoByKey;

  // enabled server modules
  private HashMap<String, IHdpServerModuleWorkingCopy> enabledModules;

  private boolean kerberosEnabled;

  /**
   * Maps a host name, then a module name, to the components of that module placed on that host; it
   * is filled for enabled modules only.
   */
  private HashMap<String, HashMap<String, ArrayList<IHdpServerComponentWorkingCopy>>> componentsByHostAndModule;

  /**
   * Holds USER_NAME, kerberosEnable when Kerberos is on, and keys of the forms
   * "<MODULE>:PORT:<port name>", "<MODULE>:HOST:<SERVICE>" and "<MODULE>:HOSTS:<SERVICE>".
   */
  private HashMap<String, String> variables;

  private LinkedHashMap<String, IHdpServerInfoItem> infoItems = new LinkedHashMap<String, IHdpServerInfoItem>();

  private String[] clientUsers;
  private String[] serverUsers;

  ServerConfigContext(IHdpServerConfigurationWorkingCopy configuration) {
    this.configuration = configuration;
    String currUser = System.getProperty("user.name");

    ArrayList<String> clientUserList = new ArrayList<String>();
    ArrayList<String> serverUserList = new ArrayList<String>();

    // The JVM's own user always comes first in the client list, ahead of configured users not
    // marked as server.
    clientUserList.add(currUser);
    for (IHdpUser user : configuration.getRuntimeConfiguration().getUsers()) {
      if (user.isServer()) {
        serverUserList.add(user.getId());
      }
      else {
        clientUserList.add(user.getId());
      }
    }

    clientUsers = clientUserList.toArray(new String[clientUserList.size()]);
    serverUsers = serverUserList.toArray(new String[serverUserList.size()]);

    serviceInfoByKey = new HashMap<String, IHdpServerServiceInfo>();

    // A later info with the same module and service name replaces an earlier one.
    for (IHdpServerServiceInfo info : configuration.getServerServiceInfos()) {
      String name = info.getServerModule().getRuntimeModule().getName();
      String key = name + "\t" + info.getRuntimeService().getServiceName();
      serviceInfoByKey.put(key, info);
    }

    componentsByHostAndModule = new HashMap<String, HashMap<String, ArrayList<IHdpServerComponentWorkingCopy>>>();

    enabledModules = new HashMap<String, IHdpServerModuleWorkingCopy>();

    IHdpServerModuleWorkingCopy kerberosModule = null;
    // Only enabled HADOOP modules count, and if several match, the last one decides the Kerberos
    // setting.
    for (IHdpServerModuleWorkingCopy module : configuration.getServerModulesWorkingCopy()) {
      String name = module.getRuntimeModule().getName();

      if (module.isEnable()) {
        if (HdpEngineConstants.HADOOP.equals(name)) {
          kerberosModule = module;
        }
      }
    }

    // determine kerberos
    if (kerberosModule != null) {
      // Only the exact value "true" turns Kerberos on; a missing property, any other value or no
      // enabled HADOOP module leaves the field at its default false.
      kerberosEnabled = "true".equals(kerberosModule.getModuleSetting().getDeployPropertyValue("kerberosEnable"));
    }
    logger.log(HdpLogger.FINEST, "CONSTRUCT", "bKerberos: " + kerberosEnabled);

    // set variables
    variables = new HashMap<String, String>();
    variables.put("USER_NAME", currUser);
    if (kerberosEnabled) {
      variables.put("kerberosEnable", "true");
      logger.log(HdpLogger.FINEST, "CONSTRUCT", "put kerberosEnable true");
    }

    String[] kerberosModuleNames = IHdpAdapter.API.getKerberosModuleNames();
    // This pass needs kerberosEnabled settled first, because it overwrites each Kerberos module's
    // enable flag with it before the module is judged enabled.
    for (IHdpServerModuleWorkingCopy module : configuration.getServerModulesWorkingCopy()) {
      String name = module.getRuntimeModule().getName();

      for (String s : kerberosModuleNames) {
        if (s.equals(name)) {
          module.setEnable(kerberosEnabled);
        }
      }

      // The index and enabledModules cover only modules that are enabled after the Kerberos
      // override above.
      if (module.isEnable()) {
        enabledModules.put(name, module);
        indexModuleHosts(module);
      }

      // Port and host variables are built for every module, enabled or not, under the upper-cased
      // module name.
      name = name.toUpperCase();

      for (IHdpServerService serverService : module.getModuleSetting().getServerServices()) {
        for (IHdpServerServicePort serverServicePort : serverService.getServerServicePorts()) {
          IHdpRuntimeServicePort runtimeServicePort = serverServicePort.getRuntimeServicePort();
          // The port name keeps its case, and a later port with the same key overwrites the
          // earlier value.
          String key = name + ":PORT:" + runtimeServicePort.getPortName();
          String value = Integer.toString(serverServicePort.getValue());

          variables.put(key, value);
          logger.log(HdpLogger.FINEST, "PropertyConfig", "set varaible key: " + key + ", value: " + value);
        }
      }

      for (IHdpServerComponent serverComponent : module.getServerComponents()) {
        if (serverComponent.isService()) {

          for (String host : serverComponent.getServerHosts()) {
            String serviceName = serverComponent.getRuntimeService().getServiceName();

            // For a module hdfs whose service NameNode sits on hosts a then b, HDFS:HOST:NAMENODE
            // ends as "b" and HDFS:HOSTS:NAMENODE as "a,b".
            String singleHostKey = name + ":HOST:" + serviceName.toUpperCase();
            String multiHostKey = name + ":HOSTS:" + serviceName.toUpperCase();
            String currentHostValue = variables.get(singleHostKey);
            // The single-host key therefore keeps the last host seen for that service.
            if (!host.equals(currentHostValue)) {
              logger.log(HdpLogger.FINEST, "PropertyConfig", "set varaible key: " + singleHostKey + ", value: "
                  + host);
              variables.put(singleHostKey, host);
            }

            String allHostValue = variables.get(multiHostKey);
            if (allHostValue != null) {
              // Hosts are matched exactly against the comma-split list, so a host already present
              // is not appended again.
              String[] hostNames = allHostValue.split(",");
              boolean bContains = false;
              for (String s : hostNames) {
                if (s.equals(host)) {
                  bContains = true;
                }
              }
              if (!bContains) {
                allHostValue += ("," + host);
              }
            }
            else {
              allHostValue = host;
            }

            variables.put(multiHostKey, allHostValue);
          }
        }
      }
    }
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public final String[] getClientUsers() {
    return clientUsers;
  }

  public final String[] getServerUsers() {
    return serverUsers;
  }

  /**
   * Returns its argument unchanged.
   */
  public static String identity(String installed) {
    return installed;
  }

  /**
   * Passes straight through to the adapter API, as getGroups does.
   */
  public static String[] getDefaultGroups() {
    return IHdpAdapter.API.getDefaultGroups();
  }

  public static String[] getGroups(String id) {
    return IHdpAdapter.API.getGroups(id);
  }

  public final IHdpServerConfigurationWorkingCopy getConfiguration() {
    return configuration;
  }

  public final boolean isKerberosEnabled() {
    return kerberosEnabled;
  }

  public final IHdpServerModule getModule(String name) {
    return enabledModules.get(name);
  }

  /**
   * Disabled modules, including Kerberos modules switched off by the constructor, count as absent.
   */
  public final boolean hasModule(String name) {
    if (enabledModules.get(name) != null) {
      return true;
    }

    return false;
  }

  public final IHdpServerComponentWorkingCopy[] getComponents(String host, String moduleName) {
    host = host.equals("0.0.0.0") ? "localhost" : host;

    HashMap<String, ArrayList<IHdpServerComponentWorkingCopy>> byModule = componentsByHostAndModule.get(host);
    if (byModule == null) {
      // A host or module with no components yields an empty array, never null.
      return new IHdpServerComponentWorkingCopy[0];
    }

    ArrayList<IHdpServerComponentWorkingCopy> moduleComponents = byModule.get(moduleName);
    if (moduleComponents == null) {
      return new IHdpServerComponentWorkingCopy[0];
    }

    return moduleComponents.toArray(new IHdpServerComponentWorkingCopy[moduleComponents.size()]);
  }

  /**
   * Callers receive the live map, so their changes reach every later caller.
   */
  public final HashMap<String, String> getVariables() {
    return variables;
  }

  public final LinkedHashMap<String, IHdpServerInfoItem> getInfoItems() {
    return infoItems;
  }

  /**
   * Registers each component of an enabled module under every host it lists and stamps that host's
   * installed version from the module; a component on two hosts appears under both.
   */
  private void indexModuleHosts(IHdpServerModuleWorkingCopy module) {
    String moduleName = module.getRuntimeModule().getName();
    String moduleInstalledVersion = module.getRuntimeModule().getInstalledVersion();

    for (IHdpServerComponentWorkingCopy serverComponent : module.getServerComponentsWorkingCopy()) {
      for (String host : serverComponent.getServerHosts()) {
        serverComponent.setInstalledVersion(host, moduleInstalledVersion);
        HashMap<String, ArrayList<IHdpServerComponentWorkingCopy>> byModule = componentsByHostAndModule.get(host);

        if (byModule == null) {
          byModule = new HashMap<String, ArrayList<IHdpServerComponentWorkingCopy>>();
          componentsByHostAndModule.put(host, byModule);
        }

        ArrayList<IHdpServerComponentWorkingCopy> moduleComponents = byModule.get(moduleName);

        if (moduleComponents == null) {
          moduleComponents = new ArrayList<IHdpServerComponentWorkingCopy>();
          byModule.put(moduleName, moduleComponents);
        }

        moduleComponents.add(serverComponent);
      }
    }
  }
}
