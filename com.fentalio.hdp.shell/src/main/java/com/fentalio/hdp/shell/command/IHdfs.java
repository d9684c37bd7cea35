/*
 * Declares HDFS command wrappers: a generic hdfs call, the dfs file commands, snapshot and
 * attribute handling, configuration and group lookups, image viewers, and admin and daemon
 * commands. Results come back in three ways. Some methods write to a caller-supplied Writer, some
 * return typed arrays from the output package (CheckSumInfo, CountInfo, FileInfo,
 * FineAccessControlList, UserGroupsInfo) or string maps, and the rest return nothing and report
 * failure only through ShellException. Many methods take Options and a varargs path list; Java
 * allows calling these with zero paths, and the interface sets no minimum.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.Options;
import com.fentalio.hdp.shell.command.output.CheckSumInfo;
import com.fentalio.hdp.shell.command.output.CountInfo;
import com.fentalio.hdp.shell.command.output.FileInfo;
import com.fentalio.hdp.shell.command.output.FineAccessControlList;
import com.fentalio.hdp.shell.command.output.UserGroupsInfo;

import java.io.Writer;
import java.util.Map;

public interface IHdfs {
	/**
	 * Generic entry point taking the subcommand's arguments as one String plus Options, with an
	 * int result, unlike the typed dfs methods below.
	 */
	public int hdfs(Writer out, String args, Options option) throws ShellException;
	public String[] classpath() throws ShellException;
	/**
	 * Bare dfs call with only Options and a Writer, and an int result, unlike the named dfs
	 * methods.
	 */
	public int dfs(Writer out, Options option) throws ShellException;
	public void dfsAppendToFile(String... files) throws ShellException;
	public void dfsCat(Writer out, Options option, String... files) throws ShellException;
	/**
	 * Returns one CheckSumInfo per entry instead of writing text, so callers need no Writer.
	 */
	public CheckSumInfo[] dfsChecksum(String... files) throws ShellException;
	public void dfsChgrp(Options option, String group, String... files) throws ShellException;
	public void dfsChmod(Options option, String mode, String... files) throws ShellException;
	public void dfsChown(Options option, String ownerAndGroup, String... files) throws ShellException;
	public void dfsCopyFromLocal(Options option, String... files) throws ShellException;
	public void dfsCopyToLocal(Options option, String... files) throws ShellException;
	/**
	 * Returns CountInfo entries; the matching Options come first, before the paths.
	 */
	public CountInfo[] dfsCount(Options option, String... files) throws ShellException;
	public void dfsCp(Options option, String... files) throws ShellException;
	/**
	 * Overloaded: this form takes only the directory, the next also a snapshot name, and both
	 * return a String.
	 */
	public String dfsCreateSnapshot(String snapshotDir) throws ShellException;
	public String dfsCreateSnapshot(String snapshotDir, String snapshotName) throws ShellException;
	public void dfsDeleteSnapshot(String snapshotDir, String snapshotName) throws ShellException;
	public void dfsDf(Writer out, Options option, String... files) throws ShellException;
	/**
	 * Returns a String-to-String map rather than writing output.
	 */
	public Map<String, String> dfsDu(Options option, String... files) throws ShellException;
	public void dfsExpunge() throws ShellException;
	/**
	 * Returns the matches as a String array.
	 */
	public String[] dfsFind(Options option, String... files) throws ShellException;
	public void dfsGet(Options option, String... files) throws ShellException; 
	/**
	 * Takes one path, not varargs, and returns FineAccessControlList entries.
	 */
	public FineAccessControlList[] dfsGetfacl(Options option, String path) throws ShellException;
	/**
	 * Takes one file and returns its attributes as a String-to-String map.
	 */
	public Map<String, String> dfsGetfattr(Options option, String file) throws ShellException;
	/**
	 * Overloaded with the next method: this form passes a name with no value, the next a name and
	 * a value; both take one path last.
	 */
	public void dfsSetfattrAdd(String name, String path) throws ShellException;
	public void dfsSetfattrAdd(String name, String value, String path) throws ShellException;
	public void dfsSetfattrRemove(String name, String path) throws ShellException;
	/**
	 * Takes one source and one destination string, not varargs.
	 */
	public void dfsGetmerge(Options option, String src, String dst) throws ShellException;
	public void dfsHelp(Writer out, String... cmds) throws ShellException;
	/**
	 * Returns FileInfo entries; lsSnapshottableDir returns the same type.
	 */
	public FileInfo[] dfsLs(Options option, String... files) throws ShellException;
	public void dfsMkdir(Options option, String... dirs) throws ShellException;
	/**
	 * The move-from-local form takes varargs paths, while dfsMoveToLocal takes exactly a source
	 * and a destination.
	 */
	public void dfsMoveFromLocal(String... path) throws ShellException;
	public void dfsMoveToLocal(String src, String dst) throws ShellException;
	public void dfsMv(String... paths) throws ShellException;
	public void dfsPut(Options option, String... paths) throws ShellException;
	public void dfsRenameSnapshot(String snapshotDir, String oldName, String newName) throws ShellException;
	public void dfsRm(Options option, String... paths) throws ShellException;
	public void dfsRmdir(Options option, String... paths) throws ShellException;
	public void dfsSetfacl(Options option, String path) throws ShellException;
	/**
	 * The int replication count comes before the varargs paths, so it must be given even when the
	 * path list is empty.
	 */
	public void dfsSetrep(Writer out, Options option, int repnum, String... paths) throws ShellException;
	/**
	 * Returns a String array; dfsStatFormat adds a format string ahead of the paths.
	 */
	public String[] dfsStat(String... path) throws ShellException;
	public String[] dfsStatFormat(String format, String... path) throws ShellException;
	public void dfsTail(Writer out, Options option, String file) throws ShellException;
	/**
	 * Returns a boolean for one path, and the Options select the test.
	 */
	public boolean dfsTest(Options option, String path) throws ShellException;
	public void dfsText(Writer out, Options option, String... files) throws ShellException;
	public void dfsTouchz(String... files) throws ShellException;
	/**
	 * The int length comes before the varargs files, as repnum does in dfsSetrep.
	 */
	public void dfsTruncate(Writer out, Options option, int length, String... files) throws ShellException;
	public void dfsUsage(Writer out, String... cmds) throws ShellException;
	public String fetchdt(Options option, String file) throws ShellException;
	public void fsck(Writer out, String path, Options option) throws ShellException;
	/**
	 * getconf and getconfByKey both take one key String and return a String.
	 */
	public String getconf(String key) throws ShellException;
	public String getconfByKey(String key) throws ShellException;
	/**
	 * Takes varargs user names and returns one UserGroupsInfo per entry.
	 */
	public UserGroupsInfo[] groups(String... users) throws ShellException;
	public FileInfo[] lsSnapshottableDir() throws ShellException;
	public void jmxget() throws ShellException;
	/**
	 * oev, oiv and oiv_legacy share one shape: Writer, Options, then an input and an output path.
	 */
	public void oev(Writer out, Options option, String input, String output) throws ShellException;
	public void oiv(Writer out, Options option, String input, String output) throws ShellException;
	public void oiv_legacy(Writer out, Options option, String input, String output) throws ShellException;
	/**
	 * Returns a boolean and, unlike most methods here, takes the Writer last.
	 */
	public boolean snapshotDiff(String snapshotDir, String fromSnapshot, String toSnapshot, Writer out) throws ShellException;
	public void version(Writer out) throws ShellException;
	/**
	 * From here on, the daemon-style calls take only a Writer, and the admin-style ones add
	 * Options.
	 */
	public void balancer(Writer out) throws ShellException;
	public void cacheadmin(Writer out, Options option) throws ShellException;
	public void crypto(Writer out, Options option) throws ShellException;
	public void datanode(Writer out) throws ShellException;
	public void dfsadmin(Writer out, Options option) throws ShellException;
	public void haadmin(Writer out, Options option) throws ShellException;
	public void journalnode(Writer out) throws ShellException;
	public void mover(Writer out) throws ShellException;
	public void namenode(Writer out) throws ShellException;
	public void namenodeFormat(Writer out) throws ShellException;
	public void nfs3(Writer out) throws ShellException;
	public void portmap(Writer out) throws ShellException;
	public void secondarynamenode(Writer out) throws ShellException;
	public void storagepolicies(Writer out, Options option) throws ShellException;
	public void zkfc(Writer out) throws ShellException;
}
