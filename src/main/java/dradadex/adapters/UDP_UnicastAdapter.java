/*
 * Sends and receives UDP datagrams for either a node adapter or a socket adapter, chosen by the
 * keyword prefix, reading sizes, ports and the statistics name from configuration under a path
 * built from that keyword. Construction either binds a socket from an address-and-ports string,
 * with an optional fallback to system-chosen ports, or adopts a given socket, and Reset lets a
 * paired adapter rebind it. Start moves a STOPPED adapter to STARTED and launches receiver and
 * message-processor threads, startTimer adds a timer thread, and Stop waits until those threads
 * report dead. Sends are counted under USockLocker, and the four traffic counters are published
 * read-only through a StatsProcessor.
 */
package dradadex.adapters;

import dradadex.DradaDexConfig;
import dradadex.DradaDexFatalRuntimeException;
import dradadex.DradaDexStatsException;
import dradadex.DradaDexWarningRuntimeException;
import dradadex.INETv4OnePort;
import dradadex.INETv4TwoPorts;
import dradadex.I_AdapterCallback;
import dradadex.I_IPv4_UnicastAdapter;
import dradadex.I_Message;
import dradadex.I_NetworkAddress;
import dradadex.I_PhysicalAddress;
import dradadex.I_UnderlayAddress;
import dradadex.I_UnicastAdapter;
import dradadex.MessageBuffer;
import dradadex.SimpleStats;
import dradadex.StatsProcessor;
import dradadex.util.XmlUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An adapter to provide the unicast socket capability.
 */
public class UDP_UnicastAdapter implements I_IPv4_UnicastAdapter {

	/**
	 * Configuration path prefix, e.g. keyword "NodeAdpt1" gives "/Public/NodeAdapter/NodeAdpt1/";
	 * it is static, so each construction rewrites the one value every instance reads.
	 */
	protected static String PROPERTY_NAME_PREFIX;

	// Our configuration object
	DradaDexConfig property;
  
	// This is for a callback interface to the Node
	I_AdapterCallback Node;

	// My Timer object and my Unicast socket
	Timer UDP_Timer = null;
	/**
	 * The bound socket; for a "scktadpt" adapter built by the first constructor it stays null
	 * until Reset hands one over, and Reset may close or replace it.
	 */
	DatagramSocket USock = null;
    
	// Unicast incoming packet holder
	MessageBuffer InputChannel;

	// The maximum size of an incoming unicast message
	int MaximumPacketLength;

	// My UDP Unicast Port for receiving;
	int UPort;
	// Allow to use a random UDP Unicast Port
	String AllowRandomPhyAddrPort;

	/**
	 * Either "nodeadpt" or "scktadpt"; decides whether the first constructor binds a socket and
	 * which port of a two-port destination sendUnicastMessage uses.
	 */
	String AdptIndicator;
	/**
	 * Paired adapter that is reset to the socket-adapter port during setup and whose port
	 * createPhysicalAddress reads back through getInfo; null when the second constructor is used.
	 */
	I_UnicastAdapter socketAdpter;
	
	// Traffic Statistics:
	// Unicast:
	// Packets Received
    long UReceivedPackets;
	
	// Bytes Received
    long UReceivedBytes;
    
	// Unicast Packets Sent:
    long USentPackets;
    
	// Unicast Bytes Sent:
    long USentBytes;

	// Lockers
	Object USockLocker;

	// My receiving thread
	private UnicastReceiver URecv;
	/**
	 * Created fresh by each Start; myStop signals it to die and waits until it reports dead.
	 */
	private UDP_MsgProcessor MsgProc;
	/**
	 * Stays null until startTimer runs; myStop waits on it only when it is non-null.
	 */
	private UDP_TimeEventProcessor TimerProc = null;
	/**
	 * Monitor that myStop waits on until the processors are dead; it only wakes on a notify on
	 * this object.
	 */
	Object deathGuard;

	/**
	 * Lifecycle value, read and changed by Start and Stop under stateGuard; the timer and send
	 * methods throw in STOPPED or STARTING, so they work only in STARTED or STOPPING.
	 */
	protected int state;

	static final int    STOPPED  = 0;
	static final int	STARTING = 1;
	static final int 	STARTED  = 2;
	static final int 	STOPPING = 3;

	/**
	 * Start and Stop wait on this while another caller is mid-transition, and notifyAll on it when
	 * they finish.
	 */
	protected Object stateGuard;

	// Test my TimerProc is dead
	String TimerProcDebug = "Dead";
	 
	// Test my MsgProc is dead
	String MsgProcDebug;
		 
	// Test my URecv is dead
	String URecvDebug;	
	
	//Statistics Processor:
	protected StatsProcessor statsPro;
    /**
     * Read from StatName at initialization and replaceable through setStatsName; every counter's
     * schema element also carries this name.
     */
    protected String statisticsName;

	// The constructor
	public UDP_UnicastAdapter(DradaDexConfig config, I_UnicastAdapter socketAdpter, String PhyAddrAndPorts, String Indicator) {		
		// Configuration and counters are set up before any socket work, since
		// InitializeDatagramSocket needs PROPERTY_NAME_PREFIX and AllowRandomPhyAddrPort. A
		// "scktadpt" adapter binds nothing here; otherwise a failed bind ends construction with
		// DradaDexFatalRuntimeException.
		Adapter_Inilization(config, Indicator);
		this.socketAdpter = socketAdpter;
		// If initialize socket create a new one is needed
		if (! AdptIndicator.equals("scktadpt"))
			if (! InitializeDatagramSocket(socketAdpter, property, PhyAddrAndPorts) )
				throw new DradaDexFatalRuntimeException("Could not initialize local unicast socket!");
	}
	
	/**
	 * Adopts an already bound socket, so no address string is parsed and socketAdpter stays null;
	 * sock must be non-null because its local port is read at once.
	 */
	public UDP_UnicastAdapter(DradaDexConfig config, DatagramSocket sock, String Indicator) {
		Adapter_Inilization(config, Indicator);
			USock = sock;
			UPort = USock.getLocalPort();
	}
	
	/**
	 * Derives the adapter kind and config prefix from KeyWord, then reads MaximumPacketLength,
	 * MessageBufferSize, StatName and, for node adapters only, AllowRandomPhyAddrPort. It also
	 * creates the lock objects, the input MessageBuffer and the statistics registry, and leaves
	 * state STOPPED; it must run before anything touches those fields.
	 */
	private void Adapter_Inilization(DradaDexConfig config, String KeyWord){
		property = config;
				
		if(KeyWord.startsWith("NodeAdpt")){
			AdptIndicator = "nodeadpt";
			PROPERTY_NAME_PREFIX = "/Public/NodeAdapter/" + KeyWord +"/";
		}
		else{
			AdptIndicator = "scktadpt";
			PROPERTY_NAME_PREFIX = "/Public/SocketAdapter/" + KeyWord +"/";
		}
		
		// Default how long can be a unicast message
		MaximumPacketLength = property.getPositiveIntAttribute(XmlUtil.createXPath(PROPERTY_NAME_PREFIX
				+ "MaximumPacketLength"));
		
		
        // How to deal with Random Phy Address Ports
        if(KeyWord.startsWith("NodeAdpt"))
    		AllowRandomPhyAddrPort = property.getTextAttribute(XmlUtil.createXPath(PROPERTY_NAME_PREFIX
    			+ "AllowRandomPhyAddrPort"));
    
        
        // Mutex needed for unicast socket access
		USockLocker = new Object();
		// Death Guard Object
		deathGuard = new Object();
		
		// Reset traffic counters
		UReceivedPackets = 0;
		UReceivedBytes = 0;
		USentPackets = 0;
		USentBytes = 0;
	
		// Initialize the input buffer
		int MessageBufferSize = property.getPositiveIntAttribute(XmlUtil.createXPath(PROPERTY_NAME_PREFIX + "MessageBufferSize"));
		if (KeyWord.startsWith("NodeAdpt"))
			InputChannel = new MessageBuffer(property, MessageBufferSize, "Node Adapter UDP Adapter");
		else
			InputChannel = new MessageBuffer(property, MessageBufferSize, "Socket Adapter UDP Adapter");
		
		// Control of the state
		state = STOPPED;
		stateGuard = new Object();
		
		//Statistics:
		InitStatisticsStructure();
	}

	// This is called for PhyAddr and PhyAddr structure
	private boolean InitializeDatagramSocket(I_UnicastAdapter socketAdpter, DradaDexConfig config,
			String PhyAddrAndPorts) {
		int NodeAdptPort = 0, ScktAdptPort = 0;
		InetAddress localAddress = null;
		String StrPhyAddr;
		// Socket adapters get their socket through Reset instead, so there is nothing to bind
		// here.
		if (AdptIndicator.equals("scktadpt"))
			return true;
		if(PhyAddrAndPorts != null )
			StrPhyAddr = PhyAddrAndPorts;
		else{
			// With no explicit string, PhyAddr names a child element, and a second lookup reads
			// that child's text as the address-and-ports string.
			String PhyAddr = config.getTextAttribute(XmlUtil.createXPath(PROPERTY_NAME_PREFIX
				+ "PhyAddr"));
			StrPhyAddr = config.getTextAttribute(XmlUtil.createXPath(PROPERTY_NAME_PREFIX
				+ "PhyAddr" + "/" + PhyAddr ));
		}
		
		// PortParts holds the host, the node-adapter port and the socket-adapter port; an empty
		// part keeps its default, a null address or port 0.
		String PortParts[] = INETv4TwoPorts.getPartsFromAddrAndPortsString(StrPhyAddr);
		// A host (or IP) address
		if (!PortParts[0].equals("")) {
			try {
				localAddress = InetAddress.getByName(PortParts[0]);
			} catch (UnknownHostException ex) {
				// An unresolvable host is reported, and binding goes on with a null address, which
				// createDatagramSocket binds to every local address.
				config.err
						.println("Cannot create InetAddress from " + PortParts[0] + " : " + ex);
				localAddress = null;
			}
		}

		// Node Adapter Port Number
		if (!PortParts[1].equals("")) {
			try {
				NodeAdptPort = Integer.parseInt(PortParts[1]);

				// Among negative values only -1 passes, asking createDatagramSocket for a random
				// port; 0 lets the system choose one.
				if (NodeAdptPort < 0 && NodeAdptPort != -1)
					throw new IllegalArgumentException(""
							+ PortParts[1] + " "
							+ "is not a available value for port number.");
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(
						"Unable to parse  \"" + PortParts[1] + "\" as a port number.");
			}
		}
		
		// Socket Adapter Port Number
		if (!PortParts[2].equals("")) {
			try {
				ScktAdptPort = Integer.parseInt(PortParts[2]);

				if (ScktAdptPort < 0 && ScktAdptPort != -1)
					throw new IllegalArgumentException(""
							+ PortParts[2] + " "
							+ "is not a available value for port number.");
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(
						"Unable to parse  \"" + PortParts[2] + "\" as a port number.");
			}
		}
		
		// Socket estimation main procedure
		if(! ProcessingSocketInitialization(socketAdpter, NodeAdptPort, ScktAdptPort, localAddress)){
			// Fall back to system-chosen ports if random ports are allowed
			if(AllowRandomPhyAddrPort.equalsIgnoreCase("Yes") && (NodeAdptPort > 0 || ScktAdptPort > 0)){
					// Retried only when AllowRandomPhyAddrPort is "Yes" in any letter case and a
					// fixed port was requested; e.g. ports 5000 and 5001 that fail to bind become
					// 0 and 0, so the system chooses both.
					if(! ProcessingSocketInitialization(socketAdpter, 0, 0, localAddress) )
						return false;
					else
						return true;
			}
			return false;
		}
		else
			return true;
		
	}
	
	// Process steps for socket estimation
	public boolean ProcessingSocketInitialization(I_UnicastAdapter socketAdpter, int NodeAdptPort, 
					int ScktAdptPort, InetAddress localAddress){
		// A positive NodeAdptPort is bound first, and that socket is closed again if socketAdpter
		// rejects the reset. With 0 or -1 the paired adapter is reset first and this socket is
		// bound afterwards. The reset string is "address:port", or ":port" with no address; e.g. a
		// null address and ScktAdptPort 5001 give ":5001".
		String StrPhyAddr;
		// If port number is greater than 0
		if (NodeAdptPort > 0) {
			if(! createDatagramSocket(NodeAdptPort, localAddress))
				return false;
			
			// With no paired adapter, binding alone completes setup.
			if(socketAdpter == null )
				return true;

			if (localAddress != null)
				StrPhyAddr = new String(getIPString(localAddress) + ":" 
						+ ScktAdptPort);
			else
				StrPhyAddr = new String(":" + ScktAdptPort);
			// Reset the socket adapter to accept the new port; on failure this socket is closed.
			if(! socketAdpter.Reset(StrPhyAddr) ){
				// Closing releases NodeAdptPort again when the paired adapter cannot take its
				// port.
				USock.close();
				return false;
			}
		} else {
			if(socketAdpter != null){
				if (localAddress != null)
				StrPhyAddr = new String(getIPString(localAddress) + ":" 
						+ ScktAdptPort);
				else
					StrPhyAddr = new String(":" + ScktAdptPort);
				// Reset the socket adapter to accept the new port
				if(! socketAdpter.Reset(StrPhyAddr) )
					return false;
			}
			// Create this adapter's socket only after the socket adapter has been reset
			if(! createDatagramSocket(NodeAdptPort, localAddress) )
				return false;
		}
		
		// Successfully Done!
		return true;
	}
	
	// Creating a UDP Socket
	private static Random rand = new Random();
	/**
	 * Binds USock and records UPort: 0 takes a system-chosen port, a positive value that exact
	 * port, and -1 a random value from 0 to 65535. Only -1 retries after a SocketException, up to
	 * 32 draws; any other port gives up on the first error. A null address binds to every local
	 * address, otherwise only to the given one.
	 */
	public boolean createDatagramSocket(int Port, InetAddress address)
	{
		if (address == null) {
			for (int i = 0; i < 32; i++) {
				try {
					if (Port == 0) // port is initialized by system
						USock = new DatagramSocket();
					else if(Port == -1) // Choose Random Port to create socket
						USock = new DatagramSocket(Math.abs(rand.nextInt())
								% 0x10000);
					else // port is given
						USock = new DatagramSocket(Port);
					
					UPort = USock.getLocalPort();
					return true;
			} catch (SocketException ex) {
					if (Port != -1){
					return false;
				}
			}
		}
	} else {
			for (int i = 0; i < 32; i++) {
				try {
					if (Port == 0)
						USock = new DatagramSocket(Port, address);
					else if(Port == -1)
						USock = new DatagramSocket(Math.abs(rand.nextInt())
								% 0x10000, address);
					else
						USock = new DatagramSocket(Port, address);
					
					UPort = USock.getLocalPort();
					return true;
				} catch (SocketException ex) {
					if (Port != -1)
						return false;
				}
			}
		}	
		// All random port attempts failed
		return false;
	}
	
	// Return its address in a string
	public String getIPString(InetAddress inetaddr) {
		if (inetaddr == null)
			return (new String(""));
		String addrstr = inetaddr.toString();
		return (addrstr.substring(addrstr.indexOf('/') + 1, addrstr.length()));
	}
	/************************************************************************************************
	 * Methods for socket adapter cooperation 
	 ************************************************************************************************/
	public  Object getInfo(){
		// The local port as a decimal string, which createPhysicalAddress on a paired adapter
		// parses back with Integer.parseInt.
		int portnumber = USock.getLocalPort();
		return (new String("" + portnumber));
	}
	
	public boolean Reset(Object item){
		if( item instanceof DatagramSocket){
			if(USock != null && getIPString(USock.getLocalAddress()).equals(getIPString(((DatagramSocket)item).getLocalAddress())) &&
					USock.getLocalPort() == ((DatagramSocket)item).getLocalPort() )
				return true;
			if(USock != null)
				USock.close();
			USock = (DatagramSocket)item;
		}
		else if(item instanceof String){
			String portstring =(String)item;
			if(portstring.equals("")){
				if(USock !=null)
					USock.close();
				// Empty string: only close the socket
				return true;
			}
			int index = portstring.indexOf(':');
			String address = portstring.substring(0, index);
			int number = Integer.parseInt(portstring.substring(index + 1, portstring.length()));
			// Keep the current socket if it already matches
			if(USock != null){
				if(number <= 0)
					return true;
				if (number > 0 && USock.getLocalPort() == number && address.equals(getIPString(USock.getLocalAddress())))
					return true;
				else{
					if(USock !=null)
						USock.close();
				}
			}
			InetAddress localAddress = null;			
			if(! address.equals("") && ! address.equals("0.0.0.0"))
				try {
					localAddress = InetAddress.getByName(address);
				} catch (UnknownHostException ex) {
					// An unresolvable address is reported, and the bind falls back to every local
					// address.
					System.err.println(address + " is a bad address string." + "**"
							+ ex);
					localAddress = null;
				}
			if(! createDatagramSocket(number, localAddress) )
				return false;
		}
		return true;
	}

    /************************************************************************************************
     * Methods for I_Adapter interface 
     ************************************************************************************************/
	// Set and get call back interface
	public void setCallback(I_AdapterCallback Node) {
		// Accepted only while STOPPED; Start refuses to run while this is still null.
		if(state == STOPPED)
			this.Node = Node;
		else
			throw new IllegalStateException ("Tried to change callback while UDP_UnicastAdapter was running!");
	}

	// Set, get and clear Timer
	public void setTimer(Object Key, long Timeout) {
		// Delegates to the Timer created by startTimer, so a running adapter on which startTimer
		// was never called throws here.
		if ((state == STOPPED) || (state == STARTING))
			throw new IllegalStateException ("UDP_UnicastAdapter: tried to set Timer when adapter was not running.");
		else if(UDP_Timer != null)
			UDP_Timer.setTimer(Key, Timeout);
		else
			throw new IllegalStateException ("UDP_UnicastAdapter: tried to set Timer when Timer is null.");
	}

	public long getTimer(Object Key) {
		if ((state == STOPPED) || (state == STARTING))
			throw new IllegalStateException ("UDP_UnicastAdapter: tried to get Timer when adapter was not running.");
		else if(UDP_Timer != null)
			return UDP_Timer.getTimer(Key);
		else{
			throw new IllegalStateException ("UDP_UnicastAdapter: tried to get Timer when Timer is null.");
		}
	}

	/**
	 * Same state checks as setTimer, but this method also holds the adapter's own monitor while
	 * clearing.
	 */
	public synchronized void clearTimer(Object Key) {
	if ((state == STOPPED) || (state == STARTING))
			throw new IllegalStateException ("UDP_UnicastAdapter: tried to clear Timer when adapter was not running.");
		else if(UDP_Timer != null)
			UDP_Timer.clearTimer(Key);
		else
			throw new IllegalStateException ("UDP_UnicastAdapter: tried to clear Timer when Timer is null.");
	}

	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	// Start, startTimer, stop and stopTimer
	public void Start(){
		// Waits while another Start or Stop is mid-transition, then claims STARTING; a Start on an
		// already running adapter throws instead of waiting. Interrupts are swallowed and the
		// state is checked again.
		synchronized (stateGuard) {
			while(true) {
				if (state == STOPPED) {
					state = STARTING;
					break;
				} else if (state == STARTED) {
					throw new IllegalStateException ("Tried to start UDP_UnicastAdapter twice!");
				}
				try {
					stateGuard.wait();
				} catch (InterruptedException e) { }
			}
		}
		
		// Without a callback, state returns to STOPPED and waiters are woken before the throw, so
		// a later Start can still succeed.
		if(Node == null){
			synchronized (stateGuard) {
				state = STOPPED;
				stateGuard.notifyAll();
			}
			throw new IllegalStateException ("Tried to start UDP_UnicastAdapter without setting callback!");
		}
		// The receiver is given InputChannel and this adapter, the processor only this adapter;
		// each runs on its own new thread.
		URecv = new UnicastReceiver(InputChannel, this);
		MsgProc = new UDP_MsgProcessor(this);
			
		Thread UnicastReceiverRunner = new Thread(URecv);
		Thread UMsgThread = new Thread(MsgProc);

		UnicastReceiverRunner.start();
		UMsgThread.start();

		synchronized (stateGuard) {
			// STARTED is set only after both threads have started, so timer and send calls made
			// earlier still see STARTING and throw.
			state = STARTED;
			// notifyAll wakes every thread waiting in Start or Stop.
			stateGuard.notifyAll();
		}
	}

	// startTimer: starts the timer event processor thread
	public void startTimer(){
		// The Timer is created once and kept. A new processor thread starts only when none exists
		// or the previous one is dead; a live one makes this call print a warning and return.
		if(UDP_Timer != null){
			if( !TimerProc.isDead()){
				System.out.println("Attempt to start timer thread twice!");
				return;
			} 
			// This creates the new timer Event processor
			TimerProc = new UDP_TimeEventProcessor(this);
			Thread Runner = new Thread(TimerProc);
			Runner.start();
		}
		else{		
		UDP_Timer = new Timer( );
		// This creates the new timer Event processor
		TimerProc = new UDP_TimeEventProcessor(this);
		Thread Runner = new Thread(TimerProc);
		Runner.start();
		}
	}

	/**
	 * Mirrors Start: waits out transitions, moves STARTED to STOPPING, throws if already STOPPED,
	 * then sets STOPPED after myStop and wakes waiters. STOPPING still passes the timer and send
	 * checks, so those calls keep working while the threads shut down.
	 */
	public void Stop(){
		synchronized (stateGuard) {
			while(true) {
				if (state == STARTED) {
					state = STOPPING;
					break;
				} else if (state == STOPPED) {
					throw new IllegalStateException ("Tried to stop UDP_UnicastAdapter twice!");
				}
				try {
					stateGuard.wait();
				} catch (InterruptedException e) { }
			}
		}
	
		myStop();
		
		synchronized(stateGuard){
			state = STOPPED;
			stateGuard.notifyAll();
		}
	}
	
	// This is the lower layer of stop
	protected void myStop(){
		// Signals both processors, then blocks until each reports dead, and also waits for the
		// timer processor once startTimer has run. The timer processor is not signalled here, so
		// stopTimer must be called before Stop, or this wait lasts as long as that thread runs.
		MsgProc.die();
		URecv.die();
		// if a timer processor exists, wait for it to finish too
		synchronized (deathGuard) {
			if (TimerProc != null) {
				while (!TimerProc.isDead() || !MsgProc.isDead() || !URecv.isDead()) {
					try {
						deathGuard.wait();
					} catch (InterruptedException e) { }
				}			
			} else {
				while (!MsgProc.isDead() || !URecv.isDead()) {
					try {
						deathGuard.wait();
					} catch (InterruptedException e) { }
				}
			}
		}
	}
	
	 /**
	  * Only signals the timer processor without waiting for it; UDP_Timer is kept for the next
	  * startTimer.
	  */
	 public void stopTimer(){
		 if(TimerProc != null)
			 TimerProc.die();
	 }

	// send unicast message
	public void sendUnicastMessage(I_NetworkAddress dest, I_Message m)
	{
		// Sending is allowed only in STARTED and STOPPING.
		if ((state == STOPPED) || (state == STARTING)){
			throw new IllegalStateException ("UDP_UnicastAdapter: tried to send message when adapter was not running.");
		}

		int DestPort =0;
		InetAddress destHost=null;
				
		// Underlay destinations are cast to INETv4OnePort and physical ones to INETv4TwoPorts,
		// whose node-adapter or socket-adapter port is picked by AdptIndicator.
		if (dest instanceof I_UnderlayAddress) {
			INETv4OnePort IAdr = (INETv4OnePort)dest;
			destHost = IAdr.getInetAddress();
			DestPort = IAdr.getPort();
		} 
		else if (dest instanceof I_PhysicalAddress) {
			INETv4TwoPorts IAdr = (INETv4TwoPorts)dest;
			destHost = IAdr.getInetAddress();
			if(AdptIndicator.equals("nodeadpt"))
				DestPort = IAdr.getNodeAdptPort();
			else
				DestPort = IAdr.getScktAdptPort();
		} 
		else {
			throw new DradaDexWarningRuntimeException("Destination address has incorrect format.");
		}

		// The whole message becomes one datagram, and its byte length is what USentBytes grows by;
		// e.g. a 120-byte message adds 1 packet and 120 bytes.
		byte[] msgdata = m.toByteArray();
	
		boolean success = true;
		DatagramPacket packet = new DatagramPacket(msgdata, msgdata.length, destHost, DestPort);
		
		// Sends are serialized on USockLocker; the counters change only on success, under the same
		// lock.
		synchronized(USockLocker) {
			try {
				USock.send(packet);
			} catch (IOException e) {
				success = false;
				property.err.println("UDP_UnicastAdapter encountered exception:"+e.toString());
				property.err.println("UDP_UnicastAdapter could not send packet to:"+dest.toString());
			}
		}
		if(success) synchronized(USockLocker) {
			USentPackets++;
			USentBytes += msgdata.length;
		}
	}

	/************************************************************************************************
	 * Methods for I_NetworkAddressFactory interface 
	 ************************************************************************************************/
	// Physical address
	public I_PhysicalAddress createPhysicalAddress(byte[] data, int offset) {
 		// Copies getPhysicalAddressSize() bytes from offset, so data must hold at least offset
 		// plus 8 bytes or System.arraycopy throws IndexOutOfBoundsException.
 		byte memory[]= new byte[8];
		System.arraycopy(data,offset,memory,0,memory.length);
		return( new INETv4TwoPorts(memory));
	}

	/**
	 * Returns null rather than an address object when the string yields no InetAddress.
	 */
	public I_PhysicalAddress createPhysicalAddress(String addrString) {
		INETv4TwoPorts newAddr = new INETv4TwoPorts(addrString);
		if(newAddr.getInetAddress() == null)
			return(null);
		return(newAddr);
	}

 	/**
 	 * This adapter's own endpoint: USock's local address and port, plus the paired adapter's port
 	 * from getInfo, or 0 with no paired adapter. USock must be bound, and a result without an
 	 * InetAddress is fatal.
 	 */
 	public I_PhysicalAddress createPhysicalAddress(){
		// This Node Adapter port number
		int NodeAdptPort = 0, ScktAdptPort = 0;
		if(socketAdpter !=null)
			ScktAdptPort = Integer.parseInt((String)socketAdpter.getInfo());
		NodeAdptPort = USock.getLocalPort();
		InetAddress localAddress = USock.getLocalAddress();
		INETv4TwoPorts newAddr = new INETv4TwoPorts(localAddress, NodeAdptPort, ScktAdptPort);
			
		if(newAddr.getInetAddress() == null)
			throw new DradaDexFatalRuntimeException("Could not create physical address.");
		return (newAddr);	
	}
	// Size of a physical address in bytes
	public int getPhysicalAddressSize() { return( 8 ); }

	// The underlay addresses
	public I_UnderlayAddress createUnderlayAddress(byte[] data, int offset) {
		// Same as the physical form but copies 6 bytes, matching getUnderlayAddressSize().
		byte memory[]= new byte[6];
		System.arraycopy(data,offset,memory,0,memory.length);
		return( new INETv4OnePort(memory));
	}
	// The underlay addresses
	public I_UnderlayAddress createUnderlayAddress(String addrString) {
		INETv4OnePort newAddr = new INETv4OnePort(addrString);
		if(newAddr.getInetAddress() == null)
			return(null);
		return(newAddr);
	}
	/**
	 * One-port form of this adapter's own endpoint, taken from USock alone without the paired
	 * adapter's port.
	 */
	public I_UnderlayAddress createUnderlayAddress(){
		int NodeAdptPort = USock.getLocalPort();
		InetAddress localAddress = USock.getLocalAddress();
		INETv4OnePort newAddr = new INETv4OnePort(localAddress, NodeAdptPort);
		if(newAddr.getInetAddress() == null)
			throw new DradaDexFatalRuntimeException("Could not create physical address.");
		return (newAddr);
	}
	// Size of an underlay address in bytes
	public int getUnderlayAddressSize() { return( 6 ); }
	
	/************************************************************************************************
     * Method for getting some traffic information
	 ************************************************************************************************/
	public long getUReceivedPackets(){ return UReceivedPackets;}
	/**
	 * These getters read the counters without taking USockLocker.
	 */
	public long getUReceivedBytes(){ return UReceivedBytes;}
	public long getUSentPackets(){ return USentPackets;}
	public long getUSentBytes(){ return USentBytes;}
	/**
	 * Number of messages currently waiting in InputChannel.
	 */
	public int getNumInQueue(){ return InputChannel.numInQueue(); }
	
	/************************************************************************************************
	 * Initializing Statistics Structure 
	 ************************************************************************************************/
    private void InitStatisticsStructure(){
    	//Statistics Name:
	    statisticsName= property.getTextAttribute(XmlUtil.createXPath(PROPERTY_NAME_PREFIX
		    	+ "StatName"));
    
        // Registers the input buffer and the four traffic counters under the names used in stats
        // queries; each counter object reads its field when queried, so values are current rather
        // than snapshots.
        statsPro= new StatsProcessor(this, true, true);
        //Set all the elements & links:
        //Element: InputMessageBuffer
        statsPro.addStatsElement("RecvBuf", InputChannel, 1,
        		1);
       	
        //Unicast Related:
        //Unicast Packets Received:
	    statsPro.addStatsElement("UPacketsReceived", new UnicastPacketsReceived(), 1, 
					1);
	    // Unicast Bytes Received:
	    statsPro.addStatsElement("UBytesReceived", new UnicastBytesReceived(), 1, 
					1);
	    // Unicast Packets Sent:
	    statsPro.addStatsElement("UPacketsSent", new UnicastPacketsSent(), 1, 
					1);
	    // Unicast Bytes Sent:
	    statsPro.addStatsElement("UBytesSent", new UnicastBytesSent(), 1, 
					1);
	 }
 
    //Node/Interface Statistics implementation:
	public String  getStatsName(){
		return statisticsName;
	}
	
	public void    setStatsName(String name){
		statisticsName= name;
	}

	/**
	 * These four methods forward to statsPro, which answers for the elements registered in
	 * InitStatisticsStructure.
	 */
	public Element[] getStats(Document doc, XPath xpr) throws dradadex.DradaDexStatsException{
		return statsPro.getStatsResult(doc, xpr);
	}

	public Element[] setStats(Document doc, XPath xpr, Element sStatus) throws dradadex.DradaDexStatsException{
		return statsPro.setStatsResult(doc, xpr, sStatus);
	}
	
	public Element[] getReadSchema(Document doc, XPath xpr) throws dradadex.DradaDexStatsException{
		return statsPro.getReadSchemaResult(doc, xpr);
	}
	
	public Element[] getWriteSchema(Document doc, XPath xpr) throws dradadex.DradaDexStatsException{
		return statsPro.getWriteSchemaResult(doc, xpr);

	}
	
	// Unicast Specific Statistics
	//   UPacketsReceived:
	class UnicastPacketsReceived extends SimpleStats {
		/**
		 * Reports UReceivedPackets as text; setStats always throws NOT_ALLOWED, so the counter is
		 * read-only, and the schema types it as xsd:Long under statisticsName.
		 */
		UnicastPacketsReceived(){
		}
		protected String getStats(){
			return "" + UReceivedPackets;
		}
		protected String setStats(String info) throws DradaDexStatsException{
			throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
		}
		public Element[] getReadSchema(Document doc, XPath dummy) throws DradaDexStatsException{
			return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:Long", null, null);
		}

	}
	
	// UBytesReceived:
	class UnicastBytesReceived extends SimpleStats{
		/**
		 * Same read-only pattern for UReceivedBytes.
		 */
		UnicastBytesReceived(){
		}
		protected String getStats(){
			return "" + UReceivedBytes;
		}
		protected String setStats(String info) throws DradaDexStatsException{
			throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
		}
		public Element[] getReadSchema(Document doc, XPath dummy) throws DradaDexStatsException{
			return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:Long", null, null);
		}
	}
	
	// UPacketsSent:
	class UnicastPacketsSent extends SimpleStats{
		/**
		 * Same read-only pattern for USentPackets, which sendUnicastMessage increments after each
		 * successful send.
		 */
		UnicastPacketsSent(){
		}
		protected String getStats(){
			return "" + USentPackets;
		}
		protected String setStats(String info) throws DradaDexStatsException{
			throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
		}
		public Element[] getReadSchema(Document doc, XPath dummy) throws DradaDexStatsException{
			return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:Long", null, null);
		}
	}
	
	// UBytesSent:
	class UnicastBytesSent extends SimpleStats{
		/**
		 * Same read-only pattern for USentBytes, which grows by each sent message's byte length.
		 */
		UnicastBytesSent(){
		}
		protected String getStats(){
			return "" + USentBytes;
		}
		protected String setStats(String info) throws DradaDexStatsException{
			throw new DradaDexStatsException(statisticsName, DradaDexStatsException.NOT_ALLOWED);
		}
		public Element[] getReadSchema(Document doc, XPath dummy) throws DradaDexStatsException{
			return XmlUtil.createSchemaElement(doc, statisticsName, "xsd:Long", null, null);
		}
	}
	
}
