/*
 * Checks that each server editor command changes a server configuration and that undo and redo
 * move it back and forward again. start sets the workspace and home once for the class, before the
 * environment loads. load gives every test a fresh runtime folder, server configuration and first
 * module. Every test goes through check, which snapshots a state value before and after execute,
 * undo and redo.
 */
package com.fentalio.hdp.eclipse.server.core.command;

import static org.junit.Assert.assertEquals;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponentWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerInfoItem;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server editor's commands on the server configuration working copy of a saved runtime, whose
 * location holds a small catalog (runtime/settings.xml): each is executed, undone and redone.
 */
public class ServerEditorCommandsTest {

	/**
	 * A class rule, so one folder serves all tests: the named folders are made once in start, and
	 * the unnamed ones in load get a fresh name for each test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private IHdpServerConfigurationWorkingCopy config;
	private IHdpServerModuleWorkingCopy hadoop;

	@BeforeClass
	public static void start() throws Exception {
		// Both properties are set before loadEnv runs, so the environment it loads is given the
		// temporary workspace and home.
		System.setProperty("osgi.instance.area", tmp.newFolder("workspace").toURI().toString());
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		IHdpCommon.API.loadEnv(IHdpEngine.API);
	}

	@Before
	public void load() throws Exception {
		File dir = tmp.newFolder();
		Files.copy(getClass().getResourceAsStream("/runtime/settings.xml"), new File(dir, "settings.xml").toPath());
		IHdpRuntimeConfigurationWorkingCopy runtime = IHdpCommon.API.createRuntimeConfigurationWorkingCopy(IHdpEngine.API, dir, false);
		runtime.setDeployed();
		config = IHdpCommon.API.createServerConfiguration(runtime);
		// The first server module: the tests treat it as the Hadoop one and read its ndfs and core
		// sub-settings, so the catalog must list it first.
		hadoop = config.getServerModulesWorkingCopy()[0];
	}

	/** Executes the command, undoes it and redoes it, checking the state after each step. */
	private static void check(IUndoableOperation command, Callable<Object> state, Object changed) throws Exception {
		// Snapshots are compared with equals, so each Callable returns a value such as a List,
		// String or boxed number, never a live array, since arrays compare by identity.
		Object before = state.call();
		command.execute(null, null);
		assertEquals(changed, state.call());
		// Undo must give back exactly the snapshot taken before execute, and redo must give the
		// changed value again.
		command.undo(null, null);
		assertEquals(before, state.call());
		command.redo(null, null);
		assertEquals(changed, state.call());
	}

	/**
	 * Each database becomes name@url in configuration order, so the expected lists below also
	 * check the order.
	 */
	private List<String> databaseNames() {
		List<String> names = new ArrayList<String>();
		for (IHdpDatabase database : config.getDatabases())
			names.add(database.getName() + "@" + database.getURL());
		return names;
	}

	private IHdpServerComponentWorkingCopy nameNode() {
		for (IHdpServerComponentWorkingCopy component : hadoop.getServerComponentsWorkingCopy())
			if (component.isService())
				return component;
		throw new AssertionError("no namenode component");
	}

	private int port(IHdpServerServiceWorkingCopy service) {
		// Reads the port live on the same service object, so it shows the effect of each command;
		// an empty port array throws.
		return service.getServerServicePorts()[0].getValue();
	}

	@Test
	public void databaseCommands() throws Exception {
		IHdpDatabase hive = IHdpCommon.API.createDatabase("hive", "org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:hive", "sa", "");
		IHdpDatabase hive2 = IHdpCommon.API.createDatabase("hive2", "org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:hive2", "sa", "");
		String metastore = "metastore@jdbc:hsqldb:hsql://localhost/metastore";
		check(new HdpDatabaseAddCommand(config, hive), this::databaseNames,
				Arrays.asList(metastore, "hive@jdbc:hsqldb:mem:hive"));
		check(new HdpDatabaseModifyCommand(config, hive, hive2), this::databaseNames,
				Arrays.asList(metastore, "hive2@jdbc:hsqldb:mem:hive2"));
		// Starting from [metastore, hive2], the default command drops the added database, and undo
		// brings hive2 back.
		check(new HdpDatabaseDefaultCommand(config), this::databaseNames, Arrays.asList(metastore));
		// a default database edited, then the defaults restored
		config.modifyDatabase(config.getDatabases()[0], hive);
		// The default database was replaced by hive directly, so the state before is
		// [hive@jdbc:hsqldb:mem:hive], and the default command brings back [metastore].
		check(new HdpDatabaseDefaultCommand(config), this::databaseNames, Arrays.asList(metastore));
		// Added directly, so the remove command starts from [metastore, hive] and its undo brings
		// hive back.
		config.addDatabase(hive);
		check(new HdpDatabaseRemoveCommand(config, hive), this::databaseNames, Arrays.asList(metastore));
	}

	@Test
	public void moduleCommands() throws Exception {
		// The module starts enabled: the command leaves it disabled, and undo enables it again.
		check(new HdpServerModuleModifyCommand(config, hadoop, false, true, null), () -> hadoop.isEnable(), false);
		check(new HdpServerDeployModifyCommand(hadoop, "kerberosEnable", "true"),
				() -> hadoop.getModuleSetting().getDeployPropertyValue("kerberosEnable"), "true");
		check(new HdpServerPropertyModifyCommand(hadoop, "ndfs", EHdpPropertyType.server, "dfs.replication", "3"),
				() -> hadoop.getModuleSetting().getSubSetting("ndfs").getPropertyValue(EHdpPropertyType.server, "dfs.replication"), "3");
		// the Hadoop page's Remove: a property with a default is no longer listed
		check(new HdpServerPropertyModifyCommand(hadoop, "ndfs", EHdpPropertyType.server, "dfs.replication", null),
				() -> Arrays.asList(hadoop.getModuleSetting().getSubSetting("ndfs").getPropertyNames(EHdpPropertyType.server)).contains("dfs.replication"), false);
	}

	@Test
	public void serviceCommands() throws Exception {
		IHdpServerServiceWorkingCopy service = hadoop.getModuleSettingWorkingCopy().getServerServicesWorkingCopy()[0];
		check(new HdpServerServicePortCommand(service, "nn_rpc", 9000), () -> port(service), 9000);
		// the module's whole setting restored: undo brings the edited port back
		check(new HdpServerDefaultCommand(hadoop, null), () -> port(service), 8020);
		// restoring the defaults
		new HdpServerDefaultServicePortCommand(hadoop.getModuleSettingWorkingCopy()).execute(null, null);
		// The redo above already left 8020, so this checks that the port default command keeps
		// that value rather than changes it.
		assertEquals(8020, port(service));

		// the default hosts, as the editor sets them up
		IHdpServerComponentWorkingCopy nameNode = nameNode();
		new HdpServerDefaultServicesCommand(config, false, true).execute(null, null);
		List<String> hosts = Arrays.asList(nameNode.getServerHosts());
		assertEquals(1, hosts.size());
		// Moves the single host to node2 with 2 servers there; the state joins the host list and
		// the count, so [node2] + x + 2 gives [node2]x2.
		check(new HdpServerComponentCommand(nameNode, hosts.get(0), "node2", 2),
				() -> Arrays.asList(nameNode.getServerHosts()) + "x" + nameNode.getNumOfServers(nameNode.getServerHosts()[0]), "[node2]x2");
		// Running the defaults again gives the same single host as before, whatever the edit above
		// left.
		new HdpServerDefaultServicesCommand(config, false, true).execute(null, null);
		assertEquals(hosts, Arrays.asList(nameNode.getServerHosts()));
	}

	@Test
	public void externalClusterCommands() throws Exception {
		check(new HdpServerExternalClusterCommand(config, "cluster", 2222, "hdfs", "/etc/profile", "/work", "init.sh"),
				() -> config.getExternalClusterHost() + ":" + config.getExternalClusterPort() + ":" + config.getExternalClusterUser()
						+ ":" + config.getExternalClusterProfileScripts() + ":" + config.getExternalClusterWorkingDir(),
				"cluster:2222:hdfs:/etc/profile:/work");
		IHdpServerInfoItem item = IHdpCommon.API.createServerInfoItem("core", null, "hadoop_hdfs_defaultFS", "HDFS", "hdfs://cluster:8020");
		check(new HdpServerInfoItemsCommand(config, new IHdpServerInfoItem[] { item }),
				() -> Arrays.asList(config.getServerInfoItems()), Arrays.asList(item));
	}

	/** Restoring one sub-setting leaves the others as they are. */
	@Test
	public void restoreOneSubSetting() throws Exception {
		// Both sub-settings are changed on the working copy directly, not through commands, so
		// both start edited.
		hadoop.getModuleSettingWorkingCopy().getSubSettingWorkingCopy("ndfs").setPropertyValue(EHdpPropertyType.server, "dfs.replication", "3");
		hadoop.getModuleSettingWorkingCopy().getSubSettingWorkingCopy("core")
				.setPropertyValue(EHdpPropertyType.server, "hadoop.tmp.dir", "/data");
		// Only ndfs is restored: dfs.replication goes from 3 back to 1 while core keeps /data,
		// giving "1 /data"; undo gives "3 /data".
		check(new HdpServerDefaultCommand(hadoop, "ndfs"),
				() -> hadoop.getModuleSetting().getSubSetting("ndfs").getPropertyValue(EHdpPropertyType.server, "dfs.replication") + " "
						+ hadoop.getModuleSetting().getSubSetting("core").getPropertyValue(EHdpPropertyType.server, "hadoop.tmp.dir"),
				"1 /data");
	}
}
