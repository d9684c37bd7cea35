/*
 * Answers the shell engine's user prompts through dialogs: confirmations, free input, plain
 * messages and keyboard-interactive prompts use Swing JOptionPane, while sudo passwords, user
 * passwords and OK/Cancel messages use SWT and JFace dialogs. Each SWT entry point looks for the
 * active workbench window's shell and opens its dialog there. Without one it hands a small
 * Runnable to Display.getDefault().syncExec. The Runnable opens the same dialog on the display's
 * active shell and stores the answer in a field, which the caller reads once syncExec returns. A
 * cancelled password dialog yields null.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.engine.IHdpShellUI;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

final class DialogPrompter implements IHdpShellUI
{
	@Override
	public boolean showConfirm(String message)
	{
		int ret;
		ret = JOptionPane.showConfirmDialog(null, message);
		// Only YES counts as consent; NO, CANCEL and closing the window all return false.
		if(ret == JOptionPane.YES_OPTION)
			return true;
		return false;
	}

	@Override
	public String requestInput(String title, String prompt)
	{
		return JOptionPane.showInputDialog(title, prompt);
	}

	@Override
	public void showMessage(String message)
	{
		JOptionPane.showMessageDialog(null, message);
	}

	/**
	 * Builds one form with the instruction text on top and a labelled field for each prompt.
	 * echo[i] chooses a plain text field or a masked password field, so echo needs at least as
	 * many entries as prompt. Returns the typed values in prompt order, or null when the user
	 * cancels or closes the dialog. The title joins dest and title with ": ", e.g. "host1: Login".
	 */
	@Override
	public String[] promptKeyboardInteractive(String dest, String title, String text, String[] prompt, boolean[] echo)
	{
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1
				, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		gbc.weightx = 1.0;
		// The instruction label fills the whole first row, and the prompt rows start at gridy 1.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		panel.add(new JLabel(text), gbc);
		gbc.gridy++;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		JTextField[] texts = new JTextField[prompt.length];
		for (int i = 0; i < prompt.length; i++)
		{
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 0;
			gbc.weightx = 1;
			panel.add(new JLabel(prompt[i]), gbc);
			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weighty = 1;
			if (echo[i])
				texts[i] = new JTextField(20);
			else
				texts[i] = new JPasswordField(20);
			panel.add(texts[i], gbc);
			gbc.gridy++;
		}
		// Only OK collects the answers; the fields are read after the modal dialog has returned.
		if (JOptionPane
				.showConfirmDialog(null, panel, dest + ": " + title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)
				== JOptionPane.OK_OPTION)
		{
			String[] response = new String[prompt.length];
			for (int i = 0; i < prompt.length; i++)
				response[i] = texts[i].getText();
			return response;
		} else
		{
			return null;
		}
	}

	@Override
	public String getSudoPassword(String host)
	{
		Shell activeShell = null;
		// getActiveWorkbenchWindow is null, for example, when called outside the UI thread. The
		// syncExec branch then runs the dialog on the UI thread and blocks this thread until it
		// closes.
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null)
		{
			activeShell = activeWorkbenchWindow.getShell();
		}
		if (activeShell != null)
		{
			return DialogPrompter.showSudoDialog(activeShell, host);
		} else
		{
			// The runner carries the host in and the password out, since a Runnable cannot return
			// a value.
			SudoPasswordRunner runner = new SudoPasswordRunner();
			runner.host = host;
			Display.getDefault().syncExec(runner);
			return runner.result;
		}
	}

	@Override
	public String getUserPassword(String host, String user)
	{
		Shell activeShell = null;
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null)
		{
			activeShell = activeWorkbenchWindow.getShell();
		}
		if (activeShell != null)
		{
			return DialogPrompter.showUserPasswordDialog(activeShell, host, user);
		} else
		{
			// Same fallback as getSudoPassword; host and user go in, and the password, or null on
			// cancel, comes out.
			UserPasswordRunner runner = new UserPasswordRunner();
			runner.host = host;
			runner.user = user;
			Display.getDefault().syncExec(runner);
			return runner.result;
		}
	}

	@Override
	public boolean displayMessage(String message)
	{
		// Same shell lookup and syncExec fallback as getSudoPassword, but the answer is true only
		// when the user presses OK.
		Shell activeShell = null;
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow != null)
		{
			activeShell = activeWorkbenchWindow.getShell();
		}
		if (activeShell != null)
		{
			return DialogPrompter.showMessageBox(activeShell, message);
		} else
		{
			MessageBoxRunner runner = new MessageBoxRunner();
			runner.message = message;
			Display.getDefault().syncExec(runner);
			return runner.result;
		}
	}

	/**
	 * Asks an OK/Cancel question; returns true when the user confirms.
	 */
	private static boolean showMessageBox(Shell activeShell, String message)
	{
		MessageBox dialog = new MessageBox(activeShell, SWT.OK | SWT.CANCEL | SWT.ICON_QUESTION);
		dialog.setText(Messages.UsernamePasswordDialog_DialogTitle);
		dialog.setMessage(message);
		int ret = dialog.open();
		if (ret == SWT.OK)
			return true;
		return false;
	}

	/**
	 * Bridges displayMessage into syncExec; result stays false unless OK was pressed.
	 */
	final class MessageBoxRunner implements Runnable
	{
		String message;
		boolean result;

		@Override
		public void run()
		{
			Shell activeShell = Display.getDefault().getActiveShell();
			result = DialogPrompter.showMessageBox(activeShell, message);
		}
	};

	final class UserPasswordRunner implements Runnable
	{
		String host;
		String user;
		String result;

		@Override
		public void run()
		{
			Shell activeShell = Display.getDefault().getActiveShell();
			result = DialogPrompter.showUserPasswordDialog(activeShell, host, user);

		}
	};

	final class SudoPasswordRunner implements Runnable
	{
		String host;
		String result;

		@Override
		public void run()
		{
			Shell activeShell = Display.getDefault().getActiveShell();
			result = DialogPrompter.showSudoDialog(activeShell, host);
		}
	};

	/**
	 * Opens the sudo password dialog; returns the password, or null if cancelled.
	 */
	private static String showSudoDialog(Shell shell, String host)
	{
		final SudoPasswordDialog dialog = new SudoPasswordDialog(shell, host);
		// Blocking open keeps open() from returning until the dialog closes, so the return code
		// and password read next are final.
		dialog.setBlockOnOpen(true);
		dialog.open();
		int ret = dialog.getReturnCode();
		if (ret == Window.OK)
			return dialog.getPassword();
		return null;
	}

	/**
	 * Opens the user password dialog; returns the password, or null if cancelled.
	 */
	private static String showUserPasswordDialog(Shell shell, String host, String user)
	{
		UsernamePasswordDialog dialog = new UsernamePasswordDialog(shell, host, user);
		// Blocks as in showSudoDialog, so getReturnCode reflects the button that closed the
		// dialog.
		dialog.setBlockOnOpen(true);
		dialog.open();
		int ret = dialog.getReturnCode();
		if (ret == Window.OK)
			return dialog.getPassword();
		return null;
	}
}
