// Plays the part of WTP's user interface for the plug-in's screens: hosts the wizard fragments, server editor pages,
// launch tabs, property page and popup actions that com.fentalio.hdp.eclipse.server.ui/plugin.xml registers, as WTP and the workbench would.
package stubs.eclipse;

import java.beans.PropertyChangeEvent;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationTabGroup;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.wst.server.core.IRuntimeWorkingCopy;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.TaskModel;
import org.eclipse.wst.server.ui.AbstractUIControl;
import org.eclipse.wst.server.ui.editor.IServerEditorPartInput;
import org.eclipse.wst.server.ui.editor.ServerEditorOverviewPageModifier;
import org.eclipse.wst.server.ui.editor.ServerEditorPart;
import org.eclipse.wst.server.ui.editor.ServerEditorSection;
import org.eclipse.wst.server.ui.wizard.IWizardHandle;
import org.eclipse.wst.server.ui.wizard.WizardFragment;

/** Opens each screen in turn for a number of seconds, printing its name and what it shows or reports. */
public class Screens {
	private final WtpExample example;
	private final PrintStream out;
	private final int seconds;
	private final Display display = Display.getCurrent();
	/** The screens' own shells; any other modal shell is a dialog that a screen opened. */
	private final Set<Shell> own = new HashSet<Shell>();
	private final Set<Shell> seen = new HashSet<Shell>();
	private boolean closing;

	/** Every given seconds: closes each dialog that a screen opened and that was up at the last look. */
	private final Runnable dialogCloser = new Runnable() {
		@Override
		public void run() {
			for (Shell shell : display.getShells())
				if (!own.contains(shell) && shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0 && !seen.add(shell)) {
					out.println("    dialog " + shell.getText() + ": " + texts(shell).trim());
					shell.close();
				}
			if (closing)
				display.timerExec(seconds * 1000, this);
		}
	};

	/** The texts of the labels in the composite. */
	private static String texts(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (org.eclipse.swt.widgets.Control control : composite.getChildren())
			if (control instanceof Label)
				text.append(' ').append(((Label) control).getText());
			else if (control instanceof Composite)
				text.append(texts((Composite) control));
		return text.toString();
	}

	public Screens(WtpExample example, PrintStream out, int seconds) {
		this.example = example;
		this.out = out;
		this.seconds = seconds;
	}

	/** A screen of the example: its errors are printed, and the next one opens. */
	private interface Screen {
		void open() throws Exception;
	}

	private void screen(Screen screen) {
		try {
			screen.open();
		} catch (Exception | LinkageError e) {
			out.println("    error: " + e);
		}
		example.printReported();
	}

	/** The registry's contributions to the extension point. */
	private static IConfigurationElement[] contributions(String point) {
		return Platform.getExtensionRegistry().getConfigurationElementsFor(point);
	}

	/** A WTP id pattern such as com.fentalio.hdp.eclipse.server.* against an id. */
	private static boolean matches(String patterns, String id) {
		for (String pattern : patterns.split(","))
			if (pattern.trim().equals(id) || pattern.trim().endsWith("*") && id.startsWith(pattern.trim().replace("*", "")))
				return true;
		return false;
	}

	/** Keeps the screen up for the given seconds (and closes whatever modal dialog it opened meanwhile). */
	private void showFor(Shell shell) {
		boolean[] done = new boolean[1];
		display.timerExec(seconds * 1000, () -> done[0] = true);
		while (!done[0] && !shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
	}

	private Shell shell(String title) {
		Shell shell = new Shell(display, SWT.SHELL_TRIM);
		own.add(shell);
		shell.setText(title);
		shell.setLayout(new FillLayout());
		shell.setSize(900, 700);
		return shell;
	}

	private void open(Shell shell) {
		shell.open();
		showFor(shell);
		shell.dispose();
	}

	/** A page of a wizard hosted the WTP way: one a fragment; it can't go on while the fragment is incomplete or shows an error. */
	public static class FragmentPage extends WizardPage implements IWizardHandle {
		final WizardFragment fragment;

		FragmentPage(WizardFragment fragment) {
			super(fragment.getClass().getName());
			this.fragment = fragment;
		}

		@Override
		public void createControl(Composite parent) {
			setControl(fragment.createComposite(parent, this));
		}

		@Override
		public boolean isPageComplete() {
			return fragment.isComplete() && getMessageType() != ERROR;
		}

		@Override
		public void setVisible(boolean visible) {
			if (visible)
				fragment.enter();
			else
				fragment.exit();
			super.setVisible(visible);
		}

		@Override
		public void update() {
			if (getContainer() != null && getContainer().getCurrentPage() != null) {
				getContainer().updateButtons();
				getContainer().updateMessage();
			}
		}

		@Override
		public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
				throws InterruptedException, java.lang.reflect.InvocationTargetException {
			getContainer().run(fork, cancelable, runnable);
		}
	}

	/** The wizard of a root fragment and, in order, each fragment below it that has a page. */
	static class FragmentWizard extends Wizard {
		private final WizardFragment root;
		private final TaskModel taskModel;
		private final Map<WizardFragment, FragmentPage> pages = new HashMap<WizardFragment, FragmentPage>();

		FragmentWizard(WizardFragment root, TaskModel taskModel) {
			this.root = root;
			this.taskModel = taskModel;
			setForcePreviousAndNextButtons(true);
		}

		private void collect(WizardFragment fragment, List<FragmentPage> list) {
			fragment.setTaskModel(taskModel);
			if (fragment.hasComposite())
				list.add(pages.computeIfAbsent(fragment, f -> {
					FragmentPage page = new FragmentPage(f);
					page.setWizard(this);
					return page;
				}));
			for (WizardFragment child : fragment.getChildFragments())
				collect(child, list);
		}

		/** The pages of the fragments as they are now (a page's choices can change the fragments below it). */
		List<FragmentPage> fragmentPages() {
			List<FragmentPage> list = new ArrayList<FragmentPage>();
			collect(root, list);
			return list;
		}

		@Override
		public void createPageControls(Composite pageContainer) {
			// each page is made when it is shown
		}

		@Override
		public IWizardPage getStartingPage() {
			return fragmentPages().get(0);
		}

		@Override
		public IWizardPage getNextPage(IWizardPage page) {
			List<FragmentPage> list = fragmentPages();
			int index = list.indexOf(page);
			return index >= 0 && index + 1 < list.size() ? list.get(index + 1) : null;
		}

		@Override
		public IWizardPage getPreviousPage(IWizardPage page) {
			List<FragmentPage> list = fragmentPages();
			int index = list.indexOf(page);
			return index > 0 ? list.get(index - 1) : null;
		}

		@Override
		public boolean canFinish() {
			for (FragmentPage page : fragmentPages())
				if (!page.isPageComplete())
					return false;
			return true;
		}

		@Override
		public boolean performFinish() {
			try {
				// Only fragments with a page get performFinish, each with a null monitor. WTP's
				// task wizard runs it for every fragment of the tree with a progress monitor.
				for (FragmentPage page : fragmentPages())
					page.fragment.performFinish(null);
				return true;
			} catch (CoreException e) {
				return false;
			}
		}
	}

	/** The wizard of the fragment that 005's plugin.xml registers for the type, open on its first page. */
	public WizardDialog openWizard(String typeId, String key, Object workingCopy) throws CoreException {
		for (IConfigurationElement element : contributions("org.eclipse.wst.server.ui.wizardFragments"))
			if (matches(element.getAttribute("typeIds"), typeId)) {
				TaskModel taskModel = new TaskModel();
				taskModel.putObject(key, workingCopy);
				FragmentWizard wizard = new FragmentWizard((WizardFragment) element.createExecutableExtension("class"), taskModel);
				WizardDialog dialog = new WizardDialog(null, wizard);
				dialog.setBlockOnOpen(false);
				dialog.create();
				own.add(dialog.getShell());
				dialog.open();
				return dialog;
			}
		throw new IllegalStateException("no wizard fragment for " + typeId);
	}

	/** Walks the wizard's pages, each for the given seconds, then cancels it. */
	private void walk(String name, WizardDialog dialog) {
		IWizardPage page = dialog.getCurrentPage();
		while (page != null) {
			dialog.showPage(page);
			out.println("  " + name + ": page " + page.getTitle() + " (" + ((FragmentPage) page).fragment.getClass().getSimpleName()
					+ "), can go on: " + page.canFlipToNextPage() + (page.getMessage() == null || page.getMessage().isEmpty() ? "" : ", message: " + page.getMessage())
					+ (page.getErrorMessage() == null ? "" : ", error: " + page.getErrorMessage()));
			showFor(dialog.getShell());
			page = page.getWizard().getNextPage(page);
		}
		dialog.close();
	}

	/** An editor input as WTP's server editor gives it to its pages. */
	private static IServerEditorPartInput input(IServerWorkingCopy server) {
		return (IServerEditorPartInput) Proxy.newProxyInstance(Screens.class.getClassLoader(), new Class<?>[] { IServerEditorPartInput.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getServer":
						return server;
					case "isServerReadOnly":
					case "exists":
						return false;
					case "getName":
					case "getToolTipText":
						return server.getName();
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						// Other methods give null, so one with a primitive result would throw
						// NullPointerException; WTP's input answers them all.
						return null;
					}
				});
	}

	/** A site of the given shell, for an editor part or a view part. */
	private static <T> T site(Class<T> type, Shell shell, IWorkbenchPart part) {
		return type.cast(Proxy.newProxyInstance(Screens.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getShell":
				return shell;
			case "getPart":
				return part;
			case "getId":
				return "stubs.eclipse";
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				// Other methods give false or null, so the site has no services, action bars or
				// selection provider, unlike a workbench site.
				return method.getReturnType() == boolean.class ? false : null;
			}
		}));
	}

	/** The editor page of that name registered for the server's type, made on a shell of its own as WTP's server editor makes it. */
	public ServerEditorPart editorPage(String name, IServerWorkingCopy wc) throws CoreException {
		for (IConfigurationElement element : contributions("org.eclipse.wst.server.ui.editorPages"))
			if (matches(element.getAttribute("typeIds"), wc.getServerType().getId()) && name.equals(element.getAttribute("name")))
				return editorPage(element, wc);
		throw new IllegalStateException("no editor page " + name);
	}

	/** The page of the contribution on a shell of its own; a page that fails is disposed with its shell. */
	private ServerEditorPart editorPage(IConfigurationElement element, IServerWorkingCopy wc) throws CoreException {
		Shell shell = shell(element.getAttribute("name"));
		ServerEditorPart part = (ServerEditorPart) element.createExecutableExtension("class");
		try {
			part.init(site(IEditorSite.class, shell, part), input(wc));
			part.createPartControl(shell);
			return part;
		} catch (RuntimeException | Error e) {
			shell.dispose();
			part.dispose();
			throw e;
		}
	}

	/** Each editor page and section registered for the server's type, then the overview with its modifier. */
	private void serverEditor(IServer server) throws CoreException {
		IServerWorkingCopy wc = server.createWorkingCopy();
		String type = server.getServerType().getId();
		for (IConfigurationElement element : contributions("org.eclipse.wst.server.ui.editorPages"))
			if (matches(element.getAttribute("typeIds"), type)) {
				out.println("  server editor page: " + element.getAttribute("name"));
				screen(() -> {
					ServerEditorPart part = editorPage(element, wc);
					try {
						open(part.getSite().getShell());
					} finally {
						part.getSite().getShell().dispose();
						part.dispose();
					}
				});
			}
		for (IConfigurationElement element : contributions("org.eclipse.wst.server.ui.editorPageSections"))
			if (matches(element.getAttribute("typeIds"), type)) {
				out.println("  server editor section: " + element.getAttribute("id"));
				screen(() -> {
					Shell shell = shell(element.getAttribute("id"));
					Composite composite = new Composite(shell, SWT.NONE);
					composite.setLayout(new GridLayout());
					ServerEditorSection section = (ServerEditorSection) element.createExecutableExtension("class");
					try {
						section.init(site(IEditorSite.class, shell, null), input(wc));
						section.createSection(composite);
						open(shell);
					} finally {
						shell.dispose();
						section.dispose();
					}
				});
			}
		for (IConfigurationElement element : contributions("org.eclipse.wst.server.ui.serverEditorOverviewPageModifier"))
			if (matches(element.getAttribute("serverTypes"), type)) {
				// the overview's host name field, which the modifier may disable
				Shell shell = shell("Overview");
				Composite composite = new Composite(shell, SWT.NONE);
				composite.setLayout(new GridLayout(2, false));
				new Label(composite, SWT.NONE).setText("Host name:");
				Text host = new Text(composite, SWT.BORDER);
				host.setText(wc.getHost());
				host.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				ServerEditorOverviewPageModifier modifier = (ServerEditorOverviewPageModifier) element.createExecutableExtension("class");
				modifier.setUIControlListener(controls -> {
					AbstractUIControl.UIControlEntry entry = controls.get("PROP_HOSTNAME");
					if (entry != null)
						host.setEnabled(entry.isEnabled());
				});
				modifier.createControl(AbstractUIControl.UI_LOCATION.OVERVIEW, composite);
				modifier.handlePropertyChanged(new PropertyChangeEvent(wc, "hostname", null, wc.getHost()));
				out.println("  server editor overview modifier: host name " + (host.getEnabled() ? "enabled" : "disabled"));
				open(shell);
			}
	}

	/** The tab group of the launch configuration's type, on that configuration. */
	private void launchTabs(IServer server) throws CoreException {
		org.eclipse.debug.core.ILaunchConfiguration configuration = server.getLaunchConfiguration(false, null);
		for (IConfigurationElement element : contributions("org.eclipse.debug.ui.launchConfigurationTabGroups"))
			if (configuration != null && configuration.getType().getIdentifier().equals(element.getAttribute("type"))) {
				Shell shell = shell("Launch configuration " + configuration.getName());
				CTabFolder folder = new CTabFolder(shell, SWT.BORDER);
				ILaunchConfigurationTabGroup group = (ILaunchConfigurationTabGroup) element.createExecutableExtension("class");
				// The tabs get no launch configuration dialog, since it is null here and
				// setLaunchConfigurationDialog is never called. The launch dialog gives each tab
				// its dialog.
				group.createTabs(null, "run");
				for (ILaunchConfigurationTab tab : group.getTabs()) {
					tab.createControl(folder);
					tab.initializeFrom(configuration);
					CTabItem item = new CTabItem(folder, SWT.NONE);
					item.setText(tab.getName());
					item.setControl(tab.getControl());
					out.println("  launch configuration tab: " + tab.getName() + (tab.getErrorMessage() == null ? "" : ", error: " + tab.getErrorMessage()));
				}
				folder.setSelection(0);
				open(shell);
				group.dispose();
			}
	}

	/** The property pages registered for the project (the HDFS folders page has a facet test). */
	private void propertyPages(IProject project) throws CoreException {
		for (IConfigurationElement element : contributions("org.eclipse.ui.propertyPages"))
			if (element.getAttribute("class").startsWith("com.fentalio.")) {
				out.println("  property page: " + element.getAttribute("name"));
				Shell shell = shell(element.getAttribute("name"));
				IWorkbenchPropertyPage page = (IWorkbenchPropertyPage) element.createExecutableExtension("class");
				page.setElement(project);
				page.createControl(shell);
				open(shell);
				page.dispose();
			}
	}

	/** Runs each server popup action as the Servers view's menu runs it; its message boxes are closed after the seconds. */
	private void popupActions(IServer server) throws CoreException, InterruptedException {
		Shell shell = shell("Servers");
		IWorkbenchPart part = (IWorkbenchPart) Proxy.newProxyInstance(Screens.class.getClassLoader(), new Class<?>[] { IWorkbenchPart.class },
				(proxy, method, args) -> "getSite".equals(method.getName()) ? site(IWorkbenchPartSite.class, shell, null) : null);
		shell.open();
		for (IConfigurationElement contribution : contributions("org.eclipse.ui.popupMenus"))
			for (IConfigurationElement element : contribution.getChildren("action"))
				if (contribution.getAttribute("id").startsWith("com.fentalio.") && IServer.class.getName().equals(contribution.getAttribute("objectClass"))) {
				out.println("  popup action: " + element.getAttribute("label"));
				IObjectActionDelegate delegate = (IObjectActionDelegate) element.createExecutableExtension("class");
				Action action = new Action(element.getAttribute("label")) {
				};
				delegate.setActivePart(action, part);
				delegate.selectionChanged(action, new StructuredSelection(server));
				// a native message box blocks until it is answered: Escape answers it
				Runnable escape = () -> {
					Event key = new Event();
					key.type = SWT.KeyDown;
					key.keyCode = SWT.ESC;
					display.post(key);
					key.type = SWT.KeyUp;
					display.post(key);
				};
				display.timerExec(seconds * 1000, escape);
				// The action runs even if selectionChanged disabled it, while the Servers view's
				// menu offers no disabled action.
				delegate.run(action);
				display.timerExec(-1, escape);
				example.printConsoles();
				example.printReported();
			}
		shell.dispose();
	}

	/** Opens each screen in turn for the runtime, server and project of the WTP example's steps. */
	public void openAll(IRuntimeWorkingCopy newRuntime, IServerWorkingCopy newServer) {
		out.println("Screens");
		closing = true;
		display.timerExec(seconds * 1000, dialogCloser);
		screen(() -> walk("New Runtime wizard", openWizard(newRuntime.getRuntimeType().getId(), TaskModel.TASK_RUNTIME, newRuntime)));
		screen(() -> walk("New Server wizard", openWizard(newServer.getServerType().getId(), TaskModel.TASK_SERVER, newServer)));
		screen(() -> serverEditor(example.server));
		screen(() -> launchTabs(example.server));
		screen(() -> propertyPages(example.project));
		screen(() -> popupActions(example.server));
		closing = false;
	}
}
