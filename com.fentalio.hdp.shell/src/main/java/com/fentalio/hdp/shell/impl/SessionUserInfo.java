/*
 * Answers JSch's yes/no, password and keyboard-interactive prompts with Swing dialogs, and keeps
 * passwords in a static table shared by all instances under a cache key. The constructor and
 * promptPassword take a cached password first, so only the first session for a key shows a
 * password dialog. A typed password stays in the instance until cachePassword is called, which the
 * executor does only after a successful connect. Once a key has a cached password, showMessage
 * stays silent.
 */
package com.fentalio.hdp.shell.impl;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * <p>
 * Session用户信息提供者
 * </p>
 */

final class SessionUserInfo implements UIKeyboardInteractive, UserInfo {
	/** 用户密码内存缓冲 */
	private static Hashtable<String, String> passwordCache = new Hashtable();

	/** 密码缓冲键 */
	private String cacheKey;

	/** 用户密码 */
	private String password;

	/** 是否显示消息 */
	private boolean showMessages = true;

	/**
	 * Seeding from the shared cache here means a key that already connected once never reaches the
	 * password dialog.
	 */
	SessionUserInfo(String cacheKey) {
		this.cacheKey = cacheKey;
		password = passwordCache.get(cacheKey);
	}

	/** 设置是否显示消息框 */
	final void setShowMessages(boolean showMessages) {
		this.showMessages = showMessages;
	}

	public final String getPassword() {
		return password;
	}

	public final boolean promptYesNo(String message) {
		Object[] options = { "yes", "no" };
		JDialog dialogOnTop;
		// 设置为前台窗口
		(dialogOnTop = new JDialog()).setAlwaysOnTop(true);
		int result;
		// Index 0 is the "yes" option; "no" gives 1 and closing the dialog gives
		// JOptionPane.CLOSED_OPTION (-1), so both of those return false.
		if ((result = JOptionPane.showOptionDialog(dialogOnTop, message, "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
				options[0])) == 0)
			return true;
		return false;
	}

	/**
	 * Returning null means this object never supplies a key passphrase.
	 */
	public final String getPassphrase() {
		return null;
	}

	public final boolean promptPassphrase(String message) {
		return true;
	}

	/**
	 * Returns false only when the user cancels or closes the dialog; a cached password returns
	 * true with no dialog.
	 */
	public final boolean promptPassword(String message) {
		// 从缓冲中读取密码
		if (password == null)
			password = passwordCache.get(cacheKey);
		// 如果密码缓冲中存在用户密码
		if (password != null)
			return true;
		// 创建密码字段
		JTextField passwordField = new JPasswordField(20);
		Object[] objects = { passwordField };
		JDialog dialogOnTop;
		// 设置窗口为前台窗口
		(dialogOnTop = new JDialog()).setAlwaysOnTop(true);
		int result;
		// 提示输入密码
		if ((result = JOptionPane.showConfirmDialog(dialogOnTop, objects, message, JOptionPane.OK_CANCEL_OPTION)) == JOptionPane.OK_OPTION) {
			// The typed text is held only in this instance; it reaches the shared cache only
			// through cachePassword.
			password = passwordField.getText();
			return true;
		}
		return false;
	}

	public final void showMessage(String message) {
		// Once a key has a cached password, messages are suppressed even when showMessages is
		// true.
		if (!showMessages || passwordCache.get(cacheKey) != null)
			return;
		JOptionPane.showMessageDialog(null, message);
	}

	/**
	 * Expects echo to have at least as many entries as prompts; returns one answer per prompt in
	 * the same order, or null on cancel.
	 */
	public final String[] promptKeyboardInteractive(String destination, String username, String instruction, String[] prompts, boolean[] echo) {
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		JPanel panel;
		(panel = new JPanel()).setLayout(new GridBagLayout());

		gbc.weightx = 1.0D;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		panel.add(new JLabel(instruction), gbc);
		// The instruction fills row 0; each prompt then takes its own row below it, with the label
		// in column 0 and the field in column 1.
		gbc.gridy++;

		gbc.gridwidth = GridBagConstraints.RELATIVE;
		JTextField[] textFields = new JTextField[prompts.length];
		for (int i = 0; i < prompts.length; i++) {
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = 0;
			gbc.weightx = 1.0D;
			panel.add(new JLabel(prompts[i]), gbc);

			gbc.gridx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weighty = 1.0D;
			// A false echo flag gets a JPasswordField so the input is masked.
			if (echo[i])
				textFields[i] = new JTextField(20);
			else
				textFields[i] = new JPasswordField(20);
			panel.add(textFields[i], gbc);
			gbc.gridy++;
		}

		if (JOptionPane.showConfirmDialog(null, panel, destination + ": " + username, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
			String[] response = new String[prompts.length];
			for (int i = 0; i < prompts.length; i++) {
				response[i] = textFields[i].getText();
			}
			return response;
		}
		return null;
	}

	/** 缓冲用户口令字 */
	final void cachePassword() {
		// A null password, for example after a cancelled prompt, leaves the cache unchanged;
		// otherwise any earlier entry for the key is replaced.
		if (password != null)
			passwordCache.put(cacheKey, password);
	}

	/** 判断是否已经缓冲了密码 */
	final boolean hasCachedPassword() {
		if (passwordCache.get(cacheKey) != null)
			return true;
		return false;
	}
}
