/*
 * Extends SqoopDataArgs with the settings of an import command, stored in private fields behind
 * plain getters and setters, plus two nested enums for incremental mode and output file format.
 * There is no constructor, so importAs and incremental start null, unlike updateMode in
 * SqoopExportArgs. The int fields start at 0 and the booleans at false. Setters do no range or
 * consistency checks; for example, query and table can both be set at once.
 */
package com.fentalio.hdp.shell.command.input;

public class SqoopImportArgs extends SqoopDataArgs{
	

	/**
	 * This append flag is a separate field from the IncrementalMode.append constant, and setting
	 * one leaves the other as it is.
	 */
	private boolean append;
	private ImportAs importAs;
	private String boundaryQuery;
	private String columns;
	private boolean deleteTargetDir;
	private boolean direct;
	/**
	 * directSplitSize, fetchSize, inlineJobLimit and numMappers default to 0 and accept any int,
	 * including negative values, because their setters do no range check.
	 */
	private int directSplitSize;
	private int fetchSize;
	private int inlineJobLimit;
	private int numMappers;
	private String query;
	private String splitBy;
	/**
	 * autoresetToOneMapper and splitBy are stored on their own; nothing here relates them to
	 * numMappers or to whether table or query is set.
	 */
	private boolean autoresetToOneMapper;
	private String table;
	private String targetDir;
	private String excludeTables;
	private String warehouseDir;
	private String where;
	private boolean compress;
	private String compressionCodec;
	private String nullString;
	private String nullNonString;
	/**
	 * checkColumn, incremental and lastValue are set one by one with no check that they agree.
	 * lastValue stays a String whatever the column type, so a numeric mark such as "1000" is kept
	 * as text.
	 */
	private String checkColumn;
	private IncrementalMode incremental;
	private String lastValue;
	
	public boolean getAppend() {
		return append;
	}
	
	public void setAppend(boolean append) {
		this.append = append;
	}
	
	public ImportAs getImportAs() {
		return importAs;
	}
	
	public void setImportAs(ImportAs importAs) {
		this.importAs = importAs;
	}
	
	public String getBoundaryQuery() {
		return boundaryQuery;
	}
	
	public void setBoundaryQuery(String boundaryQuery) {
		this.boundaryQuery = boundaryQuery;
	}
	
	public String getColumns() {
		return columns;
	}
	
	public void setColumns(String columns) {
		this.columns = columns;
	}
	
	public boolean getDeleteTargetDir() {
		return deleteTargetDir;
	}
	
	public void setDeleteTargetDir(boolean deleteTargetDir) {
		this.deleteTargetDir = deleteTargetDir;
	}
	
	public boolean getDirect() {
		return direct;
	}
	
	public void setDirect(boolean direct) {
		this.direct = direct;
	}
	
	public int getDirectSplitSize() {
		return directSplitSize;
	}
	
	public void setDirectSplitSize(int directSplitSize) {
		this.directSplitSize = directSplitSize;
	}
	
	public int getFetchSize() {
		return fetchSize;
	}
	
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}
	
	public int getInlineJobLimit() {
		return inlineJobLimit;
	}
	
	public void setInlineJobLimit(int inlineJobLimit) {
		this.inlineJobLimit = inlineJobLimit;
	}
	
	public int getNumMappers() {
		return numMappers;
	}
	
	public void setNumMappers(int numMappers) {
		this.numMappers = numMappers;
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public String getSplitBy() {
		return splitBy;
	}
	
	public void setSplitBy(String splitBy) {
		this.splitBy = splitBy;
	}
	
	public boolean getAutoresetToOneMapper() {
		return autoresetToOneMapper;
	}
	
	public void setAutoresetToOneMapper(boolean autoresetToOneMapper) {
		this.autoresetToOneMapper = autoresetToOneMapper;
	}
	
	public String getTable() {
		return table;
	}
	
	public void setTable(String table) {
		this.table = table;
	}
	
	public String getTargetDir() {
		return targetDir;
	}
	
	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}
	
	public String getExcludeTables() {
		return excludeTables;
	}
	
	public void setExcludeTables(String excludeTables) {
		this.excludeTables = excludeTables;
	}
	
	public String getWarehouseDir() {
		return warehouseDir;
	}
	
	public void setWarehouseDir(String warehouseDir) {
		this.warehouseDir = warehouseDir;
	}
	
	public String getWhere() {
		return where;
	}
	
	public void setWhere(String where) {
		this.where = where;
	}
	
	public boolean getCompress() {
		return compress;
	}
	
	public void setCompress(boolean compress) {
		this.compress = compress;
	}
	
	public String getCompressionCodec() {
		return compressionCodec;
	}
	
	public void setCompressionCodec(String compressionCodec) {
		this.compressionCodec = compressionCodec;
	}
	
	public String getNullString() {
		return nullString;
	}
	
	public void setNullString(String nullString) {
		this.nullString = nullString;
	}
	
	public String getNullNonString() {
		return nullNonString;
	}
	
	public void setNullNonString(String nullNonString) {
		this.nullNonString = nullNonString;
	}
	
	public String getCheckColumn() {
		return checkColumn;
	}
	
	public void setCheckColumn(String checkColumn) {
		this.checkColumn = checkColumn;
	}
	
	public IncrementalMode getIncremental() {
		return incremental;
	}
	
	public void setIncremental(IncrementalMode incremental) {
		this.incremental = incremental;
	}
	
	public String getLastValue() {
		return lastValue;
	}
	
	public void setLastValue(String lastValue) {
		this.lastValue = lastValue;
	}
	
	
	/**
	 * The lowercase constant names let name() return text like "lastmodified" as is. valueOf needs
	 * that exact spelling and throws IllegalArgumentException for "LastModified".
	 */
	public enum IncrementalMode {
		append,
		lastmodified
	}
	
	/**
	 * importAs has no default, so getImportAs returns null until setImportAs is called, and
	 * choosing among these four formats is left to the caller.
	 */
	public enum ImportAs {
		avrodatafile,
		sequencefile,
		textfile,
		parquetfile
	}

}
