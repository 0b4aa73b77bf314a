/*
 * Integer action codes and key names for the Hashtable messages exchanged with the intermediary;
 * Dispatcher matches reply #ack values against these codes.
 */
package cbus.fry;

public class Protocol{

    public static final int REGISTER_SUBS        = 0x01;
    public static final int EXIST_SUBS           = 0x02;
    public static final int INFO_SUBS            = 0x03;
    public static final int UNREGISTER_SUBS      = 0x04;
    public static final int ADD_SUBS             = 0x05;
    public static final int GET_SUBS             = 0x06;
    public static final int REM_SUBS             = 0x07;
    public static final int ADD_CONN             = 0x08;
    public static final int REM_CONN             = 0x09;
    public static final int ADD_FILTER           = 0x0A;
    public static final int REM_FILTER           = 0x0B;
    public static final int CLOSE                = 0x0C;
    /**
     * ERROR is negative so it cannot collide with the positive action codes 1 to 12.
     */
    public static final int ERROR                = -1;

    public static final String ACTION            = "action";
    public static final String SUBJECT           = "subject";

}
