/*
 * Stand-in for the Fry event server, which is not part of this project. It is written from what
 * cbus.fry.Session and its Dispatcher send and expect, and does that work for real: publishers,
 * subscriptions, event delivery, connection listeners and interceptors, all kept in memory.
 * Start it from the root after the build, with the port of env.properties:
 *     java -cp target/classes stubs/FryServer.java
 */

import cbus.InterceptorListener;
import cbus.fry.Communication;
import cbus.fry.Protocol;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class FryServer{

    /** subject -> info del publicador */
    private static Hashtable publishers=new Hashtable();
    /** subject -> Communication de la sesion que lo registro */
    private static Hashtable owners=new Hashtable();
    /** subject -> Vector de Communication suscriptas */
    private static Hashtable subscribers=new Hashtable();
    /** subject -> Vector de Communication con listener de conexion */
    private static Hashtable watchers=new Hashtable();
    /** subject -> Vector de InterceptorListener, en el orden en que se agregaron */
    private static Hashtable filters=new Hashtable();

    public static void main(String[] args) throws IOException{
        Properties env=new Properties();
        FileInputStream fis=new FileInputStream("env.properties");
        env.load(fis);
        fis.close();
        ServerSocket server=new ServerSocket(Integer.parseInt(env.getProperty("cbus.port")));
        System.out.println("Fry stand-in listening on port "+server.getLocalPort());
        while( true ){
            try{
                final Communication comm=new Communication(server);
                new Thread(){ public void run(){ serve(comm); } }.start();
            }
            catch(IOException e){ e.printStackTrace(); }
        }
    }

    /** Atiende una sesion hasta que cierra o se pierde la conexion */
    private static void serve(Communication comm){
        String reason="crash";
        try{
            while( true ){
                Hashtable msg=(Hashtable)comm.receive();
                if( !msg.containsKey(Protocol.ACTION) ){
                    publish(msg);
                    continue;
                }
                int action=((Integer)msg.get(Protocol.ACTION)).intValue();
                if( action==Protocol.CLOSE ){
                    reply(comm,Protocol.CLOSE);
                    reason="close";
                    break;
                }
                handle(comm,action,(String)msg.get(Protocol.SUBJECT),msg);
            }
        }
        catch(Exception e){}
        drop(comm,reason);
        try{ comm.close(); } catch(IOException e){}
    }

    private static synchronized void handle(Communication comm,int action,String subject,Hashtable msg)
    throws Exception{
        switch( action ){
            case Protocol.REGISTER_SUBS :
                Hashtable info=(Hashtable)msg.clone();
                info.remove(Protocol.ACTION); info.remove(Protocol.SUBJECT);
                publishers.put(subject,info); owners.put(subject,comm); break;
            case Protocol.EXIST_SUBS :
                reply(comm,publishers.containsKey(subject) ? Protocol.EXIST_SUBS : Protocol.ERROR); break;
            case Protocol.INFO_SUBS :
                if( !publishers.containsKey(subject) ){ reply(comm,Protocol.ERROR); break; }
                Hashtable answer=(Hashtable)((Hashtable)publishers.get(subject)).clone();
                answer.put("#ack",Integer.valueOf(Protocol.INFO_SUBS));
                send(comm,answer); break;
            case Protocol.UNREGISTER_SUBS :
                publishers.remove(subject); owners.remove(subject);
                notify(subject,"unsubscribed"); break;
            case Protocol.ADD_SUBS :
                add(subscribers,subject,comm); reply(comm,Protocol.ADD_SUBS); break;
            case Protocol.GET_SUBS :
                Vector ips=new Vector();
                for( Enumeration e=list(subscribers,subject).elements();e.hasMoreElements(); )
                    ips.add(((Communication)e.nextElement()).getInetAddress().getHostAddress());
                Hashtable list=new Hashtable();
                list.put("#ack",Integer.valueOf(Protocol.GET_SUBS)); list.put("IPs",ips);
                send(comm,list); break;
            case Protocol.REM_SUBS :
                list(subscribers,subject).remove(comm);
                reply(comm,Protocol.REM_SUBS); break;
            case Protocol.ADD_CONN :
                if( !publishers.containsKey(subject) ){ reply(comm,Protocol.ERROR); break; }
                add(watchers,subject,comm); reply(comm,Protocol.ADD_CONN); break;
            case Protocol.REM_CONN :
                list(watchers,subject).remove(comm);
                reply(comm,Protocol.REM_CONN); break;
            case Protocol.ADD_FILTER :
                byte[] data=(byte[])msg.get("class");
                Class c=new Loader().define((String)msg.get("name"),data);
                list(filters,subject).add(c.getDeclaredConstructor().newInstance()); break;
            case Protocol.REM_FILTER :
                Vector chain=copy(filters,subject);
                for( int i=0;i<chain.size();i++ )
                    if( chain.get(i).getClass().getName().equals(msg.get("name")) )
                        list(filters,subject).remove(chain.get(i));
                break;
        }
    }

    /** Pasa el evento por los interceptores del subject y lo entrega a cada suscriptor */
    private static void publish(Hashtable event){
        String subject=(String)event.get(Protocol.SUBJECT);
        Vector chain=copy(filters,subject), subs=copy(subscribers,subject);
        for( int i=0;i<chain.size();i++ )
            event=((InterceptorListener)chain.get(i)).interceptorEventArrived(event);
        for( int i=0;i<subs.size();i++ ) send((Communication)subs.get(i),event);
    }

    /** Olvida todo lo de una sesion y avisa a los listeners de conexion de sus publicadores */
    private static synchronized void drop(Communication comm,String reason){
        for( Enumeration e=subscribers.elements();e.hasMoreElements(); ) ((Vector)e.nextElement()).remove(comm);
        for( Enumeration e=watchers.elements();e.hasMoreElements(); ) ((Vector)e.nextElement()).remove(comm);
        Vector owned=new Vector();
        for( Enumeration e=owners.keys();e.hasMoreElements(); ){
            Object subject=e.nextElement();
            if( owners.get(subject)==comm ) owned.add(subject);
        }
        for( int i=0;i<owned.size();i++ ){
            publishers.remove(owned.get(i)); owners.remove(owned.get(i));
            notify((String)owned.get(i),reason);
        }
    }

    private static void notify(String subject,String reason){
        Hashtable notice=new Hashtable();
        notice.put("#unregister_subs",subject);
        notice.put("reason",reason);
        Vector list=copy(watchers,subject);
        for( int i=0;i<list.size();i++ ) send((Communication)list.get(i),notice);
    }

    private static void add(Hashtable table,String subject,Object value){
        if( !list(table,subject).contains(value) ) list(table,subject).add(value);
    }

    /** Lista de un subject; la crea vacia si no existe */
    private static synchronized Vector list(Hashtable table,String subject){
        if( !table.containsKey(subject) ) table.put(subject,new Vector());
        return (Vector)table.get(subject);
    }

    private static Vector copy(Hashtable table,String subject){
        return (Vector)list(table,subject).clone();
    }

    private static void reply(Communication comm,int code){
        Hashtable ack=new Hashtable();
        ack.put("#ack",Integer.valueOf(code));
        send(comm,ack);
    }

    /** Envia sin tomar el lock de la Communication, que receive() retiene mientras espera */
    private static void send(Communication comm,Hashtable msg){
        synchronized( comm.getOut() ){
            try{
                comm.send(msg);
                comm.getOut().reset();
            }
            catch(Exception e){}
        }
    }

    /** Un cargador nuevo por cada interceptor recibido */
    private static class Loader extends ClassLoader{
        Loader(){ super(FryServer.class.getClassLoader()); }
        Class define(String name,byte[] data){ return defineClass(name,data,0,data.length); }
    }

}
