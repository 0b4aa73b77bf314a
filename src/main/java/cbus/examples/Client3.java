/*
 * Registers itself as publisher hello, with an info table naming that publisher, then publishes a
 * hello event every second without end; the session is never closed.
 */
package cbus.examples;

import cbus.Session;
import cbus.SessionFactory;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Client3{

    public static void main(String[] args){
        try{
            FileInputStream fis=new FileInputStream("env.properties");
            Properties env=new Properties();
            env.load(fis);
            fis.close();
            Session session=SessionFactory.createSession(env);

            // The info table is the publisher's complementary data that other sessions can query
            // through infoPublisher.
            Hashtable info=new Hashtable(); info.put("publisher","hello");
            session.registerPublisher("hello",info);

            Hashtable event=null;

            while(true){

                Thread.sleep(1000);

                event=new Hashtable();
                event.put("subject","hello");

                session.publish(event);
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

}
