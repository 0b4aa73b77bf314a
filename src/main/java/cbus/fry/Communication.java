/*
 * Wraps one TCP socket with object streams so Hashtable messages can be written and read as
 * serialized objects. One constructor accepts an incoming connection on a server socket, the other
 * connects to a host and port; both build the output stream before the input stream. It also holds
 * a reply info table and an IP list that Dispatcher fills from replies, which callers read back as
 * shallow copies.
 */
package cbus.fry;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Communication{
    
    private Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;
    private Hashtable info;
    private Vector list;

    public Communication(ServerSocket server)
    throws UnknownHostException, IOException{
        socket=server.accept();
        OutputStream os=socket.getOutputStream();
        // The output stream is created first because ObjectInputStream's constructor blocks
        // reading the peer's stream header; if both ends opened input first they would wait on
        // each other.
        out=new ObjectOutputStream(os);
        InputStream is=socket.getInputStream();
        in=new ObjectInputStream(is);
        info=new Hashtable();
        list=new Vector();
    }

    public Communication(String remote,int port)
    throws UnknownHostException, IOException{
        socket=new Socket(remote,port);
        OutputStream os=socket.getOutputStream();
        out=new ObjectOutputStream(os);
        InputStream is=socket.getInputStream();
        in=new ObjectInputStream(is);
        info=new Hashtable();
        list=new Vector();
    }

    public void close() throws IOException{
        in.close();
        out.close();
        socket.close();
    }

    public ObjectOutputStream getOut(){ return out; }

    public void send(Object data) throws IOException,InterruptedException{
        out.writeObject(data);
    }

    /**
     * Synchronized so concurrent callers cannot interleave reads of a single serialized object.
     */
    public synchronized Object receive()
    throws IOException,ClassNotFoundException,InterruptedException{
        return in.readObject();
    }

    public InetAddress getInetAddress(){ return socket.getInetAddress(); }

    public String toString(){ return socket.toString(); }
    
    public void setInfo(Hashtable info){
        this.info.clear();
        Object key;
        for(Iterator i=info.keySet().iterator();i.hasNext();){
            key=i.next(); this.info.put(key,info.get(key));
        }
    }

    public Hashtable getInfo(){ return (Hashtable)info.clone(); }

    public Vector getVector(){ return (Vector)list.clone(); }

    public void setVector(Vector list){
        this.list.clear();
        for(Iterator i=list.iterator();i.hasNext();) this.list.add(i.next());
    }

}
