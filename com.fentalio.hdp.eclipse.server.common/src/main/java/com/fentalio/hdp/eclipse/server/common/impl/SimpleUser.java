/*
 * Holds a user id and a server flag, both set only by the constructor and returned unchanged by
 * the getters.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpUser;

final class SimpleUser implements IHdpUser {
	private String id;
	private boolean server;

	SimpleUser(String id, boolean server) {
		this.id = id;
		this.server = server;
	}

	@Override
	public final String getId() {
		return this.id;
	}

	@Override
	public final boolean isServer() {
		return this.server;
	}
}
