/*
 * Builds a session from env.properties, subscribes a listener that prints the subject of each
 * hello event, then idles forever printing a separator every five seconds.
 */
package cbus.examples;

import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionFactory;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Client2{

    public static class Listener implements RemoteEventListener{
        public void eventArrived(Hashtable event){             
            System.out.println(event.get("subject"));
        }
    }

    public static void main(String[] args){
        try{
            FileInputStream fis=new FileInputStream("env.properties");
            Properties env=new Properties();
            env.load(fis);
            fis.close();
            Session session=SessionFactory.createSession(env);
            session.subscribe(new Listener(),"hello");
            // The loop never ends; it only keeps the process alive so subscribed events can still
            // be printed.
            while(true){
                Thread.sleep(5000);
                System.out.println("-----");
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

}
