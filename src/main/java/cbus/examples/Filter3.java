/*
 * Installs only the Listener3 interceptor on subject join without subscribing to it, then keeps
 * the process alive printing a separator every five seconds.
 */
package cbus.examples;

import cbus.Session;
import cbus.SessionFactory;

import interceptor.Listener3;

import java.io.FileInputStream;
import java.util.Properties;

public class Filter3{

    public static void main(String[] args){
        try{
            FileInputStream fis=new FileInputStream("env.properties");
            Properties env=new Properties();
            env.load(fis);
            fis.close();
            Session session=SessionFactory.createSession(env);
            // The interceptor is the only registration; no RemoteEventListener is attached.
            session.addInterceptor(new Listener3(),"join");
            while(true){
                Thread.sleep(5000);
                System.out.println("-----");
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }

}
