/*
 * Base launch delegate that receives the IHdpServerLaunch through setHdpServerLaunch;
 * HdpLaunchConfigurationDelegate sets it right before each launch call.
 */
package com.fentalio.hdp.eclipse.server.core.internal.server;

import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;

import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public abstract class AbstractLaunchConfigurationDelegate extends LaunchConfigurationDelegate {
    
    public abstract void setHdpServerLaunch(IHdpServerLaunch hdpServerLaunch);
}
