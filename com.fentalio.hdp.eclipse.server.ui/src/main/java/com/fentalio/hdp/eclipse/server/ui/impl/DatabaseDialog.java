/*
 * Shows a form of five labelled text fields (name, driver, URL, user, password), filled from the
 * given database when editing and empty when adding. On OK it builds a new database from the
 * fields through IHdpCommon.API and keeps it for getDatabase. The name field's listener and the
 * button-bar setup both call updateOkButton. That method turns OK on only for a trimmed, non-empty
 * name not found in names, though the edited database may keep its own name. JFace builds the
 * dialog area before the button bar, so the OK button does not exist while the fields are being
 * created.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding (database null) or editing one database connection. OK stays disabled while
 * the name is empty or names another database; getDatabase returns the connection entered.
 */
class DatabaseDialog extends HdpDialog
{
   /**
    * Names already in use. They are compared with the trimmed name text; this class only reads the
    * list.
    */
   private ArrayList<String> names;
   /**
    * Holds the database being edited, or null when adding. okPressed replaces it with the newly
    * created one.
    */
   private IHdpDatabase database;
   private Text nameText;
   private Text driverText;
   private Text urlText;
   private Text userText;
   private Text passwordText;

   public DatabaseDialog(Shell shell, IUIHelpSystem helpSystem, ArrayList<String> names, IHdpDatabase database)
   {
      super(shell, helpSystem);
      this.names = names;
      this.database = database;
   }

   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      newShell.setText(Messages.DatabaseDialog_DialogTitle);
   }

   protected Control createDialogArea(Composite parent)
   {
      // JFace's dialog area is a Composite with a GridLayout, which the cast relies on. Two
      // columns put each label beside its text field.
      Composite global = (Composite) super.createDialogArea(parent);
      ((GridLayout) global.getLayout()).numColumns = 2;

      boolean edit = this.database != null;
      this.nameText = createText(global, Messages.DatabaseDialog_NameLabel, edit ? this.database.getName() : null, SWT.NONE);
      this.driverText = createText(global, Messages.DatabaseDialog_DriverLabel, edit ? this.database.getDriver() : null, SWT.NONE);
      this.urlText = createText(global, Messages.DatabaseDialog_UrlLabel, edit ? this.database.getURL() : null, SWT.NONE);
      this.userText = createText(global, Messages.DatabaseDialog_UserLabel, edit ? this.database.getUser() : null, SWT.NONE);
      this.passwordText = createText(global, Messages.DatabaseDialog_PasswordLabel, edit ? this.database.getPassword() : null, SWT.PASSWORD);

      // The listener is added only after the fields are filled. Otherwise setText would call
      // updateOkButton before the OK button exists.
      this.nameText.addModifyListener(new ModifyListener()
         {
            public void modifyText(ModifyEvent e)
            {
               updateOkButton();
            }
         });
      Dialog.applyDialogFont(global);
      return global;
   }

   /**
    * Adds a label and then a text field, which fill the two cells of one grid row. The width hint
    * asks for 300 pixels. A null value leaves the field empty, since SWT's setText rejects null.
    */
   private static Text createText(Composite parent, String label, String value, int style)
   {
      new Label(parent, SWT.NONE).setText(label);
      Text text = new Text(parent, SWT.BORDER | style);
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.widthHint = 300;
      text.setLayoutData(gd);
      if( value != null )
      {
         text.setText(value);
      }
      return text;
   }

   protected Control createButtonBar(Composite parent)
   {
      Control control = super.createButtonBar(parent);
      // Sets the first state of OK once the button exists; when adding, the empty name disables
      // it.
      updateOkButton();
      return control;
   }

   private void updateOkButton()
   {
      String name = this.nameText.getText().trim();
      // The edited database may keep its own name.
      boolean taken = this.names.contains(name) && (this.database == null || !name.equals(this.database.getName()));
      // Example with names ["dev", "prod"] while editing "dev": " dev " trims to "dev", which is
      // its own name, so OK is enabled; "prod" is taken, so OK is disabled.
      getButton(IDialogConstants.OK_ID).setEnabled(name.length() > 0 && !taken);
   }

   protected void okPressed()
   {
      // Every field but the password is trimmed, so spaces at either end of the password are kept.
      this.database = IHdpCommon.API.createDatabase(this.nameText.getText().trim(), this.driverText.getText().trim(),
            this.urlText.getText().trim(), this.userText.getText().trim(), this.passwordText.getText());
      // The database is set before the dialog closes, so it is ready when open() returns.
      super.okPressed();
   }

   /**
    * After Cancel this is still the constructor's database, which is null when adding.
    */
   public final IHdpDatabase getDatabase()
   {
      return this.database;
   }
}
