/*
 * Declares Rscript runs. execFile takes a script and argument array, execExpression takes an array
 * of expressions, and exec takes only a Writer. The setters take options such as help, version,
 * verbose, default packages and the save, environ, site-file, init-file, restore and vanila
 * switches.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;

import java.io.Writer;

public interface IRscript {
	public void execFile(Writer out, String file, String[] args) throws ShellException;
	public void execExpression(Writer out, String[] expressions) throws ShellException;
    public void exec(Writer out) throws ShellException;
    public void setHelp(boolean help);
    public void setVersion(boolean version);
    public void setVerbose(boolean verbose);
    public void setDefaultPackages(String[] defaultPackages);
    public void setSave(boolean save);
    public void setNoEnviron(boolean noEnviron);
    public void setNoSiteFile(boolean noSiteFile);
    public void setNoInitFile(boolean noInitFile);
    public void setRestore(boolean restore);
    public void setVanila(boolean vanila);
}
