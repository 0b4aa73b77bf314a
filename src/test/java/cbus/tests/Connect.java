package cbus.tests;

import cbus.ConnectionListener;

/** Listener de conexion, guarda en status el ultimo
 * evento de conexion notificado.
 */
public class Connect implements ConnectionListener{
	
	/**
	 * The value is 0 until an event arrives, then 1 for unsubscribed, 2 for closed and 3 for
	 * crashed; only the last event is kept.
	 */
	private int status;
		
	public Connect(){
		status = 0;
	}
				
	/** Mensaje que notifica cuando el publicador excluye a un cliente 
	 */
	public void publisherUnsubscribed(){
		status = 1;
	}
	
	/** Mensaje que notifica cuando cierra el Session
	 */
	public void publisherClosed(){
		status=2;
	}
	
	/** Mensaje que notifica cuando se aborta el Publisher
	 */
	public void publisherCrashed(){
		status=3;
	}
	
	public int getStatus(){
		return status;
	}	
}
