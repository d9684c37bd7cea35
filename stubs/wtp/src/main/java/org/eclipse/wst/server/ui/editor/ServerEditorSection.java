// Stand-in of the WTP type ServerEditorSection, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui.editor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.server.core.IServerWorkingCopy;

/** A section of a server editor page. It edits the server working copy of its IServerEditorPartInput. */
public abstract class ServerEditorSection {
	protected IServerWorkingCopy server;
	protected boolean readOnly;
	private FormToolkit toolkit;
	private String errorMessage;

	public void init(IEditorSite site, IEditorInput input) {
		if (input instanceof IServerEditorPartInput) {
			server = ((IServerEditorPartInput) input).getServer();
			readOnly = ((IServerEditorPartInput) input).isServerReadOnly();
		}
	}

	public void createSection(Composite parent) {
	}

	protected FormToolkit getFormToolkit(Display display) {
		if (toolkit == null)
			toolkit = new FormToolkit(display);
		return toolkit;
	}

	/** Runs a change of the server; its failure becomes the section's error message. */
	public void execute(IUndoableOperation operation) {
		try {
			// Runs at once with no undo history, unlike WTP, which goes through the editor's
			// command manager.
			operation.execute(new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			setErrorMessage(e.getMessage());
		}
	}

	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void dispose() {
		if (toolkit != null)
			toolkit.dispose();
	}
}
