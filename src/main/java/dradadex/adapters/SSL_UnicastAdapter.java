package dradadex.adapters;

import com.sun.net.ssl.internal.ssl.Provider;

import dradadex.DradaDexConfig;
import dradadex.DradaDexFatalRuntimeException;
import dradadex.DradaDexStatsException;
import dradadex.INETv4OnePort;
import dradadex.INETv4TwoPorts;
import dradadex.I_AdapterCallback;
import dradadex.I_IPv4_UnicastAdapter;
import dradadex.I_Message;
import dradadex.I_NetworkAddress;
import dradadex.I_PhysicalAddress;
import dradadex.I_UnderlayAddress;
import dradadex.I_UnicastAdapter;
import dradadex.SimpleStats;
import dradadex.StatsProcessor;
import dradadex.util.XmlUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.Security;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
   An I_IPv4_UnicastAdapter that encapsulates an SSLServerSocket.
   Accepted connections are represented by IncomingSSLSocketObjects,
   connections opened to other nodes by OutgoingSSLSocketObjects.
*/

public class SSL_UnicastAdapter implements I_IPv4_UnicastAdapter{

    protected static String PUBLIC_PROPERTY_NAME_PREFIX;
    private static final String RECEIVE_BUFFER_SIZE_PROPERTY_SUFFIX = "MaximumPacketLength";
    private static final String TIMEOUT_TIME_PROPERTY_SUFFIX = "Timeout";
    private static final String DROP_TIME_PROPERTY_SUFFIX = "MaxIdleTime";
    int MAX_BACKLOG;
    private static final String MAX_BACKLOG_PROPERTY_SUFFIX = "MaxBacklog";

    protected static final String PUBLIC_SECURITY_PROPERTY_NAME_PREFIX = "/Public/Security/";
    static final String KEYSTORELOCATION_PROPERTY_SUFFIX = "KeyStoreLocation";
    protected static final String PRIVATE_PROPERTY_NAME_PREFIX = "/Private/";
    static final String KEYSTOREPASSWORD_PROPERTY_SUFFIX = "KeyStorePassword";
    private static final String CIPHER_SUITE_PROPERTY_SUFFIX = "CipherSuite";

    /**
     * The state cycles STOPPED, STARTING, STARTED, STOPPING and back to STOPPED. Start and Stop
     * change it under stateGuard.
     */
    protected static final int STOPPED = 0;
    protected static final int STARTING = 1;
    protected static final int STARTED = 2;
    protected static final int STOPPING = 3;

    private static Random rand = new Random();
    int RECEIVE_BUFFER_SIZE;
    private int TIMEOUT_TIME;
    private int DROP_TIME;
    
    
    DradaDexConfig config;
    I_AdapterCallback callback;
    SSLServerSocket serverSocket;
String AdptIndicator; // "nodeadpt" or "scktadpt"
String AllowRandomPhyAddrPort;

    I_UnicastAdapter socketAdpter;

    /**Timer will be one if the components connected to adapter need timer processing. */
    Timer IP_Timer = null;
    private SSL_TimeEventProcessor sslTimeProcessor;
    private SSLDeadlockMonitor sslDeadlockMonitor;
    /**The OutgoingSSLSocketObjects are stored in a hashtable indexed by
       the underlay address of the receiver */
    Hashtable outgoings;
    Vector incomings;   // vector IncomingSSLSocketObjects
    Vector receivers;   // Vector of SSLReceiver

    long UReceivedPackets;
    long USentPackets;
    long UReceivedBytes;
    long USentBytes;
    protected Object deathGuard;
    protected int    state;
    protected Object stateGuard;
    protected String defaultCipherSuite;
    private SSLServer sslServer;
    /**
     * Creates the adapter. A node adapter ("NodeAdpt..." name) opens its
     * SSL ServerSocket from the given address string or, if that is null,
     * from the configured PhyAddr; a socket adapter opens none here.
     *
     * @param config       the configuration
     * @param sockAdpt     unicast adapter reset to the second port of the address
     * @param PhyAddrAndPorts address and ports string, or null to use the configuration
     * @param NodeOrSocket adapter name; "NodeAdpt..." selects "/Public/NodeAdapter/",
     *                     anything else "/Public/SocketAdapter/"
     */
	public SSL_UnicastAdapter(DradaDexConfig config, I_UnicastAdapter sockAdpt, 
			String PhyAddrAndPorts, String NodeOrSocket){
		Adapter_Inilization(config, NodeOrSocket);
		socketAdpter = sockAdpt;
		// Socket adapters open no server socket here; one can be supplied later through Reset.
		if(!AdptIndicator.equals("scktadpt")){
			// initialize SSL ServerSocket using configuration's value
			if(InitializeServerSocket(sockAdpt, this.config,PhyAddrAndPorts  )== false)
				throw new DradaDexFatalRuntimeException("Could not initialize local unicast socket!");
		}
	}
        
        /**
         * Creates the adapter around an already established server socket.
         *
         * @param config DradaDexConfig
         * @param ss SSLServerSocket
         * @param NodeOrSocket String
         */
        public SSL_UnicastAdapter(DradaDexConfig config, ServerSocket ss, 
                String NodeOrSocket){
          Adapter_Inilization(config, NodeOrSocket);
	        // ss must be an SSLServerSocket or the cast throws. No address or port is read from
	        // the configuration on this path.
	        serverSocket = (SSLServerSocket) ss;

        }
    public void Adapter_Inilization(DradaDexConfig config, String NodeOrSocket){
		// "NodeAdpt1" selects "/Public/NodeAdapter/NodeAdpt1/", and "Sock1" selects
		// "/Public/SocketAdapter/Sock1/". Every property below is read under that prefix.
		if (NodeOrSocket.startsWith("NodeAdpt")){
			AdptIndicator = "nodeadpt";
			PUBLIC_PROPERTY_NAME_PREFIX =	"/Public/NodeAdapter/" + NodeOrSocket + "/";
		}
		else
		{
			AdptIndicator = "scktadpt";
			PUBLIC_PROPERTY_NAME_PREFIX =	"/Public/SocketAdapter/" + NodeOrSocket + "/";
		} 
				this.config = config;
				callback = null;
				sslServer = null;
				sslTimeProcessor = null;
				sslDeadlockMonitor = null;
				outgoings = new Hashtable();
				incomings = new Vector();
				receivers = new Vector();
				UReceivedPackets = 0;
				UReceivedBytes   = 0;
				USentPackets     = 0;
				USentBytes       = 0;
				// get "Allow Random Physical Address Port".
				if(NodeOrSocket.startsWith("NodeAdpt"))
					AllowRandomPhyAddrPort = this.config.getTextAttribute(
                                            XmlUtil.createXPath
                                            (PUBLIC_PROPERTY_NAME_PREFIX + "AllowRandomPhyAddrPort"));

				// get "Maximum Packet Length" from Configuration.
				RECEIVE_BUFFER_SIZE = this.config.getPositiveIntAttribute(
					XmlUtil.createXPath(PUBLIC_PROPERTY_NAME_PREFIX + RECEIVE_BUFFER_SIZE_PROPERTY_SUFFIX));
				// get "Time Out" form Configuration.
				TIMEOUT_TIME = this.config.getPositiveIntAttribute(
					XmlUtil.createXPath(PUBLIC_PROPERTY_NAME_PREFIX + TIMEOUT_TIME_PROPERTY_SUFFIX));
				DROP_TIME = this.config.getPositiveIntAttribute(
					XmlUtil.createXPath(PUBLIC_PROPERTY_NAME_PREFIX + DROP_TIME_PROPERTY_SUFFIX));
				// get "MAX_BACKLOG" from Configuration.
				MAX_BACKLOG = this.config.getPositiveIntAttribute(
					XmlUtil.createXPath(PUBLIC_PROPERTY_NAME_PREFIX + MAX_BACKLOG_PROPERTY_SUFFIX));
				// get SSL's DefaultCipherSuite " from Configuration.
				defaultCipherSuite = this.config.getTextAttribute(
                                    XmlUtil.createXPath
                                    	(PUBLIC_PROPERTY_NAME_PREFIX +
						 CIPHER_SUITE_PROPERTY_SUFFIX));

				// The guards are created before any Start or Stop can wait on them.
				// InitStatisticsStructure runs last because it reads config and the prefix set
				// above.
				deathGuard = new Object();
				state = STOPPED;
				stateGuard = new Object();
				InitStatisticsStructure();
        
    }
	/**
	 * InitializeServerSocket
	 * @param socketAdpter I_UnicastAdapter
	 * @param config DradaDexConfig
	 * @param PhyAddrAndPorts String
	 * @return boolean
	 */
	private boolean InitializeServerSocket(I_UnicastAdapter socketAdpter, DradaDexConfig config, String PhyAddrAndPorts)
	{
		int port1 = 0,port2 = 0;
		InetAddress inetAddress = null;

		/* 
		 * Socket adapters do not open a server socket here.
		 */
		if(AdptIndicator.equals("scktadpt"))
			return true;
		
		/* 
		 * Get the "PhyAddr" property from configuration file
		 * or from the user defined string.
		 */
		String StrPhyAddr;
		if(PhyAddrAndPorts != null) 
			StrPhyAddr = PhyAddrAndPorts;
		else{
			// PhyAddr holds the name of a child element, and the address string itself is read
			// from PhyAddr/<that name>.
			String PhyAddr = config.getTextAttribute( 
			XmlUtil.createXPath((PUBLIC_PROPERTY_NAME_PREFIX+"PhyAddr")));
			StrPhyAddr = config.getTextAttribute(
			XmlUtil.createXPath((PUBLIC_PROPERTY_NAME_PREFIX + "PhyAddr/" + PhyAddr)));
		}
		
		/* 
		 * Split the address string into address and two ports.
		 */
		String[] result = INETv4TwoPorts.getPartsFromAddrAndPortsString(StrPhyAddr);
		
		
		/*
		 * Get the inetAddress name from the only address part
		 */
		if(result[0].equals("")== false){
			try
			{
				inetAddress = InetAddress.getByName(result[0]);
			}
			catch (UnknownHostException e)
			{
				config.err.println("Cannot create InetAddress from " +
							 result[0] + " : " + e);
				inetAddress = null;
			}
		}

		/*
		 * Get the int value from the first port string.
		 */
		if (!result[1].equals("")){
			try{
				port1 = Integer.parseInt(result[1]);
				// -1 is accepted and later means "try random ports"; any other negative value is
				// rejected. An empty port part leaves the port at 0.
				if(port1 < 0 && port1 != -1)
					throw new IllegalArgumentException
						( result[1] + " is not a available value for port number.");
			}
			catch (NumberFormatException e){
				throw new IllegalArgumentException
					("Unable to parse  \"" + result[1] + "\" as a port number.");
			}
		}

		/*
		 * Get the int value from the second port string.
		 */
		if (!result[2].equals("")){
			try{
				port2 = Integer.parseInt(result[2]);
				if (port2 < 0&& port2 != -1)
					throw new IllegalArgumentException
						(result[2] + " is not a available value for port number.");
			}
			catch (NumberFormatException e){
				throw new IllegalArgumentException
					("Unable to parse  \"" +	result[2] + "\" as a port number.");
			}
		}
		// If binding the configured ports fails and AllowRandomPhyAddrPort is "Yes" (in any case),
		// one more attempt uses port 0 for both sockets so the system chooses. With no positive
		// port configured, that attempt would be no different, so it simply fails.
		// AllowRandomPhyAddrPort is read only for node adapters, and they are the only ones that
		// get this far.
		if(ProcessingSocketInitialization (socketAdpter,port1,port2,inetAddress)== false){
			if (AllowRandomPhyAddrPort.equalsIgnoreCase("Yes")){
				if(port1 > 0||port2 > 0){
					if(ProcessingSocketInitialization (socketAdpter,0,0,inetAddress)== false)
						return false;
					else return true;
				}
				else
					return false;
			}
			else return false;
		}
		
		return true;
	}
	/**
	 * Try to reset the physical address with socketAdapter, and this socketAdapter
	 * and defined ServerSocket will be reset to the new one.
	 * @param socketAdpter I_UnicastAdapter
	 * @param port1 int
	 * @param port2 int
	 * @param inetAddress InetAddress
	 * @return boolean
	 */
	
	private boolean ProcessingSocketInitialization
		(I_UnicastAdapter socketAdpter,int port1,int port2,InetAddress inetAddress){
		if(port1 > 0){
			if(createServerSocket(port1,inetAddress)== false)
				return false;
			if(socketAdpter == null) return true;
			String addrport_str;
			if(inetAddress != null)
				addrport_str = new String(getIPString(inetAddress)+":"+port2);
			else
				addrport_str = new String(":" + port2);
			// reset the socket adapter to the second port; on failure the server socket is closed
			if (socketAdpter.Reset(addrport_str)== false){
				try{
					serverSocket.close();
				}catch(IOException e){}
				return false;
			}
		}
		else{
			if(socketAdpter != null){
				String addrport_str;
				if(inetAddress != null)
					addrport_str = new String(getIPString(inetAddress)+":"+port2);
				else
					addrport_str = new String(":" + port2);
				// reset the socket adapter to the second port
				if (socketAdpter.Reset(addrport_str)== false)
					return false;
			}
			if(createServerSocket(port1, inetAddress) == false)
				return false;
		}
		return true;
	}
	/**
	 * create SSL ServerSocket by using factory mothod
	 * @param port int
	 * @param inetAddress InetAddress
	 * @return boolean
	 */
	private boolean createServerSocket(int port, InetAddress inetAddress) {
            SSLServerSocketFactory sslserversocketfactory = null;
            try {
              // load keystore by use of SunX509 algorithm
              Provider sunJsse = new Provider();
                 // Security.addProvider has no effect when a provider of that name is already
                 // installed, so repeated calls register it only once.
                 Security.addProvider(sunJsse);
              KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
              KeyStore ks = KeyStore.getInstance("JKS");

              String passphrase = config.getPrivateTextAttribute(
                  XmlUtil.createXPath(PRIVATE_PROPERTY_NAME_PREFIX +
                                      KEYSTOREPASSWORD_PROPERTY_SUFFIX));
              String KeyStoreLocation = config.getTextAttribute(
               XmlUtil.createXPath(PUBLIC_SECURITY_PROPERTY_NAME_PREFIX +
                                   KEYSTORELOCATION_PROPERTY_SUFFIX));
              char[] passphraseChars = passphrase.toCharArray();
              FileInputStream in = new FileInputStream(KeyStoreLocation);
              ks.load(in, passphraseChars);
              kmf.init(ks, passphraseChars);

              // add trustStore
              TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                  "SunX509");
              // The one keystore serves as both the key store and the trust store.
              tmf.init(ks);

              // initializing SSLContext Implementation
              SSLContext sslContext = SSLContext.getInstance("TLS");
              sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
              sslserversocketfactory = sslContext.getServerSocketFactory();
            }
            catch (Exception e) {
                System.out.println("Error: " + e.getMessage());
                e.printStackTrace();
            }

            /*
             * Create the serverSocket using the configured local address and
             * port.
             */
            if (inetAddress == null) { /* ServerSocket default */
                // With port -1 every try binds a random port in 0..65535 and a bind failure moves
                // on to the next try, so up to 32 ports are tried before giving up. Any other port
                // gets a single try, and port 0 lets the system pick a free port.
                for (int i = 0; i < 32; i++) { /* up to 32 tries when a random port is used */
                    try {
                        if (port != -1) {
                            serverSocket = (SSLServerSocket)
                                sslserversocketfactory.createServerSocket(port);
                        }
                        else {
                            serverSocket = (SSLServerSocket)
                                sslserversocketfactory.createServerSocket(
                                Math.abs(rand.nextInt()) % 65536);
                        }
                        String[] cipherSuites = new String[1];
                        cipherSuites[0] = defaultCipherSuite;
                        // Only the single configured cipher suite is enabled, so a peer that does
                        // not offer it fails the handshake.
                        serverSocket.setEnabledCipherSuites(cipherSuites);
                        // Peers must present a certificate. The trust managers are built from the
                        // same keystore as the key managers, so only certificates that keystore
                        // trusts are accepted.
                        serverSocket.setNeedClientAuth(true);
                        return true;
                    }
                    catch (IOException e) {
                        if (port == -1){
                            continue;
                        }
                        else
                            return false;
                    }
                }
                return false;
            }
            else { /* ServerSocket with inetAddress */
                // Same retry rule as above, but the socket is bound to the given local address
                // with a backlog of MAX_BACKLOG.
                for (int i = 0; i < 32; i++) {
                    try {
                        if (port != -1) {
                            serverSocket = (SSLServerSocket)
                                sslserversocketfactory.createServerSocket(port,
                                MAX_BACKLOG, inetAddress);
                        }
                        else {
                            serverSocket = (SSLServerSocket)
                                sslserversocketfactory.createServerSocket(
                                Math.abs(rand.nextInt()) % 65536, MAX_BACKLOG,
                                inetAddress);
                        }

                        String[] cipherSuites = new String[1];
                        cipherSuites[0] = defaultCipherSuite;
                        serverSocket.setEnabledCipherSuites(cipherSuites);
                        serverSocket.setNeedClientAuth(true);
                        return true;
                    }
                    catch (IOException e) {
                        if (port == -1)
                            continue;
                        else
                            return false;
                    }
                }
                return false;
            }
    }
	public String getIPString(InetAddress inetAddress){
		if(inetAddress == null)
			return new String ("");
		String addrstr  = inetAddress.toString();
		int i = addrstr.indexOf('/');
		addrstr = addrstr.substring(i+1, addrstr.length() );
		return addrstr;
	}
	/**
	 * getInfo
	 * @return Object the local port of the server socket
	 */
	public Object getInfo(){
		// Returns the bound local port as a string, e.g. "9000". serverSocket must already be set.
		int localPort = serverSocket.getLocalPort();
		return  new String("" +localPort);
	}
	/**
	 * Reset
	 * @param obj Object
	 * @return boolean
	 */
	public boolean Reset(Object obj){
        if(obj instanceof ServerSocket){
        	// The same address and port as the current socket keep it. Otherwise the current
        	// socket is closed and the given one is adopted. It must be an SSLServerSocket or the
        	// cast throws.
        	if (serverSocket != null && getIPString(
        		serverSocket.getInetAddress()).equals(getIPString(((ServerSocket)obj).getInetAddress()))
				&& (serverSocket.getLocalPort()== ((ServerSocket)obj).getLocalPort())  )
        		return true;
			else{
				try{
  					if(serverSocket != null)
  						serverSocket.close();
  				}catch(IOException ioe)
				  	{ return false;}
				serverSocket = (SSLServerSocket)obj;
			}
		}// End of ServerSocket input form
		else if(obj instanceof String){
			String objStr = (String)obj;
			int port;
			String addr_str;
			// An empty string only closes the current socket and opens no new one.
			if(objStr.equals("")){
				if (serverSocket != null){
					try{
						serverSocket.close();
					}catch(IOException ioe)
               			{return false;}
				}
				return true;
			}
			int index = objStr.indexOf(':');
			addr_str = objStr.substring(0, index);
			port = Integer.parseInt((objStr.substring( index+1, objStr.length())));

        /*
         * Keep the current socket if no port is given or it already listens
         * on the requested address and port; otherwise close it.
         */
			if(serverSocket != null){
				// A port of 0 or less keeps the current socket, whatever address was given.
				if (port <= 0)
					return true;
				if(serverSocket.getLocalPort() == port
				&& addr_str.equals(getIPString(serverSocket.getInetAddress())))
					return true;
				try{
					serverSocket.close();
				}catch(IOException ioe)
               		{return false;}
			}
			InetAddress inetAddress =  null;
			if(addr_str.equals("") == false && addr_str.equals("0.0.0.0")==false){
				try{
					inetAddress = InetAddress.getByName(addr_str);
				}
				catch (UnknownHostException e)
				{
					System.err.println(addr_str
						+" is a bad address string.**"+e);
					inetAddress = null;
				}
			}
		 	if(createServerSocket(port,inetAddress)== false)
				return false;
   		} // end of string form
		return true;
	} // end of Reset().
	/**
	 * Set the Callback.
	 * @param callback I_AdapterCallback
	 */
	public void setCallback(I_AdapterCallback callback){
		// The callback may change only while the adapter is STOPPED.
		if(state != STOPPED){
			throw new IllegalStateException("Tried to change callback while SSL_UnicastAdapter was running!");
		}
		this.callback = callback;
	}
	/**
	 * To set the timer for the connected compoments
	 * @param Key Object
	 * @param timer long
	 */
	public void setTimer(Object Key,long timer){
		// Timer calls need the adapter STARTED or STOPPING, and startTimer must have created
		// IP_Timer.
		if((state == STOPPED)||(state == STARTING))
			throw new IllegalStateException( "SSL_UnicastAdapter: tried to set Timer when"
							     + " adapter was not running.");
		if (IP_Timer == null)
			throw new IllegalStateException( "SSL_UnicastAdapter: tried to set Timer when Timer is null.");
		IP_Timer.setTimer(Key, timer);
	}
	/**
	 * To get the timer for the connected compoments
	 * @param Key Object
	 * @return long
	 */
	public long getTimer(Object Key){
		if((state == STOPPED)||(state == STARTING))
			throw new IllegalStateException( "SSL_UnicastAdapter: tried to get Timer when "
							     + "adapter was not running.");
		if (IP_Timer == null)
			throw new IllegalStateException( "SSL_UnicastAdapter: tried to get Timer when Timer is null.");
		return IP_Timer.getTimer(Key);
	}
	/**
	 * To clear the timer for the connected compoments
	 * @param Key Object
	 */
	public void clearTimer(Object Key){
		if((state == STOPPED)||(state == STARTING))
			throw new IllegalStateException( "SSL_UnicastAdapter: tried to clear Timer when "
							     + "adapter was not running.");
		if (IP_Timer == null)
			throw new IllegalStateException( "SSL_UnicastAdapter: tried to clear Timer when Timer is null.");
		IP_Timer.clearTimer(Key);
	}
	/**
	 * Return the current clock time in milliseconds
	 * @return long
	 */
	public long getCurrentTime(){
		return System.currentTimeMillis();
	}
	/**
	 * create and return a new I_PhysicalAddress object using the
	 * byte array
	 * @param addr byte[]
	 * @param offset int
	 * @return I_PhysicalAddress
	 */
	public I_PhysicalAddress createPhysicalAddress(byte[] addr, int offset){
		// Exactly 8 bytes are read from offset, matching getPhysicalAddressSize. addr must hold
		// offset+8 bytes or arraycopy throws.
		byte tempAddr[] = new byte[8];
		System.arraycopy(addr,offset,tempAddr,0,8);
		return new INETv4TwoPorts(tempAddr);
	}
	/**
	 * create and return an INETv4TwoPorts physical address using the
	 * string information.
	 * @param addr String
	 * @return I_PhysicalAddress
	 */
	public I_PhysicalAddress createPhysicalAddress(String addr){
		// An address string that yields no InetAddress gives null rather than an exception.
		INETv4TwoPorts physicalAddress = new INETv4TwoPorts(addr);
		if(physicalAddress.getInetAddress()  == null)
			return null;
		return physicalAddress;
	}
	/**
	 * give out its physical address on user's own
	 * @return I_PhysicalAddress
	 */
	public I_PhysicalAddress createPhysicalAddress(){
		// socketAdpter must be set, and its getInfo must return a port number as a string, the way
		// getInfo here does for the server socket.
		int udpPort = Integer.parseInt((String)socketAdpter.getInfo());
		int  tcpPort= serverSocket.getLocalPort();
		InetAddress inetAddress = serverSocket.getInetAddress();
		INETv4TwoPorts physicalAddress = new INETv4TwoPorts( inetAddress,tcpPort,udpPort);
		if(physicalAddress.getInetAddress()  == null)
			throw new DradaDexFatalRuntimeException("Could not create physical address.");
		return physicalAddress;
	}
	/**
	 * Return the size of the byte array I_PhysicalAddress.getBytes will return.
	 * @return int
	 */
	public int getPhysicalAddressSize(){
		return (8);
	}
	/**
	 * create and return an UnderlayAddr object using the
	 * byte array
	 * @param addr byte []
	 * @param offset int
	 * @return I_UnderlayAddress
	 */
	public I_UnderlayAddress createUnderlayAddress(byte[] addr, int offset){
		// Exactly 6 bytes are read from offset, matching getUnderlayAddressSize. addr must hold
		// offset+6 bytes or arraycopy throws.
		byte tempAddr[] = new byte[6];
		System.arraycopy(addr,offset,tempAddr,0,6);
		return new INETv4OnePort(tempAddr);
	}
	/**
	 * create and return an UnderlayAddr object using the
	 * string information where the string can be in one of
	 * the following formats:
	 * host:port
	 * 203.0.113.4:6789
	 * etc.
	 * @param addr String
	 * @return I_UnderlayAddress
	 */
	public I_UnderlayAddress createUnderlayAddress(String addr){
		INETv4OnePort physicalAddress = new INETv4OnePort( addr);
		if(physicalAddress.getInetAddress()  == null)
			return null;
		return physicalAddress;
	}
	/**
	 * give out its underlay address on user's own
	 * @return I_UnderlayAddress
	 */
	public I_UnderlayAddress createUnderlayAddress(){
		// Uses the server socket's own address and port. A socket bound to all addresses reports
		// the wildcard address here.
		int  Port= serverSocket.getLocalPort();
		InetAddress inetAddress = serverSocket.getInetAddress();
		INETv4OnePort physicalAddress = new INETv4OnePort( inetAddress,Port);
		if(physicalAddress.getInetAddress()  == null)
			throw new DradaDexFatalRuntimeException("Could not create physical address.");
		return physicalAddress;
	}

	/**
	 * Return the size of the byte array UnderlayAddress.getBytes will return.
	 * @return int
	 */
	public int getUnderlayAddressSize(){
		return (6);
	}
	/**
	 * Send uppacket to address.
	 * @param address I_NetworkAddress
	 * @param uppacket I_Message
	 */
	public void sendUnicastMessage(I_NetworkAddress address,I_Message uppacket){
	    if((state == STOPPED)||(state == STARTING))
			throw new IllegalStateException( "SSL_UnicastAdapter: tried to send message when "
							     + "adapter was not running.");
	  	 int i=0;
		// Up to 5 sends are tried. After a failed send the connection is closed, and the next
		// round looks the neighbour up again and opens a new connection if none is stored. Failing
		// to open a connection drops the message at once, with no retry.
		while(i < 5){
			OutgoingSSLSocketObject outgoingSSLSocketObject;
  			// Lookup and creation share the outgoings lock. The send itself runs outside it, so a
  			// slow send does not hold up other senders' lookups.
  			synchronized(outgoings){
				outgoingSSLSocketObject = (OutgoingSSLSocketObject)outgoings.get(address);
				if(outgoingSSLSocketObject == null ){
					try{
						outgoingSSLSocketObject = new OutgoingSSLSocketObject(address, this);
					}
					catch(IOException e){
						config.err.println("Unable to open connection to neighbor.  Dropping msg.  Exception:" + e.getMessage());	
						return;
					}
				}
			}
			try{
  				outgoingSSLSocketObject.send(uppacket);
				return;
			}
			catch(IOException e){
				outgoingSSLSocketObject.close();
				i++;
			}
		}
		config.err.println("Giving up after " + i + " attempts to send.");
	}
	/**
	 * Start the unicast adapter.
	 */
	public void Start(){
		// Start waits while a Start or Stop is in progress (STARTING or STOPPING) and throws if
		// the adapter is already STARTED. Only a STOPPED adapter moves on.
		synchronized(stateGuard){
			while(true){
				if(state == STOPPED){
					state = STARTING;
					break;
				}
				if(state == STARTED)
					throw new IllegalStateException("Tried to start SSL_UnicastAdapter twice!");
				try{
					stateGuard.wait();
				}catch(InterruptedException e){}
			}
		}
		if(callback == null){
			synchronized(stateGuard){
				state = STOPPED;
				stateGuard.notifyAll();
			}
			throw new IllegalStateException("Tried to start SSL_UnicastAdapter without setting callback!");
		}

		sslServer = new SSLServer(serverSocket,this);
		new Thread(sslServer).start();
		// The monitor gets DROP_TIME (MaxIdleTime) and TIMEOUT_TIME (Timeout) in that order.
		sslDeadlockMonitor = new SSLDeadlockMonitor(this,DROP_TIME,TIMEOUT_TIME);
		new Thread(sslDeadlockMonitor).start();
      	// Setting STARTED and notifying releases a Start or Stop that is waiting on stateGuard.
      	synchronized(stateGuard){
        		state = STARTED;
        		stateGuard.notifyAll();
      	}
	}
	/**
	 * Start underlay connected compoments' timer
	 */
	public void startTimer(){
		// A second call only prints a message; the first timer and its thread stay in place.
		if(IP_Timer != null)
		{
			System.out.println("Attempt to start timer thread twice!");
			return;
		}
		IP_Timer = new Timer();
		sslTimeProcessor = new SSL_TimeEventProcessor(this);
		new Thread(sslTimeProcessor).start();
	}
	/**
	 * Stop the unicast adapter.This method will block
	 * until all running threads have terminated.
	 */
	public void Stop(){
		// Stop waits while a transition is in progress and throws if the adapter is already
		// STOPPED. Only a STARTED adapter moves on to STOPPING.
		synchronized(stateGuard){
			while(true){
				if(state == STARTED){
					state = STOPPING;
					break;
				}
				if(state == STOPPED)
					throw new IllegalStateException("Tried to stop SSL_UnicastAdapter twice!");
				try{
					stateGuard.wait();
				}catch(InterruptedException e){}
			}
		}
		
		sslServer.die();
		sslDeadlockMonitor.die();
		// The waits have no timeout and interrupts are ignored. Stop only moves on after a notify
		// on deathGuard finds the server thread dead, and also the time processor if startTimer
		// was called.
		synchronized(deathGuard){
			if(sslTimeProcessor != null){
				while( !sslServer.isDead() || !sslTimeProcessor.isDead()){
	            		try{
	              			deathGuard.wait();
					}catch(InterruptedException e){}
				}
			}
			else{
				while(!sslServer.isDead()){
					try{
						deathGuard.wait();
					}catch(InterruptedException e){}
				}
			}
		}
		// Connections are closed and receivers are told to die only after the server thread has
		// ended.
		synchronized(incomings){
			for(int i=0;i<incomings.size();i++)
				((IncomingSSLSocketObject)incomings.elementAt(i)).close();
		}
		synchronized(outgoings){
			for(Enumeration e = outgoings.elements();e.hasMoreElements();){
				((OutgoingSSLSocketObject)e.nextElement()).close();
			}
		}
		synchronized(receivers){
			for(int i=0; i<receivers.size(); i++)
				((SSLReceiver)receivers.elementAt(i)).die();
		}
		// The loop repeats until every incoming connection is closed and every receiver is dead,
		// rechecking after each notify on deathGuard.
		synchronized(deathGuard){
			while(true){
				boolean all_dead = true;
				synchronized(incomings){
        				for(int i=0; i<incomings.size(); i++){
        					if(!((IncomingSSLSocketObject)incomings.elementAt(i)).isClosed())
        						all_dead = false;
        				}
				}
				synchronized(receivers){
			                    for(int i=0; i<receivers.size(); i++){
						if (!((SSLReceiver)receivers.elementAt(i)).isDead())
            							all_dead = false;
					}
				}
				if(all_dead) break;
				try{
					deathGuard.wait();
				}catch(InterruptedException e){}
			}
		}
		// Returning to STOPPED and notifying lets a waiting Start proceed.
		synchronized(stateGuard){
			state = STOPPED;
			stateGuard.notifyAll();
		}
	}
	/**
	 * stop underlay connected compoments' timer
	 */
	public void stopTimer(){
		// Only the time processor is told to die. IP_Timer stays set, so a later startTimer call
		// does not create a new one.
		if(sslTimeProcessor != null)
			sslTimeProcessor.die();
	}
	
	public long getUReceivedPackets(){
		return UReceivedPackets;
	}
	
	public long getUReceivedBytes(){
		return UReceivedBytes;
	}
	
	public long getUSentPackets(){
		return USentPackets;
	}
	
	public long getUSentBytes(){
		return USentBytes;
	}
//--------------------The Statistics Control Part!-------------------------	
	private String statisticsName;
    private StatsProcessor statsPro;

    private void InitStatisticsStructure() {
      /*
       * Get property strings
       */
      String statisticname_s = PUBLIC_PROPERTY_NAME_PREFIX + "StatName";
      statisticsName = config.getTextAttribute(XmlUtil.createXPath(statisticname_s));

      // Registers the four counters under the same names that getStatsValue accepts.
      statsPro = new StatsProcessor(this, true, false);
      statsPro.addStatsElement("UPacketsReceived",
                               new UnicastPacketsReceived(), 1, 1);
      statsPro.addStatsElement("UBytesReceived",
                               new UnicastBytesReceived(), 1, 1);
      statsPro.addStatsElement("UPacketsSent", new UnicastPacketsSent(), 1, 1);
      statsPro.addStatsElement("UBytesSent", new UnicastBytesSent(), 1, 1);

    }

    public String getStatsName() {
      return statisticsName;
    }

    public void setStatsName(String StatsName) {
      statisticsName = StatsName;
    }

    public String getStatsValue(String StatsValue) throws DradaDexStatsException {
      /*
       * This leaf element can just support Read_Only operation
       */
      if (StatsValue.equals("UPacketsReceived")) {
        return "" + UReceivedPackets;
      }
      else if (StatsValue.equals("UBytesReceived")) {
        return "" + UReceivedBytes;
      }
      else if (StatsValue.equals("UPacketsSent")) {
        return "" + USentPackets;
      }
      else if (StatsValue.equals("UBytesSent")) {
        return "" + USentBytes;
      }
      else {
        throw new DradaDexStatsException(StatsValue, DradaDexStatsException.NO_SUCH_STATISTIC);
      }
    }

    /**
     * All four counters are read-only. Known names and unknown names raise DradaDexStatsException
     * with different codes.
     */
    public String setStatsValue(String StatsValue, String value) throws
        DradaDexStatsException {
      /*
       * This leaf element can just support Read_Only operation
       */
      if (StatsValue.equals("UPacketsReceived") ||
          StatsValue.equals("UBytesReceived") ||
          StatsValue.equals("UPacketsSent") ||
          StatsValue.equals("UBytesSent")) {
        throw new DradaDexStatsException(StatsValue, DradaDexStatsException.NOT_ALLOWED);
      }
      else {
        throw new DradaDexStatsException(StatsValue, DradaDexStatsException.NO_SUCH_STATISTIC);
      }
    }

    public Element[] getStats(Document doc, XPath xpathExpression) throws
        DradaDexStatsException {
      return statsPro.getStatsResult(doc, xpathExpression);
    }

    public Element[] setStats(Document doc, XPath xpathExpression,
                              Element sourceNode) throws DradaDexStatsException {
      return statsPro.setStatsResult(doc, xpathExpression, sourceNode);
    }

    public Element[] getReadSchema(Document doc, XPath xpathExpression) throws
        DradaDexStatsException {
      return statsPro.getReadSchemaResult(doc, xpathExpression);
    }

    public Element[] getWriteSchema(Document doc, XPath xpathExpression) throws
        DradaDexStatsException {
      return statsPro.getWriteSchemaResult(doc, xpathExpression);
    }

    class UnicastPacketsReceived
        extends SimpleStats {
      protected String getStats() {
        return "" + UReceivedPackets;
      }

      /**
       * Writing the counter is always refused with the read-only code.
       */
      protected String setStats(String newStats) throws DradaDexStatsException {
        throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
      }

      public Element[] getReadSchema(Document doc, XPath xpathExpression) throws
          DradaDexStatsException {
        return (XmlUtil.createSchemaElement(doc, statisticsName,
                                            "xsd:Long", null,
                                            null));
      }
    }

    class UnicastBytesReceived
        extends SimpleStats {
      protected String getStats() {
        return "" + UReceivedBytes;
      }

      protected String setStats(String newStats) throws DradaDexStatsException {
        throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
      }

      public Element[] getReadSchema(Document doc, XPath xpathExpression) throws
          DradaDexStatsException {
        return (XmlUtil.createSchemaElement(doc, statisticsName,
                                            "xsd:Long", null,
                                            null));
      }
    }

    class UnicastPacketsSent
        extends SimpleStats {
      protected String getStats() {
        return "" + USentPackets;
      }

      protected String setStats(String newStats) throws DradaDexStatsException {
        throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
      }

      public Element[] getReadSchema(Document doc, XPath xpathExpression) throws
          DradaDexStatsException {
        return (XmlUtil.createSchemaElement(doc, statisticsName,
                                            "xsd:Long", null,
                                            null));
      }
    }

    class UnicastBytesSent
        extends SimpleStats {
      protected String getStats() {
        return "" + USentBytes;
      }

      protected String setStats(String newStats) throws DradaDexStatsException {
        throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
      }

      public Element[] getReadSchema(Document doc, XPath xpathExpression) throws
          DradaDexStatsException {
        return (XmlUtil.createSchemaElement(doc, statisticsName,
                                            "xsd:Long", null,
                                            null));
      }
    }
////////////////////////////End of Statistics Control Part///////////////////
}
