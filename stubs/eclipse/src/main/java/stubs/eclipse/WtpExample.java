// Plays WTP's part inside the started framework: what WTP's New Runtime and New Server wizards and its Servers
// view do with the plug-in's registered runtime, server, launch and module classes. It is not WTP.
package stubs.eclipse;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.internal.provisional.ServerLocatorDelegate;
import org.eclipse.wst.server.core.model.RuntimeDelegate;
import org.eclipse.wst.server.core.model.RuntimeLocatorDelegate;

import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceInfo;
import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.HdpMonitor;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerDefaultServicesCommand;
import com.fentalio.hdp.eclipse.server.core.command.ModuleAddCommand;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;
import com.fentalio.hdp.eclipse.server.core.server.HdpRunnableStatusListener;
import com.fentalio.hdp.eclipse.server.core.server.IHdpRuntimeWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerBehaviourDelegate;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour.Action;

/**
 * The steps of a user who creates a runtime and a server, starts and stops the server and publishes an HDFS
 * resource project to it. Each step prints what came back, with what the plug-in reported to Eclipse's log.
 */
public class WtpExample {
	public static final String RUNTIME_TYPE = "com.fentalio.hdp.eclipse.server.runtime.271";
	public static final String SERVER_TYPE = "com.fentalio.hdp.eclipse.server.271";

	private final File catalog;
	private final PrintStream out;
	private final IProgressMonitor monitor = new NullProgressMonitor();
	private final List<String> reported = new ArrayList<String>();
	private final ILogListener logListener = (status, plugin) -> {
		if (status.getSeverity() == IStatus.ERROR)
			synchronized (reported) {
				reported.add(status.getMessage() + (status.getException() == null ? "" : ": " + status.getException().getMessage()));
			}
	};
	private final Map<IConsole, Integer> consoleRead = new HashMap<IConsole, Integer>();
	IRuntime runtime;
	IServer server;
	IProject project;

	/** The example for the runtime catalog folder (a settings.xml) that prints to out. */
	public WtpExample(File catalog, PrintStream out) {
		this.catalog = catalog;
		this.out = out;
	}

	/**
	 * Runs each step in the workbench, then opens each screen for the seconds given:
	 * {@code stubs/eclipse/run <workspace> <folder with settings.xml> [<seconds>]}.
	 */
	public static void main(String[] args) throws Exception {
		WtpExample example = new WtpExample(new File(args[0]), System.out);
		ExampleWorkbench.run(() -> {
			example.newRuntime();
			example.newServer();
			example.search();
			example.startAndStop();
			example.hdfsResources();
			if (args.length > 1)
				example.screens(Integer.parseInt(args[1]));
			return null;
		});
	}

	private void print(String line) {
		out.println(line);
	}

	/** Prints and forgets what the plug-in logged as errors since the last call. */
	void printReported() {
		synchronized (reported) {
			for (String message : reported)
				print("    reported: " + message);
			reported.clear();
		}
	}

	/** Prints what the plug-in's consoles show since the last call (their documents fill on the display's thread). */
	void printConsoles() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;)
			dispatch();
		for (IConsole console : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (console instanceof TextConsole) {
				String text = ((TextConsole) console).getDocument().get();
				Integer read = consoleRead.put(console, text.length());
				for (String line : text.substring(read == null ? 0 : Math.min(read, text.length())).split("\n"))
					if (!line.isBlank())
						print("    console " + console.getName() + ": " + line);
			}
	}

	/** Runs one pending event of the display, or waits a little when there is none. */
	private static void dispatch() throws InterruptedException {
		if (Display.getCurrent() == null || !Display.getCurrent().readAndDispatch())
			Thread.sleep(20);
	}

	private void run(String name, IRunnableWithProgress runnable, HdpRunnableStatusListener listener) {
		try {
			runnable.run(monitor);
			print("  " + name + ": " + (listener.getStatus() == null ? "done" : listener.getStatus().getMessage()));
		} catch (InvocationTargetException e) {
			print("  " + name + ": " + e.getCause().getMessage());
		} catch (InterruptedException e) {
			print("  " + name + ": cancelled");
		}
		printReported();
	}

	/** The runtime's modules, each with its working version and the versions of the catalog. */
	private void printModules(IRuntimeWorkingCopy wc) {
		IHdpRuntimeConfigurationWorkingCopy config = ((IHdpRuntimeWorkingCopy) wc.loadAdapter(IHdpRuntimeWorkingCopy.class, monitor))
				.getHdpRuntimeConfigurationWorkingCopy();
		for (IHdpRuntimeModuleWorkingCopy module : config.getRuntimeModulesWorkingCopy())
			print("  module " + module.getName() + " " + module.getWorkingVersion() + " of " + Arrays.toString(module.getVersions()));
	}

	private static String message(IStatus status) {
		return status == null || status.isOK() ? "OK" : status.getMessage();
	}

	/** A new runtime with the catalog: the delegate's defaults give its location under the runtime root. */
	public IRuntimeWorkingCopy newRuntimeCopy(String name) throws Exception {
		IRuntimeWorkingCopy wc = ServerCore.findRuntimeType(RUNTIME_TYPE).createRuntime(null, monitor);
		wc.setName(name);
		Files.copy(new File(catalog, "settings.xml").toPath(), wc.getLocation().append("settings.xml").toFile().toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return wc;
	}

	/** New Runtime wizard: a runtime for the catalog, its modules, its install and deploy, then finish. */
	public void newRuntime() throws Exception {
		Platform.addLogListener(logListener);
		print("New runtime (" + RUNTIME_TYPE + ")");
		// the runtime without a catalog of its own: the plug-in reads the encrypted one
		IRuntimeWorkingCopy bare = ServerCore.findRuntimeType(RUNTIME_TYPE).createRuntime(null, monitor);
		Object bareConfig = ((IHdpRuntimeWorkingCopy) bare.loadAdapter(IHdpRuntimeWorkingCopy.class, monitor))
				.getHdpRuntimeConfigurationWorkingCopy();
		print("  without settings.xml: configuration " + (bareConfig == null ? "none" : "loaded"));
		printReported();

		IRuntimeWorkingCopy wc = newRuntimeCopy("Hadoop Ecosystem example");
		IHdpRuntimeWorkingCopy hdp = (IHdpRuntimeWorkingCopy) wc.loadAdapter(IHdpRuntimeWorkingCopy.class, monitor);
		IHdpRuntimeConfigurationWorkingCopy config = hdp.getHdpRuntimeConfigurationWorkingCopy();
		print("  location: " + wc.getLocation());
		printModules(wc);

		// the modules page installs, the deploy page deploys to the local node
		HdpRunnableStatusListener install = new HdpRunnableStatusListener();
		run("install", hdp.createHdpRuntimeInstall(new String[0], install), install);
		print("  deploy modules: " + message(hdp.validateRuntimeDeployModules()));
		HdpRunnableStatusListener deploy = new HdpRunnableStatusListener();
		run("deploy to localhost", hdp.createHdpRuntimeDeploy(deploy, new String[] { "localhost" }), deploy);

		// finish: validation, then save. The deploy stops at the encrypted build tree, so the runtime is
		// recorded as a deployed one would be, with the samples folder that the deploy makes, for the
		// steps after this one.
		print("  validate: " + message(((RuntimeDelegate) wc.loadAdapter(RuntimeDelegate.class, monitor)).validate()));
		config.setDeployed();
		wc.getLocation().append("shdp_samples").toFile().mkdirs();
		config.saveConfiguration();
		runtime = wc.save(true, monitor);
		print("  saved: " + runtime.getName());
		printReported();
	}

	/** New Server wizard: a server on the runtime, its default hosts, then finish (save). */
	public void newServer() throws Exception {
		print("New server (" + SERVER_TYPE + ")");
		IServerWorkingCopy wc = ServerCore.findServerType(SERVER_TYPE).createServer(null, null, runtime, monitor);
		IHdpServerWorkingCopy hdp = (IHdpServerWorkingCopy) wc.loadAdapter(IHdpServerWorkingCopy.class, monitor);
		IHdpServerConfigurationWorkingCopy config = hdp.getHdpServerConfigurationWorkingCopy();
		new HdpServerDefaultServicesCommand(config, false, true).execute(monitor, null);
		print("  configuration: " + wc.getServerConfiguration().getFullPath());
		for (IHdpServerModuleWorkingCopy module : config.getServerModulesWorkingCopy()) {
			print("  module " + module.getRuntimeModule().getName() + (module.isEnable() ? "" : " (disabled)"));
			for (IHdpServerComponentWorkingCopy component : module.getServerComponentsWorkingCopy())
				print("    " + component.getComponentName() + " on " + Arrays.toString(component.getServerHosts()));
		}
		for (IHdpServerServiceInfo service : config.getServerServiceInfos())
			print("  service " + service.getRuntimeService().getServiceName() + " on " + service.getHost());
		print("  validate: " + message(hdp.validate()));
		try {
			server = wc.save(true, monitor);
		} catch (CoreException e) {
			// its sample project comes from the encrypted samples: saved again without it, as the wizard allows
			print("  save: " + e.getMessage());
			printReported();
			hdp.setNeedSample(false);
			server = wc.save(true, monitor);
		}
		print("  saved: " + server.getName() + ", state " + server.getServerState());
		printReported();
	}

	/** The locators registered at the extension point, each created as WTP creates it for its search. */
	private static <T> List<T> locators(String point, Class<T> type) throws CoreException {
		List<T> locators = new ArrayList<T>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(point))
			locators.add(type.cast(element.createExecutableExtension("class")));
		return locators;
	}

	/** Runtime and server search: the registered locators, on the runtime root and on a folder without runtimes. */
	public void search() throws Exception {
		print("Search");
		for (RuntimeLocatorDelegate locator : locators("org.eclipse.wst.server.core.runtimeLocators", RuntimeLocatorDelegate.class))
			for (File folder : new File[] { IHdpEngine.API.getRuntimeRoot(), catalog }) {
				List<IRuntimeWorkingCopy> runtimes = new ArrayList<IRuntimeWorkingCopy>();
				locator.searchForRuntimes(new Path(folder.getAbsolutePath()), runtimes::add, monitor);
				print("  " + runtimes.size() + " runtime(s) in " + folder.getAbsolutePath());
				for (IRuntimeWorkingCopy found : runtimes) {
					print("  runtime " + found.getLocation());
					printModules(found);
				}
			}
		for (ServerLocatorDelegate locator : locators("org.eclipse.wst.server.core.serverLocators", ServerLocatorDelegate.class)) {
			List<IServerWorkingCopy> servers = new ArrayList<IServerWorkingCopy>();
			locator.searchForServers(SERVER_TYPE, servers::add, monitor);
			print("  " + servers.size() + " server(s) of " + SERVER_TYPE);
			for (IServerWorkingCopy found : servers)
				print("  server on " + found.getRuntime().getLocation());
		}
		printReported();
	}

	/** Servers view: start, then stop, through the launch manager. */
	public void startAndStop() throws Exception {
		print("Start and stop");
		ILaunchConfiguration configuration;
		try {
			configuration = server.getLaunchConfiguration(true, monitor);
		} catch (CoreException e) {
			// as the launch dialog makes one: a new configuration of the type that names the server
			print("  launch configuration: " + e.getMessage());
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType("com.fentalio.hdp.eclipse.server.launchConfigurationType")
					.newInstance(null, manager.generateLaunchConfigurationName(server.getName()));
			wc.setAttribute(Server.ATTR_SERVER_ID, server.getId());
			configuration = wc.doSave();
		}
		print("  launch " + configuration.getName() + " in run mode");
		configuration.launch(ILaunchManager.RUN_MODE, monitor);
		IHdpServerBehaviourDelegate behaviour = (IHdpServerBehaviourDelegate) server.loadAdapter(IHdpServerBehaviourDelegate.class, monitor);
		print("  state " + server.getServerState());
		printConsoles();
		printReported();
		print("  stop");
		// as the Servers view stops a server: off the display's thread, which the launch's own checks call on
		Thread stop = new Thread(() -> {
			try {
				behaviour.executeAction(null, Action.Stop, IHdpCommon.API.createProgressMonitor(new HdpMonitor(monitor), "stop"));
			} catch (Exception e) {
				print("  stop: " + e.getMessage());
			}
		});
		stop.start();
		while (stop.isAlive())
			dispatch();
		print("  state " + server.getServerState());
		printConsoles();
		printReported();
	}

	/** A project with the HDFS facet and one folder mapping, added to the server and published. */
	public void hdfsResources() throws Exception {
		print("HDFS resources");
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("hdfs-example");
		if (!project.exists())
			project.create(monitor);
		project.open(monitor);
		IFolder data = project.getFolder("data");
		if (!data.exists())
			data.create(true, true, monitor);
		IFile file = data.getFile("sample.txt");
		if (!file.exists())
			file.create(new java.io.ByteArrayInputStream("one\ntwo\n".getBytes()), true, monitor);

		IFacetedProject faceted = ProjectFacetsManager.create(project, true, monitor);
		faceted.installProjectFacet(ProjectFacetsManager.getProjectFacet(IHdfsProject.FACET_ID)
				.getVersion(IHdfsProject.FACET_VERSION_1_0), null, monitor);
		print("  facet " + IHdfsProject.FACET_ID + ": " + faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet(IHdfsProject.FACET_ID)));
		// as the HDFS property page saves it
		IHdfsProject hdfs = HdpCorePlugin.getHdfsAdapter().createProject(project);
		hdfs.setHdfsDefaultRootPath(IHdfsProject.DEFAULT_ROOT_PATH);
		hdfs.createHdfsFolder("data", "data");

		IModule[] modules = ServerUtil.getModules(IHdfsProject.FACET_ID);
		for (IModule module : modules)
			print("  module " + module.getId() + " (" + module.getName() + ")");
		IServerWorkingCopy wc = server.createWorkingCopy();
		IHdpServerWorkingCopy hdp = (IHdpServerWorkingCopy) wc.loadAdapter(IHdpServerWorkingCopy.class, monitor);
		hdp.getHdpServerConfigurationWorkingCopy();
		hdp.setNeedSample(false);
		new ModuleAddCommand(wc, modules[0]).execute(monitor, null);
		server = wc.save(true, monitor);
		printReported();
		IStatus status = server.publish(IServer.PUBLISH_INCREMENTAL, monitor);
		print("  publish: " + message(status) + ", module publish state " + server.getModulePublishState(new IModule[] { modules[0] }));
		File hdfsXml = server.getServerConfiguration().getFile("hdp_hdfs.xml").getLocation().toFile();
		if (hdfsXml.isFile())
			print("  hdp_hdfs.xml: " + Files.readString(hdfsXml.toPath()).replaceAll("\\s*\n\\s*", ""));
		printReported();
		Platform.removeLogListener(logListener);
	}

	/** The screens, each open for the seconds, for a new runtime and server and for the server and project of the steps. */
	public void screens(int seconds) throws Exception {
		Platform.addLogListener(logListener);
		IRuntimeWorkingCopy newRuntime = newRuntimeCopy("Hadoop Ecosystem (wizard)");
		IServerWorkingCopy newServer = ServerCore.findServerType(SERVER_TYPE).createServer(null, null, runtime, monitor);
		new Screens(this, out, seconds).openAll(newRuntime, newServer);
		Platform.removeLogListener(logListener);
	}
}
