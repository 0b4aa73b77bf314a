package cbus;

/** Error de una operación de la sesión con el intermediario */
public class SessionException extends Exception{

    public SessionException(Exception e){
        super(e);
    }

}
