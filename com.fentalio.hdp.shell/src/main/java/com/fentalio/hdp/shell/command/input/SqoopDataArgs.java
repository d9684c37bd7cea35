/*
 * Holds the argument values for data transfer commands as a mutable bean that extends
 * SqoopCommonArgs. It adds groups for validation, output and input delimiters, column type
 * mapping, HCatalog, Hive, HBase and Accumulo. Each field is private and is reached only through
 * its own getter and setter pair. Every setter stores its argument unchanged, with no checks,
 * trimming or rules across fields. Fields start at Java defaults, null for String and false for
 * boolean, so a caller cannot tell an unset value from one set to null or false. SqoopExportArgs
 * and SqoopImportArgs both extend this class and so share every field here.
 */
package com.fentalio.hdp.shell.command.input;

public class SqoopDataArgs extends SqoopCommonArgs {
	
	/*------------------- Validation---------------------------*/
	private boolean validate;
	/**
	 * The validation settings other than the flag are kept as free text; validationThreshold is
	 * not parsed as a number here, so a value like "abc" is stored just as "0.5" would be.
	 */
	private String validator;
	private String validationThreshold;
	private String validationFailurehandler;
	
	public boolean getValidate() {
		return validate;
	}
	
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	
	public String getValidator() {
		return validator;
	}
	
	public void setValidator(String validator) {
		this.validator = validator;
	}
	
	public String getValidationThreshold() {
		return validationThreshold;
	}
	
	public void setValidationThreshold(String validationThreshold) {
		this.validationThreshold = validationThreshold;
	}
	
	public String getValidationFailurehandler() {
		return validationFailurehandler;
	}
	
	public void setValidationFailurehandler(String validationFailurehandler) {
		this.validationFailurehandler = validationFailurehandler;
	}
	
	/*--------- Optional Enclosing and Escaping (output)-------------*/
	private String enclosedBy;
	/**
	 * The output delimiter fields hold their values as Strings, such as "," or "\t", and nothing
	 * here checks that a value is one character long or non-empty.
	 */
	private String escapedBy;
	private String fieldsTerminatedBy;
	private String linesTerminatedBy;	
	/**
	 * mysqlDelimiters is a separate flag, and setting it leaves the explicit delimiter fields
	 * around it unchanged. Both may therefore be set at once, and any precedence between them is
	 * left to the code that reads this object.
	 */
	private boolean mysqlDelimiters;
	private String optionallyEnclosedBy;
	
	public String getEnclosedBy() {
		return enclosedBy;
	}
	
	public void setEnclosedBy(String enclosedBy) {
		this.enclosedBy = enclosedBy;
	}
	
	public String getEscapedBy() {
		return escapedBy;
	}
	
	public void setEscapedBy(String escapedBy) {
		this.escapedBy = escapedBy;
	}
	
	public String getFieldsTerminatedBy() {
		return fieldsTerminatedBy;
	}
	
	public void setFieldsTerminatedBy(String fieldsTerminatedBy) {
		this.fieldsTerminatedBy = fieldsTerminatedBy;
	}
	
	public String getLinesTerminatedBy() {
		return linesTerminatedBy;
	}
	
	public void setLinesTerminatedBy(String linesTerminatedBy) {
		this.linesTerminatedBy = linesTerminatedBy;
	}
	
	public boolean getMysqlDelimiters() {
		return mysqlDelimiters;
	}
	
	public void setMysqlDelimiters(boolean mysqlDelimiters) {
		this.mysqlDelimiters = mysqlDelimiters;
	}
	
	public String getOptionallyEnclosedBy() {
		return optionallyEnclosedBy;
	}
	
	public void setOptionallyEnclosedBy(String optionallyEnclosedBy) {
		this.optionallyEnclosedBy = optionallyEnclosedBy;
	}
	
	
	/*--------- Input parsing arguments--------------------*/
	private String inputEnclosedBy;
	/**
	 * The input parsing group matches the output group field for field but is stored apart.
	 * Setting fieldsTerminatedBy does not fill inputFieldsTerminatedBy, so a caller that wants
	 * both must set both.
	 */
	private String inputEscapedBy;
	private String inputFieldsTerminatedBy;
	private String inputLinesTerminatedBy;
	private String inputOptionallyEnclosedBy;
	
	public String getInputEnclosedBy() {
		return inputEnclosedBy;
	}
	
	public void setInputEnclosedBy(String inputEnclosedBy) {
		this.inputEnclosedBy = inputEnclosedBy;
	}
	
	public String getInputEscapedBy() {
		return inputEscapedBy;
	}
	
	public void setInputEscapedBy(String inputEscapedBy) {
		this.inputEscapedBy = inputEscapedBy;
	}
	
	public String getInputFieldsTerminatedBy() {
		return inputFieldsTerminatedBy;
	}
	
	public void setInputFieldsTerminatedBy(String inputFieldsTerminatedBy) {
		this.inputFieldsTerminatedBy = inputFieldsTerminatedBy;
	}
	
	public String getInputLinesTerminatedBy() {
		return inputLinesTerminatedBy;
	}
	
	public void setInputLinesTerminatedBy(String inputLinesTerminatedBy) {
		this.inputLinesTerminatedBy = inputLinesTerminatedBy;
	}
	
	public String getInputOptionallyEnclosedBy() {
		return inputOptionallyEnclosedBy;
	}
	
	public void setInputOptionallyEnclosedBy(String inputOptionallyEnclosedBy) {
		this.inputOptionallyEnclosedBy = inputOptionallyEnclosedBy;
	}


    /**
     * Each column mapping is a single String, so a mapping for several columns is held as one text
     * value and is neither split nor checked here.
     */
    private String mapColumnJava;
    private String mapColumnHive;

    public String getMapColumnJava() {
        return mapColumnJava;
    }

    public void setMapColumnJava(String value) {
        this.mapColumnJava=value;
    }

    public String getMapColumnHive() {
        return mapColumnHive;
    }

    public void setMapColumnHive(String value) {
        this.mapColumnHive=value;
    }
    
	/*---------- HCatalog Arguments -----------------------*/
	private String hcatalogDatabase;
	private String hcatalogTable;
	private String hcatalogHome;
	/**
	 * The HCatalog flag defaults to false, and the storage stanza (such as "stored as orc") to
	 * none. Setting them checks nothing about the database or table fields.
	 */
	private boolean createHcatalogTable;
	private String hcatalogStorageStanza;
	/**
	 * Partition keys and values are two independent Strings, and nothing ties their counts
	 * together. A key list with two entries and a value list with one are stored without
	 * complaint.
	 */
	private String hcatalogPartitionKeys;
	private String hcatalogPartitionValues;
	
	
	public String getHcatalogDatabase() {
		return hcatalogDatabase;
	}
	
	public void setHcatalogDatabase(String hcatalogDatabase) {
		this.hcatalogDatabase = hcatalogDatabase;
	}
	
	public String getHcatalogTable() {
		return hcatalogTable;
	}
	
	public void setHcatalogTable(String hcatalogTable) {
		this.hcatalogTable = hcatalogTable;
	}
	
	public String getHcatalogHome() {
		return hcatalogHome;
	}
	
	public void setHcatalogHome(String hcatalogHome) {
		this.hcatalogHome = hcatalogHome;
	}
	
	public boolean getCreateHcatalogTable() {
		return createHcatalogTable;
	}
	
	public void setCreateHcatalogTable(boolean createHcatalogTable) {
		this.createHcatalogTable = createHcatalogTable;
	}
	
	public String getHcatalogStorageStanza() {
		return hcatalogStorageStanza;
	}
	
	public void setHcatalogStorageStanza(String hcatalogStorageStanza) {
		this.hcatalogStorageStanza = hcatalogStorageStanza;
	}
	
	public String getHcatalogPartitionKeys() {
		return hcatalogPartitionKeys;
	}
	
	public void setHcatalogPartitionKeys(String hcatalogPartitionKeys) {
		this.hcatalogPartitionKeys = hcatalogPartitionKeys;
	}
			
	public String getHcatalogPartitionValues() {
		return hcatalogPartitionValues;
	}
			
	public void setHcatalogPartitionValues(String hcatalogPartitionValues) {
		this.hcatalogPartitionValues = hcatalogPartitionValues;
	}
	
	
	/*------Hive Arguments--------------------------------*/
	private String hiveHome;
	/**
	 * hiveImport, hiveOverwrite and createHiveTable are independent booleans. For example,
	 * hiveOverwrite can be true while hiveImport is false, because no setter looks at another
	 * field.
	 */
	private boolean hiveImport;
	private boolean hiveOverwrite;
	private boolean createHiveTable;
	private String hiveTable;
	/**
	 * hiveDropImportDelims and hiveDelimsReplacement are stored apart, so both may be set
	 * together; this class does not decide which one applies.
	 */
	private boolean hiveDropImportDelims;
	private String hiveDelimsReplacement;
	/**
	 * The Hive partition key and value are single Strings, unlike the HCatalog keys and values
	 * above, and are likewise stored unchecked.
	 */
	private String hivePartitionKey;
	private String hivePartitionValue ;
	
	public String getHiveHome() {
		return hiveHome;
	}
	
	public void setHiveHome(String hiveHome) {
		this.hiveHome = hiveHome;
	}
	
	public boolean getHiveImport() {
		return hiveImport;
	}
	
	public void setHiveImport(boolean hiveImport) {
		this.hiveImport = hiveImport;
	}
	
	public boolean getHiveOverwrite() {
		return hiveOverwrite;
	}
	
	public void setHiveOverwrite(boolean hiveOverwrite) {
		this.hiveOverwrite = hiveOverwrite;
	}
	
	public boolean getCreateHiveTable() {
		return createHiveTable;
	}
	
	public void setCreateHiveTable(boolean createHiveTable) {
		this.createHiveTable = createHiveTable;
	}
	
	public String getHiveTable() {
		return hiveTable;
	}
	
	public void setHiveTable(String hiveTable) {
		this.hiveTable = hiveTable;
	}
	
	public boolean getHiveDropImportDelims() {
		return hiveDropImportDelims;
	}
	
	public void setHiveDropImportDelims(boolean hiveDropImportDelims) {
		this.hiveDropImportDelims = hiveDropImportDelims;
	}
	
	public String getHiveDelimsReplacement() {
		return hiveDelimsReplacement;
	}
	
	public void setHiveDelimsReplacement(String hiveDelimsReplacement) {
		this.hiveDelimsReplacement = hiveDelimsReplacement;
	}
	
	public String getHivePartitionKey() {
		return hivePartitionKey;
	}
	
	public void setHivePartitionKey(String hivePartitionKey) {
		this.hivePartitionKey = hivePartitionKey;
	}
	
	public String getHivePartitionValue() {
		return hivePartitionValue;
	}
	
	public void setHivePartitionValue(String hivePartitionValue) {
		this.hivePartitionValue = hivePartitionValue;
	}
		
	/*------Hbase Arguments------------------------------*/
	private String columnFamily;
	/**
	 * hbaseCreateTable and hbaseBulkload default to false. The HBase fields share no state with
	 * the Accumulo group below, even where names match, such as columnFamily and
	 * accumuloColumnFamily.
	 */
	private boolean hbaseCreateTable;
	private String hbaseRowKey;
	private String hbaseTable;
	private boolean hbaseBulkload;
	
	public String getColumnFamily() {
		return columnFamily;
	}
		
	public void setColumnFamily(String columnFamily) {
		this.columnFamily = columnFamily;
	}
	
	public boolean getHbaseCreateTable() {
		return hbaseCreateTable;
	}
	
	public void setHbaseCreateTable(boolean hbaseCreateTable) {
		this.hbaseCreateTable = hbaseCreateTable;
	}
	
	public String getHbaseRowKey() {
		return hbaseRowKey;
	}
		
	public void setHbaseRowKey(String hbaseRowKey) {
		this.hbaseRowKey = hbaseRowKey;
	}
	
	public String getHbaseTable() {
		return hbaseTable;
	}
	
	public void setHbaseTable(String hbaseTable) {
		this.hbaseTable = hbaseTable;
	}
	
	public boolean getHbaseBulkload() {
		return hbaseBulkload;
	}
	
	public void setHbaseBulkload(boolean hbaseBulkload) {
		this.hbaseBulkload = hbaseBulkload;
	}
	
	/*------------------Accumulo arguments-----------------------*/
	private String accumuloTable;
	private String accumuloColumnFamily;
	private boolean accumuloCreateTable;
	private String accumuloRowKey;
	private String accumuloVisibility;
	/**
	 * Batch size and max latency are held as Strings rather than ints. Unlike the int fields in
	 * the subclasses, they are null when unset and accept any text, and any parsing happens
	 * outside this class.
	 */
	private String accumuloBatchSize;
	private String accumuloMaxLatency;
	private String accumuloZookeepers;
	private String accumuloInstance;
	private String accumuloUser;
	private String accumuloPassword;
	
	public String getAccumuloTable() {
		return accumuloTable;
	}
	
	public void setAccumuloTable(String accumuloTable) {
		this.accumuloTable = accumuloTable;
	}
	
	public String getAccumuloColumnFamily() {
		return accumuloColumnFamily;
	}
	
	public void setAccumuloColumnFamily(String accumuloColumnFamily) {
		this.accumuloColumnFamily = accumuloColumnFamily;
	}
	
	public boolean getAccumuloCreateTable() {
		return accumuloCreateTable;
	}
	
	public void setAccumuloCreateTable(boolean accumuloCreateTable) {
		this.accumuloCreateTable = accumuloCreateTable;
	}
	
	public String getAccumuloRowKey() {
		return accumuloRowKey;
	}
	
	public void setAccumuloRowKey(String accumuloRowKey) {
		this.accumuloRowKey = accumuloRowKey;
	}
	
	public String getAccumuloVisibility() {
		return accumuloVisibility;
	}
	
	public void setAccumuloVisibility(String accumuloVisibility) {
		this.accumuloVisibility = accumuloVisibility;
	}
	
	public String getAccumuloBatchSize() {
		return accumuloBatchSize;
	}
	
	public void setAccumuloBatchSize(String accumuloBatchSize) {
		this.accumuloBatchSize = accumuloBatchSize;
	}
	
	public String getAccumuloMaxLatency() {
		return accumuloMaxLatency;
	}
	
	public void setAccumuloMaxLatency(String accumuloMaxLatency) {
		this.accumuloMaxLatency = accumuloMaxLatency;
	}
	
	public String getAccumuloZookeepers() {
		return accumuloZookeepers;
	}
	
	public void setAccumuloZookeepers(String accumuloZookeepers) {
		this.accumuloZookeepers = accumuloZookeepers;
	}
	
	public String getAccumuloInstance() {
		return accumuloInstance;
	}
	
	public void setAccumuloInstance(String accumuloInstance) {
		this.accumuloInstance = accumuloInstance;
	}
	
	public String getAccumuloUser() {
		return accumuloUser;
	}
	
	public void setAccumuloUser(String accumuloUser) {
		this.accumuloUser = accumuloUser;
	}
	
	public String getAccumuloPassword() {
		return accumuloPassword;
	}
	
	public void setAccumuloPassword(String accumuloPassword) {
		this.accumuloPassword = accumuloPassword;
	}

}
