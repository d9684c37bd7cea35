/*
 * Keeps a list of modules tied to HDFS resources, with add and remove operations that may throw
 * CoreException. It also lets callers register listeners for property change notifications.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.server.core.IModule;

public interface IHdpHdfsResourceConfiguration {
	/**
	 * These property name constants cover additions and removals, so a PropertyChangeListener can
	 * compare them with the event's property name.
	 */
	public static final String __ADD_HDFS_RESOURCE_PROPERTY = "addHdfsResource";
	public static final String __REMOVE_HDFS_RESOURCE_PROPERTY = "removeHdfsResource";

	/**
	 * HDFS目录所在工程信息
	 */
	public void addModule(IModule iModule) throws CoreException;

	public void removeModule(IModule iModule) throws CoreException;

	public List<IModule> getModules();

	/**
	 * 只读属性添加 通知机制
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);
}
