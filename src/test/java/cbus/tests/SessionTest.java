/*
 * Integration tests that each open a fresh session from the env.properties settings and check
 * session behaviour beyond plain publishing: publisher and subscriber queries, connection-listener
 * notices, error cases and dispatcher shutdown. The connection-listener tests register or watch a
 * subject, wait two seconds for the asynchronous notice, then check the Connect status. Status 1
 * is expected after unregistering, 2 after the publisher's session closes, and 0 when the listener
 * was removed first.
 */
package cbus.tests;

import cbus.Session;
import cbus.SessionException;
import cbus.SessionFactory;
import cbus.fry.Communication;
import cbus.fry.Dispatcher;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Pruebas de Session que SimpleTest no cubre: consultas de publicadores y
 * suscriptores, listeners de conexion y errores.
 */
public class SessionTest extends TestCase
{

  protected Properties env;

  protected Session conn;

  /**
   * The properties file is read from the working directory, and the session opened here is closed
   * in tearDown after every test.
   */
  protected void setUp() throws Exception {
	env = new Properties();
	FileInputStream fis = new FileInputStream("env.properties");
	env.load(fis);
	fis.close();
	conn = SessionFactory.createSession(env);
  }

  protected void tearDown() throws Exception {
	conn.close();
  }

  private Hashtable info(String publisher){
	Hashtable info = new Hashtable();
	info.put("publisher", publisher);
	return info;
  }

  /** existPublisher, y un listener de conexion aceptado tras una consulta rechazada */
  public void testExistPublisher() throws Exception{
	conn.registerPublisher("watched", info("watched"));
	conn.subscribe(new Counter(), "watched");

	assertTrue(conn.existPublisher("watched"));
	assertFalse(conn.existPublisher("nobody"));

	Connect connect = new Connect();
	conn.addConnectionListener(connect, "watched");
	conn.unregisterPublisher("watched");
	// The notice arrives asynchronously, so the sleep gives it time before the status is checked.
	Thread.sleep(2000);
	assertEquals(1, connect.getStatus());
  }

  public void testGetSubscribers() throws Exception{
	conn.subscribe(new Counter(), "listed");

	Vector ips = conn.getSubscribers("listed");
	// The server reports subscriber IP strings, so the expected entry is the resolved address of
	// cbus.host rather than the host name.
	assertTrue(ips.contains(InetAddress.getByName(env.getProperty("cbus.host")).getHostAddress()));
  }

  public void testRemoveConnectionListener() throws Exception{
	conn.registerPublisher("removed", info("removed"));
	conn.subscribe(new Counter(), "removed");
	Connect connect = new Connect();
	conn.addConnectionListener(connect, "removed");

	// Removing the listener before unregistering means no notice reaches it. A second removal with
	// no listener left must throw.
	conn.removeConnectionListener("removed");
	conn.unregisterPublisher("removed");
	Thread.sleep(2000);
	assertEquals(0, connect.getStatus());

	try{
		conn.removeConnectionListener("removed");
		fail("removeConnectionListener without a listener");
	}catch(SessionException e){}
  }

  /** El cierre de la sesion de otro publicador llega como publisherClosed */
  public void testPublisherClosed() throws Exception{
	// A second session owns the publisher, so closing it rather than unregistering should produce
	// the closed notice on conn.
	Session other = SessionFactory.createSession(env);
	other.registerPublisher("closing", info("closing"));
	assertTrue(other.existPublisher("closing"));

	conn.subscribe(new Counter(), "closing");
	Connect connect = new Connect();
	conn.addConnectionListener(connect, "closing");

	other.close();
	Thread.sleep(2000);
	assertEquals(2, connect.getStatus());
  }

  /** El despachador termina cuando el servidor corta la conexion */
  public void testConnectionLost() throws Exception{
	// Port 0 picks a free port. The thread accepts one connection and closes it at once, so the
	// dispatcher should stop within the three-second join.
	final ServerSocket server = new ServerSocket(0);
	new Thread(){
		public void run(){
			try{ new Communication(server).close(); }catch(Exception e){}
		}
	}.start();
	Dispatcher disp = new Dispatcher(new Communication("localhost", server.getLocalPort()),
		new Hashtable(), new Hashtable(), new boolean[8]);
	disp.start();
	disp.join(3000);
	server.close();
	assertFalse(disp.isAlive());
  }

  public void testPublishErrors() throws Exception{
	try{
		conn.publish(new Hashtable());
		fail("publish without subject");
	}catch(SessionException e){}

	try{
		conn.unregisterPublisher("never");
		fail("unregisterPublisher of a subject never registered");
	}catch(SessionException e){}
  }

}
