/*
 * Shows a two-column form for adding or editing one named property. It holds an editable name
 * combo, a server value field, a client value field when the store is writable, and read-only
 * default, example and description fields filled from the configuration that matches the name.
 * Each edit writes straight into the dialog's name or PropertyValue, then calls updateOkButton to
 * re-check whether OK is enabled. The caller reads the result back through getName and getValue.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class PropertyDialog extends HdpDialog
{
   private static final transient HdpUILogger logger = new HdpUILogger(PropertyDialog.class);
   /**
    * Known property configurations keyed by name; they supply the combo choices and the default,
    * example and description texts.
    */
   private Map<String, IHdpPropertyConfiguration> configurations;
   /**
    * The properties already set. Names held here are left out of the combo, and its read-only flag
    * decides which value fields exist and which value is compared with the default.
    */
   private PropertySet store;
   /**
    * Null means the dialog adds a new property; after any edit of the combo it holds the trimmed
    * combo text.
    */
   private String name;
   private PropertyValue value;
   public PropertyDialog(Shell shell, IUIHelpSystem helpSystem, Map<String, IHdpPropertyConfiguration> configurations, PropertySet store, String name,PropertyValue value)
   {
      super(shell, helpSystem);
      logger.log( HdpLogger.FINEST, "CONSTRUCT", "");
      this.configurations = configurations; 
      this.store = store; 
      this.name = name; 
      // A null value is replaced with an empty PropertyValue, so value is never null after
      // construction; a given value is edited in place.
      if( value == null )
      {
         this.value = new PropertyValue();
      }
      else
      {
         this.value = value;
      }
   }

   
   protected void configureShell(Shell newShell)
   {
      logger.log( HdpLogger.FINEST, "configureShell", "");
      super.configureShell(newShell);
      // A null name selects the add title, any other name the edit title.
      if( this.name == null )
      {
         newShell.setText( Messages.PropertyDialog_DialogAddTitle);
      }
      else
      {
         newShell.setText(Messages.PropertyDialog_DialogEditTitle);
      }
      
   }
   
   protected Control createDialogArea(Composite parent)
   {
      logger.log( HdpLogger.FINEST, "createDialogArea", "start");
      // The anonymous listeners below reach the dialog's name and value through this reference.
      final PropertyDialog self = this;
      IHdpPropertyConfiguration config = null;
      if( this.name != null ) 
      { 
          config = this.configurations.get(this.name);
      } 
      
      Composite global = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
      layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
      layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
      layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
      global.setLayout(layout);
      global.setLayoutData( new GridData(GridData.FILL_BOTH ) ); 
      global.setFont(parent.getFont());
      
      Label label = new Label(global, SWT.NONE);
      label.setText(Messages.PropertyDialog_NameLabel);
      final CCombo combo = new CCombo(global, SWT.BORDER);
      combo.setEditable(true);
      combo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      if( this.name != null ) 
      {
         // The text is set before the combo's listener is added further down, so no modify event
         // calls updateOkButton before the OK button exists.
         combo.setText( this.name );
      }
      // Offers every configured name, sorted, except those the store already holds; when editing,
      // the edited name is in the store, so it appears only as the combo text.
      String[] props = this.configurations.keySet().toArray( new String[this.configurations.size()] );
      
      Arrays.sort(props);
      for (int bi =0; bi < props.length; bi++)
      {
         if (!store.hasValue(props[bi]))
         {
            combo.add(props[bi]);
         }
      }

      // details
      if( this.store.isReadOnly() )
      { 
         // In read-only mode one generic value label is used; otherwise this field is labelled as
         // the server value and a client field follows.
         label = new Label(global, SWT.NONE);
         label.setText(Messages.PropertyDialog_ValueLabel);
      }
      else 
      {
         label = new Label(global, SWT.NONE);
         label.setText(Messages.PropertyDialog_ServerValueLabel);
      }
      final Text valueText = new Text(global, SWT.BORDER);
      valueText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      if( this.value.getServerValue() != null )
      { 
         valueText.setText(this.value.getServerValue());
      }
      
      valueText.addModifyListener(new ModifyListener() 
         {
            public void modifyText(ModifyEvent e)
            {
               // Text is trimmed, so clearing the field stores an empty string, which
               // updateOkButton compares the same way as an unset value.
               self.value.setServerValue( valueText.getText().trim() );
               updateOkButton();
            }
         });
      
      // Only a writable store gets a client field, and for such a store updateOkButton compares
      // the client value rather than the server value.
      if( ! this.store.isReadOnly() )
      {   
          label = new Label(global, SWT.NONE);
          label.setText(Messages.PropertyDialog_ClientValueLabel);
          final Text clientValueText = new Text(global, SWT.BORDER);
          clientValueText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
          if( this.value.getClientValue() != null )
          { 
              clientValueText.setText(this.value.getClientValue());
          }
          
          clientValueText.addModifyListener(new ModifyListener() 
             {
                public void modifyText(ModifyEvent e)
                {
                   self.value.setClientValue( clientValueText.getText().trim() );
                   updateOkButton();
                }
             });
      }
      // default
      label = new Label(global, SWT.NONE);
      label.setText(Messages.PropertyDialog_DefaultValueLabel);
      final Text defaultValueText = new Text(global, SWT.BORDER | SWT.READ_ONLY);
      defaultValueText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      if( config != null)
      {
         defaultValueText.setText(orEmpty(config.getDefaultValue()));
      }
      
      // example
      label = new Label(global, SWT.NONE);
      label.setText(Messages.PropertyDialog_ExampleValueLabel);
      final Text exampleValueText = new Text(global, SWT.BORDER | SWT.READ_ONLY);
      exampleValueText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
      if( config != null)
      {
         exampleValueText.setText(orEmpty(config.getExampleValue()));
      }
      
      // description
      label = new Label(global, SWT.NONE);
      label.setText(Messages.PropertyDialog_DescriptionLabel);
      final Text descriptionText = new Text(global, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
      GridData gd = new GridData(GridData.FILL_BOTH);
      // Asks for room for about ten lines of description, 480 pixels wide; longer text scrolls.
      gd.heightHint = descriptionText.getLineHeight() * 10;
      gd.widthHint = 480;
      descriptionText.setLayoutData( gd);
      if( config != null)
      {
         descriptionText.setText(orEmpty(config.getDescription()));
      }
      
      combo.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e) 
         {
            // The combo accepts any typed string; when it matches no configuration, the default,
            // example and description fields keep the text they already had.
            self.name = combo.getText().trim();
            if( self.name != null )
            {
               IHdpPropertyConfiguration config = self.configurations.get(self.name);
               if( config != null )
               {
                  defaultValueText.setText(orEmpty(config.getDefaultValue()));
                  exampleValueText.setText(orEmpty(config.getExampleValue()));
                  descriptionText.setText(orEmpty(config.getDescription()));
               }
            }
            updateOkButton();
         }
      });
      

      
      Dialog.applyDialogFont(global);

      logger.log( HdpLogger.FINEST, "createDialogArea", "end");      
      return global;
   }
   
   /**
    * The OK button is created by the superclass button bar, after the dialog area, so the first
    * enablement check has to run here.
    */
   protected Control createButtonBar(Composite parent)
   {
      Control control = super.createButtonBar(parent);
      updateOkButton();
      return control;
   }
   /**
    * Update the enablement of the OK button.  If there are any errors,
    * then disable the button.  
    */
   private void updateOkButton()
   {
      // OK stays disabled when the name is unset, is stored under another entry than the one being
      // edited, or has no configuration, or when the compared value (empty when unset) equals the
      // default (empty when there is no default). For example, with default "8080", entering "8080"
      // disables OK.
      boolean error = false;
      
      if( this.name == null  || this.value == null)
      {
         error = true;
      }
      // The name being edited is stored with the very entry that the dialog edits.
      if( this.store.hasValue( this.name ) && this.store.getEntry( this.name ) != this.value )
      { 
         error = true;
      }
      IHdpPropertyConfiguration config = this.configurations.get(this.name);
      if( config == null )
      {
         error = true;
      } 
      else if(this.value != null)
      {
          String defaultValue = config.getDefaultValue();
          String comparedValue = this.value.getServerValue();
          if( this.store.isReadOnly() )
          {
             if( orEmpty( comparedValue ).equals( orEmpty( defaultValue ) ) )
             {
                error = true;
             }
          } 
          else
          {
             // In a writable store the server value is ignored: with default "10", server "20" and
             // client "10", OK stays disabled.
             comparedValue = this.value.getClientValue();
             if( orEmpty( comparedValue ).equals( orEmpty( defaultValue ) ) )
             {
                error = true;
             }
          }
      }
      getButton(IDialogConstants.OK_ID).setEnabled(!error);
   }
   
   /**
    * Maps null to an empty string, so a missing value and a missing default compare equal to empty
    * ones.
    */
   private static String orEmpty(String val)
   {
      if( val != null ) { return val; } else { return "";}
   }

   public final String getName()
   {
      return this.name;
   }

   /**
    * Returns the object given to the constructor when one was given, carrying every edit made in
    * the dialog.
    */
   public final PropertyValue getValue()
   {
      return this.value;
   }
}
