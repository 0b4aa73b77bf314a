package cbus.tests;

import java.util.Hashtable;

/** Listener de eventos, cuenta solo los eventos que pasaron
 * por el interceptor Listener2.
 */
public class Counter2 extends Counter{
	
	public void eventArrived(Hashtable event){
		String info = (String)event.get("info");
		if (info != null && info.endsWith(" filtered"))
			super.eventArrived(event);
	}
}
