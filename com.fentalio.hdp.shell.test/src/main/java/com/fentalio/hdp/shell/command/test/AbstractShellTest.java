package com.fentalio.hdp.shell.command.test;

/**
 * Using the script shell, change working directory to test directory 
 *
 */
public class AbstractShellTest extends AbstractTest{
    
    private TestData testData;
    
    @Override
    protected String getWorkingDirectory(){
        return getTestData().getTestDir();
    }
    
    /**
     * Built once per test instance and reused, so the working directory and tests see the same
     * paths.
     */
    protected TestData getTestData(){
        if(testData == null){
            testData = new TestData(getUserHome(), getDfsUserHome(), getUser(), getTestName());
        }
        return testData;
    }
}
