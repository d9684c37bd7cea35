/*
 * Exception for shell failures that may carry a process exit code and a detail text. Only the
 * three-argument constructor sets them, and the other two leave both null.
 */
package com.fentalio.hdp.eclipse.server.common;

@SuppressWarnings("serial")
public class ShellException extends Exception
{
    /**
     * Boxed Integer, so null means that no exit code was given.
     */
    private Integer exitCode;
    private String detail;
    
    public ShellException(int exitCode, String message, String detail)
    {
        super(message);
        this.exitCode = exitCode;
        this.detail = detail;
    }
    
    public ShellException(String message)
    {
        super(message);
    }
    
    public ShellException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public boolean hasExitCode()
    {
        if (exitCode != null)
            return true;
        else
            return false;
    }
    
    /**
     * Returns 0 when no exit code was set, so call hasExitCode to tell that case apart from a real
     * exit code of 0.
     */
    public int getExitCode()
    {
        if (exitCode == null)
            return 0;
        else
            return exitCode;
    }
    
    public String getDetail()
    {
        return detail;
    }
}
