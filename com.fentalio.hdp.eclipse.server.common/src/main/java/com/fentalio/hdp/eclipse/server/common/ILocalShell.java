/*
 * Runs local commands with an environment set beforehand, either writing to output and error
 * writers or feeding lines to a monitor.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.Writer;
import java.util.Map;

public interface ILocalShell
{
    public void setEnv(Map<String,String> env);
    public int execute(String[] command, Writer output, Writer error) throws Exception;
    public int executeScript(String[] command, IShellOutputMonitor outputMonitor) throws Exception;
    /**
     * Takes the whole script as one string rather than as an argument array.
     */
    public int executeScript(String script, IShellOutputMonitor outputMonitor) throws Exception;
}
