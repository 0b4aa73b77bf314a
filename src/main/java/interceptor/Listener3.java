/*
 * Interceptor listener that returns a copy of the event, with the suffix " and refiltered"
 * appended to its "info" text.
 */
package interceptor;

import cbus.InterceptorListener;

import java.io.Serializable;
import java.util.Hashtable;

public class Listener3 implements InterceptorListener, Serializable 
{
    
    public Hashtable interceptorEventArrived(Hashtable event) 
    {
	Hashtable retval = (Hashtable)event.clone();
	String ostring = (String)retval.get("info");
	// If "info" is absent, concatenation turns null into "null", giving "null and refiltered".
	retval.put("info",ostring+" and refiltered");
	return retval;
    }
    
}// Listener3
