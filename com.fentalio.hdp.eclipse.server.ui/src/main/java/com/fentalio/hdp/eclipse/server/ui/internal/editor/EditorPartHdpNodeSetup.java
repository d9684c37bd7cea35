/*
 * Editor page for node setup whose composite edits the server's working-copy adapter. Its title
 * comes from the node setup section message.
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

public class EditorPartHdpNodeSetup extends AbstractEditorPart {
   private static final transient HdpUILogger logger = new HdpUILogger(EditorPartHdpNodeSetup.class);

   public EditorPartHdpNodeSetup() {
      super(Messages.EditorPartHdpNodeSetup_NodeSetupSection);
   }

   @Override
   protected IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "createEditorComposite", "is server copy: " + server.isWorkingCopy());
      // Adapting the server and building the composite share one try block, so an exception from
      // either step is logged and the method returns null instead of a composite.
      try {
         IHdpServerWorkingCopy configuration = (IHdpServerWorkingCopy)server.loadAdapter(IHdpServerWorkingCopy.class, null);
         IHdpEditorComposite editorComposite = HdpUIPlugin.getUIComposite().createEditorPartHdpNodeSetup(this, configuration);
         logger.log(HdpLogger.FINEST, "createEditorComposite", "end");
         return editorComposite;
      } catch (Exception e) {
         logger.log(HdpLogger.SEVERE, "createEditorComposite", "Fail to get Hdp Configuration", e);
         return null;
       }
   }
}
