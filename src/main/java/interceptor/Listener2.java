/*
 * Interceptor listener that returns a copy of each incoming event, with the suffix " filtered"
 * appended to its "info" text.
 */
package interceptor;

import cbus.InterceptorListener;

import java.io.Serializable;
import java.util.Hashtable;

public class Listener2 implements InterceptorListener, Serializable 
{
    
    public Hashtable interceptorEventArrived(Hashtable event) 
    {
	// A shallow clone is edited, so the caller's table keeps its original "info" value.
	Hashtable retval = (Hashtable)event.clone();
	String ostring = (String)retval.get("info");
	retval.put("info",ostring+" filtered");
	return retval;
    }
    
}// Listener2
