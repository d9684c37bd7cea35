/*
 * Checks that createYarnApplicationInfo splits one tab-separated application listing row into nine
 * string fields.
 */
package com.fentalio.hdp.shell.command.test.output;

import com.fentalio.hdp.shell.command.output.YarnApplicationInfo;

import org.junit.Assert;
import org.junit.Test;

public class YarnApplicationInfoTest {

    @Test
    public void test(){

        // The application name "word count" contains a space, so the expected result only holds if
        // the row is split on tabs and not on whitespace. Padding before each field is expected to
        // be trimmed, and the progress keeps its percent sign.
        String line = "application_1485574496609_0119\t            word count\t               MAPREDUCE\t       sampleuser\t         default\t                 RUNNING\t               UNDEFINED\t                  50%\t    http://desktop-sample.example:35098/application_1485574496609_0119";
        YarnApplicationInfo info = YarnApplicationInfo.createYarnApplicationInfo(line);
        Assert.assertEquals("application_1485574496609_0119", info.getApplicationId());
        Assert.assertEquals("word count", info.getApplicationName());
        Assert.assertEquals("MAPREDUCE", info.getApplicationType());
        Assert.assertEquals("sampleuser", info.getUser());
        Assert.assertEquals("default", info.getQueue());
        Assert.assertEquals("RUNNING", info.getState());
        Assert.assertEquals("UNDEFINED", info.getFinalState());
        Assert.assertEquals("50%", info.getProgress());
        Assert.assertEquals("http://desktop-sample.example:35098/application_1485574496609_0119", info.getTrackingURL());

    }
}
