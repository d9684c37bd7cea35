/*
 * Extends SqoopDataArgs with the settings of an export command, each kept in a private field
 * behind a getter and setter that store values without checks. The constructor is the only code
 * here with logic: it sets updateMode to updateonly, so that field starts non-null while the other
 * object fields start null.
 */
package com.fentalio.hdp.shell.command.input;

public class SqoopExportArgs extends SqoopDataArgs{
	
	private String columns;
	private boolean direct;
	private String exportDir;
	/**
	 * numMappers is a primitive int that defaults to 0 and accepts negative values, so 0 cannot be
	 * told apart from an unset count.
	 */
	private int numMappers;
	private String table;
	private String call;
	private String updateKey;
	private UpdateMode updateMode;
	private String inputNullString;
	private String inputNullNonString;
	private String stagingTable;
	private boolean clearStagingTable;
	private boolean batch;
	
	/**
	 * The constant names are lowercase, so name() gives text such as "allowinsert" directly, and
	 * valueOf needs that exact spelling.
	 */
	public enum UpdateMode {
		updateonly,
		allowinsert
	}
	
	 public SqoopExportArgs(){
		 updateMode=UpdateMode.updateonly;
	 }
	
	public String getColumns() {
		return columns;
	}
	
	public void setColumns(String columns) {
		this.columns = columns;
	}
	
	public boolean getDirect() {
		return direct;
	}
	
	public void setDirect(boolean direct) {
		this.direct = direct;
	}
	
	public String getExportDir() {
		return exportDir;
	}
	
	public void setExportDir(String exportDir) {
		this.exportDir = exportDir;
	}
	
	public int getNumMappers() {
		return numMappers;
	}
	
	public void setNumMappers(int numMappers) {
		this.numMappers = numMappers;
	}
	
	public String getTable() {
		return table;
	}
	
	public void setTable(String table) {
		this.table = table;
	}
	
	public String getCall() {
		return call;
	}
	
	public void setCall(String call) {
		this.call = call;
	}
	
	public String getUpdateKey() {
		return updateKey;
	}
	
	public void setUpdateKey(String updateKey) {
		this.updateKey = updateKey;
	}
	
	public UpdateMode getUpdateMode() {
		return updateMode;
	}
	
	/**
	 * This accepts null, which replaces the updateonly value set by the constructor, so
	 * getUpdateMode can return null after this call.
	 */
	public void setUpdateMode(UpdateMode updateMode) {
		this.updateMode = updateMode;
	}
	
	public String getInputNullString() {
		return inputNullString;
	}
	
	public void setInputNullString(String inputNullString) {
		this.inputNullString = inputNullString;
	}
	
	public String getInputNullNonString() {
		return inputNullNonString;
	}
	
	public void setInputNullNonString(String inputNullNonString) {
		this.inputNullNonString = inputNullNonString;
	}
	
	public String getStagingTable() {
		return stagingTable;
	}
	
	public void setStagingTable(String stagingTable) {
		this.stagingTable = stagingTable;
	}
	
	public boolean getClearStagingTable() {
		return clearStagingTable;
	}
	
	public void setClearStagingTable(boolean clearStagingTable) {
		this.clearStagingTable = clearStagingTable;
	}
	
	public boolean getBatch() {
		return batch;
	}
	
	public void setBatch(boolean batch) {
		this.batch = batch;
	}	
}
