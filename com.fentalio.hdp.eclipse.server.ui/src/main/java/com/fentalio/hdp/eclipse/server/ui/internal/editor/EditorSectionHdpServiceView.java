/*
 * Overview section, expanded by default, whose composite is built from the HDP server adapter
 * itself rather than from a configuration object.
 */
package com.fentalio.hdp.eclipse.server.ui.internal.editor;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUIPlugin;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

public class EditorSectionHdpServiceView extends AbstractEditorSection {
   private static final transient HdpUILogger logger = new HdpUILogger(EditorSectionHdpServiceView.class);

   public EditorSectionHdpServiceView() {
      super(Messages.EditorSectionHdpServiceView_hadoopServices, Messages.EditorSectionHdpServiceView_hadoopServicesDescription, true);
   }

   @Override
   protected IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "createEditorComposite", "start");
      // An adapter that is already available is used; otherwise loadAdapter is tried, and any
      // failure there is logged.
      IHdpServer hdpServer = (IHdpServer)server.getAdapter(IHdpServer.class);
      try {
         if (hdpServer == null)
            hdpServer = (IHdpServer)server.loadAdapter(IHdpServer.class, null);
      } catch (Exception e) {
         logger.log(HdpLogger.SEVERE, "init", "Fail to init ", e);
      }
      // Reached even when the lookup failed, and in that case hdpServer may still be null.
      return HdpUIPlugin.getUIComposite().createEditorSectionHdpServiceView(this, hdpServer);
   }
}
