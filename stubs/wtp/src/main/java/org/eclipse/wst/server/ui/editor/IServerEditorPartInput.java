// Stand-in of the WTP type IServerEditorPartInput, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui.editor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.server.core.IServerWorkingCopy;

/** What a server editor hands its pages and sections: the server being edited. */
public interface IServerEditorPartInput extends IEditorInput {
	IServerWorkingCopy getServer();

	boolean isServerReadOnly();
}
