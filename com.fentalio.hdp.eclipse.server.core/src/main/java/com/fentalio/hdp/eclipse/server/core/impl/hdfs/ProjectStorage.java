/*
 * Storage contract behind HdfsProject for the default root path and the folder list, met by
 * HdfsFolderManager for faceted projects and by ClassicProjectStorage otherwise.
 */
package com.fentalio.hdp.eclipse.server.core.impl.hdfs;

import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsFolder;

import org.eclipse.core.runtime.CoreException;

interface ProjectStorage {

	//ルートデフォルトパスを設定する
	void setDefaultRootPath(String defaultRootPath) throws CoreException;
	//ホルダーリストを取得する
	IHdfsFolder[] getFolders();
	//ホルダーを追加する
	IHdfsFolder createFolder(String path, String hdfsPath) throws CoreException;
	//ホルダーを削除する
	void removeFolder(IHdfsFolder folder) throws CoreException;
	//デフォルトルートルートパスを取得する
	String getDefaultRootPath();
	}
