/*
 * Collects the SSH host, port, user and remote working directory for an install, checks them over
 * SSH, and lets the user pick a Java home found on the remote host. The constructor seeds the
 * fields, the text listeners overwrite them as the user types, and callers read them back through
 * the getters once the dialog closes. Any real edit marks the dialog unvalidated, which disables
 * OK and enables Test. Test runs validate(true): it checks the fields, opens a shell, creates and
 * lists the working directory, then refills the Java home combo from the JDKs it finds.
 * createButtonBar runs a quiet validate(false) once the OK button exists.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpJDKInfo;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.common.ShellOptions;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.io.StringWriter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog sets up the SSH connection and working directory of a remote
 * install and lets choose the Java home found on the remote host
 * 
 */
class HdpInstallSetupDialog extends HdpDialog {
	private static final transient HdpUILogger logger=new HdpUILogger(HdpInstallSetupDialog.class);
	
	/**
	 * Current values shown in the dialog; the listeners store trimmed text, or null when a field
	 * is blank, and the getters return whatever is here when the dialog closes.
	 */
	private String host;
    private int port;
    private String user;
    private String workingDirectory;
    /**
     * Starts as the constructor value and is replaced by a combo selection or by the first JDK a
     * successful validate finds.
     */
    private String javaHome;
    
    private Text hostText;
    private Text portText;
    private Text userText;
    private Text workingDirectoryText;
    private Combo javaHomeCombo;
    private Button testButton;
    
	/**
	 * Last value passed to setValidated; it decides which of Test and OK is enabled.
	 */
	private boolean valid = true;

	/**
	 * @param parent
	 * @param helpSystem
	 * @param host
	 * @param port
	 * @param user
	 * @param workingDirectory
	 * @param javaHome
	 */
	public HdpInstallSetupDialog(Shell parent, IUIHelpSystem helpSystem,
			String host, int port, String user, String workingDirectory, String javaHome) {
		// Only stores the values; no widgets exist and no check is made until the dialog area and
		// button bar are built.
		super(parent, helpSystem);
		logger.log(HdpLogger.FINEST,"CONSTRUCT", "" );
		this.host = host;
		this.port = port;
		this.user = user;
		this.workingDirectory = workingDirectory;
		this.javaHome=javaHome;
	}

	/**
	 * @return Returns the host.
	 */
	public final String getHost() {
		return host;
	}

	/**
	 * @return Returns the port.
	 */
	public final int getPort() {
		return port;
	}

	/**
	 * @return Returns the user.
	 */
	public final String getUser() {
		return user;
	}

	/**
	 * @return Returns the workingDirectory.
	 */
	public final String getWorkingDirectory() {
		return workingDirectory;
	}
	
	/**
	 * Returns the constructor value unless the user picked another combo entry or a Test run
	 * replaced the list.
	 */
	public final String getJavaHome() {
		return javaHome;
	}

	@Override
	protected void configureShell(Shell shell) {
		logger.log(HdpLogger.FINEST,"configureShell", "" );
		super.configureShell(shell);
		shell.setText(Messages.HdpInstallMakeSetupDialog_DialogTitle);
	}

	/**
	 * Builds a three-column grid of label, input and a third cell. The third cell holds the Test
	 * button on the host row and empty filler labels on the later rows, so each field starts on a
	 * new row.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		logger.log(HdpLogger.FINEST,"createDialogArea", "start" );
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout;
		{
			layout = new GridLayout();
			layout.numColumns = 3;
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		}
		composite.setLayout(layout);
		{
			GridData d = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(d);
		}
		composite.setFont(parent.getFont());
		
		Label label;
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.HdpInstallMakeSetupDialog_Host);
		hostText = new Text(composite, SWT.BORDER);
		{
			GridData d;
			d = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			d.widthHint = 120;
			hostText.setLayoutData(d);
		}
		// Compares the trimmed text with the stored value so only real edits reset validation; for
		// example, with host "a", typing "a " trims back to "a" and changes nothing.
		hostText.addModifyListener(new ModifyListener() {
			public final void modifyText(ModifyEvent e) {
				final String currentText = hostText.getText().trim();
				if (!currentText.equals(nullToEmpty(host))) {
					host = trimToNull(currentText);
					setValidated(false);
				}
			}
		});
		// Set after the listener is attached; when the stored host is already trimmed, the text
		// matches it and the listener leaves the state alone. This matters because the OK button
		// does not exist yet while the dialog area is being built.
		hostText.setText(nullToEmpty(host));

		testButton = ButtonFactory.createButton(composite, Messages.HdpInstallMakeSetupDialog_SetupTest);
		{
			GridData d;
			d = new GridData(GridData.HORIZONTAL_ALIGN_END);
			testButton.setLayoutData(d);
		}
		// Runs the full check with error dialogs and enables OK only when every step succeeds.
		testButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public final void widgetSelected(SelectionEvent event) {
				boolean s = validate(true);
				getButton(IDialogConstants.OK_ID).setEnabled(s);
			}
		});
		testButton.setEnabled(true);
		

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.HdpInstallMakeSetupDialog_Port);
		portText = new Text(composite, SWT.BORDER);
		{
			GridData d;
			d = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			d.widthHint = 80;
			portText.setLayoutData(d);
		}
		portText.addModifyListener(new ModifyListener() {
			public final void modifyText(ModifyEvent e) {
				// an empty field means the port is not set
				String text = portText.getText().trim();
				// An empty field becomes 0, which validate rejects as an unset port; for example,
				// "22" gives 22, and clearing the field gives 0.
				int currentValue = text.length() == 0 ? 0 : Integer.parseInt(text);
				if (currentValue != port) {
					port = currentValue;
					setValidated(false);
				}
			}
		});
		// Vetoes any insertion containing a non-digit, so the parse above only ever sees digits;
		// pasting "22a" rejects the whole paste. A deletion carries empty text and always passes.
		portText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				char[] chars = new char[e.text.length()];
				e.text.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		// A port of 0 is shown as "0" rather than as an empty field.
		portText.setText(nullToEmpty(Integer.toString(port)));
		portText.setEditable(true);
		
		// Filler for the third column of the port row.
		label = new Label(composite, SWT.NONE);

        label = new Label(composite, SWT.NONE);
        label.setText(Messages.HdpInstallMakeSetupDialog_User);
        userText = new Text(composite, SWT.BORDER);
        {
            GridData d;
            d = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            d.widthHint = 10;
            userText.setLayoutData(d);
        }
        userText.addModifyListener(new ModifyListener() {
            public final void modifyText(ModifyEvent e) {
                final String currentText = userText.getText().trim();
                if (!currentText.equals(nullToEmpty(user))) {
                	user = trimToNull(currentText);
                	setValidated(false);
                }
            }
        });
        userText.setText(nullToEmpty(user));
        userText.setEditable(true);
        
		// Filler for the third column of the user row.
		label = new Label(composite, SWT.NONE);
		
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.HdpInstallMakeSetupDialog_WorkingDirectory);
        workingDirectoryText = new Text(composite, SWT.BORDER);
        {
            GridData d;
            d = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
            d.widthHint = 200;
            workingDirectoryText.setLayoutData(d);
        }
        workingDirectoryText.addModifyListener(new ModifyListener() {
            public final void modifyText(ModifyEvent e) {
                final String currentText = workingDirectoryText.getText().trim();
                if (!currentText.equals(nullToEmpty(workingDirectory))) {
                	workingDirectory = trimToNull(currentText);
                	setValidated(false);
                }
            }
        });
        workingDirectoryText.setText(nullToEmpty(workingDirectory));
        workingDirectoryText.setEditable(true);
		
		
		// Filler for the third column of the working directory row.
		new Label(composite, SWT.NONE);

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.HdpInstallMakeSetupDialog_JAVA_HOME);
		label.setLayoutData(new GridData());
		// Read-only, so the only possible entries are the initial javaHome and the JDK paths added
		// by validate.
		javaHomeCombo = new Combo(composite, SWT.DROP_DOWN  | SWT.READ_ONLY );
		GridData d = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		javaHomeCombo.setLayoutData(d);
		// Every selection writes straight into javaHome; a default selection goes through the same
		// path.
		javaHomeCombo.addSelectionListener(new SelectionListener() {
			@Override
			public final void widgetSelected(SelectionEvent e) {
				javaHome = javaHomeCombo.getText();
			}

			@Override
			public final void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		// A supplied Java home is the only entry until a Test run replaces the list.
		if (javaHome!=null) {
			javaHomeCombo.add(javaHome);
			javaHomeCombo.select(0);
		}

		// Filler for the third column of the Java home row.
		new Label(composite, SWT.NONE);
		
		Dialog.applyDialogFont(composite);
		logger.log(HdpLogger.FINEST,"createDialogArea", "end" );
		return composite;
	}
	
	/**
	 * Runs after the parent creates the OK button, so the quiet check can set its enabled state.
	 * When all four fields are filled, this check already connects over SSH while the dialog
	 * opens.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Control control=super.createButtonBar(parent);
		boolean s=validate(false);
		getButton(IDialogConstants.OK_ID).setEnabled(s);
		return control;
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}
	
	/**
	 * Keeps Test and OK in opposite states: an edit enables Test and disables OK, and a successful
	 * check does the reverse. Both buttons must exist before this is called.
	 */
	private void setValidated(boolean validate) { 
		valid=validate;
		testButton.setEnabled(!valid);
		getButton(IDialogConstants.OK_ID).setEnabled(valid);
	}
	
	/**
	 * Checks host, port, user and working directory in that order and stops at the first missing
	 * one. It then opens a shell, runs mkdir -p and ls -l on the directory, asks for the remote
	 * JDKs and refills the combo. Any failure returns false, with an error dialog only when
	 * displayMsg is set; success calls setValidated(true) and returns true.
	 */
	private boolean validate(boolean displayMsg) {
		logger.log(HdpLogger.INFO,"validate", "" );

		if ((host==null) || (host.length()==0)) {
			logger.log(HdpLogger.INFO,"validateRemote", "SSH Host does not set" );
			if (displayMsg) MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, Messages.HdpInstallMakeSetupDialog_errorHost); 
			return false;
		}
		
		if (port==0) {
			logger.log(HdpLogger.WARNING,"validateRemote", "SSH Port does not set" );
			if (displayMsg) MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, Messages.HdpInstallMakeSetupDialog_errorPort);
			return false;
		}
		
        if ((user==null) || (user.length()==0)) {
            logger.log(HdpLogger.WARNING,"validateRemote", "SSH User does not set" );
            if (displayMsg) MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, Messages.HdpInstallMakeSetupDialog_errorUser); 
            return false;
        }
		
        if ((workingDirectory==null) || (workingDirectory.length()==0)) {
            logger.log(HdpLogger.WARNING, "validateRemote", "SSH User does not set" );
            if (displayMsg) MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, Messages.HdpInstallMakeSetupDialog_errorWorkingDirectory); 
            return false;
        }
        
        // Collect shell output for the log lines; the same writers are reused for every command,
        // so later log lines also contain earlier output.
        StringWriter out = new StringWriter();
        StringWriter err = new StringWriter();
        ISshShell shell=null;
        try {
            logger.log(HdpLogger.INFO,"validateRemote", "SSH connection: host="+host+", port="+port+", user="+user);
            shell = IHdpEngine.API.createSshShell(host,port,user,null,out,err);
            try {
                shell.open();
            } catch (Throwable ex) {
                // Cleared so the finally block does not try to close a shell that never opened.
                shell = null;
                logger.log(HdpLogger.WARNING,"validateRemote", "SSH connection fail message: "+out.toString()+"\n"+err.toString());
                logger.log(HdpLogger.WARNING,"validateRemote", "SSH connection fail: "+ex.getMessage(), ex );
                if (displayMsg) MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, NLS.bind(Messages.HdpInstallMakeSetupDialog_errorConnection,ex.getMessage()));
                return false;
            }
            try {
                String cmd="mkdir";
                // With -p, mkdir also succeeds when the directory already exists and creates any
                // missing parents.
                ShellOptions opt=new ShellOptions(new String[]{"-p", workingDirectory});
                shell.command(out, cmd, opt);
                logger.log(HdpLogger.INFO,"validateRemote", "SSH make working directory: "+workingDirectory+", message: "+out.toString());
            } catch (Throwable ex) {
                logger.log(HdpLogger.WARNING,"validateRemote", "SSH make working directory: "+workingDirectory+", message: "+out.toString()+"\n"+err.toString());
                logger.log(HdpLogger.WARNING,"validateRemote", "SSH fail to make working directory: "+ex.getMessage(), ex );
                if (displayMsg) MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, NLS.bind(Messages.HdpInstallMakeSetupDialog_errorConnection,ex.getMessage()));
                return false;
            }
            try {
                String cmd="ls";
                // Lists the directory to confirm it can be reached; the listing only goes to the
                // log.
                ShellOptions opt=new ShellOptions(new String[]{"-l", workingDirectory});
                shell.command(out, cmd, opt);
                logger.log(HdpLogger.INFO,"validateRemote", "SSH check working directory: "+workingDirectory+", message: "+out.toString());
            } catch (Throwable ex) {
                logger.log(HdpLogger.WARNING,"validateRemote", "SSH fail to check working directory message: "+out.toString()+"\n"+err.toString());
                logger.log(HdpLogger.WARNING,"validateRemote", "SSH fail to check working directory: "+ex.getMessage(), ex );
                if (displayMsg) MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, NLS.bind(Messages.HdpInstallMakeSetupDialog_errorConnection, ex.getMessage()));
                return false;
            }
            // check java_home if it is valid
            IHdpJDKInfo infos[] = IHdpEngine.API.getRemoteJDKInfos(shell);
            // In quiet mode an empty result falls through: the combo is cleared and the dialog is
            // still marked validated.
            if (infos.length==0) {
            	logger.log(HdpLogger.WARNING, "validateRemote", "Cannot find JDK Home at Linux Server");
            	// a missing JDK only fails the validation when messages are displayed
            	if (displayMsg) {
            		MessageDialog.openError(getShell(), Messages.HdpInstallMakeSetupDialog_SSHTesting, Messages.HdpInstallMakeSetupDialog_errorJDK);
            		return false;
            	}
            }
            
            // loading combo
            javaHomeCombo.removeAll();
            for (IHdpJDKInfo t:infos) {
            	javaHomeCombo.add(t.getPath());
            }
			// by default select the first string if available
            if (infos.length>0) {
	            javaHomeCombo.select(0);
	            // javaHome follows the selected first entry; if, for example, two JDKs are found,
	            // the first path replaces the constructor value.
	            javaHome=infos[0].getPath();
            }
            
            // Reached only after every remote step has succeeded.
            setValidated(true);
            
        } finally {
            try {
                // Runs on every return after the shell is created, including the early false
                // returns; close errors are ignored so they cannot change the result.
                if (shell!=null) shell.close();
            } catch (Exception ex) {}
        }
        
		return true;
	}

	/**
     * Convert null to ""
     * @param string String
     * @return String ""
     */
    private static String nullToEmpty(String string) {
        return (string == null ? "" : string);
    }
    
    /**
     * Trim the string and convert "" to null
     * @param string String
     * @return String
     */
    private static String trimToNull(String string) {
        // For example, "  " gives null and " h " gives "h", so a blank field counts as missing in
        // validate.
        String result = string.trim();
        if (result.length() > 0) {
            return result;
        } else {
            return null;
        }
    }

	

}
