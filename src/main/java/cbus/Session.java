package cbus;

import java.util.Hashtable;
import java.util.Vector;

/** Representa una sessión com lo intermediario */
public interface Session{

    /** Abre una sesión nueva */
    public void open(Hashtable env)
    throws SessionException;

    /** Cierra una sesión existente */
    public void close()
    throws SessionException;

    /** Publica un evento. El evento debe tener un subject de lo contrario es descartado. */
    public void publish(Hashtable event)
    throws SessionException;

    /** Publica un evento. Este método proporciona la posibilidad de asignar un objeto al evento.
        El evento debe tener un subject de lo contrario es descartado */
    public void publish(Hashtable event,Object object)
    throws SessionException;

    /** Registra un nuevo publicador */
    public void registerPublisher(String publisher,Hashtable info)
    throws SessionException;

    /* Consulta si un publicador existe en el sistema */
    public boolean existPublisher(String publisher)
    throws SessionException;

    /* Obtiene la informacion complementaria del publicador */
    public Hashtable infoPublisher(String publisher)
    throws SessionException;

    /** Desregistra un publicador */
    public void unregisterPublisher(String publisher)
    throws SessionException;

    /** Subscribe un listener a un tema */
    public void subscribe(RemoteEventListener listener,String subject)
    throws SessionException;

    /** Retorna una lista de IP remotas para todos los suscriptores de un tema */
    public Vector getSubscribers(String subject)
    throws SessionException;

    /** Desubscribe un listener de un tema */
    public void unsubscribe(RemoteEventListener listener,String subject)
    throws SessionException;

    /** Añade un listener de conexion para un publicador */
    public void addConnectionListener(ConnectionListener listener,String publisher)
    throws SessionException;

    /** Remueve el listener de conexion de un publicador */
    public void removeConnectionListener(String publisher)
    throws SessionException;

    /** Añade un filtro de interceptación para un tema */
    public void addInterceptor(InterceptorListener listener,String subject)
    throws SessionException;

    /** Remueve un filtro */
    public void removeInterceptor(InterceptorListener listener,String subject)
    throws SessionException;
 
}
