/*
 * Subscribes to hello and, if a publisher named hello is registered, attaches a connection
 * listener that prints when that publisher unsubscribes, closes or crashes. Listener prints event
 * subjects; Listener2 maps the three connection callbacks to console messages. The main thread
 * then idles forever.
 */
package cbus.examples;

import cbus.ConnectionListener;
import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionFactory;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Client4{

    public static class Listener implements RemoteEventListener{
        public void eventArrived(Hashtable event){             
            System.out.println(event.get("subject"));
        }
    }

    public static class Listener2 implements ConnectionListener{
        public void publisherUnsubscribed(){ System.out.println("publisherUnsubscribed"); }
        public void publisherClosed(){ System.out.println("publisherClosed"); }
        public void publisherCrashed(){ System.out.println("publisherCrashed"); }
    }

    public static void main(String[] args){
        try{
            FileInputStream fis=new FileInputStream("env.properties");
            Properties env=new Properties();
            env.load(fis);
            fis.close();
            Session session=SessionFactory.createSession(env);
            session.subscribe(new Listener(),"hello");
            // The connection listener is attached only when the publisher already exists;
            // otherwise a message is printed and nothing is added, so a publisher started later is
            // not watched.
            if( session.existPublisher("hello") ){
                session.addConnectionListener(new Listener2(),"hello");
            }
            else System.out.println("Don't exists the hello publisher");
            while(true){
                Thread.sleep(5000);
                System.out.println("-----");
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

}
