/*
 * Holds the property values being edited, keyed by name, together with a read-only flag. Entries
 * are created on the first non-null set, and server and client values for a name share one
 * PropertyValue. getSortedNames returns the names grouped for display.
 */
package com.fentalio.hdp.eclipse.server.ui.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class PropertySet 
{
    private boolean readOnly = false;
    private HashMap<String, PropertyValue> values = new HashMap<String, PropertyValue>();

    public PropertySet( boolean readOnly )
    {
        this.readOnly = readOnly;
    }

    public final boolean isReadOnly()
    {
        return this.readOnly;
    }
   
    public final boolean hasValue(String key)
    { 
        return this.values.containsKey(key); 
    }
        
    /**
     * A null value neither creates an entry nor clears an existing server value; setClientValue
     * behaves the same way.
     */
    public final void setServerValue( String key, String value )
    {
        if( value == null ) { return;}
        PropertyValue pv = this.getOrCreate(key);
        pv.setServerValue(value);
    }

    public final void setClientValue( String key, String value )
    {
        if( value == null ) { return;}
        PropertyValue pv = this.getOrCreate(key);
        pv.setClientValue(value);
    }

    
    public final PropertyValue getEntry( String key )
    {
        return this.values.get(key);
    }

    /**
     * Lists reserved entries first, then entries with a server value, then entries with a client
     * value, each group sorted alphabetically; names fitting none of these are left out. Each name
     * is removed from the copy once placed, so it appears only in its earliest group. For example,
     * a (client only), b (server) and c (reserved, with server) give c, b, a.
     */
    public final String[] getSortedNames()
    {
        HashMap<String,PropertyValue> tempValues;
        {
           // Working on a copy keeps the removals below from touching the stored map.
           tempValues = new HashMap<String, PropertyValue>();
           tempValues.putAll( this.values );
        }
        List<String> sortedProperties = new ArrayList<String>();
        String[] props = tempValues.keySet().toArray( new String[tempValues.size()] );
        {
           List<String> reserved = new ArrayList<String>();
           for( String key : props )
           {
              PropertyValue pv = tempValues.get(key);
              if( pv.isReserved() == false )
              {
                 continue;
              }
              tempValues.remove(key);
              reserved.add(key);
           }
           Collections.sort( reserved );
           sortedProperties.addAll( reserved );
        }
        
        {
           List<String> server = new ArrayList<String>();
           for( String key : props )
           {
              PropertyValue pv = tempValues.get(key);
              // A null entry here means an earlier group already took the name.
              if( pv == null || pv.getServerValue() == null )
              {
                 continue;
              }
              tempValues.remove(key);
              server.add(key);
           }
           Collections.sort( server );
           sortedProperties.addAll( server );   
        }
        
        {
           List<String> client = new ArrayList<String>();
           for( String key : props )
           {
              PropertyValue pv = tempValues.get(key);
              if( pv == null || pv.getClientValue() == null )
              {
                 continue;
              }
              tempValues.remove(key);
              client.add(key);
           }
           Collections.sort( client );
           sortedProperties.addAll( client );   
        }

        return sortedProperties.toArray(new String[sortedProperties.size()]);
    }

    /**
     * Both setters go through this, so a key's server and client values land on the same
     * PropertyValue.
     */
    private PropertyValue getOrCreate(String key)
    {
       PropertyValue pv = this.values.get(key);
       if( pv == null )
       {
          pv = new PropertyValue();
          this.values.put(key,pv);
       }
       return pv;
    }

 
 
}
