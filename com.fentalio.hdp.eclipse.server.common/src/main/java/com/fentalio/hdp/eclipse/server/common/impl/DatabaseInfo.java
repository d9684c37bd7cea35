/*
 * Holds one database connection description (name, driver, URL, user and password), set once by
 * the constructor. Each getter returns the stored value unchanged, so a null argument comes back
 * as null.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpDatabase;

final class DatabaseInfo implements IHdpDatabase {
    private String name;
    
    private String driver;

    private String url;
    
    private String user;
    
    private String password;

    /**
     * The arguments are stored without checks. There are no setters, so the values stay as given
     * for the object's whole life.
     */
    public DatabaseInfo(String name, String driver, String url, String user, 
            String password) {
        this.name = name;
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    /**
     * 
     * @see IHdpDatabase#getName()
     */
    public final String getName() {
        return name;
    }

    /**
     * 
     * @see IHdpDatabase#getDriver()
     */
    public final String getDriver() {
        return driver;
    }

    /**
     * 
     * @see IHdpDatabase#getURL()
     */
    public final String getURL() {
        return url;
    }   

    /**
     * 
     * @see IHdpDatabase#getUser()
     */
    public final String getUser() {
        return user;
    }  
    
    /**
     * 
     * @see IHdpDatabase#getPassword()
     */
    public final String getPassword() {
        return password;
    }      
}
