/*
 * Measures session setup time and the time to publish 10000 hello events, while itself subscribed
 * to hello and counting each event it receives; after a five second wait it prints the count and
 * closes.
 */
package cbus.examples;

import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionFactory;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Tester implements RemoteEventListener{

    /**
     * Count of events delivered to eventArrived, printed by main after the wait.
     */
    public int n;

    public Tester(){ n=0; }

    public void eventArrived(Hashtable event){
        n++;
    }

    public static void main(String[] args){
        try{
            Tester tester=new Tester();

            long begto=System.currentTimeMillis();

            FileInputStream fis=new FileInputStream("env.properties");
            Properties env=new Properties();
            env.load(fis);
            fis.close();
            Session session=SessionFactory.createSession(env);

            long endto=System.currentTimeMillis();
            System.out.println("CONN TIME = "+(endto-begto));

            session.subscribe(tester,"hello");
    
            Hashtable evt=new Hashtable();
            evt.put("subject","hello");
            evt.put("msg","sdsds");

            begto=System.currentTimeMillis();

            // The same evt table is published 10000 times; the measured time covers only the
            // publish calls, not delivery.
            for(int i=0;i<10000;i++)
                session.publish(evt);

            endto=System.currentTimeMillis();
            System.out.println("SEND TIME = "+(endto-begto));
            
            Thread.sleep(5000);
            System.out.println(tester.n);
            session.close();
        }
        catch(Exception e){ e.printStackTrace(); }
    }

}
