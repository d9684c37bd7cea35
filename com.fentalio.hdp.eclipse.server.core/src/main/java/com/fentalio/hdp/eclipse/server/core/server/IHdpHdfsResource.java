/*
 * Describes a resource by its name, its id, its owning Eclipse project and the path where it sits.
 */
package com.fentalio.hdp.eclipse.server.core.server;

import org.eclipse.core.resources.IProject;

public interface IHdpHdfsResource {

	/**
	 * 目录名
	 */
	String getResourceName();

	/**
	 * 目录Id
	 */
	String getResourceId();

	/**
	 * 目录所在项目
	 */
	IProject getProject();

	/**
	 * 资源文件所在uri
	 */
	String getPath();

}
