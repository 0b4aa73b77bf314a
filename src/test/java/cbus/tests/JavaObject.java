package cbus.tests;

import java.io.Serializable;

/** Objeto que viaja anexado a un evento.
 */
public class JavaObject implements Serializable{
	
	private String name;
	
	public JavaObject(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
}
