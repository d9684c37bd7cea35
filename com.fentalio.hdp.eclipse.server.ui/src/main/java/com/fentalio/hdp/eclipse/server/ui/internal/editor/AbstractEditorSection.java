/*
 * Base for sections on the server editor overview page. It works like the editor page base but
 * places the composite inside a collapsible titled section. init binds the server through the base
 * class, then has the subclass build the composite and initialises it. createSection later creates
 * the section from the stored title, description and expanded flag, gives it a bordered client
 * composite for the composite's controls, and reloads them. Disposal goes through the base class
 * first, then the composite.
 */
package com.fentalio.hdp.eclipse.server.ui.internal.editor;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.wst.server.ui.editor.ServerEditorSection;

public abstract class AbstractEditorSection extends ServerEditorSection implements IHdpEditorPart {
   private static final transient HdpUILogger logger = new HdpUILogger(AbstractEditorSection.class);
   
   private String title;
   private String description;
   /**
    * Whether the section starts open; it is applied only once, in createSection.
    */
   private boolean expanded;
   private IWorkbenchHelpSystem helpSystem;
   private IHdpEditorComposite editorComposite;
   
   protected abstract IHdpEditorComposite createEditorComposite(IEditorSite site, IEditorInput input);
   
   public AbstractEditorSection(String title, String description, boolean expanded) {
      this.helpSystem = PlatformUI.getWorkbench().getHelpSystem();
      this.title = title;
      this.description = description;
      this.expanded = expanded;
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
   public void createSection(Composite parent) {
      logger.log(HdpLogger.FINEST, "createPartControl", "start");
      FormToolkit toolkit = getFormToolkit(parent.getDisplay());
      
      // TITLE_BAR and TWISTIE let the user collapse the section, and DESCRIPTION reserves space
      // under the title for the text set just below.
      Section section            = toolkit.createSection(parent, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.COMPACT | ExpandableComposite.FOCUS_TITLE | ExpandableComposite.TWISTIE);
      section.setText(title);
      section.setDescription(description);
      // The section fills its grid cell horizontally and is fill-aligned vertically.
      section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
      section.setExpanded(expanded);

      Composite composite = toolkit.createComposite(section);
      // Draws form-style borders around text controls that the composite later adds to this
      // client.
      toolkit.paintBordersFor(composite);
      // The client is the part that the twistie shows and hides; the editor composite builds its
      // controls inside it.
      section.setClient(composite);
      editorComposite.createComposite(toolkit, composite);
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
      // super.init sets the inherited server and readOnly fields before the subclass reads server
      // in createEditorComposite.
      super.init(site, input);
      logger.log(HdpLogger.FINEST, "init", "is server copy: " + server.isWorkingCopy());
      editorComposite = createEditorComposite(site, input);
      editorComposite.init();
      logger.log(HdpLogger.FINEST, "init", "end");
   }
}
