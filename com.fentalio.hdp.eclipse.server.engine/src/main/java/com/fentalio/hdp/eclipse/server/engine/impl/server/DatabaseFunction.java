/*
 * Resolves DB-prefixed variables of the form name.field to the URL, Driver, User or Password of
 * the first database with that name. It returns null and logs an error when the text has no dot or
 * no name and field pair matches.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

class DatabaseFunction implements VariableResolver {

    private static final transient HdpEngineLogger logger = new HdpEngineLogger(DatabaseFunction.class);

    private IHdpDatabase[] databases;

    DatabaseFunction( IHdpDatabase[] dbs) {
	databases = dbs;
    }

    @Override
    public final String getPrefix() {
	return "DB";
    }

    @Override
    public final String resolve( String variable) {
	// The text is split on a literal dot and any extra parts are ignored, so "main.URL.x" still
	// yields main's URL.
	String[] vs = variable.split("\\.");
	if( vs.length < 2 ) {
	    logger.log( HdpLogger.SEVERE, "eval", "Fail to parse database value: "+variable);
	    return null;
	}

	String name = vs[0];
	String field = vs[1];
	for( IHdpDatabase db: databases) {
	    if( name.equals( db.getName())) {
		if( field.equals("URL")) return db.getURL();
		if( field.equals("Driver")) return db.getDriver();
		if( field.equals("User")) return db.getUser();
		if( field.equals("Password")) return db.getPassword();
	    }
	}
	logger.log( HdpLogger.SEVERE, "eval", "Fail to get database value: "+variable);
        return null;
    }
}
