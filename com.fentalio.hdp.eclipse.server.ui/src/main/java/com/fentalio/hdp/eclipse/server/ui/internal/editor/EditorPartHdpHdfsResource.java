/*
 * Editor page for the server's HDFS resource configuration that also acts as the module editor for
 * its own composite. Adding and removing modules runs through the editor's execute as commands on
 * the server working copy, and canAddModule asks the server whether the change is allowed. The
 * composite also receives the module types supported by the server type's runtime.
 */
package com.fentalio.hdp.eclipse.server.ui.internal.editor;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.command.ModuleAddCommand;
import com.fentalio.hdp.eclipse.server.core.command.ModuleRemoveCommand;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServer;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUIPlugin;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpModuleEdit;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.wst.server.core.IModule;

public class EditorPartHdpHdfsResource extends AbstractEditorPart implements IHdpModuleEdit {
   private static final transient HdpUILogger logger = new HdpUILogger(EditorPartHdpHdfsResource.class);

   public EditorPartHdpHdfsResource() {
      super(Messages.EditorPartHdpHdfsResource_PageTitle);
   }

   @Override
   public void addModule(IModule module) {
      // Runs through the editor's execute as a command on the working copy, instead of changing
      // the server directly.
      execute(new ModuleAddCommand(server, module));
   }

   @Override
   public void removeModule(IModule module) {
      execute(new ModuleRemoveCommand(server, module));
   }

   @Override
   public IStatus canAddModule(IModule module) {
      // Checks this one module as an addition, with no modules removed and no progress monitor.
      return server.canModifyModules(new IModule[]{module}, null, null);
   }

   @Override
   protected IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "createEditorComposite", "start");
      IHdpHdfsResourceConfiguration configuration = null;
      // This adapter load sits outside the try block, unlike the configuration lookup below it, so
      // any exception it throws reaches the caller.
      IHdpServer hdpServer = (IHdpServer)server.loadAdapter(IHdpServer.class, null);
      try {
         configuration = hdpServer.getHdpHdfsResourceConfiguration();
      } catch (Exception e) {
         logger.log(HdpLogger.SEVERE, "init", "Fail to get Hdp Configuration", e);
      }
      // This page is passed twice, once as the editor part and once as the module editor. The
      // module types come from the server type's runtime type.
      IHdpEditorComposite editorComposite = HdpUIPlugin.getUIComposite().createEditorPartHdpHdfsResource(this, this, configuration, server.getServerType().getRuntimeType().getModuleTypes());
      logger.log(HdpLogger.FINEST, "createEditorComposite", "end");
      return editorComposite;
   }
}
