/*
 * Callback interface that receives an intercepted event table and returns a table.
 */
package cbus;

import java.util.Hashtable;

public interface InterceptorListener{
    
    /* Notifica el evento */
    public Hashtable interceptorEventArrived(Hashtable event);

}
