// Stand-in of the WTP module, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IModuleType;
import org.eclipse.wst.server.core.util.ProjectModuleFactoryDelegate;

/** A module that a factory made; its delegate comes from that factory. */
public class Module implements IModule {
	private final String id;
	private final String name;
	private final IModuleType type;
	private final IProject project;
	private final ProjectModuleFactoryDelegate factory;

	public Module(String id, String name, IModuleType type, IProject project, ProjectModuleFactoryDelegate factory) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.project = project;
		this.factory = factory;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IModuleType getModuleType() {
		return type;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public Object loadAdapter(Class<?> adapter, IProgressMonitor monitor) {
		if (adapter.isInstance(this))
			return this;
		Object delegate = factory.getModuleDelegate(this);
		return adapter.isInstance(delegate) ? delegate : null;
	}
}
