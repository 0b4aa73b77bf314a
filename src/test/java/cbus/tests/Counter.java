package cbus.tests;

import cbus.RemoteEventListener;

import java.util.Hashtable;

/** Listener de eventos, cuenta los eventos que recibe.
 */
public class Counter implements RemoteEventListener{
	
	private int cnt;
	
	public void eventArrived(Hashtable event){
		cnt++;
	}
	
	public int getCnt(){
		return cnt;
	}
}
