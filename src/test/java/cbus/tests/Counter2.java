package cbus.tests;

import cbus.RemoteEventListener;

import java.util.Hashtable;

/** Listener de eventos, cuenta solo los eventos que pasaron
 * por el interceptor Listener2.
 */
public class Counter2 implements RemoteEventListener{
	
	private int cnt;
	
	public void eventArrived(Hashtable event){
		String info = (String)event.get("info");
		if (info != null && info.endsWith(" filtered"))
			cnt++;
	}
	
	public int getCnt(){
		return cnt;
	}
}
