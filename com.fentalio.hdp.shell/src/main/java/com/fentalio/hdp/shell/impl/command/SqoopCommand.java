/*
 * Builds Sqoop command lines from typed argument objects and runs them through the inherited
 * runSubcommand and runCommand helpers, passing each exit code to checkExitCode. Each public
 * method names one Sqoop tool and flattens its argument object into a flag array. It then either
 * returns the text captured in a StringWriter or streams output to a Writer the caller supplies.
 * The private builders are layered: common connection flags come first, data-format flags extend
 * them for import and export, and each tool-specific builder appends its own flags last. So the
 * order of flags on the command line always follows that layering.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.ISqoop;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.input.SqoopCodeGenArgs;
import com.fentalio.hdp.shell.command.input.SqoopCommonArgs;
import com.fentalio.hdp.shell.command.input.SqoopDataArgs;
import com.fentalio.hdp.shell.command.input.SqoopExportArgs;
import com.fentalio.hdp.shell.command.input.SqoopImportArgs;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

final class SqoopCommand extends ConfigCommand implements ISqoop {

    /**
     * Runs the version tool with no extra argument groups. The StringWriter handed to runCommand
     * is what gets returned, and only after the exit code has gone through checkExitCode.
     */
    @Override
    public final String sqoopVersion(Options myOptions) throws ShellException {
        String[] command =
          runSubcommand("sqoop", "version", new String[][] {});
        final StringWriter result = new StringWriter();
        checkExitCode("sqoop version", runCommand(command, null, result, null));
        return result.toString();
    }

    /**
     * The tool name is the only extra group, wrapped in a one-element array. The captured text is
     * returned in the same way as for sqoopVersion.
     */
    @Override
    public final String sqoopHelp(Options myOptions, String tool) throws ShellException {
        String[] command =
          runSubcommand("sqoop", "help", new String[][] {new String[] {tool}});
        final StringWriter result = new StringWriter();
        checkExitCode("sqoop help", runCommand(command, null, result, null));
        return result.toString();
    }

    /**
     * The caller's options array goes ahead of the common connection flags. The listing comes back
     * as the text captured during the run.
     */
    @Override
    public final String sqoopListDatabases(Options myOptions, SqoopCommonArgs myCommonArgs)
      throws ShellException {
        String[] command =
          runSubcommand("sqoop", "list-databases", optionsToArray(myOptions),
            buildCommonArgs(myCommonArgs));
        final StringWriter result = new StringWriter();
        checkExitCode("sqoop list-databases", runCommand(command, null, result, null));
        return result.toString();
    }

    /**
     * Built the same way as list-databases, differing only in the tool name and the label given to
     * checkExitCode.
     */
    @Override
    public final String sqoopListTables(Options myOptions, SqoopCommonArgs myCommonArgs)
      throws ShellException {
        String[] command =
          runSubcommand("sqoop", "list-tables", optionsToArray(myOptions),
            buildCommonArgs(myCommonArgs));
        final StringWriter result = new StringWriter();
        checkExitCode("sqoop list-tables", runCommand(command, null, result, null));
        return result.toString();
    }

    /**
     * The query is appended as its own "--query" pair after the common flags. Output is streamed
     * into resultSetWriter rather than buffered in a StringWriter, so this method holds none of
     * the result set itself.
     */
    @Override
    public final void sqoopEval(Options myOptions, SqoopCommonArgs myCommonArgs, String query, Writer resultSetWriter)
      throws ShellException {
        String[] command =
          runSubcommand("sqoop", "eval", optionsToArray(myOptions),
            buildCommonArgs(myCommonArgs), new String[] {"--query", query});
        checkExitCode("sqoop eval", runCommand(command, null, resultSetWriter, null));
    }

    /**
     * A null output writer is passed, so nothing is captured or returned. The outcome is reported
     * only through checkExitCode.
     */
    @Override
    public final void sqoopExport(Options myOptions, SqoopExportArgs myExportArgs)
      throws ShellException {
        String[] command =
          runSubcommand("sqoop", "export", optionsToArray(myOptions), addExportArgs(myExportArgs));
        checkExitCode("sqoop export", runCommand(command, null, null, null));
    }

    /**
     * Like sqoopExport, this captures no output, and the full flag list comes from addImportArgs.
     */
    @Override
    public final void sqoopImport(Options myOptions, SqoopImportArgs myImportArgs)
      throws ShellException {
        String[] command =
          runSubcommand("sqoop", "import", optionsToArray(myOptions), addImportArgs(myImportArgs));
        checkExitCode("sqoop import", runCommand(command, null, null, null));
    }

    /**
     * Codegen flags are built on the common flags alone, not on the data-format flags used by
     * import and export.
     */
    @Override
    public final void sqoopCodeGen(Options myOptions, SqoopCodeGenArgs myCodeGenArgs)
      throws ShellException {
        String[] command =
          runSubcommand("sqoop", "codegen", optionsToArray(myOptions),
            addCodeGenArgs(myCodeGenArgs));
        checkExitCode("sqoop codegen", runCommand(command, null, null, null));
    }

    /**
     * Wraps addCommonArgs so that list-databases, list-tables and eval can pass the common flags
     * as a standalone array group.
     */
    private String[] buildCommonArgs(SqoopCommonArgs args) {
        final ArrayList<String> commonArgs = new ArrayList<String>();
        addCommonArgs(args, commonArgs);
        return commonArgs.toArray(new String[commonArgs.size()]);
    }

    /**
     * Each string getter adds a flag and value pair only when it is non-null, and each boolean
     * getter adds a bare flag only when it is true. For example, connect "c", username "u" and
     * verbose true, with everything else unset, produce "--connect", "c", "--username", "u",
     * "--verbose" in that order.
     */
    private static void addCommonArgs(SqoopCommonArgs args, ArrayList<String> commonArgs) {
        // Defines go first, each as a single "-Dname=value" element. A define "a" with value "1"
        // becomes "-Da=1". Because of Java string concatenation, a null value would produce
        // "-Da=null".
        for (String defineName : args.getDefineNames()) {
            commonArgs.add("-D" + defineName + "=" + args.getDefineValue(defineName));
        }
        // Argument names are emitted in the same "-Dname=value" form, placed after all the define
        // entries.
        for (String argName : args.getArgumentNames()) {
            final String argValue = args.getArgumentValue(argName);
            commonArgs.add("-D" + argName + "=" + argValue);
        }
        String arg = args.getLibjars();
        if (arg != null) {
            commonArgs.add("--libjars");
            commonArgs.add(arg);
        }
        arg = args.getConnect();
        if (arg != null) {
            commonArgs.add("--connect");
            commonArgs.add(arg);
        }
        arg = args.getConnectManager();
        if (arg != null) {
            commonArgs.add("--connection-manager");
            commonArgs.add(arg);
        }
        arg = args.getDriver();
        if (arg != null) {
            commonArgs.add("--driver");
            commonArgs.add(arg);
        }
        arg = args.getHadoopHome();
        if (arg != null) {
            commonArgs.add("--hadoop-home");
            commonArgs.add(arg);
        }
        arg = args.getPassword();
        if (arg != null) {
            commonArgs.add("--password");
            commonArgs.add(arg);
        }
        arg = args.getUsername();
        if (arg != null) {
            commonArgs.add("--username");
            commonArgs.add(arg);
        }
        if (args.getVerbose()) {
            commonArgs.add("--verbose");
        }
        arg = args.getConnectionParamFile();
        if (arg != null) {
            commonArgs.add("--connection-param-file");
            commonArgs.add(arg);
        }
        if (args.getRelaxedIsolation()) {
            commonArgs.add("--relaxed-isolation");
        }
    }

    /**
     * Starts with the common flags, so every data-format flag follows them. It then adds groups in
     * fixed order: validation, output delimiters, input delimiters, column mappings, HCatalog,
     * Hive, HBase and Accumulo. Import and export share this method, so changing it affects both
     * tools.
     */
    private void addDataArgs(final SqoopDataArgs args,
      final ArrayList<String> dataArgs) {
        SqoopCommand.addCommonArgs(args, dataArgs);
        // Validation settings: a bare "--validate" when true, then validator, threshold and
        // failure handler, each added only when non-null.
        if (args.getValidate()) {
            dataArgs.add("--validate");
        }
        String arg = args.getValidator();
        if (arg != null) {
            dataArgs.add("--validator");
            dataArgs.add(arg);
        }
        arg = args.getValidationThreshold();
        if (arg != null) {
            dataArgs.add("--validation-threshold");
            dataArgs.add(arg);
        }
        arg = args.getValidationFailurehandler();
        if (arg != null) {
            dataArgs.add("--validation-failurehandler");
            dataArgs.add(arg);
        }
        // Output delimiter values are passed through exactly as given. Nothing here escapes or
        // checks them, so a value such as "\t" reaches Sqoop as those characters.
        arg = args.getEnclosedBy();
        if (arg != null) {
            dataArgs.add("--enclosed-by");
            dataArgs.add(arg);
        }
        arg = args.getEscapedBy();
        if (arg != null) {
            dataArgs.add("--escaped-by");
            dataArgs.add(arg);
        }
        arg = args.getFieldsTerminatedBy();
        if (arg != null) {
            dataArgs.add("--fields-terminated-by");
            dataArgs.add(arg);
        }
        arg = args.getLinesTerminatedBy();
        if (arg != null) {
            dataArgs.add("--lines-terminated-by");
            dataArgs.add(arg);
        }
        if (args.getMysqlDelimiters()) {
            dataArgs.add("--mysql-delimiters");
        }
        arg = args.getOptionallyEnclosedBy();
        if (arg != null) {
            dataArgs.add("--optionally-enclosed-by");
            dataArgs.add(arg);
        }
        // Input-side delimiter flags mirror the output ones above and are added independently of
        // them.
        arg = args.getInputEnclosedBy();
        if (arg != null) {
            dataArgs.add("--input-enclosed-by");
            dataArgs.add(arg);
        }
        arg = args.getInputEscapedBy();
        if (arg != null) {
            dataArgs.add("--input-escaped-by");
            dataArgs.add(arg);
        }
        arg = args.getInputFieldsTerminatedBy();
        if (arg != null) {
            dataArgs.add("--input-fields-terminated-by");
            dataArgs.add(arg);
        }
        arg = args.getInputLinesTerminatedBy();
        if (arg != null) {
            dataArgs.add("--input-lines-terminated-by");
            dataArgs.add(arg);
        }
        arg = args.getInputOptionallyEnclosedBy();
        if (arg != null) {
            dataArgs.add("--input-optionally-enclosed-by");
            dataArgs.add(arg);
        }
        // Column type mappings are single strings, passed without being split or checked here.
        arg = args.getMapColumnJava();
        if (arg != null) {
            dataArgs.add("--map-column-java");
            dataArgs.add(arg);
        }
        arg = args.getMapColumnHive();
        if (arg != null) {
            dataArgs.add("--map-column-hive");
            dataArgs.add(arg);
        }
        // HCatalog flags are each added on their own, with no check that database, table and
        // partition keys are given together.
        arg = args.getHcatalogDatabase();
        if (arg != null) {
            dataArgs.add("--hcatalog-database");
            dataArgs.add(arg);
        }
        arg = args.getHcatalogTable();
        if (arg != null) {
            dataArgs.add("--hcatalog-table");
            dataArgs.add(arg);
        }
        arg = args.getHcatalogHome();
        if (arg != null) {
            dataArgs.add("--hcatalog-home");
            dataArgs.add(arg);
        }
        if (args.getCreateHcatalogTable()) {
            dataArgs.add("--create-hcatalog-table");
        }
        arg = args.getHcatalogStorageStanza();
        if (arg != null) {
            dataArgs.add("--hcatalog-storage-stanza");
            dataArgs.add(arg);
        }
        arg = args.getHcatalogPartitionKeys();
        if (arg != null) {
            dataArgs.add("--hcatalog-partition-keys");
            dataArgs.add(arg);
        }
        arg = args.getHcatalogPartitionValues();
        if (arg != null) {
            dataArgs.add("--hcatalog-partition-values");
            dataArgs.add(arg);
        }
        // Hive flags: import, overwrite, create-table and drop-import-delims are bare flags added
        // when true, and the rest are pairs added when non-null.
        arg = args.getHiveHome();
        if (arg != null) {
            dataArgs.add("--hive-home");
            dataArgs.add(arg);
        }
        if (args.getHiveImport()) {
            dataArgs.add("--hive-import");
        }
        if (args.getHiveOverwrite()) {
            dataArgs.add("--hive-overwrite");
        }
        if (args.getCreateHiveTable()) {
            dataArgs.add("--create-hive-table");
        }
        arg = args.getHiveTable();
        if (arg != null) {
            dataArgs.add("--hive-table");
            dataArgs.add(arg);
        }
        if (args.getHiveDropImportDelims()) {
            dataArgs.add("--hive-drop-import-delims");
        }
        arg = args.getHiveDelimsReplacement();
        if (arg != null) {
            dataArgs.add("--hive-delims-replacement");
            dataArgs.add(arg);
        }
        arg = args.getHivePartitionKey();
        if (arg != null) {
            dataArgs.add("--hive-partition-key");
            dataArgs.add(arg);
        }
        arg = args.getHivePartitionValue();
        if (arg != null) {
            dataArgs.add("--hive-partition-value");
            dataArgs.add(arg);
        }
        // HBase flags follow the same pattern: pairs for non-null strings and bare flags for true
        // booleans.
        arg = args.getColumnFamily();
        if (arg != null) {
            dataArgs.add("--column-family");
            dataArgs.add(arg);
        }
        if (args.getHbaseCreateTable()) {
            dataArgs.add("--hbase-create-table");
        }
        arg = args.getHbaseRowKey();
        if (arg != null) {
            dataArgs.add("--hbase-row-key");
            dataArgs.add(arg);
        }
        arg = args.getHbaseTable();
        if (arg != null) {
            dataArgs.add("--hbase-table");
            dataArgs.add(arg);
        }
        if (args.getHbaseBulkload()) {
            dataArgs.add("--hbase-bulkload");
        }
        // The Accumulo batch size and maximum latency are strings here, so they are passed as
        // given without the "greater than zero" test applied to the integer import settings.
        arg = args.getAccumuloTable();
        if (arg != null) {
            dataArgs.add("--accumulo-table");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloColumnFamily();
        if (arg != null) {
            dataArgs.add("--accumulo-column-family");
            dataArgs.add(arg);
        }
        if (args.getAccumuloCreateTable()) {
            dataArgs.add("--accumulo-create-table");
        }
        arg = args.getAccumuloRowKey();
        if (arg != null) {
            dataArgs.add("--accumulo-row-key");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloVisibility();
        if (arg != null) {
            dataArgs.add("--accumulo-visibility");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloBatchSize();
        if (arg != null) {
            dataArgs.add("--accumulo-batch-size");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloMaxLatency();
        if (arg != null) {
            dataArgs.add("--accumulo-max-latency");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloZookeepers();
        if (arg != null) {
            dataArgs.add("--accumulo-zookeepers");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloInstance();
        if (arg != null) {
            dataArgs.add("--accumulo-instance");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloUser();
        if (arg != null) {
            dataArgs.add("--accumulo-user");
            dataArgs.add(arg);
        }
        arg = args.getAccumuloPassword();
        if (arg != null) {
            dataArgs.add("--accumulo-password");
            dataArgs.add(arg);
        }
    }

    /**
     * The data-format and common flags come first, then the import-specific flags in fixed order.
     */
    private String[] addImportArgs(SqoopImportArgs args) {
        String arg;
        final ArrayList<String> importArgs = new ArrayList<String>();
        addDataArgs(args, importArgs);
        if (args.getAppend()) {
            importArgs.add("--append");
        }
        // At most one "--as-*" flag is added. A null ImportAs, or any value other than the four
        // checked here, adds none.
        final SqoopImportArgs.ImportAs importAs = args.getImportAs();
        if (importAs == SqoopImportArgs.ImportAs.avrodatafile) {
            importArgs.add("--as-avrodatafile");
        } else if (importAs == SqoopImportArgs.ImportAs.sequencefile) {
            importArgs.add("--as-sequencefile");
        } else if (importAs == SqoopImportArgs.ImportAs.textfile) {
            importArgs.add("--as-textfile");
        } else if (importAs == SqoopImportArgs.ImportAs.parquetfile) {
            importArgs.add("--as-parquetfile");
        }
        arg = args.getBoundaryQuery();
        if (arg != null) {
            importArgs.add("--boundary-query");
            importArgs.add(arg);
        }
        arg = args.getColumns();
        if (arg != null) {
            importArgs.add("--columns");
            importArgs.add(arg);
        }
        if (args.getDeleteTargetDir()) {
            importArgs.add("--delete-target-dir");
        }
        if (args.getDirect()) {
            importArgs.add("--direct");
        }
        // Integer settings count as set only when greater than 0, so 0 or a negative value leaves
        // the flag out. For example, a fetch size of 1000 adds "--fetch-size", "1000".
        int size = args.getDirectSplitSize();
        if (size > 0) {
            importArgs.add("--direct-split-size");
            importArgs.add(Integer.toString(size));
        }
        size = args.getFetchSize();
        if (size > 0) {
            importArgs.add("--fetch-size");
            importArgs.add(Integer.toString(size));
        }
        // The value from getInlineJobLimit is emitted under "--inline-lob-limit".
        size = args.getInlineJobLimit();
        if (size > 0) {
            importArgs.add("--inline-lob-limit");
            importArgs.add(Integer.toString(size));
        }
        size = args.getNumMappers();
        if (size > 0) {
            importArgs.add("--num-mappers");
            importArgs.add(Integer.toString(size));
        }
        arg = args.getQuery();
        if (arg != null) {
            importArgs.add("--query");
            importArgs.add(arg);
        }
        arg = args.getSplitBy();
        if (arg != null) {
            importArgs.add("--split-by");
            importArgs.add(arg);
        }
        if (args.getAutoresetToOneMapper()) {
            importArgs.add("--autoreset-to-one-mapper");
        }
        arg = args.getTable();
        if (arg != null) {
            importArgs.add("--table");
            importArgs.add(arg);
        }
        arg = args.getTargetDir();
        if (arg != null) {
            importArgs.add("--target-dir");
            importArgs.add(arg);
        }
        arg = args.getExcludeTables();
        if (arg != null) {
            importArgs.add("--exclude-tables");
            importArgs.add(arg);
        }
        arg = args.getWarehouseDir();
        if (arg != null) {
            importArgs.add("--warehouse-dir");
            importArgs.add(arg);
        }
        arg = args.getWhere();
        if (arg != null) {
            importArgs.add("--where");
            importArgs.add(arg);
        }
        if (args.getCompress()) {
            importArgs.add("--compress");
        }
        arg = args.getCompressionCodec();
        if (arg != null) {
            importArgs.add("--compression-codec");
            importArgs.add(arg);
        }
        arg = args.getNullString();
        if (arg != null) {
            importArgs.add("--null-string");
            importArgs.add(arg);
        }
        arg = args.getNullNonString();
        if (arg != null) {
            importArgs.add("--null-non-string");
            importArgs.add(arg);
        }
        // The check column, incremental mode and last value are each added independently, with no
        // check that they appear together.
        arg = args.getCheckColumn();
        if (arg != null) {
            importArgs.add("--check-column");
            importArgs.add(arg);
        }
        // The mode is written using its toString() text, and a null mode adds nothing.
        final SqoopImportArgs.IncrementalMode inMode = args.getIncremental();
        if (inMode != null) {
            importArgs.add("--incremental");
            importArgs.add(inMode.toString());
        }
        arg = args.getLastValue();
        if (arg != null) {
            importArgs.add("--last-value");
            importArgs.add(arg);
        }
        return importArgs.toArray(new String[importArgs.size()]);
    }

    /**
     * Shares addDataArgs with import, so export commands also carry the common and data-format
     * flags first.
     */
    private String[] addExportArgs(final SqoopExportArgs args) {
        String arg;
        final ArrayList<String> exportArgs = new ArrayList<String>();
        addDataArgs(args, exportArgs);
        arg = args.getColumns();
        if (arg != null) {
            exportArgs.add("--columns");
            exportArgs.add(arg);
        }
        if (args.getDirect()) {
            exportArgs.add("--direct");
        }
        arg = args.getExportDir();
        if (arg != null) {
            exportArgs.add("--export-dir");
            exportArgs.add(arg);
        }
        // The mapper count uses the same rule as import: it is added only when greater than 0.
        final int size = args.getNumMappers();
        if (size > 0) {
            exportArgs.add("--num-mappers");
            exportArgs.add(Integer.toString(size));
        }
        arg = args.getTable();
        if (arg != null) {
            exportArgs.add("--table");
            exportArgs.add(arg);
        }
        arg = args.getCall();
        if (arg != null) {
            exportArgs.add("--call");
            exportArgs.add(arg);
        }
        arg = args.getUpdateKey();
        if (arg != null) {
            exportArgs.add("--update-key");
            exportArgs.add(arg);
        }
        // Only allowinsert produces "--update-mode". A null mode or any other value adds no flag
        // at all.
        final SqoopExportArgs.UpdateMode updateMode = args.getUpdateMode();
        if (updateMode == SqoopExportArgs.UpdateMode.allowinsert) {
            exportArgs.add("--update-mode");
            exportArgs.add("allowinsert");
        }
        arg = args.getInputNullString();
        if (arg != null) {
            exportArgs.add("--input-null-string");
            exportArgs.add(arg);
        }
        arg = args.getInputNullNonString();
        if (arg != null) {
            exportArgs.add("--input-null-non-string");
            exportArgs.add(arg);
        }
        arg = args.getStagingTable();
        if (arg != null) {
            exportArgs.add("--staging-table");
            exportArgs.add(arg);
        }
        if (args.getClearStagingTable()) {
            exportArgs.add("--clear-staging-table");
        }
        if (args.getBatch()) {
            exportArgs.add("--batch");
        }
        return exportArgs.toArray(new String[exportArgs.size()]);
    }

    /**
     * Adds the common flags first, then the code generation options, each only when non-null.
     */
    private String[] addCodeGenArgs(SqoopCodeGenArgs args) {
        String arg;
        final ArrayList<String> codeGenArgs = new ArrayList<String>();
        addCommonArgs(args, codeGenArgs);
        arg = args.getBindir();
        if (arg != null) {
            codeGenArgs.add("--bindir");
            codeGenArgs.add(arg);
        }
        arg = args.getClassName();
        if (arg != null) {
            codeGenArgs.add("--class-name");
            codeGenArgs.add(arg);
        }
        arg = args.getJarFile();
        if (arg != null) {
            codeGenArgs.add("--jar-file");
            codeGenArgs.add(arg);
        }
        arg = args.getOutdir();
        if (arg != null) {
            codeGenArgs.add("--outdir");
            codeGenArgs.add(arg);
        }
        arg = args.getPackageName();
        if (arg != null) {
            codeGenArgs.add("--package-name");
            codeGenArgs.add(arg);
        }
        arg = args.getQuery();
        if (arg != null) {
            codeGenArgs.add("--query");
            codeGenArgs.add(arg);
        }
        arg = args.getTable();
        if (arg != null) {
            codeGenArgs.add("--table");
            codeGenArgs.add(arg);
        }
        return codeGenArgs.toArray(new String[codeGenArgs.size()]);
    }
}
