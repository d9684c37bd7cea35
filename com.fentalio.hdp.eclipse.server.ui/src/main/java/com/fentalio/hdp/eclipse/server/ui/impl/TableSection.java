/*
 * Wraps one SWT table and its JFace TableViewer inside a parent composite whose columns are sized
 * by a TableColumnLayout. Callers add columns, then call updateLayout to turn each column's stored
 * weight and width into layout data. Rows are created directly as TableItems, optionally with an
 * engine-supplied image in the first column that is disposed together with the row. Selection,
 * context menu and listener helpers forward to the table or the viewer.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;

import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

class TableSection
{
	private static final transient HdpUILogger logger;
	private Composite parent;
	private TableColumnLayout columnLayout;
	private Table table;
	private TableViewer viewer;
	private ArrayList<ColumnInfo> columns;

	/**
	 * Per-column size settings kept until updateLayout applies them; width is a fixed pixel width
	 * when weight is 0 and a minimum width otherwise.
	 */
	static final class ColumnInfo
	{
		TableViewerColumn viewerColumn;
		int width;
		int weight;
	}

	static
	{
		logger = new HdpUILogger(TableSection.class);
	};

	TableSection(FormToolkit toolkit, Composite parent)
	{
		this.columns = new ArrayList<ColumnInfo>();
		this.parent = parent;
		this.columnLayout = new TableColumnLayout();
		// TableColumnLayout sizes the columns of the single table inside this composite, so the
		// parent should hold only this table.
		this.parent.setLayout(this.columnLayout);
		this.parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		this.table = toolkit.createTable(this.parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		this.table.setHeaderVisible(true);
		this.table.setLinesVisible(true);
		this.viewer = new TableViewer(this.table);
	}

	/**
	 * The column gets its size only when updateLayout runs; before that, the column layout has no
	 * data for it.
	 */
	final void addColumn(String name, int weight, int width, boolean resizable)
	{
		TableViewerColumn column;
		column = new TableViewerColumn(this.viewer, SWT.NONE);
		column.getColumn().setText(name);
		column.getColumn().setResizable(resizable);
		ColumnInfo columnInfo;
		columnInfo = new ColumnInfo();
		columnInfo.width = width;
		columnInfo.weight = weight;
		columnInfo.viewerColumn = column;
		this.columns.add(columnInfo);
	}

	final void setSizeHint(int width, int height)
	{
		GridData gdt;
		gdt = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL);
		gdt.widthHint = width;
		gdt.heightHint = height;
		this.table.setLayoutData(gdt);
	}

	final void setEditable(boolean yes)
	{
		// Turning editing off installs an array of two empty editor slots and removes the cell
		// modifier; passing true changes nothing.
		if (yes == false)
		{
			this.viewer.setCellEditors(new CellEditor[2]);
			this.viewer.setCellModifier(null);
		}
	}

	final void updateLayout()
	{
		for (int i = 0; i < this.columns.size(); i++)
		{
			ColumnInfo item;
			int weight;
			int width;
			TableViewerColumn viewerColumn;
			item = this.columns.get(i);
			weight = item.weight;
			width = item.width;
			viewerColumn = item.viewerColumn;
			// Weight 0 with width 80 gives a fixed 80-pixel column, while weight 3 with width 50
			// gives three shares of the spare width but never less than 50 pixels.
			if (weight == 0)
				this.columnLayout.setColumnData(viewerColumn.getColumn(), new ColumnPixelData(width));
			else
				this.columnLayout.setColumnData(viewerColumn.getColumn(), new ColumnWeightData(weight, width));
		}
		// Relayout with changed set to true, so the new column data takes effect immediately.
		this.parent.layout(true);
	}

	final void clear()
	{
		this.table.removeAll();
	}

	final TableItem createItem()
	{
		return new TableItem(this.table, SWT.NONE);
	}

	/**
	 * Reads the named image from the engine and shows it in the row's first column. A missing
	 * image or any failure is only logged at FINEST. The stream is closed in the finally block,
	 * and errors from close are ignored.
	 */
	final void loadImage(TableItem item, String imageName, int offsetX)
	{
		{
			InputStream is = null;
			Image image = null;
			try
			{
				if ((is = IHdpEngine.API.getImage(imageName)) != null)
				{
					// Each call creates a new SWT Image, which holds native resources that are
					// released when the row is disposed.
					image = new Image(this.parent.getDisplay(), is);
					final Image loaded = image;
					item.addDisposeListener(new DisposeListener()
					{
						public void widgetDisposed(DisposeEvent e)
						{
							loaded.dispose();
						}
					});
					item.setImage(0, image);
				} else
				{
					TableSection.logger
							.log(HdpLogger.FINEST, "load", "image is null by image name: " + imageName);
				}
			} catch (Throwable cause)
			{
				TableSection.logger.log(HdpLogger.FINEST, "load", "fail to load image by image name: " + imageName
						+ ", " + cause.getMessage(), cause);
			} finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					} catch (Exception cause)
					{
					}
					is = null;
				}
			}
		}
	}

	final Menu createMenu()
	{
		// The menu belongs to the table, so it appears on right-click inside the table and is
		// disposed with it.
		Menu menu = new Menu(this.table);
		this.table.setMenu(menu);
		return menu;
	}

	final TableItem[] getSelectedItems()
	{
		return this.table.getSelection();
	}

	final int getSelectionCount()
	{
		return this.table.getSelectionCount();
	}

	final StructuredSelection getSelection()
	{
		// The cast relies on the TableViewer reporting a StructuredSelection.
		return (StructuredSelection) this.viewer.getSelection();
	}

	final void addSelectionListener(ISelectionChangedListener listener)
	{
		this.viewer.addSelectionChangedListener(listener);
	}

	final void addListener(int eventType, Listener listener)
	{
		this.table.addListener(SWT.MenuDetect, listener);
	}
}
