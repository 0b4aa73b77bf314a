package cbus.fry;

import cbus.ConnectionListener;
import cbus.InterceptorListener;
import cbus.RemoteEventListener;
import cbus.SessionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementacion de Session para Fry
 * 
 */
public class Session implements cbus.Session {
	/**
	 * Comunicacion con el servidor
	 */
    private Communication comm;

    /**
	 * Despachador de mensajes recibidos
	 */
    private Dispatcher disp;
    
    /**
	 * Tabla de suscripciones activas.
	 * Relaciona subject con el Vector de RemoteEventListeners suscriptos
	 */
    private Hashtable subscriptions;
    
    /**
	 * Tabla de conexiones activas.
	 * Relaciona subject con el ConnectionListener asociado, si existe
	 */
    private Hashtable connections;
    
    /**
	 * Tabla de los subject propios que posee
	 * publicaciones activas.
	 */
    private Vector publications;
    
    /**
	 * Localizacion de los filtros
	 */
    private String filters;
    
    /**
	 * Estados de ack 
	 */
    private boolean[] ackArrived;


    /**
     * Establece la conexion con el servidor
     * @param parms Parametros dependientes de la implementacion
     * @exception SessionException en caso de error de conexion
     */
    public void open( Hashtable parms ) throws SessionException {
        // Host and port come from the cbus.host and cbus.port entries; FILTERS_FOLDER is stored
        // here but read only by addInterceptor.
        String host, port;
        
        host = (String) parms.get("cbus.host");
        port = (String) parms.get("cbus.port");
	filters = (String) parms.get("FILTERS_FOLDER");
         
        // parseInt runs outside the try, so a missing or non-numeric port throws
        // NumberFormatException directly instead of SessionException.
        int p = Integer.parseInt(port); 

        try {
            comm = new Communication(host, p);
            // The tables and the ack array must exist before the Dispatcher is built, because it
            // receives these same references and updates them as server replies arrive.
            subscriptions = new Hashtable();
            connections = new Hashtable();
            publications = new Vector();
	    // Eight slots, indices 0 to 7. Every wait below reads slot 0 as a refusal, and slots 1 to
	    // 7 each mark the reply to one request kind: 1 subscribe, 2 unsubscribe, 3 info, 4 add
	    // connection, 5 remove connection, 6 exists, 7 subscribers.
	    ackArrived = new boolean[8];
            disp = new Dispatcher(comm, subscriptions, connections, ackArrived);
            disp.start();
        } catch ( IOException e ) { throw new SessionException(e); }
        
    }
    
    public void close() throws SessionException {
    	try {
    		Hashtable enviar = new Hashtable();
    		// Only the action code is sent; no local table is cleared and nothing waits for a
    		// reply.
    		enviar.put("action", new Integer(Protocol.CLOSE));
    		comm.send(enviar);
    	  } catch (Exception e) { throw new SessionException(e); }
    }
    
    /**
     * Publica un evento con un conjunto de pares (key-value) de datos. Ver
     * documentacion del provider utilizado para la clave y el tipo de los datos.
     * @param data Conjunto de datos.
     * @exception SessionException en caso de error.
     */
    public void publish( Hashtable data ) throws SessionException {
	// A table without a subject key is rejected before anything is sent.
	if (!data.containsKey("subject"))
	    throw new SessionException(new Exception("Publish error : can't publish a event without subject"));
 
        try { comm.send(data); }
        catch (Exception e) { throw new SessionException(e); }
    }
    
    /**
     * Publica un evento que contiene un objeto cualquiera con un conjunto de 
     * pares (key-value) de datos. 
     * @param data Conjunto de datos.
     * @param obj Objeto a anexar al evento.
     * @exception SessionException en caso de error.
     */
    public void publish( Hashtable data, Object obj ) throws SessionException {
    	Hashtable enviar;
    	
    	    try {
    	    	// The clone keeps the "object" entry out of the caller's table.
    	    	enviar = (Hashtable)data.clone();
        
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The object is sent as Java serialization bytes, so it must be Serializable, or
		// writeObject throws and the call fails with SessionException.
		ObjectOutputStream objectStream = new ObjectOutputStream(bytes);
		objectStream.writeObject(obj);
		objectStream.close();
		enviar.put("object",bytes.toByteArray());
	   
		publish(enviar);
            } catch (Exception e) { throw new SessionException(e); }
    }
    
    /**
     * Registra un nuevo publicador.
     * @param subject Nombre del subject publicado.
     * @param info Informacion a almacenar sobre el publicador. Ver documentacion del provider.
     * @exception SessionException en caso de error.
     */
    public void registerPublisher( String subject, Hashtable info) throws SessionException {
    	Hashtable enviar;
    	
    	// Cloning keeps action and subject out of the caller's table; these two keys overwrite any
    	// entries of the same name in info.
    	enviar = (Hashtable) info.clone();
    	enviar.put("action", new Integer(Protocol.REGISTER_SUBS));
    	enviar.put("subject", subject);
	try {
         comm.send(enviar);
    	 // The subject is recorded only after the send succeeds, so unregisterPublisher accepts
    	 // only subjects this session registered.
    	 publications.add(subject);
	} catch ( Exception e ) { throw new SessionException(e); }
    }
    
    /**
     * Elimina el registro de publicador.
     * @param subject Nombre del subject asociado al registro.
     * @exception SessionException en caso de error.
     */
    public void unregisterPublisher( String subject ) throws SessionException {
    	// Subjects not registered through this session fail here without contacting the server.
    	if (publications.contains(subject)){
		Hashtable enviar = new Hashtable();
		enviar.put("action", new Integer(Protocol.UNREGISTER_SUBS));
		enviar.put("subject", subject);
		try {
			 comm.send(enviar);
			 publications.remove(subject);
		} catch (Exception e) { throw new SessionException(e); }
	}
	else
		 throw new SessionException(new Exception("Unregister error : Don't exist this publication"));
	
    }
    
    /** 
     * Devuelve la informacion almacenada del publicador.
     * @param subject Nombre del subject asociado al registro.
     * @return Informacion del publicador asociada al subject.
     * @exception SessionException en caso de error.
     */
    public Hashtable infoPublisher(String subject) throws SessionException {
    	Hashtable enviar = new Hashtable();
    	enviar.put("action", new Integer(Protocol.INFO_SUBS));
    	enviar.put("subject", subject);
	// Clearing the refusal flag and this request's slot keeps a reply to an earlier request from
	// being taken for this one.
	ackArrived[0] = ackArrived[3] = false;
    	try {
    	    comm.send(enviar);
	    int cont=0;	
	    // Polls up to 10 times at 300 ms, about 3 seconds in all; an interrupt is printed and
	    // still counts as one attempt.
	    while ((!ackArrived[3])&&(cont<10)) {
		try{
			Thread.sleep(300);
		} 
		catch(InterruptedException e){
			e.printStackTrace();
		}
		cont++;
	    }
	    // The loop does not stop on a refusal, so a refused request waits the full 3 seconds
	    // before failing here.
	    if (ackArrived[0] || !ackArrived[3]) //no llego el ack de info_publisher
		throw new SessionException(new Exception("Subscription info request refused by server"));
	    else
		return comm.getInfo();
	} catch (Exception e) { throw new SessionException(e); }
    }
    
    /** 
     * Verifica si existe un registro de publicador.
     * @param subject Nombre del subject asociado al registro.
     * @return True si existe, False si no existe.
     * @exception SessionException en caso de error.
     */
    public boolean existPublisher(String subject) throws SessionException {
    	Hashtable enviar = new Hashtable();
    	enviar.put("action", new Integer(Protocol.EXIST_SUBS));
    	enviar.put("subject", subject);
	ackArrived[0] = ackArrived[6] = false;
    	try {
    	    comm.send(enviar);
	
	    int cont=0;
	    // Unlike the other waits, this loop also ends as soon as slot 0 is set.
	    while ((!ackArrived[6])&&(!ackArrived[0])&&(cont<10)) {
		try{
			Thread.sleep(300);
		} 
		catch(InterruptedException e){
			e.printStackTrace();
		}
		cont++;
	    }
		// Only a timeout throws; a refusal ends the wait early and is answered as false, because
		// slot 6 stays unset.
		if (cont>=10) //no llego el ack de exist_publisher
			throw new SessionException(new Exception("Publisher exists request refused by server"));
		else
			return ackArrived[6];
	} catch (Exception e) { throw new SessionException(e); }
    }
    
    /**
     * Permite a un cliente suscribirse a un evento.
     * @param l Listener a suscribir
     * @param subject Nombre del subject.
     * @exception SessionException en caso de error.
     */
    public void subscribe( RemoteEventListener l, String subject ) throws SessionException {
        // An already subscribed subject just gains another listener locally, with no server
        // request; the same listener can be added twice.
        if ( subscriptions.containsKey(subject) ) {
            Vector clientListeners;

            clientListeners = (Vector)subscriptions.get(subject);
            clientListeners.add(l);
            subscriptions.put(subject, clientListeners);
        } else {
            Vector clientListeners;

            clientListeners = new Vector();
            clientListeners.add(l);
            
            Hashtable enviar = new Hashtable();
	    enviar.put("action", new Integer(Protocol.ADD_SUBS));
            enviar.put("subject", subject);
            // Same 3 second wait as infoPublisher, on slot 1.
            ackArrived[1] = ackArrived[0] = false;
            try {
                 comm.send(enviar);
           
	    int cont=0;
	    while ((!ackArrived[1])&&(cont<10)) {
		try{
			Thread.sleep(300);
		}
		catch(InterruptedException e){
			e.printStackTrace();
		}
		cont++;
	    }
	    // The listener Vector is stored only after the server accepts, so a refused or timed-out
	    // subscribe leaves no local entry.
	    if (ackArrived[0] || !ackArrived[1]) //no llego el ack de subscribe
		throw new SessionException(new Exception("Subscription request refused by server"));
	    else 
		subscriptions.put(subject, clientListeners);
            } catch (Exception e) { throw new SessionException(e); }
            }
    }
    
    /** Permite a un cliente obtener la lista de listener subscriptos al evento
     * @param subject Nombre del subject.
     * @return Vector de RemoteEventListeners suscriptos al evento
     * @exception SessionException en caso de error.
     */
    public Vector getSubscribers(String subject) throws SessionException{
        Hashtable enviar = new Hashtable();
        enviar.put("action", new Integer(Protocol.GET_SUBS));
        enviar.put("subject", subject);
        // Waits on slot 7; the result is the Vector the communication layer holds once that reply
        // is in.
        ackArrived[0] = ackArrived[7] = false;
        try {
                 comm.send(enviar);

	int cont=0;
        while ((!ackArrived[7])&&(cont<10)) {
                try{
			Thread.sleep(300);
			}
		catch(InterruptedException e){
			e.printStackTrace();
		}
		cont++;
	}
    	if (ackArrived[0] || !ackArrived[7]) //no llego el ack de get subscriptors
        	throw new SessionException(new Exception("Get subscriptor request refused by server"));
        else
		return comm.getVector();
        } catch (Exception e) { throw new SessionException(e); }
    }
    
    /**
     * Permite desubscribir un cliente a un evento.
     * @param l Listener a desuscribir
     * @param subject Nombre del subject.
     * @exception SessionException en caso de error.
     */
    public void unsubscribe( RemoteEventListener l, String subject ) throws SessionException {
        // A subject with no local subscription yields null here, and the next line throws
        // NullPointerException rather than SessionException.
        Vector clientListeners = (Vector)subscriptions.get(subject);
        clientListeners.remove(l);
        // The server is asked to drop the subscription only when the last local listener leaves.
        if ( clientListeners.size() > 0 ) {
            subscriptions.put(subject, clientListeners);
        } else {
            
            
            Hashtable enviar = new Hashtable();
            enviar.put("action", new Integer(Protocol.REM_SUBS));
            enviar.put("subject", subject);
            ackArrived[2] = ackArrived[0] = false;
            try {
                     comm.send(enviar);
           
	    int cont=0;
	    while ((!ackArrived[2])&&(cont<10)) {
			try{
				Thread.sleep(300);
			}
		catch(InterruptedException e){
			e.printStackTrace();
		}
		cont++;
	    }
	   // On refusal or timeout the subject keeps its now-empty listener Vector, while the listener
	   // itself has already been removed.
	   if (ackArrived[0] || !ackArrived[2]) //no llego el ack de unsubscribe
		throw new SessionException(new Exception("subscription delete request refused by server"));
	   else
		subscriptions.remove(subject);
            } catch (Exception e) { throw new SessionException(e); }
        }
    }

    /** Agrega un listener para levantar los estados de conexion con el publicador.
     * Para que el metodo sea ejecutado con exito debe existir una suscripcion al publicador.
     * Cabe destacar que el listener de conexion es uno distinto al listener de suscripcion.
     * @param l ConnectionListener.
     * @param subject Nombre del subject a observar.
     * @exception SessionException en caso de error. 
     */
     public void addConnectionListener(ConnectionListener l, String subject) throws SessionException {
	// Allows only one ConnectionListener per subject, and only for a subject this session
	// subscribes to; both checks fail without contacting the server.
	if (!connections.containsKey(subject)){
		if (subscriptions.containsKey(subject)){
			Hashtable enviar = new Hashtable();
			enviar.put("subject", subject);
			enviar.put("action", new Integer(Protocol.ADD_CONN));
			ackArrived[0] = ackArrived[4] = false;
			try { comm.send(enviar);
			
			int cont = 0;
			while ((!ackArrived[4])&&(cont<10)) {
				try{
					Thread.sleep(300);
					}
				catch(InterruptedException e){
					e.printStackTrace();
				}
				cont++;
			}
			if (ackArrived[0] || !ackArrived[4]) //no llego el ack de add connection
				throw new SessionException(new Exception("Connection subscription request refused by server"));
			else	
				connections.put(subject,l);
			} catch (Exception e) { throw new SessionException(e); }
		}
		else throw new SessionException(new Exception("Don't exist any subscription for this connection"));
	}
	else throw new SessionException(new Exception("The connection to this subscription already exists"));
    }
     
     /** Elimina un listener de estados de conexion con el publicador.
     * @param subject Nombre del subject a observar.
     * @exception SessionException en caso de error.
     */
     public void removeConnectionListener(String subject) throws SessionException {
	if (connections.containsKey(subject)){
		Hashtable enviar = new Hashtable();
		enviar.put("subject", subject);
		enviar.put("action", new Integer(Protocol.REM_CONN));
		ackArrived[0] = ackArrived[5] = false;
		try {comm.send(enviar);
				
		int cont = 0;
		while ((!ackArrived[5])&&(cont<10)) {
			try{
				Thread.sleep(300);
			}
			catch(InterruptedException e){
				e.printStackTrace();
			}
			cont++;
		}
		if (ackArrived[0] || !ackArrived[5]) //no llego el ack de remove connection
			throw new SessionException(new Exception("Connection remove request refused by server"));
		else	
			connections.remove(subject);
		} catch (Exception e) { throw new SessionException(e); }
	}
	else
		throw new SessionException(new Exception("Don't exist any connection for this subject"));
    }

    /** Agrega un interceptor a un subject.
     * Envia al servidor el nombre y el bytecode de la clase del interceptor,
     * leido de la carpeta de filtros.
     * @param subject Nombre del subject al que se asocia el interceptor.
     * @param i InterceptorListener. 
     * @exception SessionException en caso de error.
     */
    public void addInterceptor(InterceptorListener i, String subject) throws SessionException{
	Hashtable enviar = new Hashtable();
	enviar.put("action", new Integer(Protocol.ADD_FILTER));
	enviar.put("subject", subject);
	String clas = i.getClass().getName();
	enviar.put("name", clas);
	
	try{
		
		// The class file is found under the filters folder by its package path. For example,
		// folder "filters" and class a.b.F give "filters/a/b/F.class". A slash is added only when
		// the folder does not already end with one. If FILTERS_FOLDER was not given, filters is
		// null and this line throws, which surfaces as SessionException.
		String classfile = filters + (filters.endsWith("/") ? "" : "/") + clas.replace('.','/') + ".class";
		File f = new File(classfile);
		FileInputStream fis = new FileInputStream(f);
		// The array is sized from the file length, and its bytes are sent as the "class" entry
		// along with the class name.
		byte[] classdata = new byte[(int)f.length ()];
		try { fis.read(classdata); } finally { fis.close(); }
		enviar.put("class", classdata);
		comm.send(enviar);
	 	} catch (Exception e) { throw new SessionException(e); }
    }
		 	
                

    /** Elimina un interceptor de un subject.
     * Del argumento i se envia el nombre de su clase.
     * @param subject Nombre del subject al que se asocia el interceptor.
     * @param i InterceptorListener.
     * @exception SessionException en caso de error.*/ 
    public void removeInterceptor(InterceptorListener i, String subject) throws SessionException{
	Hashtable enviar = new Hashtable();
	enviar.put("action", new Integer(Protocol.REM_FILTER));
	enviar.put("subject", subject);
	// Only the class name identifies the interceptor, so any instance of the same class removes
	// it.
	enviar.put("name", i.getClass().getName());
	try{	comm.send(enviar);
	    } catch (Exception e) { throw new SessionException(e); }
    }

}
