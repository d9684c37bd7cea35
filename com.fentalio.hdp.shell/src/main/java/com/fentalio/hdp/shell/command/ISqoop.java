/*
 * Declares sqoop tools, each taking Options first. version, help and the two list tools return
 * their output as a String, and eval writes a statement's output to a Writer. export, import and
 * codegen each take their own argument class and return nothing.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SqoopCodeGenArgs;
import com.fentalio.hdp.shell.command.input.SqoopCommonArgs;
import com.fentalio.hdp.shell.command.input.SqoopExportArgs;
import com.fentalio.hdp.shell.command.input.SqoopImportArgs;

import java.io.Writer;

public interface ISqoop {
	public String sqoopVersion(Options option) throws ShellException;
    public String sqoopHelp(Options option, String tool) throws ShellException;
    /**
     * Both list tools take SqoopCommonArgs, as eval does.
     */
    public String sqoopListDatabases(Options option, SqoopCommonArgs args) throws ShellException;
    public String sqoopListTables(Options option, SqoopCommonArgs args) throws ShellException;
    public void sqoopEval(Options option, SqoopCommonArgs args, String stmt, Writer out) throws ShellException;
    public void sqoopExport(Options option, SqoopExportArgs args) throws ShellException;
    public void sqoopImport(Options option, SqoopImportArgs args) throws ShellException;
    public void sqoopCodeGen(Options option, SqoopCodeGenArgs args) throws ShellException;
}
