/*
 * Wraps the option strings given to ISshShell calls; getOptions returns the same varargs array,
 * not a copy.
 */
package com.fentalio.hdp.eclipse.server.common;

public class ShellOptions
{
    private String[] options;
    
    public ShellOptions(String... options)
    {
        this.options = options;
    }
    
    public String[] getOptions()
    {
        return options;
    }
}
