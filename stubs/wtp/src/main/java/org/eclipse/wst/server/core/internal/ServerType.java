// Stand-in of the WTP server type, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import java.util.UUID;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.model.ServerDelegate;
import org.w3c.dom.Element;

/**
 * A server type declared by a <serverType id class behaviourClass runtimeTypeId hasConfiguration
 * launchConfigId> element.
 */
public class ServerType implements IServerType {
	private final Element element;

	ServerType(Element element) {
		this.element = element;
	}

	/** The workspace project "Servers" that holds the server configuration folders, created and opened when needed. */
	public static IProject getServerProject() throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Servers");
		if (!project.exists())
			project.create(null);
		if (!project.isOpen())
			project.open(null);
		return project;
	}

	@Override
	public String getId() {
		return element.getAttribute("id");
	}

	@Override
	public IRuntimeType getRuntimeType() {
		return Registry.findRuntimeType(element.getAttribute("runtimeTypeId"));
	}

	boolean hasServerConfiguration() {
		return "true".equals(element.getAttribute("hasConfiguration"));
	}

	String getLaunchConfigId() {
		return element.getAttribute("launchConfigId");
	}

	@Override
	public IServerWorkingCopy createServer(String id, IFile file, IRuntime runtime, IProgressMonitor monitor) {
		// The file argument is ignored here, while WTP saves the new server into that workspace
		// file when one is given.
		ServerWorkingCopy wc = new ServerWorkingCopy(this, null);
		wc.setAttribute("id", id != null ? id : UUID.randomUUID().toString());
		wc.setAttribute("hostname", "localhost");
		wc.runtime = runtime;
		wc.getDelegate().setDefaults(monitor);
		return wc;
	}

	ServerDelegate createDelegate() {
		return (ServerDelegate) Extensions.create(element, "class");
	}

	ServerBehaviourDelegate createBehaviourDelegate() {
		return (ServerBehaviourDelegate) Extensions.create(element, "behaviourClass");
	}
}
