/*
 * Editor page whose composite edits the server configuration held by the HDP server adapter. The
 * configuration is cast to its working-copy type and handed, together with this page, to the
 * composite factory.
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

public class EditorPartHdpHadoop extends AbstractEditorPart {
   private static final transient HdpUILogger logger = new HdpUILogger(EditorPartHdpHadoop.class);

   public EditorPartHdpHadoop() {
      super(Messages.EditorPartHdpHadoop_PageTitle);
   }

   @Override
   protected IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "createEditorComposite", "is server copy: " + server.isWorkingCopy());
      IHdpServerConfigurationWorkingCopy configuration = null;
      try {
         IHdpServer hdpServer = (IHdpServer)server.loadAdapter(IHdpServer.class, null);
         // The cast expects the configuration to be a working copy. A failed cast, like any other
         // failure in this lookup, is caught and logged and leaves configuration null.
         configuration = (IHdpServerConfigurationWorkingCopy) hdpServer.getHdpServerConfiguration();
         logger.log(HdpLogger.FINEST, "createEditorComposite", "end");
      } catch (Exception e) {
         logger.log(HdpLogger.SEVERE, "createEditorComposite", "Fail to get Hdp Configuration", e);
      }
      // The factory is called even after a failure, so it has to accept a null configuration.
      return HdpUIPlugin.getUIComposite().createEditorPartHdpHadoop(this, configuration);
   }
}
