/*
 * Builds a three-column table of project, path and HDFS path from the HDFS adapter. It skips
 * resources whose id already belongs to one of the configuration's modules. Each row carries its
 * module as item data, and okPressed reads that back from the selected row into selectedModule
 * before the dialog closes. The OK button starts disabled and only the table's selection listener
 * enables it. This keeps okPressed from reading a selection index of -1.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.core.HdpCorePlugin;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsAdapter;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResource;
import com.fentalio.hdp.eclipse.server.core.server.IHdpHdfsResourceConfiguration;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wst.server.core.IModule;

/**
 * Dialog listing the HDFS resources of the workspace projects that the server does not hold yet;
 * OK hands on the selected one through getSelectedModule.
 */
class AddHdfsResourceDialog extends HdpDialog {
	private IHdpHdfsResourceConfiguration configuration;

	private Table table;

	private IModule selectedModule;

	public AddHdfsResourceDialog(Shell parentShell, IHdpEditorPart editorPart,
			IHdpHdfsResourceConfiguration configuration) {
		super(parentShell, editorPart);
		this.configuration = configuration;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.HdfsResourceDialog_DialogTitle);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		new Label(composite, SWT.NONE).setText(Messages.HdfsResourceDialog_Projects);

		// SINGLE selection makes getSelectionIndex name the one chosen row, which okPressed relies
		// on.
		table = new Table(composite, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 450;
		data.heightHint = 150;
		table.setLayoutData(data);
		String[] headers = { Messages.HdfsResourceDialog_ColumnProject, Messages.HdfsResourceDialog_ColumnPath,
				Messages.HdfsResourceDialog_ColumnHdfsPath };
		for (String header : headers) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(header);
			column.setWidth(150);
		}

		IHdfsAdapter adapter = HdpCorePlugin.getHdfsAdapter();
		// Compares by resource id rather than by module. Any available module whose resource id
		// matches a configured one is hidden, even if it is a different module object.
		Set<String> configured = new HashSet<String>();
		for (IModule module : configuration.getModules()) {
			// Null modules and modules with no HDFS resource add nothing to the set.
			IHdpHdfsResource resource = module == null ? null : adapter.getHdpHdfsResource(module);
			if (resource != null) {
				configured.add(resource.getResourceId());
			}
		}
		for (IModule module : adapter.getAvailableHdpHdfsResources()) {
			IHdpHdfsResource resource = module == null ? null : adapter.getHdpHdfsResource(module);
			// A row is shown only for a module whose resource id is not configured yet. With
			// nothing to show, the table stays empty and OK can never be enabled.
			if (resource == null || configured.contains(resource.getResourceId())) {
				continue;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, resource.getProject().getName());
			item.setText(1, resource.getPath());
			String hdfsPath = adapter.getHdpHdfsPath(resource);
			// A missing HDFS path shows as an empty cell, since SWT's setText does not accept
			// null.
			item.setText(2, hdfsPath == null ? "" : hdfsPath);
			// Keeping the module on the row lets okPressed return it without a second lookup.
			item.setData(module);
		}

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getButton(IDialogConstants.OK_ID).setEnabled(table.getSelectionIndex() >= 0);
			}
		});
		Dialog.applyDialogFont(composite);
		return composite;
	}

	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// Nothing is selected until the user picks a row.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return control;
	}

	protected void okPressed() {
		// getSelectedModule stays null when the dialog is cancelled, because only this method sets
		// it.
		selectedModule = (IModule) table.getItem(table.getSelectionIndex()).getData();
		super.okPressed();
	}

	public final IModule getSelectedModule() {
		return selectedModule;
	}
}
