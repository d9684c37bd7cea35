/*
 * Runs hadoop version and hadoop classpath through the shell, each into a fresh writer, and is
 * skipped when hadoop_defaultFS is unset. No output is checked, so it fails only if a call throws.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.command.IHadoop;

import java.io.StringWriter;

import org.junit.Test;

public class HadoopTest extends AbstractShellTest {

    @Test
    public void hadoopTest() throws Exception {
    	String defaultFs = getProperty("hadoop_defaultFS");
    	if(defaultFs == null){
    		this.addSkipTest(this.getClass(), null);
    		return;
    	}

        IHadoop hadoop = getShell().createHadoop();
        StringWriter output = new StringWriter();
        hadoop.version(output);
        
        output = new StringWriter();
        hadoop.classpath(output);
    }
}
