/*
 * Base for server editor pages that hand their content to a separate editor composite. init lets
 * the workbench base class bind the server, then asks the subclass for the composite and
 * initialises it. createPartControl later builds a scrolled form with a decorated heading, icon
 * and title, lets the composite fill the form body, reflows the form and reloads the composite.
 * setFocus and dispose are forwarded to the same composite, so init has to run before any of them.
 */
package com.fentalio.hdp.eclipse.server.ui.internal.editor;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUIPlugin;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.wst.server.ui.editor.ServerEditorPart;

public abstract class AbstractEditorPart extends ServerEditorPart implements IHdpEditorPart {
   private static final transient HdpUILogger logger = new HdpUILogger(AbstractEditorPart.class);

   private String title;
   private IWorkbenchHelpSystem helpSystem;
   /**
    * Set by init from createEditorComposite and used by createPartControl, setFocus and dispose;
    * it is null until init has run.
    */
   private IHdpEditorComposite editorComposite;
   
   protected abstract IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input);
   
   public AbstractEditorPart(String title) {
      // The help system is looked up once, so the workbench must already exist when a page is
      // constructed.
      this.helpSystem = PlatformUI.getWorkbench().getHelpSystem();
      this.title = title;
   }

   @Override
   public boolean isReadOnly() {
      return readOnly;
   }
   
   @Override
   public void setHelp(Control control, String id) {
      helpSystem.setHelp(control, id);
   }

   @Override
   public FormToolkit getFormToolkit(Display display) {
      return super.getFormToolkit(display);
   }

   @Override
   public void createPartControl(Composite parent) {
      logger.log(HdpLogger.FINEST, "createPartControl", "start");
      FormToolkit toolkit = getFormToolkit(parent.getDisplay());
      ScrolledForm form = toolkit.createScrolledForm(parent);
      toolkit.decorateFormHeading(form.getForm());
      form.setImage(HdpUIPlugin.getImage(HdpUIPlugin.__IMG_HDP_SERVER));
      GridLayout gridlayout;
      (gridlayout = new GridLayout()).marginTop = 6;
      gridlayout.marginLeft = 6;
      form.getBody().setLayout(gridlayout);
      form.setText(title);
      
      editorComposite.createComposite(toolkit, form.getBody());

      // Reflow runs after the composite has added its controls, so the scrolled form is sized for
      // them; reload then fills those controls with current values.
      form.reflow(true);

      editorComposite.reload();
      
      logger.log(HdpLogger.FINEST, "createPartControl", "end");
   }
   
   @Override
   public void dispose() {
      super.dispose();
      editorComposite.dispose();
   }

   @Override
   public void init(IEditorSite site, IEditorInput input) {
      logger.log(HdpLogger.FINEST, "init", "start");
      // super.init must come first, because it sets the inherited server field that the subclass
      // reads in createEditorComposite.
      super.init(site, input);
      logger.log(HdpLogger.FINEST, "init", "is server copy: " + server.isWorkingCopy());
      editorComposite = createEditorComposite(site, input);
      editorComposite.init();
      logger.log(HdpLogger.FINEST, "init", "end");
   }

   @Override
   public void setFocus() {
      editorComposite.setFocus();
   }
}
