package cbus.tests;

import cbus.RemoteEventListener;

import java.util.Hashtable;

/** Listener de eventos, guarda el objeto anexado al ultimo evento.
 */
public class ObjectReceiver implements RemoteEventListener{
	
	private Object obj;
	
	public void eventArrived(Hashtable event){
		obj = event.get("object");
	}
	
	public JavaObject getObj(){
		return (JavaObject)obj;
	}
}
