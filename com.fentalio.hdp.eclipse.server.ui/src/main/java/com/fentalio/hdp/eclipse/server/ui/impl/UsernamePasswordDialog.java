/*
 * Modal JFace dialog that shows the target host and user name, then asks for that user's password
 * in a masked field. Host and user appear as read-only labels, and only the password can be
 * edited. An extra button with id 22 empties the password field without closing the dialog. On OK
 * the trimmed password is saved before the widgets go away, so getPassword can return it
 * afterwards. After Cancel it stays null.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class UsernamePasswordDialog extends Dialog
{
	private String host;
	private String user;
	private String password;
	private Text passwordField;

	public UsernamePasswordDialog(Shell parentShell, String host, String user)
	{
		super(parentShell);
		this.host = host;
		this.user = user;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.UsernamePasswordDialog_DialogTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite panel = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) panel.getLayout();
		// The default dialog area uses a GridLayout; two columns put each caption beside its
		// value, giving three rows for host, user and password.
		layout.numColumns = 2;

		{
			Label label = new Label(panel, SWT.RIGHT);
			label.setText(Messages.UsernamePasswordDialog_Host);
			label = new Label(panel, SWT.SINGLE);
			GridData gdt = new GridData(GridData.FILL_HORIZONTAL);
			label.setLayoutData(gdt);
			label.setText(this.host);
		}
		{
			Label label = new Label(panel, SWT.RIGHT);
			label.setText(Messages.UsernamePasswordDialog_User);
			label = new Label(panel, SWT.SINGLE);
			GridData gdt = new GridData(GridData.FILL_HORIZONTAL);
			label.setLayoutData(gdt);
			label.setText(this.user);
		}
		{
			Label label = new Label(panel, SWT.RIGHT);
			label.setText(Messages.UsernamePasswordDialog_Password);
			this.passwordField = new Text(panel, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);
			GridData gdt = new GridData(GridData.FILL_HORIZONTAL);
			this.passwordField.setLayoutData(gdt);
		}
		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// Id 22 must match the check in buttonPressed, which handles this button instead of
		// closing the dialog.
		createButton(parent, 22, "Reset All", false);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// Only the password is cleared; host and user are labels, so the button changes nothing
		// else.
		if (buttonId == 22)
		{
			this.passwordField.setText("");
		} else
		{
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed()
	{
		// Captured before super.okPressed() closes the dialog and disposes the field; leading and
		// trailing spaces are removed, so "  secret " is stored as "secret".
		this.password = this.passwordField.getText().trim();
		super.okPressed();
	}

	public String getPassword()
	{
		// Returns null unless the dialog was closed with OK.
		return this.password;
	}
}
