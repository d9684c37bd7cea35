/*
 * Builds one form-editor page for the module whose runtime module is named "hadoop" inside a
 * server configuration: a table of deploy fields, a collapsible table of service ports, and five
 * property editors, one per config file. setServerConfigurationWorkingCopy picks the module, and
 * reload then rebuilds every cell editor from the working copies. reload does nothing until
 * createComposite has built the tables, and it reads serverConfigurationWorkingCopy directly, so
 * that setter must run first. Each cell edit becomes its own command passed to editorPart.execute.
 * The two reset buttons run a default command and then call reload, so the tables show the new
 * values.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDeployField;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModuleWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServicePort;
import com.fentalio.hdp.eclipse.server.common.IHdpServerServiceWorkingCopy;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerDefaultCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerDefaultServicePortCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerDeployModifyCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerModuleModifyCommand;
import com.fentalio.hdp.eclipse.server.core.command.HdpServerServicePortCommand;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorComposite;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpEditorPart;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Keeps the widgets and working copies that createComposite, reload and the listeners share
 * between calls.
 */
class HadoopSettingsEditorComposite implements IHdpEditorComposite {

	// logger
	private static final transient HdpUILogger logger = new HdpUILogger(
			HadoopSettingsEditorComposite.class);

	/**
	 * Receives every command through execute, and has its error message cleared on each reload.
	 */
	private IHdpEditorPart editorPart;

	/**
	 * Set by setServerConfigurationWorkingCopy. Supplies the runtime configuration, the items for
	 * select fields and the kerberos modules.
	 */
	private IHdpServerConfigurationWorkingCopy serverConfigurationWorkingCopy;

	/**
	 * The module whose runtime module is named "hadoop". While it is null, reload empties the
	 * deploy table and stops before touching ports or property editors.
	 */
	private IHdpServerModuleWorkingCopy hadoopServerModuleWorkingCopy;

	private Table deployFieldsTable;
	/**
	 * One TableEditor per changeable deploy field, in field order, replaced on each reload.
	 */
	private TableEditor[] deployFieldEditors;
	private Button resetDefaultButton;

	private Table servicePortsTable;
	/**
	 * Gets one entry per port row during reload and is cleared before each rebuild.
	 */
	private ArrayList<TableEditor> servicePortEditors = new ArrayList<TableEditor>();

	/**
	 * One editor per config file, created in createComposite and given the current working copy on
	 * each reload.
	 */
	private HdpHadoopPropertyEditor[] settingComposites;

	/**
	 * Only stores the editor part. No widgets exist until createComposite runs.
	 */
	public HadoopSettingsEditorComposite(IHdpEditorPart editorPart) {
		logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
		this.editorPart = editorPart;
	}

	@Override
	public void createComposite(FormToolkit toolkit, Composite parent) {
		Section section;
		Composite composite;
		Composite buttonComposite;

		// The page is built top to bottom in call order: this deploy section, then the service
		// ports section, then the five property editors, all added to parent.
		section = toolkit.createSection(parent, Section.TITLE_BAR
				| Section.DESCRIPTION);
		section.setText(Messages.EditorPartHdpHadoop_DeploySection);
		section.setDescription(Messages.EditorPartHdpHadoop_DeployDescription);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));

		composite = toolkit.createComposite(section);
		GridLayout layout = new GridLayout();
		// Two columns: the table on the left and the button column on the right.
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 15;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		toolkit.paintBordersFor(composite);
		section.setClient(composite);

		// create table for deploy fields
		deployFieldsTable = toolkit.createTable(composite, SWT.FULL_SELECTION
				| SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		deployFieldsTable.setHeaderVisible(true);
		deployFieldsTable.setLinesVisible(true);
		TableLayout tableLayout = new TableLayout();
		TableColumn tableColumn = new TableColumn(deployFieldsTable, SWT.NONE);
		tableColumn.setText(Messages.EditorPartHdpHadoop_ColumnName);
		// Both columns have weight 8, so they split extra width equally, with minimum widths of 85
		// and 105 pixels.
		tableLayout.addColumnData(new ColumnWeightData(8, 85, true));
		tableColumn = new TableColumn(deployFieldsTable, SWT.NONE);
		tableColumn.setText(Messages.EditorPartHdpHadoop_ColumnValue);
		tableLayout.addColumnData(new ColumnWeightData(8, 105, true));
		deployFieldsTable.setLayout(tableLayout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 400;
		data.heightHint = 160;
		deployFieldsTable.setLayoutData(data);

		buttonComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);
		data = new GridData();
		buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.HORIZONTAL_ALIGN_FILL));

		resetDefaultButton = new Button(buttonComposite, SWT.PUSH);
		resetDefaultButton.setText(Messages.EditorPartHdpHadoop_ButtonDefault);
		data = new GridData(GridData.FILL_HORIZONTAL);
		resetDefaultButton.setLayoutData(data);
		// Asks for confirmation. On Yes it resets the hadoop module to its defaults and calls
		// reload, so that the rebuilt cell editors show the reset values. On No nothing changes.
		resetDefaultButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent selectionEvent) {
				MessageBox messageBox = new MessageBox(parent.getShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox
						.setMessage(Messages.EditorPartHdpHadoop_SetDefault_Confirm);
				messageBox.setText(Messages.EditorPartHdpHadoop_PageTitle);
				int ret = messageBox.open();
				if (ret == SWT.YES) {
					HdpServerDefaultCommand command = new HdpServerDefaultCommand(
							hadoopServerModuleWorkingCopy);
					editorPart.execute(command);

					reload();
				}
			}
		});

		createServicePortsSection(toolkit, parent);

		// The two arrays are paired by index, so configFileNames[i] goes with settingFileNames[i].
		// The loop is bounded by configFileNames.length, so both arrays must keep the same length.
		String[] configFileNames = new String[] { "core", "ndfs", "ddfs",
				"mapred", "yarn" };
		String[] settingFileNames = new String[] {
				Messages.EditorPartHdpHadoop_SETTING_CORE,
				Messages.EditorPartHdpHadoop_SETTING_NDFS,
				Messages.EditorPartHdpHadoop_SETTING_DDFS,
				Messages.EditorPartHdpHadoop_SETTING_MAPRED,
				Messages.EditorPartHdpHadoop_SETTING_YARN, };
		settingComposites = new HdpHadoopPropertyEditor[configFileNames.length];
		for (int index = 0; index < configFileNames.length; index++) {
			logger.log(HdpLogger.FINEST, "createPartControl setting: ",
					configFileNames[index]);
			HdpHadoopPropertyEditor settingComposite = new HdpHadoopPropertyEditor(
					editorPart, configFileNames[index],
					settingFileNames[index]);
			settingComposite.createPartControl(toolkit, parent);
			settingComposites[index] = settingComposite;

			logger.log(HdpLogger.FINEST, "createPartControl setting end: ",
					configFileNames[index]);
		}
	}

	@Override
	public void dispose() {
		logger.log(HdpLogger.FINEST, "dispose", "");
	}

	@Override
	public void init() {
		logger.log(HdpLogger.FINEST, "init", "");
	}

	/**
	 * Does nothing until createComposite has created the table.
	 */
	@Override
	public void setFocus() {
		if (deployFieldsTable != null) {
			deployFieldsTable.setFocus();
		}
	}

	/**
	 * Throws away all cell editors and rows and builds them again from the current working copies.
	 */
	@Override
	public void reload() {
		logger.log(HdpLogger.FINEST, "reload", "");

		// Returns quietly when called before createComposite has run.
		if (deployFieldsTable == null) {
			return;
		}

		IHdpRuntimeConfiguration runtimeConfiguration = this.serverConfigurationWorkingCopy
				.getRuntimeConfiguration();
	
		// Without a runtime configuration the old rows and error message stay as they are.
		if (runtimeConfiguration == null) {
			return;
		}
		editorPart.setErrorMessage(null);

		// The old controls are disposed before removeAll, because they are children of the table
		// and would otherwise stay on top of the new rows. Editors that never got a control are
		// skipped.
		if (deployFieldEditors != null) {
			for (TableEditor deployFieldEditor : deployFieldEditors) {
				if (deployFieldEditor.getEditor() != null) {
					deployFieldEditor.getEditor().dispose();
					deployFieldEditor.dispose();
				}
			}
		}
		this.deployFieldsTable.removeAll();

		// From here on the hadoop module is required. Without it the deploy table stays empty, and
		// the port table and property editors keep their previous contents.
		if (hadoopServerModuleWorkingCopy == null) {
			return;
		}

		if (settingComposites != null) {
			for (HdpHadoopPropertyEditor settingComposite : settingComposites) {
				settingComposite
						.setWorkingCopy(hadoopServerModuleWorkingCopy);
				settingComposite.refreshPropertyItems();
			}
		}

		IHdpDeployField[] deployFields = hadoopServerModuleWorkingCopy
				.getRuntimeModule().getModuleSetting()
				.getChangeableDeployFields();
		deployFieldEditors = new TableEditor[deployFields.length];
		int index = 0;
		for (final IHdpDeployField deployField : deployFields) {
			logger.log(HdpLogger.FINEST, "createDialogArea",
					"fieldt name: " + deployField.getName());

			TableItem tableItem = new TableItem(deployFieldsTable, SWT.NONE);
			tableItem.setText(0, deployField.getName());
			// A stored value wins over the field's default. For example, stored null with default
			// "false" shows an unchecked box.
			String fieldValue = hadoopServerModuleWorkingCopy.getModuleSetting()
					.getDeployPropertyValue(deployField.getName());
			final String displayValue;
			if (fieldValue == null) {
				displayValue = deployField.getDefaultValue();
			} else {
				displayValue = fieldValue;
			}

			// An editor is created for every field. For a type other than bool, string, integer or
			// select, no control is attached and the row shows only the name.
			final TableEditor editor = new TableEditor(deployFieldsTable);

			IHdpDeployField.FieldType fieldType = deployField.getType();
			if (fieldType == IHdpDeployField.FieldType.bool) {
				final Button button = new Button(deployFieldsTable, SWT.CHECK);
				// parseBoolean gives true only for "true" in any case, so any other text shows as
				// unchecked.
				boolean boolSelection = Boolean.parseBoolean(displayValue);
				button.setSelection(boolSelection);
				button.pack();
				button.addSelectionListener(new SelectionListener() {
					// Enables or disables the checkbox according to the field's default value.
					@Override
					public final void widgetDefaultSelected(
							SelectionEvent selectionEvent) {
						final Button button = (Button) editor.getEditor();
						button.setEnabled(Boolean.parseBoolean(deployField
								.getDefaultValue()));
					}

					@Override
					public final void widgetSelected(
							SelectionEvent selectionEvent) {					
						// Stores the state as the string "true" or "false" through a deploy modify
						// command.
						boolean selection = ((Button) editor.getEditor())
								.getSelection();
						HdpServerDeployModifyCommand command = new HdpServerDeployModifyCommand(
								hadoopServerModuleWorkingCopy,
								deployField.getName(),
								Boolean.toString(selection));
						editorPart.execute(command);
						// Toggling kerberosEnable also runs one module modify command for each
						// kerberos module, passing the same checkbox state, so those modules
						// follow the flag.
						if ("kerberosEnable".equals(deployField.getName())) {
							IHdpServerModuleWorkingCopy[] kerberosWorkingCopies = IHdpEngine.API
									.getKerberosServerModulesWorkingCopy(serverConfigurationWorkingCopy);
							if (kerberosWorkingCopies != null) {
								for (IHdpServerModuleWorkingCopy kerberosWorkingCopy : kerberosWorkingCopies) {									
									logger.log(
											HdpLogger.FINEST,
											"reload field checkButton: ",
											"enable kerberos module: "
													+ kerberosWorkingCopy
															.getRuntimeModule()
															.getName() + " "
													+ selection);
									HdpServerModuleModifyCommand command2 = new HdpServerModuleModifyCommand(
											serverConfigurationWorkingCopy,
											kerberosWorkingCopy, selection, true, null);
									editorPart.execute(command2);
								}
							}
						}

					}
				});
				// Keeps the checkbox at its packed width and aligned left instead of stretching
				// across the cell.
				editor.minimumWidth = button.getSize().x;
				editor.horizontalAlignment = SWT.LEFT;
				editor.setEditor(button, tableItem, 1);
			} else if (fieldType == IHdpDeployField.FieldType.string
					|| fieldType == IHdpDeployField.FieldType.integer) {
				// The cell text is filled first, and the Text is created from it. Because the text
				// is set before the modify listener is added, filling it does not run a command.
				tableItem.setText(1, displayValue);
				final Text text = new Text(deployFieldsTable, SWT.NONE);
				text.setText(tableItem.getText(1));
				// Runs on every keystroke. It copies the text back into the cell and executes one
				// deploy modify command per change.
				text.addModifyListener(new ModifyListener() {
					@Override
					public final void modifyText(ModifyEvent modifyEvent) {
						Text text = (Text) editor.getEditor();
						editor.getItem().setText(1, text.getText());
						HdpServerDeployModifyCommand command = new HdpServerDeployModifyCommand(
								hadoopServerModuleWorkingCopy,
								deployField.getName(), text.getText());
						editorPart.execute(command);
					}
				});
				if (fieldType == IHdpDeployField.FieldType.integer) {
					text.addVerifyListener(new VerifyListener() {
						// Builds the text the edit would produce by splicing event.text over
						// start..end, and allows the edit only if the result parses as an int. For
						// example, "80" plus "a" gives "80a", which is rejected. Deleting the last
						// digit gives "", which is also rejected, so the field cannot become
						// empty. Text beyond the int range, such as "2147483648", fails to parse
						// and is rejected too.
						public final void verifyText(VerifyEvent event) {
							Text t = (Text) event.getSource();
							String value = t.getText();

							value = value.substring(0, event.start)
									+ event.text + value.substring(event.end);
							event.doit = false;

							try {
								if (value.length() > 0) {
									// only accept text that is a valid integer
									Integer.parseInt(value);
									event.doit = true;
								}
							} catch (NumberFormatException e) {
								logger.log(
										HdpLogger.FINEST,
										"reload",
										"Field value is not integer: "
												+ deployField.getName());
							}

						}
					});

					editor.horizontalAlignment = SWT.RIGHT;
				}
				text.setEditable(true);
				text.setEnabled(true);
				editor.grabHorizontal = true;
				editor.setEditor(text, tableItem, 1);
			} else if (fieldType == IHdpDeployField.FieldType.select) {
				// The combo text is set before its items are added and before its listener is
				// attached, so the initial value runs no command.
				final CCombo combo = new CCombo(deployFieldsTable, SWT.NONE);				
				tableItem.setText(1, displayValue);
				combo.setText(displayValue);
				// The choices come from the server configuration, based on the field name and the
				// field's own select values.
				String[] items = serverConfigurationWorkingCopy.getFieldSelectItems(
								deployField.getName(),
								deployField.getSelectValues());
				for (String item : items) {
					combo.add(item);
				}
				
				// Each change of the combo text, typed or picked, updates the cell and executes
				// one deploy modify command.
				combo.addModifyListener(new ModifyListener() {
					@Override
					public final void modifyText(ModifyEvent modifyEvent) {
						CCombo combo = (CCombo) editor.getEditor();
						editor.getItem().setText(1, combo.getText());
						HdpServerDeployModifyCommand command = new HdpServerDeployModifyCommand(
								hadoopServerModuleWorkingCopy,
								deployField.getName(), combo.getText());
						editorPart.execute(command);
					}
				});
				
				editor.grabHorizontal = true;
				// The minimum width is the combo's preferred width, so its arrow button stays
				// visible in a narrow column.
				editor.minimumWidth = combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				editor.layout();
				editor.setEditor(combo, tableItem, 1);				
			}
			
			// Keeps deployFieldEditors in the same order as deployFields.
			deployFieldEditors[index++] = editor;
		}

		// service ports section
		if (servicePortEditors != null) {
			// Disposes the previous port controls before the rows that hold them are removed.
			for (TableEditor servicePortEditor : this.servicePortEditors) {
				if (servicePortEditor.getEditor() != null) {
					servicePortEditor.getEditor().dispose();
					servicePortEditor.dispose();
				}
			}
		}
		// Cleared after disposal, so the list ends up holding only the editors created below.
		servicePortEditors.clear();
		servicePortsTable.removeAll();
		IHdpServerServiceWorkingCopy[] serverServices = hadoopServerModuleWorkingCopy
				.getModuleSettingWorkingCopy().getServerServicesWorkingCopy();
		// One row per port of each service. The service description repeats on each of its port
		// rows.
		for (final IHdpServerServiceWorkingCopy serviceWorkingCopy : serverServices) {
			IHdpRuntimeService runtimeService = serviceWorkingCopy
					.getRuntimeService();
			String serviceDescription = runtimeService.getServiceDescription();

			IHdpServerServicePort[] servicePorts = serviceWorkingCopy
					.getServerServicePorts();
			for (IHdpServerServicePort servicePort : servicePorts) {
				IHdpRuntimeServicePort runtimeServicePort = servicePort
						.getRuntimeServicePort();
				final String portName = runtimeServicePort.getPortName();
				int value = servicePort.getValue();
				// A stored value of 0 means unset and shows the runtime default. For example,
				// stored 0 with default 9000 displays 9000.
				if (value == 0) {
					value = runtimeServicePort.getDefaultValue();
				}
				TableItem tableItem = new TableItem(servicePortsTable, SWT.NONE);
				tableItem.setText(0, serviceDescription);
				tableItem.setText(1, portName);
				tableItem.setText(2, Integer.toString(value));
				// The row keeps a reference to its port object.
				tableItem.setData(servicePort);

				final TableEditor portEditor = new TableEditor(
						servicePortsTable);
				final Text portText = new Text(servicePortsTable, SWT.NONE);
				// Filled before the listener is attached, so showing the value runs no command.
				portText.setText(tableItem.getText(2));
				portText.addModifyListener(new ModifyListener() {
					@Override
					public final void modifyText(ModifyEvent modifyEvent) {
						Text text = (Text) portEditor.getEditor();
						String value = text.getText();
						portEditor.getItem().setText(2, text.getText());
						// The verify listener already blocks empty text. This check also keeps
						// parseInt from failing on "".
						if (value.length() > 0) {
							int numValue = Integer.parseInt(value);
							HdpServerServicePortCommand command = new HdpServerServicePortCommand(
									serviceWorkingCopy, portName, numValue);
							editorPart.execute(command);
						}
					}
				});
				portText.addVerifyListener(new VerifyListener() {
					// Applies the same splice-and-parse rule as integer deploy fields. It only
					// checks that the text parses as an int.
					public final void verifyText(VerifyEvent event) {
						Text t = (Text) event.getSource();
						String value = t.getText();

						value = value.substring(0, event.start) + event.text
								+ value.substring(event.end);
						event.doit = false;

						try {
							if (value.length() > 0) {
								// only accept text that is a valid integer
								Integer.parseInt(value);
								event.doit = true;
							}
						} catch (NumberFormatException e) {
							logger.log(HdpLogger.FINEST, "reload",
									"value is not integer: " + value);
						}

					}
				});
				portText.setEditable(true);
				portText.setEnabled(true);
				portEditor.setEditor(portText, tableItem, 2);
				portEditor.horizontalAlignment = SWT.RIGHT;
				portEditor.grabHorizontal = true;

				servicePortEditors.add(portEditor);
			}
		}
	}

	/**
	 * Builds a collapsible section (TWISTIE) holding the port table and its reset button. reload
	 * fills the table.
	 */
	private void createServicePortsSection(FormToolkit toolkit,
			Composite parent) {
		Section section;
		Composite composite;
		Composite buttonComposite;

		section = toolkit.createSection(parent, Section.TITLE_BAR
				| Section.DESCRIPTION | Section.COMPACT | Section.FOCUS_TITLE
				| Section.TWISTIE);
		section.setText(Messages.EditorPartHdpHadoop_HadoopServicePorts);
		section.setDescription(Messages.EditorPartHdpHadoop_HadoopServicePortsDescription);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));

		composite = toolkit.createComposite(section);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		layout.verticalSpacing = 5;
		layout.horizontalSpacing = 15;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		toolkit.paintBordersFor(composite);
		section.setClient(composite);

		// create table for service ports
		servicePortsTable = new Table(composite, SWT.BORDER | SWT.SINGLE
				| SWT.H_SCROLL | SWT.V_SCROLL);
		servicePortsTable.setHeaderVisible(true);
		servicePortsTable.setLinesVisible(true);
		TableLayout tableLayout = new TableLayout();
		TableColumn tableColumn = new TableColumn(servicePortsTable, SWT.NONE);
		tableColumn.setText(Messages.EditorPartHdpHadoop_ColumnServiceName);
		// Weights 5, 5 and 2 give the value column 2/12 of any extra width, with a minimum of 25
		// pixels.
		tableLayout.addColumnData(new ColumnWeightData(5, 85, true));
		tableColumn = new TableColumn(servicePortsTable, SWT.NONE);
		tableColumn.setText(Messages.EditorPartHdpHadoop_ColumnPortName);
		tableLayout.addColumnData(new ColumnWeightData(5, 85, true));
		tableColumn = new TableColumn(servicePortsTable, SWT.NONE);
		tableColumn.setText(Messages.EditorPartHdpHadoop_ColumnPortValue);
		tableLayout.addColumnData(new ColumnWeightData(2, 25, true));
		servicePortsTable.setLayout(tableLayout);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 400;
		data.heightHint = 200;
		servicePortsTable.setLayoutData(data);

		// remove table editor
		if (servicePortEditors != null) {
			for (TableEditor servicePortEditor : this.servicePortEditors) {
				if (servicePortEditor.getEditor() != null) {
					servicePortEditor.getEditor().dispose();
					servicePortEditor.dispose();
				}
			}
		}

		buttonComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);
		data = new GridData();
		buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING
				| GridData.HORIZONTAL_ALIGN_FILL));

		Button resetDefaultPortsButton = new Button(buttonComposite, SWT.PUSH);
		resetDefaultPortsButton.setText(Messages.EditorPartHdpHadoop_ButtonResetDefaultPorts);
		data = new GridData(GridData.FILL_HORIZONTAL);
		resetDefaultPortsButton.setLayoutData(data);
		// Asks for confirmation. On Yes it resets every service port of the hadoop module settings
		// and calls reload to rebuild the port rows.
		resetDefaultPortsButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent selectionEvent) {
				MessageBox messageBox = new MessageBox(parent.getShell(),
						SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox
						.setMessage(Messages.EditorPartHdpHadoop_DefaultPortsConfirm);
				messageBox.setText(Messages.EditorPartHdpHadoop_PageTitle);
				int ret = messageBox.open();
				if (ret == SWT.YES) {
					HdpServerDefaultServicePortCommand command = new HdpServerDefaultServicePortCommand(
							hadoopServerModuleWorkingCopy
									.getModuleSettingWorkingCopy());
					editorPart.execute(command);
					
					reload();
				}
			}
		});

	}

	/**
	 * Finds the module whose runtime module is named "hadoop". If there are several, the last one
	 * wins. If there is none, the field keeps its previous value. This setter does not call
	 * reload, so the caller must.
	 */
	public final void setServerConfigurationWorkingCopy(
			IHdpServerConfigurationWorkingCopy serverConfigurationWorkingCopy) {
		this.serverConfigurationWorkingCopy = serverConfigurationWorkingCopy;
		
		for (IHdpServerModuleWorkingCopy serverModuleWorkingCopy : this.serverConfigurationWorkingCopy
				.getServerModulesWorkingCopy()) {
			if ("hadoop".equals(serverModuleWorkingCopy
					.getRuntimeModule().getName())) {
				hadoopServerModuleWorkingCopy = serverModuleWorkingCopy;
			}
		}
		
		if (hadoopServerModuleWorkingCopy == null) {
			logger.log(HdpLogger.FINEST,
					"setServerConfigurationWorkingCopy",
					"_hadoopServerModule is null");
		} else {
			logger.log(HdpLogger.FINEST, "setServerConfigurationWorkingCopy",
					"_hadoopServerModule set");
		}
	}

}
