/*
 * Builds the multi-line "Key : value" text of an application report and checks that
 * createYarnApplicationReport picks out the application id.
 */
package com.fentalio.hdp.shell.command.test.output;

import com.fentalio.hdp.shell.command.output.YarnApplicationReport;

import org.junit.Assert;
import org.junit.Test;

public class YarnApplicationReportTest {
    @Test
    public void test(){
        StringBuilder buf = new StringBuilder();
        // Every line is indented and most carry trailing spaces, while the header and the
        // Diagnostics line have no value after the colon. Only getApplicationId is asserted, and
        // the value is expected trimmed of the surrounding spaces.
        buf.append("        Application Report :\n");
        buf.append("        Application-Id : application_1485574496609_0015    \n");
        buf.append("        Application-Name : hadoop-archives-2.7.1.jar    \n");
        buf.append("        Application-Type : MAPREDUCE    \n");
        buf.append("        User : sampleuser    \n");
        buf.append("        Queue : default   \n");
        buf.append("        Start-Time : 1485650274444    \n");
        buf.append("        Finish-Time : 1485650292675    \n");
        buf.append("        Progress : 100%    \n");
        buf.append("        State : FINISHED    \n");
        buf.append("        Final-State : SUCCEEDED    \n");
        buf.append("        Tracking-URL : http://desktop-sample.example:19888/jobhistory/job/job_1485574496609_0015    \n");
        buf.append("        RPC Port : 16584    \n");
        buf.append("        AM Host : desktop-sample.example    \n");
        buf.append("        Aggregate Resource Allocation : 20882 MB-seconds, 33 vcore-seconds    \n");
        buf.append("        Diagnostics :    \n");

        YarnApplicationReport report = YarnApplicationReport.createYarnApplicationReport(buf.toString());
        Assert.assertEquals("application_1485574496609_0015", report.getApplicationId());
    }
}
