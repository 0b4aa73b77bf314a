package cbus.tests;

import cbus.Session;
import cbus.SessionException;
import cbus.SessionFactory;

import interceptor.Listener2;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Pruebas de Session.
 */
public class SimpleTest extends TestCase
{
  

  protected Session conn;

   /**
    * Create the test case
    *
    * @param testName name of the test case
    */
   public SimpleTest( String testName ) {
       super( testName );
   }

   /**
    * Runs before each test, so every test opens its own session and ends by closing it;
    * env.properties is read from the working directory.
    */
   protected void setUp() {
       try {
		   FileInputStream fis = new FileInputStream("env.properties");
		   Properties env = new Properties();
		   
		   env.load(fis);
		   fis.close();
	
		   conn = SessionFactory.createSession(env);
		   
       } catch (Exception e){
    		// A failed setup fails the test with its cause.
    		e.printStackTrace();	
    		fail("setUp: " + e);
       }
   }
   

   /**
    * @return the suite of tests being tested
    */
   public static Test suite() {
       return new TestSuite( SimpleTest.class );
   }

   public void testEvents() throws Exception{
   	   Hashtable data1,data2;
	   
	   Counter counter1 = new Counter();
	   conn.subscribe(counter1,"filip");
	   Counter counter2 = new Counter();
	   conn.subscribe(counter2,"terrance");
		
	   data1 = new Hashtable();
	   data1.put("subject","filip");
	   data2 = new Hashtable();
	   data2.put("subject","terrance");
	   
	   
	   for (int i=0; i<100; ++i)
	     conn.publish(data1);
	   
	   for (int i=0; i<200; ++i)
	     conn.publish(data2);
	   //pausa para que lleguen los eventos publicados
	   Thread.currentThread().sleep(4000);
	   
	   // Delivery is asynchronous, hence the pause above; the exact counts expect each publish to
	   // arrive once, and only at its own subject.
	   assertEquals(100,counter1.getCnt());
	   assertEquals(200,counter2.getCnt());
	   
			
	   conn.unsubscribe(counter1,"filip");
	   conn.unsubscribe(counter2,"terrance");
	   conn.close();
	  
       	
   }
   
   /** Test de Filtros en Fry
   * @throws Exception en caso de error.
   */
   public void testFilter() throws Exception{
	   Hashtable data1;	
	
	   Counter2 counter = new Counter2();
	   conn.subscribe(counter,"join");
		
  		Listener2 listener = new Listener2();
		// The subscriber is still expected to receive all 20 events with the interceptor in place.
		conn.addInterceptor(listener,"join");
		
	   data1 = new Hashtable();
	   data1.put("subject","join");
	   
	   for (int i=0; i<20; ++i)
	     conn.publish(data1);
		
	   Thread.currentThread().sleep(4000);
	   
	   assertEquals(20,counter.getCnt());
	   	   
	   conn.removeInterceptor(listener,"join");      
	   conn.unsubscribe(counter,"join");
	   conn.close();
	   
   }
   /** Test del método infoPublisher
   * @throws Exception en caso de error.
   */
  public void testInfoPublisher() throws Exception{
  	Hashtable data1;
	
	data1 = new Hashtable();
	data1.put("publisher","hello");
	
	conn.registerPublisher("hello",data1);
	  
	// Hashtable equality compares entries, so the server must return exactly the registered info.
	assertEquals(data1, conn.infoPublisher("hello"));
	
	conn.unregisterPublisher("hello");
	conn.close();
  }
  
  /** Test de transmision de objetos en Fry
   * @throws Exception en caso de error.
   */
  public void testObjEvents() throws Exception{
   	ObjectReceiver receiver1 = new ObjectReceiver();
   	conn.subscribe(receiver1,"value1");
	
	JavaObject obj = new JavaObject("MSG");
	Hashtable data1 = new Hashtable();
	   data1.put("subject","value1");
	   
	conn.publish(data1,obj);
	//pausa para actualizar el objeto
	Thread.currentThread().sleep(4000);
	   
	JavaObject resp = receiver1.getObj();
	
	assertEquals("OBJECT ARRIVED OK",obj.getName(),resp.getName());
	
	conn.unsubscribe(receiver1,"value1");
	conn.close();
  }
   
  /** Test de eventos de conexion en Fry
   * @throws Exception en caso de error.
   */
  public void testConnectPublisher() throws Exception{
  	Hashtable info = new Hashtable();
	info.put("publisher", "hello");
	
	conn.registerPublisher("hello", info);
	
	Counter counter = new Counter();
   	conn.subscribe(counter, "hello");
	
	Connect connect = new Connect();
	conn.addConnectionListener(connect,"hello");
	
	Thread.currentThread().sleep(2000);
	conn.unregisterPublisher("hello");
	
	Thread.currentThread().sleep(2000);
	// Unregistering the publisher is expected to reach the connection listener as
	// publisherUnsubscribed, which sets status 1.
	assertEquals(connect.getStatus(),1);
	
	conn.close();
  }
    
public void testException1() throws Exception{
	try{
 		Connect connect = new Connect();
		// This session has no subscription to "hello", so addConnectionListener is expected to
		// throw before contacting the server.
		conn.addConnectionListener(connect,"hello");
		fail("addConnectionListener without a subscription did not throw");
	}catch(SessionException e){
		assertEquals(1,1);
	}

	conn.close();
    }
    
public void testException2() throws Exception{
	try{
		Counter counter = new Counter();
	   conn.subscribe(counter, "hello");
		Connect connect = new Connect();
		// Here the subscription exists, so the local checks pass, and the server refuses because
		// no publisher of "hello" is registered.
		conn.addConnectionListener(connect,"hello");
		fail("addConnectionListener without a publisher did not throw");

	}catch(SessionException e){
		assertEquals(1,1);
	}
  
	conn.close();
  }


}
