/*
 * Abstract base for server wizard pages that places a scrolled form inside an SWT composite and
 * ties it to a wizard handle. The constructor sets the handle's title, description and image and
 * lays out the composite, the form and the form body so each fills the space it is given. It also
 * creates an EditorPartAdapter, and that adapter's toolkit builds the form. Subclasses fill
 * form.getBody(), implement isValid and validate, and read serverCopy, which setServer stores
 * after adapting the copy. The adapter lets editor composites written for an editor part report
 * errors, set help and run operations through the wizard handle.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.server.IHdpServerWorkingCopy;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUIPlugin;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpWizardHandle;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.wst.server.core.IServerWorkingCopy;

abstract class ServerComposite extends Composite {

	private static final transient HdpUILogger logger = new HdpUILogger(ServerComposite.class);

	/**
	 * Always an EditorPartAdapter created in the constructor; subclasses pass it to their editor
	 * composites.
	 */
	protected IHdpEditorPart editorPart;

	protected FormToolkit toolkit;
	protected ScrolledForm form;

	/**
	 * Receives the title, description, image and every message shown by this page and by the
	 * adapter.
	 */
	protected IHdpWizardHandle handle;

	protected IHdpServerWorkingCopy serverCopy;

	public ServerComposite(Composite parent, IHdpWizardHandle handle) {
		super(parent, SWT.NONE);

		this.handle = handle;
		this.handle.setTitle(Messages.ServerComposite_wizardTitle);
		this.handle.setDescription(Messages.ServerComposite_wizardDescription);
		this.handle.setImageDescriptor(HdpUIPlugin.getImageDescriptor(HdpUIPlugin.__IMG_WIZ_HADOOP));

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		this.setLayout(layout);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		this.setLayoutData(layoutData);
		this.editorPart = new EditorPartAdapter();
		// getFormToolkit makes a new FormToolkit on each call, so this single toolkit is kept and
		// shared with subclasses.
		this.toolkit = this.editorPart.getFormToolkit(parent.getDisplay());

		this.form = toolkit.createScrolledForm(this);
		GridLayout formLayout = new GridLayout();
		formLayout.marginTop = 0;
		formLayout.marginLeft = 0;
		form.setLayout(formLayout);
		GridData formLayoutData = new GridData(GridData.FILL_BOTH);
		form.setLayoutData(formLayoutData);

		GridLayout bodyLayout = new GridLayout();
		bodyLayout.marginTop = 0;
		bodyLayout.marginLeft = 0;
		form.getBody().setLayout(bodyLayout);
		GridData bodyLayoutData = new GridData(GridData.FILL_BOTH);
		form.getBody().setLayoutData(bodyLayoutData);
	}

	public void setServer(IServerWorkingCopy copy) {

		logger.log(HdpLogger.FINEST, "setRuntime", "start");

		// Cleared first, so a null copy, or one that cannot be adapted, leaves serverCopy null
		// rather than keeping the previous server.
		this.serverCopy = null;
		if (copy != null) {
			this.serverCopy = (IHdpServerWorkingCopy) copy.loadAdapter(IHdpServerWorkingCopy.class, null);
		}

		logger.log(HdpLogger.FINEST, "setRuntime", "end");

	}

	/**
	 * Lets the wizard ask whether the page's current server copy passes this page's checks.
	 */
	public abstract boolean isValid();

	/**
	 * Shows the result of this page's checks as a message on the handle.
	 */
	public abstract void validate();

	final class EditorPartAdapter implements IHdpEditorPart {

		private ServerComposite owner;

		EditorPartAdapter() {
			this.owner = ServerComposite.this;
		}

		/**
		 * A null message clears the wizard message, any other text is shown as an error, and
		 * update() refreshes the handle in both cases.
		 */
		public final void setErrorMessage(String message) {
			if (message == null) {
				owner.handle.setMessage("", IMessageProvider.NONE);
			} else {
				owner.handle.setMessage(message, IMessageProvider.ERROR);
			}
			owner.handle.update();
		}

		public final void setHelp(Control control, String id) {
			this.owner.handle.setHelp(control, id);
		}

		/**
		 * Always editable, since the page runs inside a wizard rather than a read-only editor.
		 */
		public final boolean isReadOnly() {
			return false;
		}

		@Override
		public final void execute(IUndoableOperation op) {
			try {
				// Runs with no progress monitor and no adaptable; any exception is shown as an
				// error message instead of being passed on.
				op.execute(null, null);
			} catch (Exception e) {
				setErrorMessage(e.getMessage());
			}
		}

		@Override
		public final FormToolkit getFormToolkit(Display display) {
			return new FormToolkit(display);
		}

	}

}
