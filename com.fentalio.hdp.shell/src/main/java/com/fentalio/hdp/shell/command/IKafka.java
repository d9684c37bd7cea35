/*
 * Declares Kafka console tools. topics and consoleConsumer take a ZooKeeper address,
 * consoleConsumer also takes a bootstrap server, and consoleProducer takes a broker list and a
 * Reader for input.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.Reader;
import java.io.Writer;

public interface IKafka {
	public void topics(String zookeeper, Options args, Writer out) throws ShellException;
	public void consoleProducer(String brokerList, Options args, Reader in, Writer out) throws ShellException;
	public void consoleConsumer(String zookeeper, String bootstrapServer, Options args, Writer out) throws ShellException;
}
