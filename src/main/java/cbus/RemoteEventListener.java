package cbus;

import java.util.Hashtable;

public interface RemoteEventListener{

    /* Notifica un evento del tema suscripto */
    public void eventArrived(Hashtable event);

}
