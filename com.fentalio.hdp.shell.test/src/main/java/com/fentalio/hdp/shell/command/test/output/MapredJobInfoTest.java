/*
 * Checks that createMapredJobInfo splits one row of a job listing into twelve fields, from the job
 * id through the AM info, each returned as a string.
 */
package com.fentalio.hdp.shell.command.test.output;

import com.fentalio.hdp.shell.command.output.MapredJobInfo;

import org.junit.Assert;
import org.junit.Test;

public class MapredJobInfoTest {
    @Test
    public void test(){
        // Fields are separated by tabs and padded with leading spaces. The assertions expect the
        // padding stripped, and "N/A" kept as literal text rather than turned into null.
        String line="job_1485628885893_0001\t  SUCCEEDED\t       1485629696281\t         dummy\t         default\t        NORMAL\t              N/A\t        N/A\t      N/A\t             N/A\t               N/A\t      http://localhost:8088/proxy/application_1485628885893_0001/";
        MapredJobInfo info = MapredJobInfo.createMapredJobInfo(line);
        Assert.assertEquals("job_1485628885893_0001", info.getJobId());
        Assert.assertEquals("SUCCEEDED", info.getState());
        Assert.assertEquals("1485629696281", info.getStartTime());
        Assert.assertEquals("dummy", info.getUserName());
        Assert.assertEquals("default", info.getQueue());
        Assert.assertEquals("NORMAL", info.getPriority());
        Assert.assertEquals("N/A", info.getUsedContainers());
        Assert.assertEquals("N/A", info.getRsvdContainers());
        Assert.assertEquals("N/A", info.getUsedMem());
        Assert.assertEquals("N/A", info.getRsvdMem());
        Assert.assertEquals("N/A", info.getNeededMem());
        Assert.assertEquals("http://localhost:8088/proxy/application_1485628885893_0001/", info.getAmInfo());
    }
}
