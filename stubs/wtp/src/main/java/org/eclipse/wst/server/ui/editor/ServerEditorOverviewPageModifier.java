// Stand-in of the WTP type ServerEditorOverviewPageModifier, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.ui.editor;

import org.eclipse.wst.server.ui.AbstractUIControl;

/** Changes the controls of a server editor's overview page. */
public abstract class ServerEditorOverviewPageModifier extends AbstractUIControl {
}
