package cbus;

import java.util.Hashtable;

/** Crea sesiones con el intermediario */
public class SessionFactory{

    /** Crea una sesión de Fry y la abre con los parámetros dados */
    public static Session createSession(Hashtable env)
    throws SessionException{
        Session session=new cbus.fry.Session();
        session.open(env);
        return session;
    }

}
