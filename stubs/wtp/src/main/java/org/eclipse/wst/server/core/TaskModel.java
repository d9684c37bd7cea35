// Stand-in of the WTP type TaskModel, for building and testing this plug-in without WTP.
package org.eclipse.wst.server.core;

import java.util.HashMap;
import java.util.Map;

/** The objects a wizard's fragments share, by key. */
public class TaskModel {
	public static final String TASK_RUNTIME = "runtime";
	public static final String TASK_SERVER = "server";

	private final Map<String, Object> objects = new HashMap<String, Object>();

	public Object getObject(String id) {
		return objects.get(id);
	}

	public void putObject(String id, Object obj) {
		objects.put(id, obj);
	}
}
