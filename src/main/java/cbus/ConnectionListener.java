package cbus;

public interface ConnectionListener{

    /* Notifica que el publicador se desregistró */
    public void publisherUnsubscribed();

    /* Notifica que el publicador cerró su sesión */
    public void publisherClosed();

    /* Notifica que el publicador se cayó */
    public void publisherCrashed();

}
