/*
 * Builds a project property page for choosing an HDFS default root path and a table of
 * workspace-folder-to-HDFS-path mappings, and writes edits back to the IHdfsProject only when
 * performOk runs. Each table row carries an HdfsRootEntry that records whether the row is new and
 * whether it was changed, while removed stored rows are queued in the folders list. Every edit,
 * add, browse and remove calls validate, which reports the first problem through the help system's
 * error message. createContents must run before performDefaults, performOk or validate, since they
 * read the widgets it creates.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsFolder;
import com.fentalio.hdp.eclipse.server.core.hdfs.IHdfsProject;
import com.fentalio.hdp.eclipse.server.ui.internal.HdpUILogger;
import com.fentalio.hdp.eclipse.server.ui.internal.IHdpPropertyPage;
import com.fentalio.hdp.eclipse.server.ui.internal.IUIHelpSystem;
import com.fentalio.hdp.eclipse.server.ui.internal.Messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

class HdfsRootPropertyPage implements IHdpPropertyPage {

  private static final transient HdpUILogger logger = new HdpUILogger(HdfsRootPropertyPage.class);

  private IUIHelpSystem helpSystem;
  private IHdfsProject project;

  private Text rootPathText;
  private HdfsRootsList rootsList;
  /**
   * Pending removals: stored folders taken out of the table, deleted from the project in performOk
   * before rows are saved. Rows that were never saved are not queued here.
   */
  private List<IHdfsFolder> folders = new ArrayList<IHdfsFolder>();

  public HdfsRootPropertyPage(final IUIHelpSystem helpSystem, final IHdfsProject project) {
    logger.log(HdpLogger.FINEST, "CONSTRUCT", "");
    this.helpSystem = helpSystem;
    this.project = project;
  }

  @Override
  public Control createContents(final Composite parent) {
    logger.log(HdpLogger.FINEST, "createContents", "start");

    final Composite root = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.numColumns = 1;
    layout.verticalSpacing = 5;
    root.setLayout(layout);
    root.setLayoutData(new GridData(GridData.FILL_BOTH));

    final Composite top = new Composite(root, SWT.NONE);
    layout = new GridLayout();
    layout.numColumns = 3;
    layout.verticalSpacing = 5;
    top.setLayout(layout);
    top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    final Label strLabel = new Label(top, SWT.WRAP);
    strLabel.setText(Messages.ProjectPropertyPage_LabelHdfsDefaultRootFolder);
    final GridData labelGD = new GridData(SWT.NONE);
    labelGD.widthHint = 200;
    strLabel.setLayoutData(labelGD);
    this.rootPathText = new Text(top, SWT.NONE);
    final GridData rootPathData = new GridData(GridData.FILL_HORIZONTAL);
    this.rootPathText.setLayoutData(rootPathData);
    this.rootPathText.setEditable(true);
    // A null stored path leaves the text field empty, which validate then reports as the
    // empty-folder error.
    if (this.project.getHdfsDefaultRootPath() != null) {
      this.rootPathText.setText(this.project.getHdfsDefaultRootPath());
    }

    this.rootsList = new HdfsRootsList(root, SWT.NONE);
    final GridData listGD = new GridData(GridData.FILL_BOTH);
    this.rootsList.setLayoutData(listGD);

    // Runs after the list is built because validate reads the table rows as well as the root path.
    validate();

    logger.log(HdpLogger.FINEST, "createContents", "end");
    return root;
  }

  @Override
  public void performDefaults() {
    // The ${user.name} placeholder is set as literal text; nothing on this page expands it.
    this.rootPathText.setText("/user/${user.name}");
    // Queues every stored folder for removal and then empties the table, so a following performOk
    // deletes all mappings and creates none.
    this.folders.clear();
    for (IHdfsFolder folder : this.project.getHdfsFolders()) {
      this.folders.add(folder);
    }
    // The in-place editor sits on a row, so it is disposed before the rows are removed.
    final Control oldEditor = this.rootsList.editor.getEditor();
    if (oldEditor != null) {
      oldEditor.dispose();
    }
    this.rootsList.table.removeAll();

    validate();
  }

  @Override
  public void performOk() {
    logger.log(HdpLogger.FINEST, "performOk", "");
    try {
      final String strHdfsRootPath = this.rootPathText.getText();
      logger.log(HdpLogger.FINEST, "performOk", "strHdfsRootPath: " + strHdfsRootPath);
      this.project.setHdfsDefaultRootPath(strHdfsRootPath);

      IHdfsFolder tmpFolder;

      // Removals are applied before the table rows are saved, so a row re-added with the same
      // paths is created only after the old folder is removed.
      for (final Iterator<IHdfsFolder> iterator = this.folders.iterator(); iterator.hasNext();) {
        tmpFolder = iterator.next();
        this.project.removeHdfsFolder(tmpFolder);
      }

      // Each row's data is the HdfsRootEntry attached when the row was loaded or added.
      final TableItem[] items = this.rootsList.table.getItems();
      logger.log(HdpLogger.FINEST, "performOk", "items:" + items.length);
      HdfsRootEntry entry;
      TableItem tmpItem;

      for (int i = 0; i < items.length; i++) {
        tmpItem = items[i];

        entry = (HdfsRootEntry) tmpItem.getData();

        // A new entry has no backing folder and is created. An existing modified entry gets its
        // workspace path from Browse and its HDFS path written back to the stored folder.
        if (entry.isNew()) {
          logger.log(HdpLogger.FINEST, "performOk", "new, path: " + entry.getPath()
              + ", hdfsPath: " + entry.getHdfsPath());
          this.project.createHdfsFolder(entry.getPath(), entry.getHdfsPath());
        } else if (entry.isModified()) {
          // set path and Hdfs path
          logger.log(HdpLogger.FINEST, "performOk", "update, path: " + entry.getFolder().getPath()
              + ", hdfsPath: " + entry.getHdfsPath());
          // Both fields are written back even if only one changed, because the entry keeps a
          // single modified flag.
          entry.getFolder().setPath(entry.getPath());
          entry.getFolder().setHdfsPath(entry.getHdfsPath());
        }
      }

    } catch (final CoreException e) {
      // A CoreException from any project call skips the remaining rows; the failure is only
      // logged, not shown on the page.
      logger.log(HdpLogger.SEVERE, "performOk", "Fail performOK", e);
    }
  }

  /**
   * Clears the error, then reports only the first problem found: a root path without a leading
   * slash, a repeated workspace path, a repeated HDFS path, or an empty root path. For example,
   * rows (data, /in) and (data, /out) fail on the second data before its HDFS path is compared,
   * while (a, /x) and (b, /x) fail on /x. The duplicate checks run only when the root path is
   * non-empty.
   */
  final void validate() {
    this.helpSystem.setErrorMessage(null);

    final String rootPath = this.rootPathText.getText();
    if (rootPath.length() > 0) {
      if (!rootPath.startsWith("/")) {
        this.helpSystem.setErrorMessage(NLS.bind(
            Messages.ProjectPropertyPage_ErrorFolderMustStartWithSlash, rootPath));
        return;
      }
      final Set<String> paths = new HashSet<String>();
      final Set<String> hdfsPaths = new HashSet<String>();
      HdfsRootEntry entry;
      TableItem tmpItem;
      String strTmpPath;
      for (final TableItem element : this.rootsList.table.getItems()) {
        tmpItem = element;
        entry = (HdfsRootEntry) tmpItem.getData();
        strTmpPath = entry.getPath();
        if (paths.contains(strTmpPath)) {
          this.helpSystem.setErrorMessage(NLS.bind(Messages.ProjectPropertyPage_ErrorDuplicatePath,
              strTmpPath));
          return;
        }
        paths.add(strTmpPath);
        strTmpPath = entry.getHdfsPath();
        if (hdfsPaths.contains(strTmpPath)) {
          this.helpSystem.setErrorMessage(NLS.bind(Messages.ProjectPropertyPage_ErrorDuplicateHdfsPath,
              strTmpPath));
          return;
        }
        hdfsPaths.add(strTmpPath);
      }
    } else {
      this.helpSystem.setErrorMessage(Messages.ProjectPropertyPage_ErrorFolderEmpty);
    }
  }

  /**
   * Composite holding the mapping table, with the workspace path in column 0 and the HDFS path in
   * column 1, beside a column of Browse, Add and Remove buttons.
   */
  final class HdfsRootsList extends Composite {

    Table table;
    Button browseButton;
    private Button addButton;
    Button removeButton;
    TableEditor editor;
    /**
     * Back reference to the enclosing page, used by the listeners to call validate and reach the
     * project and the removal queue.
     */
    HdfsRootPropertyPage page;

    public HdfsRootsList(final Composite parent, final int style) {
      super(parent, SWT.NONE);
      this.page = HdfsRootPropertyPage.this;
      logger.log(HdpLogger.FINEST, "CONSTRUCT", "start");
      final GridLayout rootLayout = new GridLayout();
      rootLayout.numColumns = 2;
      setLayout(rootLayout);

      // SWT.SINGLE allows at most one selected row, which the listeners rely on when they read
      // only getSelection()[0].
      this.table = new Table(this, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);
      this.table.setHeaderVisible(true);
      final TableLayout tableLayout = new TableLayout();
      TableColumn column = new TableColumn(this.table, SWT.NONE);
      column.setText(Messages.ProjectPropertyPage_TablePath);
      tableLayout.addColumnData(new ColumnWeightData(10, 100, true));
      column = new TableColumn(this.table, SWT.NONE);
      column.setText(Messages.ProjectPropertyPage_TableHdfsPath);
      tableLayout.addColumnData(new ColumnWeightData(10, 100, true));
      this.table.setLayout(tableLayout);
      final GridData tableGD = new GridData(GridData.FILL_BOTH);
      this.table.setLayoutData(tableGD);

      // Only one cell editor exists at a time; each new selection disposes the previous Text
      // before attaching another.
      this.editor = new TableEditor(this.table);
      this.editor.horizontalAlignment = SWT.LEFT;
      this.editor.grabHorizontal = true;
      this.editor.minimumWidth = 50;
      this.table.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(final SelectionEvent e) {
          // Browse and Remove are enabled only while exactly one row is selected.
          final boolean selected = HdfsRootsList.this.table.getSelectionCount() == 1;
          HdfsRootsList.this.browseButton.setEnabled(selected);
          HdfsRootsList.this.removeButton.setEnabled(selected);

          final Control oldEditor = HdfsRootsList.this.editor.getEditor();
          if (oldEditor != null) {
            oldEditor.dispose();
          }

          if (selected) {
            final TableItem item = HdfsRootsList.this.table.getSelection()[0];
            // in-place editor for the HDFS path column
            final Text newEditor = new Text(HdfsRootsList.this.table, SWT.NONE);
            newEditor.setText(item.getText(1));
            // Every keystroke copies the text into column 1 and into the row's entry, which marks
            // it modified, then revalidates, so a repeated HDFS path is flagged while it is typed.
            newEditor.addModifyListener(new ModifyListener() {

              @Override
              public void modifyText(final ModifyEvent e) {
                final Text text = (Text) HdfsRootsList.this.editor.getEditor();
                final String tmpNewText = text.getText();
                HdfsRootsList.this.editor.getItem().setText(1, tmpNewText);
                final HdfsRootEntry newEntry =
                    (HdfsRootEntry) HdfsRootsList.this.editor.getItem().getData();
                newEntry.setHdfsPath(tmpNewText);
                HdfsRootsList.this.page.validate();
              }
            });

            newEditor.selectAll();
            newEditor.setFocus();
            // Attaches the editor to column 1 only, so the HDFS path is edited in place while the
            // workspace path changes only through Browse.
            HdfsRootsList.this.editor.setEditor(newEditor, item, 1);
          }
        }
      });

      final Composite buttons = new Composite(this, SWT.NONE);
      buttons.setLayoutData(new GridData(GridData.FILL_VERTICAL));
      buttons.setLayout(new GridLayout(1, false));
      this.browseButton =
        ButtonFactory.createButton(buttons, Messages.ProjectPropertyPage_Browse);
      this.browseButton.setEnabled(false);
      this.browseButton.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(final SelectionEvent e) {
          final TableItem[] selection = HdfsRootsList.this.table.getSelection();
          if (selection == null || selection.length == 0) {
            return;
          }

          final ElementTreeSelectionDialog dialog =
              new ElementTreeSelectionDialog(HdfsRootsList.this.getShell(),
                  new WorkbenchLabelProvider(), new HdfsFolderContentProvider());
          final TableItem item = selection[0];

          dialog.setTitle(Messages.ProjectPropertyPage_SelectHdfsFolderTitle);
          dialog.setMessage(Messages.ProjectPropertyPage_SelectHdfsFolderDescription);
          // The dialog starts at the workspace, which HdfsFolderContentProvider narrows to this
          // page's project and its folders.
          dialog.setInput(HdfsRootsList.this.page.project.getEclipseProject().getWorkspace());
          dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
          final HdfsRootEntry entry = (HdfsRootEntry) item.getData();
          dialog.setInitialSelection(entry.getPath());
          dialog.setAllowMultiple(false);
          if (dialog.open() == ElementTreeSelectionDialog.OK) {
            logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "modify folder start");
            final Object element = dialog.getFirstResult();
            if (element != null) {
              logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "modify folder, get resource");
              final IResource resource = (IResource) element;
              // Stores the path relative to the project, e.g. a folder src/data inside the project
              // becomes src/data without the project name.
              final String strPath = resource.getProjectRelativePath().toString();
              final HdfsRootEntry newEntry = (HdfsRootEntry) item.getData();
              // setPath marks the entry modified, so performOk writes the new path back to a
              // stored folder.
              newEntry.setPath(strPath);
              item.setText(0, strPath);
              HdfsRootsList.this.page.validate();
            }
            logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "modify folder end");
          }
        }
      });

      this.addButton =
        ButtonFactory.createButton(buttons, Messages.ProjectPropertyPage_Add);
      this.addButton.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(final SelectionEvent e) {
          final ElementTreeSelectionDialog dialog =
              new ElementTreeSelectionDialog(HdfsRootsList.this.getShell(),
                  new WorkbenchLabelProvider(), new HdfsFolderContentProvider());

          dialog.setTitle(Messages.ProjectPropertyPage_SelectHdfsFolderTitle);
          dialog.setMessage(Messages.ProjectPropertyPage_SelectHdfsFolderDescription);
          dialog.setInput(HdfsRootsList.this.page.project.getEclipseProject().getWorkspace());
          dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
          dialog.setAllowMultiple(false);

          if (dialog.open() == ElementTreeSelectionDialog.OK) {
            logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "add folder start");
            final Object element = dialog.getFirstResult();
            if (element != null) {
              logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "add folder, get resource");
              final IResource resource = (IResource) element;
              final TableItem item = new TableItem(HdfsRootsList.this.table, SWT.NONE);
              final String strPath = resource.getProjectRelativePath().toString();
              // A new row uses the same project-relative string for both columns, e.g. input/logs
              // maps to HDFS path input/logs until column 1 is edited; with no backing folder the
              // entry counts as new.
              final HdfsRootEntry entry = new HdfsRootEntry(strPath, strPath);
              item.setText(0, entry.getPath());
              item.setText(1, entry.getHdfsPath());
              item.setData(entry);
              HdfsRootsList.this.page.validate();
            }
            logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "add folder end");
          }
        }
      });

      this.removeButton =
        ButtonFactory.createButton(buttons, Messages.ProjectPropertyPage_Remove);
      this.removeButton.setEnabled(false);
      this.removeButton.addSelectionListener(new SelectionAdapter() {

        @Override
        public void widgetSelected(final SelectionEvent e) {
          final TableItem[] selection = HdfsRootsList.this.table.getSelection();
          if (selection == null || selection.length == 0) {
            return;
          }

          logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "remove start");

          final TableItem item = selection[0];
          final HdfsRootEntry entry = (HdfsRootEntry) item.getData();
          // Only rows backed by a stored folder need deleting on save; a new row simply disappears
          // from the table.
          if (!entry.isNew()) {
            HdfsRootsList.this.page.folders.add(entry.getFolder());
          }

          // Finds the row's index by identity because Table.remove takes an index; the editor is
          // disposed first since it sits on the selected row.
          for (int idx = 0; idx < HdfsRootsList.this.table.getItemCount(); idx++) {
            final TableItem tmpItem = HdfsRootsList.this.table.getItem(idx);
            if (tmpItem == item) {
              final Control oldEditor = HdfsRootsList.this.editor.getEditor();
              if (oldEditor != null) {
                oldEditor.dispose();
              }

              HdfsRootsList.this.table.remove(idx);
              break;
            }
          }

          // Revalidates because removing a row can clear a duplicate-path error.
          HdfsRootsList.this.page.validate();
          logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "remove end");
        }
      });

      //get initial data
      TableItem item;
      HdfsRootEntry entry;
      for (final IHdfsFolder folder : HdfsRootPropertyPage.this.project.getHdfsFolders()) {
        // Folders with a null path or HDFS path get no row, so performOk neither changes them nor
        // queues them for removal.
        if (folder.getPath() == null || folder.getHdfsPath() == null) {
          logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "folder has null, path: "
              + folder.getPath() + ", hdfsPath: " + folder.getHdfsPath());
          continue;
        }
        item = new TableItem(HdfsRootsList.this.table, SWT.NONE);
        entry = new HdfsRootEntry(folder);
        logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "path: " + entry.getPath()
            + ", hdfsPath: " + entry.getHdfsPath());
        item.setText(0, entry.getPath());
        item.setText(1, entry.getHdfsPath());
        item.setData(entry);
      }

      logger.log(HdpLogger.FINEST, "HdfsRootsList:CONSTRUCT", "end");
    }
  }

  /**
   * Limits the selection dialog to this page's project at the top level and to folders below it,
   * so files and other projects never appear.
   */
  final class HdfsFolderContentProvider extends WorkbenchContentProvider {
    private HdfsRootPropertyPage page;

    private HdfsFolderContentProvider() {
      this.page = HdfsRootPropertyPage.this;
    }

    @Override
    public final Object[] getChildren(final Object element) {
      if (element instanceof IWorkspace) {
        return new Object[] { this.page.project.getEclipseProject() };
      }
      final List<Object> childObjects = new ArrayList<Object>();
      for (final Object object : super.getChildren(element)) {
        if (object instanceof IFolder) {
          childObjects.add(object);
        }
      }
      return childObjects.toArray();
    }

  }

  /**
   * Per-row edit state: folder is null for a row added on this page, and modified becomes true on
   * any setter call, even when the value is unchanged.
   */
  class HdfsRootEntry {

    private IHdfsFolder folder;
    private boolean modified;
    private String path;
    private String hdfsPath;

    public HdfsRootEntry(final String path, final String hdfsPath) {
      this.path = path;
      this.hdfsPath = hdfsPath;
    }

    /**
     * Copies the stored paths so edits stay in the entry until performOk writes them back.
     */
    public HdfsRootEntry(final IHdfsFolder folder) {
      this.folder = folder;
      this.path = folder.getPath();
      this.hdfsPath = this.folder.getHdfsPath();
    }

    public final void setPath(final String path) {
      this.path = path;
      this.modified = true;
    }

    public final void setHdfsPath(final String hdfsPath) {
      this.hdfsPath = hdfsPath;
      this.modified = true;
    }

    public final boolean isModified() {
      return this.modified;
    }

    public final boolean isNew() {
      return this.folder == null;
    }

    public final String getPath() {
      return this.path;
    }

    public final String getHdfsPath() {
      return this.hdfsPath;
    }

    public final IHdfsFolder getFolder() {
      return this.folder;
    }
  }

}
