/*
 * Reads messages from one Communication in a loop on its own thread and routes each by kind: #ack
 * replies raise flags in a shared boolean array, #unregister_subs notices go to the
 * ConnectionListener kept for that publisher, and other events go to each RemoteEventListener
 * registered for their subject. The subscriptions, connections and ack structures are shared with
 * whoever created it.
 */
package cbus.fry;

import cbus.ConnectionListener;
import cbus.RemoteEventListener;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.Vector;

public class Dispatcher extends Thread{

    private Communication comm;
    /**
     * Flags indexed by reply: 0 error, 1 add subscription, 2 remove subscription, 3 info, 4 add
     * connection, 5 remove connection, 6 exist, 7 get subscribers; this class only ever sets them.
     */
    private boolean[] ack;
    private boolean close;
    private Hashtable subscriptions;
    private Hashtable connections;

    public Dispatcher(Communication comm,
        Hashtable subscriptions,
        Hashtable connections,
        boolean[] ack){
        this.comm=comm;
        this.subscriptions=subscriptions;
        this.connections=connections;
        this.ack=ack;
        this.close=false;
    }

    public void run(){
        try{
            while( !close ){
                try{
                    Hashtable event=(Hashtable)comm.receive();

                    if( event.containsKey("#ack") ){
                        // Cada respuesta marca su propia posición en el arreglo de confirmaciones
                        switch( ((Integer)event.get("#ack")).intValue() ){
                            case Protocol.ERROR :
                                ack[0]=true; break;
                            case Protocol.EXIST_SUBS :
                                ack[6]=true; break;
                            case Protocol.INFO_SUBS :
                                // The #ack key is removed before storing, so getInfo returns only
                                // the publisher's data, and the flag is raised only after storing.
                                event.remove("#ack"); comm.setInfo(event);
                                ack[3]=true; break;
                            case Protocol.ADD_SUBS :
                                ack[1]=true; break;
                            case Protocol.GET_SUBS :
                                Vector list=(Vector)event.get("IPs"); comm.setVector(list);
                                ack[7]=true; break;
                            case Protocol.REM_SUBS :
                                ack[2]=true; break;
                            case Protocol.ADD_CONN :
                                ack[4]=true; break;
                            case Protocol.REM_CONN :
                                ack[5]=true; break;
                            case Protocol.CLOSE :
                                // CLOSE also closes the socket; the loop stops since close is
                                // checked before the next receive.
                                close=true;
                                comm.close(); break;
                        }
                        continue;
                    }

                    if( event.containsKey("#unregister_subs") ){
                        String publisher=(String)event.get("#unregister_subs");
                        if( connections.containsKey(publisher) ){
                            ConnectionListener cl=(ConnectionListener)connections.get(publisher);
                            String reason=(String)event.get("reason");
                            // Other reason strings are ignored; a missing reason throws
                            // NullPointerException, printed by the inner catch.
                            if( reason.equals("unsubscribed") ) cl.publisherUnsubscribed();
                            else if( reason.equals("close") ) cl.publisherClosed();
                            else if( reason.equals("crash") ) cl.publisherCrashed();
                        }
                        continue;
                    }

                    // Events with no subscribed subject are dropped; a missing subject makes
                    // containsKey throw NullPointerException.
                    final String subject=(String)event.get("subject");
                    if( subscriptions.containsKey(subject) ){
                        if( event.containsKey("object") ){
                            // The object arrives as serialized bytes and is replaced in the table
                            // by the deserialized object before any listener sees it.
                            byte[] byteobj=(byte[])event.get("object");
                            ByteArrayInputStream bais=new ByteArrayInputStream(byteobj);
                            ObjectInputStream ois=new ObjectInputStream(bais);
                            Object obj=ois.readObject();
                            ois.close();
                            event.put("object",obj);
                        }
                        RemoteEventListener listener;

                        Vector listeners=(Vector)subscriptions.get(subject);

                        // Listeners run in order on this thread with the same table, so a slow
                        // listener delays the rest and the next receive.
                        for(int i=0;i<listeners.size();i++){
                            listener=(RemoteEventListener)listeners.elementAt(i);
                            listener.eventArrived(event);
                        }
                    }
                }
                catch(EOFException e){ e.printStackTrace(); close=true; }
                catch(SocketException e){ e.printStackTrace(); close=true; }
                catch(IOException e){ e.printStackTrace(); }
                catch(ClassNotFoundException e){ e.printStackTrace(); }
                catch(NullPointerException e){ e.printStackTrace(); }
            }
        }
        catch(Exception e){
            System.out.println("Fatal Error : Connetion Reset");
        }
    }
}
