/*
 * Services an editor part offers its sections: a read-only flag, running undoable operations, a
 * form toolkit per display, plus help.
 */
package com.fentalio.hdp.eclipse.server.ui.internal;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IHdpEditorPart extends IUIHelpSystem {

	boolean isReadOnly();

	void execute(IUndoableOperation operation);

	FormToolkit getFormToolkit(Display display);

}
