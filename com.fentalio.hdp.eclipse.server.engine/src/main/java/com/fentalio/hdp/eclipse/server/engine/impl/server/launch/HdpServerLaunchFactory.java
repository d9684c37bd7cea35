/*
 * Hands out a new HdpServerLaunchImpl as the IHdpServerLaunch on each call.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server.launch;

import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;

public class HdpServerLaunchFactory {
  public static IHdpServerLaunch createHdpServerLaunch() {
    return new HdpServerLaunchImpl();
  }
}
