/*
 * Runs the Kafka topic, console producer and console consumer scripts and fails with
 * ShellException when the exit code is judged bad. Each command line is a fixed script name plus
 * its connection argument, followed by the caller's Options. Only consoleProducer hands a Reader
 * to runCommand, as the records to send.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IKafka;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.Reader;
import java.io.Writer;

final class KafkaCommands extends ConfigCommand implements IKafka {

	@Override
	public final void topics(String zookeeperConnect, Options options, Writer output) throws ShellException {
		String[] args = concatArrays(
			new String[] {"kafka-topics.sh", "--zookeeper", zookeeperConnect},
			optionsToArray(options)
		);
		checkExitCode("kafka-topics.sh", runCommand(args, null, output, null));
	}

	@Override
	public final void consoleProducer(String brokerList, Options options, Reader input, Writer output) throws ShellException {
		String[] args = concatArrays(
			new String[] {"kafka-console-producer.sh", "--broker-list", brokerList},
			optionsToArray(options)
		);
		checkExitCode("kafka-console-producer.sh", runCommand(args, input, output, null));
	}

	@Override
	public final void consoleConsumer(String zookeeperConnect, String bootstrapServer, Options options, Writer output) throws ShellException {
		// When zookeeperConnect or bootstrapServer is null, both its flag slot and its value slot
		// hold null.
		String[] args = concatArrays(
			new String[] {"kafka-console-consumer.sh", zookeeperConnect == null ? null : "--zookeeper", zookeeperConnect,
				bootstrapServer == null ? null : "--bootstrap-server", bootstrapServer},
			optionsToArray(options)
		);
		checkExitCode("kafka-console-consumer.sh", runCommand(args, null, output, null));
	}

}
