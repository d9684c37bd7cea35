/*
 * Builds an SWT table inside a vertically scrolling composite and keeps, row by row, the
 * TableEditor widgets placed in its cells. Callers add columns with addColumn and then call
 * updateLayout, which turns the stored widths and weights into a TableLayout. For rows, addRows
 * reserves an editor list per row index, createItem adds a table row, and the create*Editor
 * methods put a combo, check box or text field into a cell and record its editor under that row
 * index. clearEditors disposes every editor with its control and removes all items. loadImage puts
 * an engine-supplied image into a row's first column and ties the image's life to that row.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

class TableHelper {

	private static final transient HdpUILogger logger = new HdpUILogger(TableHelper.class);

	private FormToolkit toolkit;

	private Composite parent;
	private Table table;

	/**
	 * One ColumnSpec for each addColumn call, in column order; updateLayout reads them by index.
	 */
	private ArrayList<ColumnSpec> columns;
	/**
	 * The outer index is the row index passed to the editor methods; the inner list holds editors
	 * in creation order, so getEditor's column argument is a position in that list, which matches
	 * the table column only when editors are created left to right.
	 */
	private ArrayList<ArrayList<TableEditor>> editors;

	/**
	 * Uses the caller's size hints with no horizontal span, and creates the table through the
	 * toolkit.
	 */
	TableHelper(FormToolkit toolkit, Composite parent, int widthHint, int heightHint) {
		this.columns = new ArrayList<ColumnSpec>();
		this.editors = new ArrayList<ArrayList<TableEditor>>();
		this.toolkit = toolkit;
		this.initTable(parent, widthHint, heightHint, 0);
	}

	// the size arguments are ignored; a fixed size is used
	TableHelper(FormToolkit toolkit, Composite parent, int width, int height, int ignoreWeight) {
		this.columns = new ArrayList<ColumnSpec>();
		this.editors = new ArrayList<ArrayList<TableEditor>>();
		this.toolkit = toolkit;
		this.initTable(parent, 350, 230, 2);
	}

	/**
	 * With no toolkit a plain Table is created; the width and height arguments are not used, and a
	 * 550 by 400 hint applies instead.
	 */
	TableHelper(Composite parent, int width, int height) {
		this.columns = new ArrayList<ColumnSpec>();
		this.editors = new ArrayList<ArrayList<TableEditor>>();
		this.toolkit = null;
		this.initTable(parent, 550, 400, 0);
	}

	/**
	 * Same as the toolkit-free constructor but with a 350 by 450 hint spanning two grid columns.
	 */
	TableHelper(Composite parent, int width, int height, int ignoreWeight) {
		this.columns = new ArrayList<ColumnSpec>();
		this.editors = new ArrayList<ArrayList<TableEditor>>();
		this.toolkit = null;
		this.initTable(parent, 350, 450, 2);
	}

	private void initTable(Composite control, int widthHint, int heightHint, int horizontalSpan) {

		this.parent = control;

		ScrolledComposite scroll = new ScrolledComposite(control,
				SWT.V_SCROLL);
		GridLayout scroollayout = new GridLayout();
		scroll.setLayout(scroollayout);
		GridData scrollData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrollData.widthHint = widthHint;
		scrollData.heightHint = heightHint;
		// A span of 0 keeps GridData's default span of one column.
		if (horizontalSpan > 0) {
			scrollData.horizontalSpan = horizontalSpan;
		}
		scroll.setLayoutData(scrollData);

		if (this.toolkit == null) {
			this.table = new Table(scroll, SWT.SINGLE | SWT.FULL_SELECTION);
		} else {
			this.table = toolkit.createTable(scroll, SWT.SINGLE | SWT.FULL_SELECTION);
		}

		this.table.setHeaderVisible(true);
		this.table.setLinesVisible(true);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		this.table.setLayoutData(gridData);

		scroll.setContent(table);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		// The minimum size is computed once, from the table's state at this point, and this class
		// does not recompute it.
		scroll.setMinSize(table.computeSize(SWT.DEFAULT, SWT.DEFAULT));

	}

	/**
	 * The column's width is not set here; updateLayout applies it. A weight of 0 makes minWidth a
	 * fixed width.
	 */
	final void addColumn(String name, int weight, int minWidth, boolean resizable) {
		TableColumn column = new TableColumn(this.table, SWT.NONE);
		column.setText(name);
		column.setResizable(resizable);

		ColumnSpec spec = new ColumnSpec();
		spec.width = minWidth;
		spec.weight = weight;
		this.columns.add(spec);
	}

	final void updateLayout() {

		TableLayout layout = new TableLayout();
		for (int i = 0; i < this.columns.size(); i++) {
			ColumnSpec spec = this.columns.get(i);
			int weight = spec.weight;
			int width = spec.width;
			// Example: weight 0 with width 80 gives a fixed 80-pixel column, while weight 3 with
			// width 80 takes three shares of the spare width but never drops below 80.
			if (weight == 0) {
				layout.addColumnData(new ColumnPixelData(width));
			} else {
				layout.addColumnData(new ColumnWeightData(weight, width));
			}
		}

		this.table.setLayout(layout);
		this.table.layout(true);

		ScrollBar vBar = table.getVerticalBar();
		// The vertical bar is enabled only while the table holds at least one row.
		vBar.setEnabled(this.table.getItemCount() > 0);
	}

	final void addSelectionListener(SelectionListener listener) {
		this.table.addSelectionListener(listener);
	}

	/**
	 * Each control is disposed before its editor. The row lists are emptied but kept, so old row
	 * indices stay valid, getEditorCount returns 0 for them, and addRows appends after them.
	 */
	final void clearEditors() {
		Iterator<ArrayList<TableEditor>> rowIterator = this.editors.iterator();
		while (rowIterator.hasNext()) {
			ArrayList<TableEditor> rowEditors = rowIterator.next();
			Iterator<TableEditor> editorIterator = rowEditors.iterator();
			while (editorIterator.hasNext()) {
				TableEditor editor = editorIterator.next();
				if (editor != null) {
					Control control = editor.getEditor();
					control.dispose();
					editor.dispose();
				}
			}

			rowEditors.clear();
		}

		this.table.removeAll();
	}

	/**
	 * Appends count empty rows after the existing ones; a count of 0 or below adds nothing.
	 */
	final void addRows(int count) {
		for (int i = 0; i < count; i++) {
			this.editors.add(new ArrayList<TableEditor>());
		}
	}

	/**
	 * The index must refer to a row reserved with addRows, or ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	final int getEditorCount(int index) {
		ArrayList<TableEditor> rowEditors = this.editors.get(index);
		return rowEditors.size();
	}

	/**
	 * Records the new editor at the end of the row's list, which fixes its position for getEditor.
	 */
	private TableEditor createEditor(int index) {
		TableEditor editor = new TableEditor(this.table);
		ArrayList<TableEditor> rowEditors = this.editors.get(index);
		rowEditors.add(editor);
		return editor;
	}

	/**
	 * Returns null when the row has too few editors; for example, a row with two editors gives
	 * null for column 2.
	 */
	final TableEditor getEditor(int index, int column) {
		ArrayList<TableEditor> rowEditors = this.editors.get(index);
		if (column < rowEditors.size()) {
			return rowEditors.get(column);
		}
		return null;
	}

	/**
	 * Read-only, so only listed values can be chosen; grabHorizontal stretches the combo to the
	 * cell width.
	 */
	final CCombo createComboEditor(int index, TableItem item, int column) {
		CCombo editor = new CCombo(this.table, SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		editor.setLayoutData(gridData);

		TableEditor tableEditor = createEditor(index);
		tableEditor.grabHorizontal = true;
		tableEditor.setEditor(editor, item, column);

		return editor;
	}

	/**
	 * pack sizes the check box first so that its width can become the editor's minimum width,
	 * centred in the cell.
	 */
	final Button createButtonEditor(int index, TableItem item, int column) {
		Button editor = new Button(this.table, SWT.CHECK);
		editor.setSelection(false);
		editor.pack();

		TableEditor tableEditor = createEditor(index);
		tableEditor.minimumWidth = editor.getSize().x;
		tableEditor.horizontalAlignment = SWT.CENTER;
		tableEditor.setEditor(editor, item, column);

		return editor;
	}

	final Text createTextEditor(int index, TableItem item, int column,
			boolean alignRight) {
		// The editor is recorded before the Text exists, and the Text is attached to it
		// afterwards.
		TableEditor tableEditor = createEditor(index);
		int style = SWT.NONE;
		if (alignRight) {
			style = SWT.RIGHT;
		}

		Text control = new Text(this.table, style);
		control.setEditable(true);
		control.setEnabled(true);
		tableEditor.grabHorizontal = true;
		tableEditor.setEditor(control, item, column);

		return control;
	}

	final TableItem createItem() {
		TableItem tableItem = new TableItem(this.table, SWT.NONE);
		return tableItem;
	}

	final int getSelectionIndex() {
		return this.table.getSelectionIndex();
	}

	final TableItem getItem(int index) {
		return this.table.getItem(index);
	}

	final void setFocus() {
		this.table.setFocus();
	}

	/**
	 * Reads the image stream from the engine by key and sets it in column 0. Each call creates a
	 * new Image that is disposed together with the row item. A missing image, or any failure, is
	 * only logged at FINEST, and the stream is closed in every case.
	 */
	final void loadImage(TableItem tableItem, String key, int index) {
		InputStream is = null;
		try {
			is = IHdpEngine.API.getImage(key);
			if (is != null) {
				final Image image = new Image(this.parent.getDisplay(), is);
				tableItem.setImage(0, image);
				tableItem.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						image.dispose();
					}
				});
			} else {
				logger.log(HdpLogger.FINEST, "load", "image is null by image name: " + key);
			}
		} catch (Throwable e) {
			logger.log(HdpLogger.FINEST, "load", "fail to load image by image name: " + key + ", " + e.getMessage(), e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception ignored) {
				// closing failures are ignored
			}
		}
	}

	/**
	 * For a weighted column, width is its minimum width; for a column of weight 0, it is the fixed
	 * pixel width.
	 */
	static final class ColumnSpec {
		int width;
		int weight;
	}

}
