/*
 * Editor page whose composite edits the server's working-copy adapter. The adapter is obtained
 * from the server under edit and passed, together with this page, to the plugin's composite
 * factory.
 */
package com.fentalio.hdp.eclipse.server.ui.internal.editor;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUIPlugin;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;

public class EditorPartHdpExternalCluster extends AbstractEditorPart {
   private static final transient HdpUILogger logger = new HdpUILogger(EditorPartHdpExternalCluster.class);

   public EditorPartHdpExternalCluster() {
      super(Messages.EditorPartHdpExternalCluster_PageTitle);
   }

   @Override
   protected IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "createEditorComposite", "is server copy: " + server.isWorkingCopy());
      // Stays null if adapting fails; the exception is logged and the factory still receives null.
      IHdpServerWorkingCopy configuration = null;
      try {
         // loadAdapter may load the contributing plugin in order to produce the adapter, and the
         // null monitor means no progress is reported.
         configuration = (IHdpServerWorkingCopy)server.loadAdapter(IHdpServerWorkingCopy.class, null);
         logger.log(HdpLogger.FINEST, "createEditorComposite", "end");
      } catch (Exception e) {
         logger.log(HdpLogger.SEVERE, "createEditorComposite", "Fail to get Hdp Configuration", e);
      }
      return HdpUIPlugin.getUIComposite().createEditorPartHdpExternalCluster(this, configuration);
   }
}
