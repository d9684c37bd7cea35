package com.fentalio.hdp.eclipse.server.adapter;

/**
 * Reaches the target host of a host setup, locally or over SSH.
 */
public interface IHdpHostSetupExecutor
{
  IHdpHostSetupConfigExecutor getConfigExecutor();

  /**
   * Commands queued with addExecute run only after this upload.
   */
  void uploadConfig() throws Exception;

  void open() throws Exception;

  void close() throws Exception;

  void targetDeleteFile(String path) throws Exception;

  void targetMkdirs(String path) throws Exception;

  boolean targetExists(String path) throws Exception;

  void targetWriteFile(String path, String content) throws Exception;
}
