/*
 * Subscribes to join, printing each event's info entry rather than its subject, and installs two
 * interceptors, Listener2 then Listener3, on the same subject before idling forever.
 */
package cbus.examples;

import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionFactory;

import interceptor.Listener2;
import interceptor.Listener3;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Filter2{

    public static class Listener implements RemoteEventListener{
        public void eventArrived(Hashtable event){             
            System.out.println(event.get("info"));
        }
    }

    public static void main(String[] args){
        try{
            FileInputStream fis=new FileInputStream("env.properties");
            Properties env=new Properties();
            env.load(fis);
            fis.close();
            Session session=SessionFactory.createSession(env);
            session.subscribe(new Listener(),"join");
            // Both interceptors are registered for join in this order; how they are chained is
            // decided by the session, not here.
            session.addInterceptor(new Listener2(),"join");
            session.addInterceptor(new Listener3(),"join");
            while(true){
                Thread.sleep(5000);
                System.out.println("-----");
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

}
