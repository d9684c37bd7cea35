/*
 * Runs the shell's data tool commands and checks the text they write. sqoopEval runs against a
 * real HSQLDB server on a free local port, and the other tests compare output with expected
 * strings. shell and out come from ToolTestBase.
 */
package com.fentalio.hdp.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalio.hdp.shell.command.IKafka;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SqoopCommonArgs;
import com.fentalio.hdp.shell.command.input.SqoopImportArgs;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.hsqldb.server.Server;
import org.junit.Test;

public class DataToolsTest extends ToolTestBase {
	@Test
	public void sqoopEval() throws Exception {
		int port;
		// Port 0 asks for a free port; the socket is closed at once, so the number is only free
		// again, not reserved.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// An in-memory database named demo, with the server's log and error writers turned off.
		Server server = new Server();
		server.setLogWriter(null);
		server.setErrWriter(null);
		server.setDatabaseName(0, "demo");
		server.setDatabasePath(0, "mem:demo");
		server.setPort(port);
		server.start();
		try {
			String url = "jdbc:hsqldb:hsql://localhost:" + port + "/demo";
			// The row is written and the connection closed before the eval; the data stays, since
			// the running server holds the in-memory database.
			try (Connection conn = DriverManager.getConnection(url, "SA", "")) {
				conn.createStatement().execute("CREATE TABLE ADDRESS (ID INT, STREET VARCHAR(40))");
				PreparedStatement insert = conn.prepareStatement("INSERT INTO ADDRESS VALUES (?, ?)");
				insert.setInt(1, 1);
				insert.setString(2, "429 Seventh Av.");
				insert.execute();
			}
			SqoopCommonArgs args = new SqoopCommonArgs();
			args.setConnect(url);
			args.setUsername("SA");
			// the JDBC driver: the served HSQLDB jar
			args.setLibjars(new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
			StringWriter output = new StringWriter();
			shell.createSqoop().sqoopEval(null, args, "SELECT STREET FROM ADDRESS WHERE ID = 1", output);
			assertTrue(output.toString(), output.toString().contains("| 429 Seventh Av. |"));
		} finally {
			server.stop();
		}
	}

	/** The HCatalog storage stanza goes with its option. */
	@Test
	public void sqoopImportStorageStanza() throws Exception {
		SqoopImportArgs args = new SqoopImportArgs();
		args.setHcatalogTable("orders");
		args.setHcatalogStorageStanza("stored as orc");
		shell.createSqoop().sqoopImport(null, args);
		// The import's command line goes to the base class's out, where the stanza must follow its
		// option.
		assertTrue(out.toString(), out.toString().contains("--hcatalog-storage-stanza stored as orc"));
	}

	@Test
	public void hbaseShell() throws Exception {
		StringWriter output = new StringWriter();
		shell.createHbase().hbase(output, new StringReader("list\n"));
		// Expected output is the command line followed by each line read from the input.
		assertEquals("hbase shell\nlist\n", output.toString());
	}

	@Test
	public void accumulo() throws Exception {
		assertEquals("accumulo version\n", shell.createAccumulo().version());
	}

	@Test
	public void kafkaTopic() throws Exception {
		IKafka kafka = shell.createKafka();
		kafka.consoleProducer("localhost:9092", new Options("--topic", "orders"), new StringReader("m1\nm2\n"), null);
		StringWriter output = new StringWriter();
		kafka.consoleConsumer(null, "localhost:9092", new Options("--topic", "orders", "--from-beginning"), output);
		// The consumer reads from the beginning of the topic, so it gets both messages the
		// producer sent.
		assertEquals("m1\nm2\n", output.toString());
	}
}
