// Plays the Eclipse IDE's part for the WTP example: an Eclipse application that runs Eclipse's workbench (which the
// debug UI and the plug-in's screens need) on a display of its own, runs the example in it, then closes it.
package stubs.eclipse;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.service.application.ApplicationDescriptor;

/** The application {@code stubs.eclipse.example} (plugin.xml): a workbench without perspectives whose only work is its job. */
public final class ExampleWorkbench implements IApplication {
	private static final String JOB = "job";

	/** Runs the job in the workbench of the application, on a thread and display of its own (DISPLAY names the X server). */
	public static void run(Callable<?> job) throws Exception {
		BundleContext context = FrameworkUtil.getBundle(ExampleWorkbench.class).getBundleContext();
		FrameworkUtil.getBundle(IApplicationContext.class).start(); // the application container
		ServiceReference<ApplicationDescriptor> descriptor = context
				.getServiceReferences(ApplicationDescriptor.class, "(service.pid=stubs.eclipse.example)").iterator().next();
		Object result = context.getService(descriptor).launch(Collections.singletonMap(JOB, job)).getExitValue(0);
		if (result instanceof Exception)
			throw (Exception) result;
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Callable<?> job = (Callable<?>) context.getArguments().get(JOB);
		Exception[] failure = new Exception[1];
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return null;
				}

				@Override
				public void postStartup() {
					display.asyncExec(() -> {
						try {
							job.call();
						} catch (Exception e) {
							failure[0] = e;
						} finally {
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		} catch (Exception e) {
			failure[0] = e;
		} finally {
			display.dispose();
		}
		return failure[0] != null ? failure[0] : EXIT_OK;
	}

	/**
	 * The body is empty, so a stop request from the application container leaves the workbench
	 * running; only the job's end closes it.
	 */
	@Override
	public void stop() {
	}
}
