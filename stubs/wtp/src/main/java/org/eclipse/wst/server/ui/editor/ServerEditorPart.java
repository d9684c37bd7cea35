// Stand-in of the WTP type ServerEditorPart, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui.editor;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wst.server.core.IServerWorkingCopy;

/**
 * A page of the server editor. It edits the server working copy of its IServerEditorPartInput;
 * the server editor saves the server, so the page itself never saves or gets dirty.
 */
public abstract class ServerEditorPart extends EditorPart {
	protected IServerWorkingCopy server;
	protected boolean readOnly;
	private FormToolkit toolkit;
	private String errorMessage;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		if (input instanceof IServerEditorPartInput) {
			server = ((IServerEditorPartInput) input).getServer();
			readOnly = ((IServerEditorPartInput) input).isServerReadOnly();
		}
	}

	protected FormToolkit getFormToolkit(Display display) {
		if (toolkit == null)
			toolkit = new FormToolkit(display);
		return toolkit;
	}

	/** Runs a change of the server; its failure becomes the page's error message. */
	public void execute(IUndoableOperation operation) {
		try {
			// Runs the operation at once, with no undo history, while WTP runs it through the
			// server editor's command manager so it can be undone.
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

	@Override
	public void dispose() {
		if (toolkit != null)
			toolkit.dispose();
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
