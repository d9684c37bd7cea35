/*
 * Builds a collapsible form section that lists the server and client Hadoop properties of one sub
 * setting of a module in a three-column table (name, type, value), beside Add, Edit, Remove and
 * Default buttons. refreshPropertyItems rebuilds the rows from the working copy through
 * getPropertySet and lays an editable Text over each value cell. Edits made in that Text, results
 * of the add and edit dialogs, removals and resets to defaults are all sent to the editor part as
 * commands. createPartControl must run before refreshPropertyItems, because it creates the table
 * and buttons that refresh uses. setWorkingCopy must run before the buttons can act.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.EHdpPropertyType;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpPropertyConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSetting;
import com.fentalio.hdp.eclipse.server.common.IHdpServerSubSetting;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerDefaultCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerPropertyModifyCommand;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Manage Hadoop Specific Properties Setting Page.
 * 
 */
class HdpHadoopPropertyEditor {

	private static final transient HdpUILogger LOGGER = new HdpUILogger(HdpHadoopPropertyEditor.class);

	private IHdpEditorPart editorPart;

	private String subSettingName;

	private String moduleName;

	private Table propertyTable;

	/**
	 * One editor per table row, kept in row order, so a row index picks out its editor as well;
	 * null until the first refresh.
	 */
	private ArrayList<TableEditor> tableEditors;

	private Button addButton, editButton, removeButton, defaultButton;

	/**
	 * Row index of the current table selection; -1 means none, and the Edit and Remove handlers
	 * return early on it.
	 */
	private int selectedIndex = -1;
	
	/**
	 * Null until setWorkingCopy is called; getPropertySet and the Add, Edit and Default handlers
	 * return early while it is null.
	 */
	private IHdpServerModuleWorkingCopy workingCopy;

	/**
	 * Constructor.
	 * 
	 * @param editorPart
	 *            editor part
	 * @param subSettingName
	 *            sub setting name
	 * @param moduleName
	 *            module name
	 */
	public HdpHadoopPropertyEditor(final IHdpEditorPart editorPart,
			final String subSettingName, final String moduleName) {
		// Only stores the arguments; no widgets exist until createPartControl is called.
		super();
		LOGGER.log(HdpLogger.FINEST, "CONSTRUCT", "");

		this.editorPart = editorPart;
		this.subSettingName = subSettingName;
		this.moduleName = moduleName;
	}

	public final void setWorkingCopy(final IHdpServerModuleWorkingCopy workingCopy) {
		this.workingCopy =workingCopy;
	}
	
	/**
	 * Create Hadoop property section
	 * 
	 * @param toolkit
	 *            FormToolkit
	 * @param parent
	 *            parents SWT Composite
	 */
	public final void createPartControl(final FormToolkit toolkit,
			final Composite parent) {
		LOGGER.log(HdpLogger.FINEST, "createPartControl", "start");

		// The twistie makes the section collapsible; its title is bound to the module name, and
		// its description to the module and sub setting names.
		Section propertySection = toolkit.createSection(parent,
				Section.DESCRIPTION | ExpandableComposite.TITLE_BAR
						| ExpandableComposite.COMPACT
						| ExpandableComposite.FOCUS_TITLE
						| ExpandableComposite.TWISTIE);
		propertySection.setText(NLS.bind(
				Messages.EditorPartHdpHadoopProperty_HadoopProperties,
				moduleName));
		propertySection.setDescription(NLS.bind(
				Messages.EditorPartHdpHadoopProperty_HadoopPropertiesDescription,
				moduleName,
				subSettingName));
		propertySection.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite propertyClient = toolkit.createComposite(propertySection);
		GridLayout clientLayout = new GridLayout();
		// Two columns: the property table on the left, the stacked buttons on the right.
		clientLayout.numColumns = 2;
		clientLayout.marginHeight = 5;
		clientLayout.marginWidth = 10;
		clientLayout.verticalSpacing = 5;
		clientLayout.horizontalSpacing = 15;
		propertyClient.setLayout(clientLayout);
		propertyClient.setLayoutData(new GridData(
				GridData.FILL_BOTH));
		toolkit.paintBordersFor(propertyClient);
		propertySection.setClient(propertyClient);

		propertyTable = new Table(propertyClient, SWT.SINGLE
				| SWT.H_SCROLL
				| SWT.V_SCROLL
				| SWT.BORDER);
		propertyTable.setHeaderVisible(true);
		propertyTable.setLinesVisible(true);
		propertyTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// Stores the selected row for Edit and Remove and enables both buttons; if
					// anything throws, the selection is cleared and both buttons are disabled
					// again.
					selectedIndex = propertyTable.getSelectionIndex();
					editButton.setEnabled(true);
					removeButton.setEnabled(true);
				} catch (Exception ex) {
					LOGGER.log(HdpLogger.INFO, "selectItem", "Fail to get selected item", ex);
					selectedIndex = -1;
					editButton.setEnabled(false);
					removeButton.setEnabled(false);
				}
			}
		});

		TableLayout propertyLayout = new TableLayout();
		TableColumn propertyField = new TableColumn(propertyTable, SWT.NONE);
		propertyField.setText(Messages.EditorPartHdpHadoopProperty_ColumnName);
		// Weight 5, minimum 85 pixels, resizable; with weights 5, 2 and 8 and the 400 pixel width
		// hint, the columns get about 133, 53 and 213 pixels.
		propertyLayout.addColumnData(new ColumnWeightData(5, 85, true));

		TableColumn typeField = new TableColumn(propertyTable, SWT.NONE);
		typeField.setText(Messages.EditorPartHdpHadoopProperty_ColumnType);
		propertyLayout.addColumnData(new ColumnWeightData(2, 25, true));
		
		TableColumn valueField = new TableColumn(propertyTable, SWT.NONE);
		valueField.setText(Messages.EditorPartHdpHadoopProperty_ColumnValue);
		propertyLayout.addColumnData(new ColumnWeightData(8, 105, true));
		
		propertyTable.setLayout(propertyLayout);
		GridData propertyTableData = new GridData(GridData.FILL_BOTH);
		propertyTableData.widthHint = 400;
		propertyTableData.heightHint = 200;
		propertyTable.setLayoutData(propertyTableData);

		// Disposes the Text controls and editors left from an earlier build; the list itself is
		// replaced on the next refresh.
		if (tableEditors != null) {
			for (TableEditor editor : tableEditors) {
				if (editor.getEditor() != null) {
					editor.getEditor().dispose();
					editor.dispose();
				}
			}
		}

		Composite buttonArea = new Composite(propertyClient, SWT.NONE);
		GridLayout buttonAreaGridLayout = new GridLayout();
		buttonAreaGridLayout.marginHeight = 0;
		buttonAreaGridLayout.marginWidth = 0;
		buttonArea.setLayout(buttonAreaGridLayout);
		GridData buttonAreaGridData = new GridData();
		buttonArea.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.HORIZONTAL_ALIGN_FILL));
		addButton = new Button(buttonArea, SWT.PUSH);
		addButton.setText(Messages.EditorPartHdpHadoopProperty_ButtonAddProperty);
		GridData addButtonGridData = new GridData(
				GridData.FILL_HORIZONTAL);
		addButton.setLayoutData(addButtonGridData);
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// default properties of the sub setting
				Map<String, IHdpPropertyConfiguration> serverDefaultProperty = new HashMap<String, IHdpPropertyConfiguration>();
				// If the default configurations cannot be read, the failure is logged and the
				// dialog still opens with an empty map; with no working copy, no dialog opens at
				// all.
				try{
					if (workingCopy == null) {
						return;
					}
					serverDefaultProperty = workingCopy.getRuntimeModule().getDefaultPropertyConfigurations(
							subSettingName);
				} catch (Exception e) {
					LOGGER.log(HdpLogger.WARNING,"createPartControl", "Fail to retrieve setting properties, "+e.getMessage(), e);
				}

				// Passing the current property set with a null name and value opens the dialog for
				// a new property rather than an edit.
				PropertyDialog dialog = new PropertyDialog(parent.getShell(), editorPart,
						serverDefaultProperty,
						getPropertySet(),
						null, null);
				dialog.open();
				LOGGER.log(HdpLogger.FINEST,"createPartControl", "add dialog return "+ dialog.getReturnCode());

				if (dialog.getReturnCode() == Window.OK) {
					String propertyName = dialog.getName();
					PropertyValue values = dialog.getValue();
					
					String serverValue = values.getServerValue();
					String clientValue = values.getClientValue();
					
					// A null value means that side was not given in the dialog, so no command is
					// sent for it; setting only the server side touches only the server side.
					if (serverValue != null) {
						HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
								EHdpPropertyType.server,
								propertyName, serverValue);
						editorPart.execute(command);
					}

					if (clientValue != null) {
						HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
								EHdpPropertyType.client,
								propertyName, clientValue);
						editorPart.execute(command);
					}

					LOGGER.log(HdpLogger.FINEST,"createPartControl", "add property: "+ propertyName
							+ "," + values);
					// Rebuilds every row from the working copy, so the new property shows up in
					// sorted order with its own inline editor.
					refreshPropertyItems();
				}
			}
		});

		editButton = new Button(buttonArea, SWT.PUSH);
		editButton.setText(Messages.EditorPartHdpHadoopProperty_ButtonEditProperty);
		GridData editButtonGridData = new GridData(
				GridData.FILL_HORIZONTAL);
		editButton.setLayoutData(editButtonGridData);
		editButton.setEnabled(false);

		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (selectedIndex < 0) {
					return;
				}
				// The property name comes from column 0 of the selected row, and its current value
				// from a freshly built property set, not from the table.
				TableItem item = propertyTable.getItem(selectedIndex);
				String propertyName = item.getText(0);
				PropertySet setProperties = getPropertySet();
				PropertyValue currentValue= setProperties.getEntry(propertyName);

				Map<String, IHdpPropertyConfiguration> serverDefaultProperty = new HashMap<String, IHdpPropertyConfiguration>();
				try{
					if (workingCopy == null) {
						return;
					}
					serverDefaultProperty = workingCopy.getRuntimeModule().getDefaultPropertyConfigurations(
							subSettingName);
				} catch (Exception e) {
					LOGGER.log(HdpLogger.WARNING,"createPartControl", "Fail to retrieve setting properties, "+e.getMessage(), e);
				}
				
				// Passing the name and current value opens the dialog in edit mode for that
				// property.
				PropertyDialog dialog = new PropertyDialog(parent.getShell(), editorPart,
						serverDefaultProperty,
						setProperties, propertyName, currentValue);
				dialog.open();

				LOGGER.log(HdpLogger.FINEST,"createPartControl", "add dialog return "+ dialog.getReturnCode());

				if (dialog.getReturnCode() == Window.OK) {
					PropertyValue values = dialog.getValue();

					LOGGER.log(HdpLogger.FINEST,"createPartControl", "update property: "+ propertyName
							+ "," + values);

					String serverValue = values.getServerValue();
					String clientValue = values.getClientValue();

					// As when adding, only the sides for which the dialog returned a non-null
					// value are written.
					if (serverValue != null) {
						HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
								EHdpPropertyType.server,
								propertyName, serverValue);
						editorPart.execute(command);
					}

					if (clientValue != null) {
						HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
								EHdpPropertyType.client,
								propertyName, clientValue);
						editorPart.execute(command);
					}
					refreshPropertyItems();
				}
			}
		});

		removeButton = new Button(buttonArea, SWT.PUSH);
		removeButton.setText(Messages.EditorPartHdpHadoopProperty_ButtonRemoveProperty);
		GridData removeButtonGridData = new GridData(
				GridData.FILL_HORIZONTAL);
		removeButton.setLayoutData(removeButtonGridData);
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (selectedIndex < 0) {
					return;
				}

				// Copied so that later changes to the field cannot alter the row index used by
				// this removal.
				int propertySelected = selectedIndex;
				LOGGER.log(HdpLogger.FINEST, "removeSitePropertyItem",
						"selected: " + propertySelected);

				TableItem item = propertyTable.getItem(propertySelected);
				String removedName = item.getText(0);
				// The item data holds the type tag set in addSettingPropertyItem; it decides which
				// sides get a modify command with a null value.
				String type = (String) item.getData();
				
                if ("Both".equals(type)) {
    				// server property
                    HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
    						EHdpPropertyType.server,
    						removedName, null);
    				editorPart.execute(command);
    				// client property
    				HdpServerPropertyModifyCommand clientCommand = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
    						EHdpPropertyType.client,
    						removedName, null);
    				editorPart.execute(clientCommand);
				} else if ("Server".equals(type)) {
					// server property
					HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
							EHdpPropertyType.server,
							removedName, null);
					editorPart.execute(command);
				} else if ("Client".equals(type)) {
					HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
							EHdpPropertyType.client,
							removedName, null);
					editorPart.execute(command);
				}

				// Removes the row and the editor at the same index, which relies on the two lists
				// staying aligned; the remaining rows are not rebuilt.
				propertyTable.remove(propertySelected);
				TableEditor removedEditor = tableEditors
						.remove(propertySelected);
				Control removedControl = removedEditor.getEditor();
				if (removedControl != null) {
					removedControl.dispose();
					removedEditor.dispose();
				}

				// Update the column width
				int width = propertyTable.getColumn(1).getWidth();
				propertyTable.getColumn(1).pack();
				propertyTable.getColumn(1).setWidth(width);

				// reset button status
				selectedIndex = -1;
				removeButton.setEnabled(false);
				editButton.setEnabled(false);
			}
		});
		
		defaultButton = new Button(buttonArea, SWT.PUSH);
		defaultButton.setText(Messages.EditorPartHdpHadoopProperty_ButtonDefaultProperty);
		GridData defaultButtonGridData = new GridData(
				GridData.FILL_HORIZONTAL);
		defaultButton.setLayoutData(defaultButtonGridData);
		defaultButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (workingCopy == null) {
					return;
				}

                // Nothing changes unless the user answers Yes; only then is the default command
                // run for this sub setting and the table rebuilt.
                final MessageBox messageBox = new MessageBox(parent.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                String text = NLS.bind(Messages.EditorPartHdpHadoopProperty_DefaultConfirm, moduleName);
                messageBox.setMessage(text);
                messageBox.setText(Messages.EditorPartHdpHadoopProperty_HadoopProperties);
                int response = messageBox.open();
                if (response == SWT.YES) {
        			HdpServerDefaultCommand command = new HdpServerDefaultCommand(workingCopy, subSettingName);
        			editorPart.execute(command);
        			refreshPropertyItems();
                }
			}
		});

		LOGGER.log(HdpLogger.FINEST, "createPartControl", "end");
	}

	/**
	 * Disposes every old inline editor and clears all rows, the selection and the button states,
	 * then adds rows for each property name in sorted order. When isBoth is true a name gets a
	 * single Both row showing the server value. Otherwise it gets a Server row and then a Client
	 * row, each only if that value is non-null. For example, server "1" and client "2" without
	 * isBoth give the rows "Server 1" and "Client 2".
	 */
	final void refreshPropertyItems() {
		if (tableEditors != null) {
			for (TableEditor editor : tableEditors) {
				if (editor.getEditor() != null) {
					editor.getEditor().dispose();
					editor.dispose();
				}
			}
		}

		propertyTable.removeAll();
		selectedIndex = -1;
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		// A fresh list, so indices start again at 0 to match the freshly added rows.
		tableEditors = new ArrayList<TableEditor>();

		PropertySet properties = getPropertySet();
		for (String name : properties.getSortedNames()) {
			PropertyValue values = properties.getEntry(name);
			String serverValue = values.getServerValue();
			String clientValue = values.getClientValue();

			if (values.isBoth()) {
				addSettingPropertyItem(name, "Both", Messages.EditorPartHdpHadoopProperty_Both, serverValue);
			} else {
				if (serverValue != null) {
					addSettingPropertyItem(name, "Server", Messages.EditorPartHdpHadoopProperty_Server,
							serverValue);
				}

				if (clientValue != null) {
					addSettingPropertyItem(name, "Client", Messages.EditorPartHdpHadoopProperty_Client,
							clientValue);
				}
			}
		}
	}

	/**
	 * The type tag is stored as item data and decides which commands are sent; the label is only
	 * shown in column 1. Each row gets its own Text laid over its value cell.
	 */
	private void addSettingPropertyItem(final String name, final String type, final String label, final String value) {
		LOGGER.log(HdpLogger.FINEST,"addSettingPropertyItem", "name: " + name + ", value: " + value);

		TableItem item = new TableItem(propertyTable, SWT.NONE);
		item.setData(type);
		item.setText(0, name);
		item.setText(1, label);

		final TableEditor tableEditor = new TableEditor(propertyTable);
		// A null value leaves column 2 empty, so the Text below starts out with an empty string.
		if (value != null) {
			item.setText(2, value);
		}

		final Text valueText = new Text(propertyTable, SWT.NONE);
		valueText.setText(item.getText(2));
		valueText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent event) {
				// Each modification copies the text into column 2 and sends one command per side
				// of the row; a Both row sends a server command and then a client command.
				Text text = (Text) tableEditor.getEditor();
				tableEditor.getItem().setText(2, text.getText());

				if ("Both".equals(type)) {
					// server property
					HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
							EHdpPropertyType.server,
							name, text.getText());
					editorPart.execute(command);
	
					// client property
					HdpServerPropertyModifyCommand clientCommand = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
							EHdpPropertyType.client,
							name, text.getText());
					editorPart.execute(clientCommand);
				} else if ("Server".equals(type)) {
					// server property
					HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
							EHdpPropertyType.server,
							name, text.getText());
					editorPart.execute(command);
				} else if ("Client".equals(type)) {
					// client property
					HdpServerPropertyModifyCommand command = new HdpServerPropertyModifyCommand(workingCopy, subSettingName,
							EHdpPropertyType.client,
							name, text.getText());
					editorPart.execute(command);
				}

			}
		});
		valueText.setEditable(true);
		valueText.setEnabled(true);
		// The Text is stretched to the full width of the value cell.
		tableEditor.grabHorizontal = true;
		tableEditor.setEditor(valueText, item, 2);
		// Appended last, so its position in the list matches the index of the row just added.
		tableEditors.add(tableEditor);
	}

	/**
	 * Builds a new set on every call: server properties first, then client properties, so a name
	 * set on both sides carries both values. With no working copy the set stays empty.
	 */
	private PropertySet getPropertySet() {
		PropertySet setProperties = new PropertySet(false);

		if (workingCopy == null) {
			return setProperties;
		}
	
		IHdpServerSetting setting = workingCopy.getModuleSetting();
		IHdpServerSubSetting subSetting = setting.getSubSetting(subSettingName);

		// server property set
		for (String key : subSetting.getPropertyNames(EHdpPropertyType.server)) {
			setProperties.setServerValue(key, subSetting.getPropertyValue(EHdpPropertyType.server, key));
		}

		// client property set
		for (String key : subSetting.getPropertyNames(EHdpPropertyType.client)) {
			setProperties.setClientValue(key, subSetting.getPropertyValue(EHdpPropertyType.client, key));
		}

		return setProperties;
	}
}
