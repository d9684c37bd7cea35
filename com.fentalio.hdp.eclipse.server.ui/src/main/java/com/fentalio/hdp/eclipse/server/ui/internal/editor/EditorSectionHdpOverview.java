/*
 * Overview section, expanded by default, whose composite edits the configuration of the HDP server
 * adapter as a working copy. The adapter and configuration are looked up when the section is
 * initialised.
 */
package com.fentalio.hdp.eclipse.server.ui.internal.editor;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUIPlugin;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

public class EditorSectionHdpOverview extends AbstractEditorSection {
   private static final transient HdpUILogger logger = new HdpUILogger(EditorSectionHdpOverview.class);

   public EditorSectionHdpOverview() {
      super(Messages.EditorSectionHdpOverview_hadoopInfo, Messages.EditorSectionHdpOverview_hadoopInfoDescription, true);
   }

   @Override
   protected IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "createEditorComposite", "start");
      IHdpServerConfigurationWorkingCopy configuration = null;
      // getAdapter returns an adapter only if one is already available. loadAdapter is tried only
      // when it gives null, and may load the contributing plugin.
      IHdpServer hdpServer = (IHdpServer)server.getAdapter(IHdpServer.class);
      try {
         if (hdpServer == null)
            hdpServer = (IHdpServer)server.loadAdapter(IHdpServer.class, null);
         // Any failure from here on, including the cast, is logged and leaves configuration null;
         // the factory is still called with it.
         configuration = (IHdpServerConfigurationWorkingCopy)hdpServer.getHdpServerConfiguration();
      } catch (Exception e) {
         logger.log(HdpLogger.SEVERE, "init", "Fail to init ", e);
      }
      return HdpUIPlugin.getUIComposite().createEditorSectionHdpOverview(this, configuration);
   }
}
