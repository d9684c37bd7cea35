/*
 * Editor page whose composite works on the server configuration of the HDP server adapter. The
 * configuration is passed as a working copy, together with this page, to the composite factory.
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

public class EditorPartHdpModule extends AbstractEditorPart {
   private static final transient HdpUILogger logger = new HdpUILogger(EditorPartHdpModule.class);

   public EditorPartHdpModule() {
      super(Messages.EditorPartHdpModule_PageTitle);
   }

   @Override
   protected IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "createEditorComposite", "start, is server copy: " + server.isWorkingCopy());
      // Left null if the adapter lookup, the configuration fetch or the working-copy cast fails.
      // The exception is logged and the composite is still created.
      IHdpServerConfigurationWorkingCopy configuration = null;
      try {
         IHdpServer hdpServer = (IHdpServer)server.loadAdapter(IHdpServer.class, null);
         configuration = (IHdpServerConfigurationWorkingCopy) hdpServer.getHdpServerConfiguration();
      } catch (Exception e) {
         // The log entry is tagged init because this method runs as part of the base class init.
         logger.log(HdpLogger.SEVERE, "init", "Fail to get Hdp Configuration", e);
      }
      IHdpEditorComposite editorComposite = HdpUIPlugin.getUIComposite().createEditorPartHdpModule(this, configuration);
      logger.log(HdpLogger.FINEST, "createEditorComposite", "end");
      return editorComposite;
   }
}
