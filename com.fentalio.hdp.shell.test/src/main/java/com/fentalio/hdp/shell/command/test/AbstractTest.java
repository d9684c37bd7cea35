/*
 * Base JUnit fixture that, before each test, loads the shared test configuration, builds a shell
 * for either a remote host or a Cygwin path, opens it in the subclass's working directory, and
 * closes it after the test. The config-backed getters only work once the before-method has run.
 * Tests that cannot run are recorded in a static list that all test classes share.
 */
package com.fentalio.hdp.shell.command.test;

import com.fentalio.hdp.shell.IShell;
import com.fentalio.hdp.shell.IShellFactory;
import com.fentalio.hdp.shell.ShellFactoryFactory;
import com.fentalio.hdp.shell.core.test.TestConfig;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;

public abstract class AbstractTest {
	
	/**
	 * When this is set, setup rethrows it before any config or shell work, so every test fails.
	 */
	private static Exception init_e;
	
	private TestConfig config;
	protected IShell shell;
	protected static ArrayList<String> skipTestList = new ArrayList<String>();
	
	/**Returns working directory of shell*/
	protected abstract String getWorkingDirectory();
	
	@Before
	public void beforeAbstractTest() throws Exception {
		if(init_e != null){
    		throw init_e;
    	}
		config = TestConfig.getTestConfig();
		config.init();
		
		String cygwinPath = config.getCygwinPath();
		String host = config.getHost();
		// At least one target must be configured: a remote host or a local Cygwin install.
		Assert.assertTrue(host != null || cygwinPath != null);
		
		IShellFactory factory = ShellFactoryFactory.createShellFactory(System.out, System.err);
		if(cygwinPath != null){
			factory.setCygwinHome(cygwinPath);
		}
		factory.setLogFile(config.getLogFile());
		try{
			shell = factory.createShell(host, config.getPort(), config.getUser(), config.getProfileScripts());
		}catch(Throwable t){
			t.printStackTrace();
		}
		try{
			shell.open();
        }catch(Exception e){
            throw new RuntimeException(e);
        }
		// The directory comes from the subclass, which may read config, so this must follow
		// config.init().
		shell.setWorkingDirectory(this.getWorkingDirectory());
		shell.setPringCommand(true);
		shell.setExceptionOut(System.out);
		shell.setExceptionErr(System.err);
	}
	
	@After
	public void afterAbstractTest() throws Exception {
		if(shell != null){
			shell.close();
		}
	}
	
	/**
	 * Each entry is the class's simple name, plus a space and the method name when one is given,
	 * e.g. "HcatTest hcatTest".
	 */
	protected void addSkipTest(Class<?> clazz, String method){
		String testCase = clazz.getSimpleName();
		if(method != null){
			testCase = testCase + " " + method;
		}
		System.out.println("skip test case:" + testCase);
		skipTestList.add(testCase);
	}
	
	protected IShell getShell() throws Exception{
		if(shell != null){
			return shell;
		}
		else{
			throw new Exception("Shell created failure earlier");
		}
	}

	protected String getUser(){
		return config.getUser();
	}
	
	protected String getDomainUser(){
		return config.getDomainUser();
	}
	
	protected String getUserHome(){
		return config.getUserHome();
	}
	
	protected String getDfsUserHome(){
		return config.getDfsUserHome();
	}
	
	protected String getTestName(){
		return config.getProperty("testName", "shdp_samples");
	}
	
	protected boolean isSuperUser(){
		return config.isSuperUser();
	}
	
	protected boolean isWindow(){
		return config.isWindow();
	}
	
	protected String getProperty(String name){
		return config.getProperty(name);
	}
	
	protected String getProperty(String name, String defaultValue){
		return config.getProperty(name, defaultValue);
	}
}
