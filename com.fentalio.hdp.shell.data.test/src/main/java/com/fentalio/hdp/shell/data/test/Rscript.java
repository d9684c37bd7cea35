/*
 * Runs dataframe.R and dataframeSparkly.R from the local resource tree and prints the output of
 * each. The test is skipped when R is not found, when spark_master is unset or when the host is
 * Windows.
 */
package com.fentalio.hdp.shell.data.test;

import com.fentalio.hdp.shell.command.IRscript;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.input.Options;

import java.io.StringWriter;

import org.junit.Test;

public class Rscript extends AbstractDataTest{

	@Test
	public void rscript( ) throws Exception {
		
		IUnix unix = getShell().createUnix();
		
		// command -v prints the path of R when R is on the search path; output without an R means
		// R was not found.
		String rCmd = unix.command(new Options(new String[]{"-v"}), "R");
		
		if( ! rCmd.contains("R") ){
			
			addSkipTest(this.getClass(), null);
			return;
		}
		
		String sparkMaster = getProperty("spark_master");
		
		if( sparkMaster == null || isWindow() ){//do not support on window
			
			addSkipTest(this.getClass(), null);
			return;
		}
		
		IRscript rscript = getShell().createRscript();
		
		String dataframeSparkR = resourceDir + "/spark/dataframe.R";
		String dataframeSparklyR = resourceDir + "/spark/dataframeSparkly.R";
		
		StringWriter output = new StringWriter();
		rscript.execFile(output, dataframeSparkR, null );
		
		System.out.println( output.toString() );
		
		// A fresh writer keeps the second script's printout separate from the first.
		output = new StringWriter();
		rscript.execFile(output, dataframeSparklyR, null );
		System.out.println( output.toString() );
	}
}
