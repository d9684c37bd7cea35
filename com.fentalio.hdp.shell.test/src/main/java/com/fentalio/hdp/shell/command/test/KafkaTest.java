/*
 * Runs the Kafka commands of the shell against a live cluster. It creates topic test, checks that
 * the topic list contains it, writes two lines through the console producer and reads them back
 * with the console consumer. It returns early through addSkipTest when getProperty gives null for
 * the ZooKeeper address or the broker list.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IKafka;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

public class KafkaTest extends AbstractShellTest{
	@Test
	public void directory() throws Exception{
		//check required components is ready to use
		String zooAddr=getProperty("zookeeper_address");
		if(zooAddr==null){
			addSkipTest(getClass(), null);
			return;
		}
		
		String brokerList=getProperty("kafka_brokerList");
		if(brokerList==null){
			addSkipTest(getClass(), null);
			return;
		}

		IKafka kfk=getShell().createKafka();
		
		//create topic
		StringWriter wrt=new StringWriter();
		// --if-not-exists lets the create succeed on reruns where topic test already exists.
		kfk.topics(zooAddr, new Options("--create","--if-not-exists","--replication-factor","1","--partitions","1","--topic","test"), wrt);
		String str=wrt.toString();
		System.out.println(str);
		
		wrt=new StringWriter();
		kfk.topics(zooAddr, new Options("--list"), wrt);
		String rtnList=wrt.toString();
		System.out.println(rtnList);
		Assert.assertTrue(rtnList.contains("test"));
		
		//add content in topic test
		wrt=new StringWriter();
		StringReader rd=new StringReader("This is a message\nThis is another message");
		kfk.consoleProducer(brokerList, new Options("--topic","test"),rd,wrt);
		String rtn=wrt.toString();
		System.out.println(rtn);
		
		//kafka_bootstrapServer
		String bootstrapServer=getProperty("kafka_bootstrapServer");
		
		//read data from topic test		
		wrt=new StringWriter();
		// --max-messages 2 matches the two produced lines so the consumer stops after them, and
		// --from-beginning reads messages written before it started.
		kfk.consoleConsumer(zooAddr,bootstrapServer,new Options("--topic","test","--from-beginning","--max-messages","2"),wrt);
		String comsumerRtn=wrt.toString();
		System.out.println(comsumerRtn);
	}
}
