/*
 * Editable description of one runtime module: metadata fixed at construction, a working version,
 * an installed version and the list of known versions. The list stays null until mergeVersions
 * builds it from the declared versions plus extra ones. setWorkingVersion then adds an unknown
 * working version to it in sorted order and marks runtimeConfiguration changed. isLocalAvailable
 * matches the current OS name against the systems list. Property configurations are read through
 * commonEngine input streams and parsed by RuntimeConfigIo, with a fallback to the defaults.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpRuntimeConfigurationException;
import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployType;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDistribution;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeSetting;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class RuntimeModuleWorkingCopy implements IHdpRuntimeModuleWorkingCopy {

	private static final transient PluginLogger logger = new PluginLogger(
			RuntimeModuleWorkingCopy.class);

	private IHdpCommonEngine commonEngine;

	private RuntimeConfigurationImpl runtimeConfiguration;
	private String name;
	private String description;
	private String installedVersion;
	private String versionPrefix;
	private String versionSuffix;
	private String maxVersion;
	private String urlName;
	private String urlPath;
	private HdpRuntimeDistribution[] distributions;
	private boolean defaultServerEnable;
	private boolean visible;
	private int displayOrder;
	private String workingVersion;
	private IHdpDeployType[] availableDeployTypes;
	private String[] declaredVersions;
	/**
	 * null until mergeVersions runs; setWorkingVersion with a non-null value reads its length, so
	 * mergeVersions must come first.
	 */
	private String[] versions;

	private String imageName;

	private boolean systemServerOnly;
	private String[] systems;

	private RuntimeSettingImpl moduleSetting;

	public RuntimeModuleWorkingCopy(IHdpCommonEngine commonEngine,
			RuntimeConfigurationImpl runtimeConfiguration, String name, String description,
			IHdpDeployType[] availableDeployTypes, String[] declaredVersions,
			String imageName, String versionPrefix, String versionSuffix,
			String maxVersion, String urlName, String urlPath,
			HdpRuntimeDistribution[] distributions, boolean defaultServerEnable,
			boolean visible, int displayOrder, boolean systemServerOnly,
			String[] systems, RuntimeSettingImpl moduleSetting) {
		super();

		this.commonEngine = commonEngine;
		this.runtimeConfiguration = runtimeConfiguration;
		this.name = name;
		this.description = description;

		this.availableDeployTypes = availableDeployTypes;
		this.declaredVersions = declaredVersions;

		this.imageName = imageName;
		this.maxVersion = maxVersion;
		this.versionPrefix = versionPrefix;
		this.versionSuffix = versionSuffix;
		this.urlName = urlName;
		this.urlPath = urlPath;
		this.distributions = distributions;
		this.defaultServerEnable = defaultServerEnable;
		this.visible = visible;
		this.displayOrder = displayOrder;
		this.moduleSetting = moduleSetting;
		this.systemServerOnly = systemServerOnly;
		this.systems = systems;

		// The image name falls back to the module name plus ".png", for example "core" gives
		// "core.png".
		if (this.imageName == null) {
			this.imageName = this.name + ".png"; //$NON-NLS-1$
		}
	}

	/**
	 * Returns name.
	 * 
	 * @return name
	 */
	@Override
	public String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#getDescription()
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#
	 * getDisplayOrder()
	 */
	@Override
	public int getDisplayOrder() {
		return displayOrder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#isService()
	 */
	@Override
	public boolean isService() {
		// true when the module setting lists at least one runtime service; moduleSetting must be
		// non-null.
		IHdpRuntimeService[] services = this.moduleSetting.getRuntimeServices();

		if (services.length > 0)
			return true;

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#
	 * getAvailableDeployTypes()
	 */
	@Override
	public IHdpDeployType[] getAvailableDeployTypes() {
		return availableDeployTypes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#getVersions()
	 */
	@Override
	public String[] getVersions() {
		// Returns the internal array, which is null before mergeVersions.
		return this.versions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#getImageName
	 * ()
	 */
	@Override
	public String getImageName() {
		return this.imageName;
	}

	/**
	 * Returns the versionPrefix.
	 * 
	 * @return String
	 */
	@Override
	public String getVersionPrefix() {
		return versionPrefix;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#
	 * getVersionSuffix()
	 */
	@Override
	public String getVersionSuffix() {
		return versionSuffix;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#getMaxVersion()
	 */
	@Override
	public String getMaxVersion() {
		return maxVersion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#getUrlName()
	 */
	@Override
	public String getUrlName() {
		return urlName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#getUrlPath()
	 */
	@Override
	public String getUrlPath() {
		return urlPath;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#
	 * getDistributions()
	 */
	@Override
	public IHdpRuntimeDistribution[] getDistributions() {
		return distributions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#
	 * getInstalledVersion()
	 */
	@Override
	public String getInstalledVersion() {
		return installedVersion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy#
	 * getWorkingVersion()
	 */
	@Override
	public String getWorkingVersion() {
		return workingVersion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#
	 * getModuleSetting()
	 */
	@Override
	public IHdpRuntimeSetting getModuleSetting() {
		return moduleSetting;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy#
	 * setWorkingVersion(java.lang.String)
	 */
	@Override
	public void setWorkingVersion(String strWorkingVersion) {
		this.workingVersion = strWorkingVersion;

		// A null working version clears the selection without touching the versions list.
		if (strWorkingVersion != null) {
			boolean bExist = false;
			for (String strVersion : this.versions) {
				if (strVersion.equals(strWorkingVersion)) {
					bExist = true;
					break;
				}
			}

			// Example: versions ["1.0", "2.0"] and new working version "1.5" give ["1.0", "1.5",
			// "2.0"]. Sorting is by String order, so "10.0" would come before "2.0".
			if (!bExist) {
				String[] strNewVersions = new String[this.versions.length + 1];
				for (int iIndex = 0; iIndex < this.versions.length; iIndex++)
					strNewVersions[iIndex] = this.versions[iIndex];

				strNewVersions[this.versions.length] = strWorkingVersion;
				Arrays.sort(strNewVersions);
				this.versions = strNewVersions;
			}
		}

		// Called on every set, even when the value is unchanged or null.
		this.runtimeConfiguration.markChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy#isSystemServerOnly
	 * ()
	 */
	@Override
	public boolean isSystemServerOnly() {
		return this.systemServerOnly;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#getSystems()
	 */
	@Override
	public String[] getSystems() {
		return this.systems;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#isDefaultServerEnable
	 * ()
	 */
	@Override
	public boolean isDefaultServerEnable() {
		return this.defaultServerEnable;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#isVisible()
	 */
	@Override
	public boolean isVisible() {
		return this.visible;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModule#hasSettings()
	 */
	@Override
	public boolean hasSettings() {
		return this.moduleSetting.hasSetting();
	}

	/**
	 * Returns enable value.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isLocalAvailable(IHdpDeployType oDeployType) {
		// A null or empty systems list means the module is available on any OS.
		if (this.systems == null || this.systems.length == 0)
			return true;

		/*
		 * server related module
		 */
		boolean bServer = false;
		if (oDeployType != null)
			bServer = oDeployType.isServer();

		// With systemServerOnly the OS restriction applies only to server deploy types; a null
		// type counts as non-server and is allowed.
		if (systemServerOnly && !bServer)
			return true;

		logger.log(HdpLogger.INFO, "isEnable", name + " systems setup"); //$NON-NLS-1$ //$NON-NLS-2$

		// The OS name is lower-cased and searched for each entry as a substring, so only
		// lower-case entries can match: "Linux" becomes "linux", which matches entry "linux" but
		// not "Linux".
		String osName = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		for (String system : this.systems) {
			boolean bRc = (osName.indexOf(system) >= 0);

			logger.log(HdpLogger.INFO, "isEnable", name + " os: " + osName //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ", return bRc= " + bRc); //$NON-NLS-1$
			if (bRc) {
				logger.log(HdpLogger.INFO, "isEnable", //$NON-NLS-1$
						name + " return bRc= " + bRc); //$NON-NLS-1$
				return bRc;
			}
		}

		logger.log(HdpLogger.INFO, "isEnable", name + " return false"); //$NON-NLS-1$ //$NON-NLS-2$
		// No entry occurs in the OS name.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy#
	 * getPropertyConfigurations()
	 */
	@Override
	public Map<String, IHdpPropertyConfiguration> getPropertyConfigurations()
			throws HdpRuntimeConfigurationException {
		InputStream istream = null;

		try {
			istream = this.commonEngine
					.getRuntimeModulePropertyInputStream(this);

			// Passes false to the loader, while the default path below passes true.
			return RuntimeConfigIo.loadPropertyConfigurations(istream, false);
		} catch (Exception oExp) {
			// Any failure, from opening or parsing, is only logged here, and the defaults are used
			// further down.
			logger.log(HdpLogger.INFO, "getPropertyConfigurations", //$NON-NLS-1$
					"Fail to read property configuration, " + oExp.getMessage()); //$NON-NLS-1$
		} finally {
			try {
				// Errors on close are ignored so they cannot replace the result or the exception.
				if (istream != null)
					istream.close();
			} catch (Exception oExp2) {
			}
		}

		// Any failure while reading falls back to the defaults for a null subSettingName, and
		// that call throws if there are none. A successful read returns from inside the try, so
		// this line is reached only after a failure.
		return getDefaultPropertyConfigurations(null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fentalio.hdp.eclipse.server.common.IHdpRuntimeModuleWorkingCopy#
	 * getDefaultPropertyConfigurations(java.lang.String)
	 */
	@Override
	public Map<String, IHdpPropertyConfiguration> getDefaultPropertyConfigurations(
			String subSettingName) throws HdpRuntimeConfigurationException {

		InputStream istream = null;
		try {
			istream = this.commonEngine.getRuntimeModuleDefaultPropertyInputStream(
					this, subSettingName);
			// A null stream is turned into an exception so the caller gets the same
			// HdpRuntimeConfigurationException as for a parse failure.
			if(istream==null){
				throw new Exception("Input stream is null");
			} 
			return RuntimeConfigIo.loadPropertyConfigurations(istream, true);
		} catch (Exception oExp) {
			logger.log(HdpLogger.INFO, "getHadoopPropertyConfigurations", //$NON-NLS-1$
					"Default property configuration does not exist"); //$NON-NLS-1$
			// Every failure is wrapped, and the original exception is kept as the cause.
			throw new HdpRuntimeConfigurationException(
					"Fail to get property configuration, " + oExp.getMessage(), //$NON-NLS-1$
					oExp);
		} finally {
			try {
				if (istream != null)
					istream.close();
			} catch (Exception oExp2) {
			}
		}
	}

	/**
	 * Package-private setter for the installed version.
	 */
	final void setInstalledVersion(String strVersion) {
		this.installedVersion = strVersion;
	}

	final void markDeployed() {
		// Copies the working version, so a null working version leaves the installed version null.
		this.installedVersion = workingVersion;

		logger.log(HdpLogger.FINEST, "setDeployed", //$NON-NLS-1$
				"save " + this.name + " installedVersion: " //$NON-NLS-1$ //$NON-NLS-2$
						+ this.installedVersion);
	}

	/**
	 * Returns the internal array given at construction.
	 */
	final String[] getDeclaredVersions() {
		return declaredVersions;
	}

	/**
	 * Merges the declared versions with the given extra versions.
	 * 
	 * @return true if the working version was not among them
	 */
	final boolean mergeVersions(String[] extVersions) {
		// A HashSet drops duplicates but leaves the resulting versions in no defined order, unlike
		// the sorted list setWorkingVersion builds. Example: declared ["1.0", "2.0"], extra
		// ["2.0", "3.0"] and working "3.0" give the three versions and false; working "4.0" is
		// replaced by the default and true is returned.
		Set<String> vVersions = new HashSet<String>();

		boolean bExists = false;

		// declaredVersions and its elements must be non-null.
		for (String decVersion : this.declaredVersions) {
			vVersions.add(decVersion);
			if (decVersion.equals(this.workingVersion))
				bExists = true;
		}
		if (extVersions != null) {
			for (String strVersion : extVersions) {
				if (!vVersions.contains(strVersion)) {
					vVersions.add(strVersion);

					if (strVersion.equals(this.workingVersion))
						bExists = true;
				}
			}
		}

		// Replaces any earlier list, including versions added by setWorkingVersion that are in
		// neither array.
		this.versions = vVersions.toArray(new String[vVersions.size()]);

		// A null working version is left null and still returns true. An unknown non-null one is
		// replaced by the runtimeConfiguration's default.
		if (!bExists && this.workingVersion != null)
			this.workingVersion = runtimeConfiguration.getModuleDefaultVersion(this);
		return !bExists;
	}

}
