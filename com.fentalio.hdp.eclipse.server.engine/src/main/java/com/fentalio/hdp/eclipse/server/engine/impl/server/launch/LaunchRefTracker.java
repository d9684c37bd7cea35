/*
 * Turns the exit code of a finished launch into a server state on the shared HdpServerLaunchImpl,
 * and runs post-launch work when the reference count drops back to zero. A caller pairs one
 * increment with one release. Release first maps the exit code by launch type, then decrements
 * under the object lock. Only the caller that brings the count to zero calls
 * ServerLaunchTask.postLaunch.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server.launch;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

class LaunchRefTracker
{
  private static final transient HdpEngineLogger logger = new HdpEngineLogger(LaunchRefTracker.class);

  private HdpServerLaunchImpl context;
  private IHdpServerLaunch.LaunchType type;
  /**
   * Read and written only while holding this object's lock, in increment and in release.
   */
  private int refCount;

  LaunchRefTracker(HdpServerLaunchImpl context, IHdpServerLaunch.LaunchType type)
  {
    this.context = context;
    this.type = type;
  }

  final synchronized void increment()
  {
    ++this.refCount;
  }

	final void release(int exitCode)
  {
		boolean isLastRef = false;
	    try
	    {
	      // Any exception from these state updates is logged and swallowed, so the count below is
	      // still decremented.
	      if (this.type == IHdpServerLaunch.LaunchType.SERVER_START)
	      {
	        if (checkStatus(type, exitCode) == true)
	        {
	          this.context.setServerStarted(); 
	        }
	        else
	        {
	          this.context.setServerStartedWithError();
	        }
	      }
	      else if (this.type == IHdpServerLaunch.LaunchType.SERVER_STOP)
        {
	        // For stop a zero exit marks the server stopped and a nonzero exit marks an error.
	        if (exitCode == 0)
	        	this.context.setServerStoped();
	        else
	        	this.context.setServerStopedWithError();
        }
	      else if (this.type == IHdpServerLaunch.LaunchType.SERVER_CHECK)
        {
	        // A check treats a zero exit as running and any other code as stopped, not as an
	        // error.
	        if (checkStatus(type, exitCode) == true)
	        {
	          this.context.setServerStarted(); 
	        }
	        else
	        {
	          this.context.setServerStoped();
	        }
        }
	    }
	    catch (Exception e)
	    {
	      String action = null; 
	      logger.log(HdpLogger.SEVERE, "handleEvent", "Fail to handle event by LaunchType: " + action + ", " + e.getMessage(), e);
	    }

    synchronized(this)
    {
      --this.refCount;

      if (this.refCount == 0)
        isLastRef = true;
    }
    
    // postLaunch runs outside the lock, so a slow post-start step does not hold up other
    // increments or releases.
    try
    {
      if (!isLastRef)
        return;
      ServerLaunchTask.postLaunch(this.context, this.type);
    }
    catch (Exception e)
    {
      logger.log(HdpLogger.SEVERE, "removeRef", "Fail to postLaunch " + e.getMessage(), e);
    }
  }
  
  /**
   * Returns true only for exit code 0, so 1 or -1 both give false.
   */
  private static boolean checkStatus(IHdpServerLaunch.LaunchType type, int exitCode)
  {
    logger.log(HdpLogger.INFO, "checkStatus", "LaunchType: " + type.toString());
    if (exitCode != 0)
    {
      logger.log(HdpLogger.WARNING, "checkStatus", "return false when exit code:" + exitCode);
      return false;
    }

    logger.log(HdpLogger.INFO, "checkStatus", "return true when exit code:" + exitCode);   
    return true;
  }  
}
