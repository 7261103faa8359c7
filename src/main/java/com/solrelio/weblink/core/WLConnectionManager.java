/*
 * Coordinates the data layers and connection scenarios of a ConnectionManager. As a scenario
 * reaches a connection step, it creates one WebLinkConnection per data layer, wires that
 * connection's pre- and post-handlers back into this manager, and hands the connection to the
 * scenario's WLScenarioConnection. A single active scenario is chosen by priority, and calls such
 * as sendCommand, isConnected and the data-rate queries go to that scenario's connection, which is
 * looked up under the object lock and called outside it. Incoming command 254 is taken out before
 * other pre-handling to run a session handshake. The handshake keeps one own and one foreign
 * 32-byte session ID, shared by all connections, and decides whether a peer continues the stored
 * session or is given a new one. Each new connection also starts a timer thread, which handshake
 * handling or a drop cancels.
 */
package com.solrelio.weblink.core;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.connectionmanager.ConnectionManager;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.ConnectionScenario;
import com.solrelio.mcs.connectionmanager.EConnectionResult;
import com.solrelio.mcs.connectionmanager.IConnectionScenarioNotification;
import com.solrelio.mcs.connectionmanager.IDeviceStatusNotification;
import com.solrelio.mcs.connectionmanager.PeerDevice;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.ICommandHandler;
import com.solrelio.weblink.core.commandhandling.IWLConnection;
import com.solrelio.weblink.core.commandhandling.OnCommandDetectedListener;
import com.solrelio.weblink.core.commandhandling.OnCommandSentListener;
import com.solrelio.weblink.core.commandhandling.SessionHandshakeCommand;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager of scenario connections
 */

public class WLConnectionManager implements
		IConnectionScenarioNotification, IWebLinkConnection,
		ICommandHandler, IWLCommandHandler, IWLConnection,
    IDeviceStatusNotification {
  
  /**
   * interface for the generation of a new session ID
   *
   */
  public interface SessionIdGeneratorDelegate {
    /**
     * Implementations fill io_sessionId in place; every caller in this class passes one of the two
     * 32-byte session arrays together with its length.
     */
    abstract void onSessionIdGenerator(byte[] io_sessionId, long ai_length);
  }

  /**
   * interface for comparing of two session IDs
   *
   */
  public interface SessionIdComparatorDelegate {
    /**
     * Returns true when the two IDs count as the same session. The handshake also compares against
     * the empty marker to test whether an ID is still unset, so an implementation has to answer
     * that case consistently too.
     */
    abstract boolean onSessionIdComaparator(byte[] ai_sessionIdA, byte[] ai_sessionIdB, long ai_length);
  }

	
	/**
	 * Invoked after a scenario completes or drops, with the manager's lock already released.
	 */
	public interface ConnectionStateChangedDelegate {
		void onConnectionStateChanged(WLConnectionManager connectionManager);
	}

	private static final String TAG = "WLConnectionManager";
  
  /**
   * 15 * 1000 = 15000 ms, the time a new connection's timer thread sleeps before it removes its
   * own entry from m_sessionHandshakeTimers.
   */
  private static final long SESSION_ACK_TIMEOUT_MS =  15 * 1000;

	/**
	 * Command limit passed to each WebLinkConnection created in onNewConnectionStepReached.
	 */
	private final int mc_maxCommands;
	private final ConnectionManager m_connectionManager;
	/**
	 * When true, each newly created connection announces our own session ID right after init.
	 */
	private final boolean mc_isClient;
	private SessionIdGeneratorDelegate m_sessionIdGenerator;
	private SessionIdComparatorDelegate m_sessionIdComparator;

  /**
   * Scenario whose WLScenarioConnection receives the forwarded calls; while it is null those calls
   * return false, -1 or do nothing.
   */
  public ConnectionScenario m_activeScenario = null;
  /**
   * Scenarios that completed and have not dropped since; this list is searched for the highest
   * priority when the active scenario drops.
   */
  public ArrayList<ConnectionScenario> m_connectedScenarios = new ArrayList<ConnectionScenario>();
	/**
	 * One WebLinkConnection per data layer; onDeviceConnected casts entries back to
	 * WebLinkConnection, so only that type may be stored here.
	 */
	public HashMap<IMCSDataLayer, IWebLinkConnection> m_webLinkConnections = new HashMap<IMCSDataLayer, IWebLinkConnection>();
	/**
	 * Scenario connections attached to each WebLinkConnection; an empty list during drop handling
	 * is what triggers teardown of that connection.
	 */
	public HashMap<WebLinkConnection, ArrayList<WLScenarioConnection>> m_connectionToScenarioConnecitonsMap = new HashMap<WebLinkConnection, ArrayList<WLScenarioConnection>>();
	public HashMap<ConnectionScenario, WLScenarioConnection> m_scenarioToConnectionMap = new HashMap<ConnectionScenario, WLScenarioConnection>();
	/**
	 * Per-connection adapters registered as post-handlers; kept so that drop handling can discard
	 * them together with the connection.
	 */
	public HashMap<WebLinkConnection, WLCommandHandler> m_cmdHandlers = new HashMap<WebLinkConnection, WLCommandHandler>();
	/**
	 * Per-connection adapters registered as pre-handlers, removed together with the connection on
	 * drop.
	 */
	public HashMap<WebLinkConnection, WLCommandPreHandler> m_cmdPreHandlers = new HashMap<WebLinkConnection, WLCommandPreHandler>();
	/**
	 * Fallback handlers by command ID, consulted only after the active scenario's connection
	 * declines a command.
	 */
	public HashMap<Short, ICommandHandler> m_handlers = new HashMap<Short, ICommandHandler>();
	/**
	 * Pre-handler for every command other than the session handshake.
	 */
	public ICommandHandler m_preHandler;
	public ConnectionStateChangedDelegate m_connectionChangedDelegate;
	public OnCommandDetectedListener m_cmdDetectedDelegate;
	public OnCommandSentListener m_cmdSentDelegate;
  /**
   * Peer currently being reactivated by handleNewConnection; drop notifications for a peer equal
   * to it skip teardown. Outside that call the field holds a fresh default PeerDevice.
   */
  private PeerDevice m_resetPeerDevice = new PeerDevice();

  
	/**
	 * Adapter that lets a WebLinkConnection call the one-argument ICommandHandler while this
	 * manager still learns which connection produced the command.
	 */
	public class WLCommandHandler implements ICommandHandler {
		private final IWLCommandHandler m_cmdHandler;
		final private IWebLinkConnection m_connection;

		public WLCommandHandler(IWLCommandHandler cmdHandler, IWebLinkConnection connetion) {
			m_cmdHandler = cmdHandler;
			m_connection = connetion;
		}
		
		@Override
		public boolean handleCommand(Command command) {
		    return m_cmdHandler.handleCommand(command, m_connection);
		}		
	}

	/**
	 * Binds a connection and its peer, so that preHandleCommand knows where to send handshake
	 * replies and which device to reactivate.
	 */
	public class WLCommandPreHandler implements ICommandHandler {
		private final IWebLinkConnection m_connection;
		private final PeerDevice m_peerDevice;

		public WLCommandPreHandler(IWebLinkConnection connetion, PeerDevice peerDevice) {
			m_connection = connetion;
			m_peerDevice = peerDevice;
		}
		
		@Override
		public boolean handleCommand(Command command) {
		    return preHandleCommand(command, m_connection, m_peerDevice);
		}		
	}

  /**
   * One-shot countdown per new connection. The constructor starts the thread, so creating the
   * object starts the wait. An interrupt from removeExecutionTimer ends the thread early without
   * calling onSessionHandshakeTimerElapsed.
   */
  public class DelayedConnectionExecutionThread extends Thread {
    
    private final long m_timeoutMs;
    private final IWebLinkConnection m_connection;
    private final PeerDevice m_device;

    public DelayedConnectionExecutionThread(long  m_timeoutMs, IWebLinkConnection  m_connection, PeerDevice  m_device) {
      this.m_timeoutMs = m_timeoutMs;
      this.m_connection = m_connection;
      this.m_device = m_device;
      start();
    }

    @Override
    public void run() {
      try {
        MCSLogger.log(TAG, "DelayedConnectionExecutionThread: START " + m_connection);
        Thread.sleep(m_timeoutMs);
        // Reached only when the full timeout passes without an interrupt.
        onSessionHandshakeTimerElapsed(m_connection, m_device);
      }
      catch (InterruptedException  ex) {
        MCSLogger.log(TAG, "DelayedConnectionExecutionThread: interrupted... " + m_connection);
      }
      finally {
        MCSLogger.log(TAG, "DelayedConnectionExecutionThread: END " + m_connection);
      }
    }
  }
	

  /**
   * Our own session ID. It and the foreign ID below are shared by every connection, so the manager
   * tracks one session at a time.
   */
  private final byte[] m_ownSessionId = new byte[32];
  /**
   * Last session ID learned from the peer; reset to the empty marker whenever a new session is
   * forced.
   */
  private final byte[] m_foreignSessionId = new byte[32];
  /**
   * Empty marker: comparing an ID against it tells whether that ID is still unset, and copying it
   * over an ID resets that ID.
   */
  private final static byte[] sc_emptySessionId = new byte[32];
  static {
    Arrays.fill(sc_emptySessionId, (byte) 0);
  }
  
  /**
   * Timers keyed by connection and guarded by the object lock. Whichever of handshake, drop or
   * elapse runs first removes the entry; later removals find nothing.
   */
  private final Map<IWebLinkConnection, DelayedConnectionExecutionThread> m_sessionHandshakeTimers = new HashMap<IWebLinkConnection, DelayedConnectionExecutionThread>();
  
  /**
   * Default generator: fills the whole array from a new SecureRandom instance on each call.
   */
  private final SessionIdGeneratorDelegate s_defaultGenerator = new SessionIdGeneratorDelegate() {
    
    @Override
    public void onSessionIdGenerator(byte[] io_sessionId, long ai_length) {
      new SecureRandom().nextBytes(io_sessionId);
    }
  };
  
  /**
   * Default comparator: byte-wise equality of the full arrays, so arrays of different lengths
   * never match.
   */
  private final SessionIdComparatorDelegate s_defaultComparator = new SessionIdComparatorDelegate() {
    
    @Override
    public boolean onSessionIdComaparator(byte[] ai_sessionIdA, byte[] ai_sessionIdB, long ai_length) {
      return Arrays.equals(ai_sessionIdA, ai_sessionIdB);
    }
  };
  
  /**
   * Handles handshake replies from the other side. A matching announcement confirms the session,
   * and an announcement while our foreign ID is still empty is adopted. A differing announcement,
   * or a set request, makes us clear their ID, create a new own ID, push it with a set request and
   * reactivate the peer. Example: after we pushed a set request, the host answers with a reply
   * announcement; our foreign ID was just reset and is empty, so case 2 stores the host's ID. Any
   * other flag combination leaves the result false.
   */
  private boolean clientHandleSessionHandshake(SessionHandshakeCommand cmd, 
                                               IWebLinkConnection connection,
                                               PeerDevice peerDevice) {
    boolean result = false; 
    MCSLogger.log(TAG, "clientHandleSessionHandshake cmd(reply=%b, announce=%b, setRequest=%b)", cmd.isReply(), cmd.isAnnouncement(), cmd.isSetRequest());
    if( cmd.isAnnouncement() && !cmd.isSetRequest()) {
      // host is checking with client of existing session ID
      // compare if the client's session is the same as host
      // nothing to do 
      if (m_sessionIdComparator.onSessionIdComaparator(m_foreignSessionId, cmd.getSessionId(), m_foreignSessionId.length)) {
        printSessionId("1:Announced Their Session ID matches:", m_foreignSessionId);
        result = true;
      } else {
        // Their announced ID differs from ours, so first check whether any foreign ID was stored
        // before choosing between adopting it and resetting.
        if (m_sessionIdComparator.onSessionIdComaparator(m_foreignSessionId, sc_emptySessionId, m_foreignSessionId.length)) {
          // their session is not set yet, store the announced one
          System.arraycopy(cmd.getSessionId(), 0, m_foreignSessionId, 0, m_foreignSessionId.length);
          printSessionId("2:Announced Session ID was empty:", m_foreignSessionId);
          
          result = true;
        } else {
          // client's session is wrong, reset host  
          printSessionId("3:Resetting Their Session ID :", m_foreignSessionId);
          // Clear their ID first, so that the host's next announcement goes through the empty
          // branch and is stored.
          System.arraycopy(sc_emptySessionId, 0, m_foreignSessionId, 0, m_foreignSessionId.length);
          
          // Regenerate our own ID; the set request below carries this new value.
          m_sessionIdGenerator.onSessionIdGenerator(m_ownSessionId, m_ownSessionId.length);
          printSessionId("3:Generated my Session ID :", m_ownSessionId);
          
          // we generated new session ID and we will force our session ID upon them and wait for reply 
          result = connection.sendCommand(new SessionHandshakeCommand(m_ownSessionId, false /*reply*/, false /*announce*/, true /*setRequest*/));
          MCSLogger.log(TAG, "3:Responded with my Session ID (reply=%b, announce=%b, setRequest=%b) => result = %b ", false, false, true, result);
          
          // not upon reply but rather upon set request 
          handleNewConnection(connection, peerDevice); 
        }
      }
    } else if ( !cmd.isAnnouncement() && cmd.isSetRequest() ) {
      // host is forcing their session ID on us, reset theirs and generate a new one of ours
      printSessionId("4:Resetting Their Session ID :", m_foreignSessionId);
      // Same reset as in case 3: an explicit set request from the host means neither stored ID is
      // kept.
      System.arraycopy(sc_emptySessionId, 0, m_foreignSessionId, 0, m_foreignSessionId.length);
      
      m_sessionIdGenerator.onSessionIdGenerator(m_ownSessionId, m_ownSessionId.length);
      printSessionId("4:Generated my Session ID :", m_ownSessionId);
      
      // send and wait for reply 
      result = connection.sendCommand(new SessionHandshakeCommand(m_ownSessionId, false /*reply*/, false /*announce*/, true /*setRequest*/));
      MCSLogger.log(TAG, "4:Responded with my Session ID (reply=%b, announce=%b, setRequest=%b) => result = %b ", false, false, true, result);
      
      // not upon reply but rather upon set request 
      handleNewConnection(connection, peerDevice); 
    }
    // True only when the IDs matched, an ID was adopted, or the set request was sent successfully.
    return result;
  }
  
  /**
   * Marks the peer as being reset while setNewActiveDevice runs, so that an onConnectionDropToStep
   * for that same peer during the call keeps the connection's entries instead of tearing them
   * down. Afterwards the marker is replaced with a default PeerDevice.
   */
  private void handleNewConnection(IWebLinkConnection connection,
                                          PeerDevice peerDevice) {
    m_resetPeerDevice = peerDevice;
    m_connectionManager.setNewActiveDevice(peerDevice);
    m_resetPeerDevice = new PeerDevice();
  }
  
  /**
   * Entry point for command 254. The constructor and both setters fall back to the defaults, so
   * both delegates are always set. The reply flag, not mc_isClient, selects the role: replies are
   * handled as the client side, and every other handshake command as the host side.
   */
  private boolean handleSessionHandshakeCommand(Command command, 
                                                IWebLinkConnection connection,
                                                PeerDevice peerDevice) {
    boolean result = false;
    if ((m_sessionIdComparator != null) && (m_sessionIdGenerator != null)) {
      SessionHandshakeCommand cmd = new SessionHandshakeCommand(command.getRawCommandData());

      if (cmd.isReply()) {
        result = clientHandleSessionHandshake(cmd, connection, peerDevice);
      } else {
        result = hostHandleSessionHandshake(cmd, connection, peerDevice);
      }
    }
    return result; 
  }
  
  /**
   * Handles handshake requests from the other side, cancelling the connection's timer in each
   * recognized case. An announcement gets our ID back as a reply announcement when their ID
   * matches, or when none was stored yet; in that case we store theirs and make a new own ID. A
   * conflicting announcement gets a new own ID pushed back as a reply set request, and the peer is
   * reactivated. A set request stores their ID, makes a new own ID and replies with an
   * announcement.
   */
  private boolean hostHandleSessionHandshake(SessionHandshakeCommand cmd, 
                                             IWebLinkConnection connection,
                                             PeerDevice peerDevice) {
    boolean result = false;
    MCSLogger.log(TAG, "hostHandleSessionHandshake cmd(reply=%b, announce=%b, setRequest=%b)", cmd.isReply(), cmd.isAnnouncement(), cmd.isSetRequest());
    if( cmd.isAnnouncement() && !cmd.isSetRequest()) {
      // client is checking with host of existing session ID
      // compare if the client's session if compatible with the hosts
      if (m_sessionIdComparator.onSessionIdComaparator(m_foreignSessionId, cmd.getSessionId(), 32)) {
        
        // Interrupting the timer here keeps it from elapsing after the handshake has been
        // answered.
        removeExecutionTimer(connection, true); 
        
        // client has existing session ID which is the same as ours
        printSessionId("1:Announced Their Session ID matches:", m_foreignSessionId);
        result = connection.sendCommand(new SessionHandshakeCommand(m_ownSessionId, true /*reply*/, true /*announce*/, false /*setRequest*/));
        MCSLogger.log(TAG, "1:Responded with my Session ID (reply=%b, announce=%b, setRequest=%b) => result = %b ", true, true, false, result);
        
      } else {
        // Their ID differs from ours; an empty stored ID means no session yet, otherwise the two
        // IDs conflict.
        if (m_sessionIdComparator.onSessionIdComaparator(m_foreignSessionId, sc_emptySessionId, m_foreignSessionId.length)) {
          
          removeExecutionTimer(connection, true);

          // the previous client's ID was empty, this means new client: store its ID
          printSessionId("2:Previous Their Session is empty:", m_foreignSessionId);
          // Adopt the announced ID, so that the next announcement from this peer matches in case
          // 1.
          System.arraycopy(cmd.getSessionId(), 0, m_foreignSessionId, 0, m_foreignSessionId.length);

          // Our own ID is regenerated even for a fresh session, and the reply carries the new
          // value for the client to store.
          m_sessionIdGenerator.onSessionIdGenerator(m_ownSessionId, m_ownSessionId.length);
          printSessionId("2:Generated my Session ID :", m_ownSessionId);

          // just reply with the new session anounce, client will copy it 
          result = connection.sendCommand(new SessionHandshakeCommand(m_ownSessionId, true /*reply*/, true /*announce*/, false /*setRequest*/));
          MCSLogger.log(TAG, "2:Responded with my Session ID (reply=%b, announce=%b, setRequest=%b) => result = %b ", true, true, false, result);
          
        } else {
          
          removeExecutionTimer(connection, true);
          
          // the client's ID is not empty nor the same as ours, we do not support handling of multiple clients
          // so we reset this new connection and wait for another client with the same previous session 
          printSessionId("3:Resetting Their Session is empty:", m_foreignSessionId);
          // Example: the stored foreign ID is A and the announced ID is B, neither empty. We make
          // a new own ID, clear A and send the new ID as a reply set request. The client handles
          // that in its case 4 by clearing its record and sending a set request back, which lands
          // in case 4 here.
          m_sessionIdGenerator.onSessionIdGenerator(m_ownSessionId, m_ownSessionId.length);
          printSessionId("3:Generated my Session ID :", m_ownSessionId);
  
          // reset their session ID and force ours upon them with a set request
          System.arraycopy(sc_emptySessionId, 0, m_foreignSessionId, 0, m_foreignSessionId.length);
          // Announce is false, so the client treats this as a set request rather than an
          // announcement.
          result = connection.sendCommand(new SessionHandshakeCommand(m_ownSessionId, true /*reply*/, false /*announce*/, true /*setRequest*/));
          MCSLogger.log(TAG, "3:Responded with my Session ID (reply=%b, announce=%b, setRequest=%b) => result = %b ", false, false, true, result);
  
          // not upon reply but rather upon set request 
          handleNewConnection(connection, peerDevice); 
          
        }
      }
    } else if ( !cmd.isAnnouncement() && cmd.isSetRequest() ) {
      
      // The client's set request settles the session: store its ID, regenerate ours and announce
      // it back, which the client stores through its empty-ID branch.
      removeExecutionTimer(connection, true);

      // the client is setting their session explicitly
      System.arraycopy(cmd.getSessionId(), 0, m_foreignSessionId, 0, m_foreignSessionId.length);
      printSessionId("4:Received Their Session ID :", m_foreignSessionId);

      m_sessionIdGenerator.onSessionIdGenerator(m_ownSessionId, m_ownSessionId.length);
      printSessionId("4:Generated my Session ID :", m_ownSessionId);

      // just reply with the new session anounce, client will copy it 
      result = connection.sendCommand(new SessionHandshakeCommand(m_ownSessionId, true /*reply*/, true /*announce*/, false /*setRequest*/));
      MCSLogger.log(TAG, "4:Responded with my Session ID (reply=%b, announce=%b, setRequest=%b) => result = %b ", true, true, false, result);
      
      // not upon reply but rather upon set request 
      handleNewConnection(connection, peerDevice); 
        
    } else {
      // this is not catched 
      MCSLogger.log(TAG, "hostHandleSessionHandshake: unknown ann=%b rep=%b set=%b", cmd.isAnnouncement(), cmd.isReply(), cmd.isSetRequest());
    }
    // False for unrecognized flag combinations and whenever sending the reply fails.
    return result;
  }
  
  /**
   * Runs on the timer thread after the full timeout; it only logs and drops the map entry. No
   * interrupt is requested because the calling thread is the timer itself.
   */
  private void onSessionHandshakeTimerElapsed(IWebLinkConnection connection,
                                              PeerDevice peerDevice) {
    MCSLogger.log(TAG, "onSessionHandshakeTimerElapsed: %s", peerDevice);

    removeExecutionTimer(connection, false);
  }

  /**
   * Called for commands before post-handling, through WLCommandPreHandler. Session handshake
   * commands never reach m_preHandler; other commands go to it if one is registered, and otherwise
   * the result is false.
   */
  private boolean preHandleCommand(Command command, IWebLinkConnection connection, PeerDevice peerDevice) {
    boolean result = false;
    
    // 254 is the session handshake command
    if (command.getCommandID() == 254) {
      // we need to handle Session handshake command here as well, so that our 
      // fragneces and duplicates are handled and wrong connections to WebLink are ended 
      result = handleSessionHandshakeCommand(command, connection, peerDevice); 
    } else {
      if (m_preHandler != null) {
        result = m_preHandler.handleCommand(command);
      }
    }
    return result;
  }
  
  
  /**
   * Logs only the first three and the last three bytes; for a 32-byte ID these are indices 0 to 2
   * and 29 to 31. The array needs at least three bytes.
   */
  private void printSessionId(String msg, byte[] sessionId) {
    MCSLogger.log(TAG, "%s [%02x:%02x:%02x...%02x:%02x:%02x]", msg, sessionId[0], sessionId[1], sessionId[2],
                  sessionId[sessionId.length - 3], sessionId[sessionId.length - 2], sessionId[sessionId.length - 1]);
  }

  /**
   * Takes the map entry under the lock but calls interrupt outside it. A missing entry, because
   * another path already removed it, is ignored.
   */
  private void removeExecutionTimer(IWebLinkConnection  connection, boolean  bInterrupt) {
    DelayedConnectionExecutionThread timer;
    synchronized (this) {
      timer = m_sessionHandshakeTimers.remove(connection);
    }
    if (timer != null && bInterrupt) {
      timer.interrupt();
    }
  }

  
	/**
	 * Registers this manager with the ConnectionManager so that scenario and device callbacks
	 * arrive here, and installs the default generator and comparator. Both session IDs start
	 * empty, so the first handshake follows the empty-ID branches.
	 */
	public WLConnectionManager(ConnectionManager connectionManager, int maxCommands, boolean asClient) {
		mc_maxCommands = maxCommands;
		m_connectionManager = connectionManager;
		m_connectionManager.registerNotification(this);
		mc_isClient = asClient;
    m_sessionIdGenerator = s_defaultGenerator;
    m_sessionIdComparator = s_defaultComparator;

    Arrays.fill(m_ownSessionId, (byte) 0);
    Arrays.fill(m_foreignSessionId, (byte) 0);
	}
	
  /**
   * Maps a scenario to its connection once; a second call for the same scenario returns false and
   * does not register again. Only a successful add subscribes this manager to the scenario's
   * notifications, and that happens outside the lock.
   */
  public boolean addScenarioConnection(WLScenarioConnection scenarioConnection)
	{
    MCSLogger.log(TAG, "addScenarioConnection(): %s", scenarioConnection.getConnectionScenario().getScenarioID());
        
    ConnectionScenario scenario;
    boolean bSuccess = true;
  	synchronized (this) {
  		scenario = scenarioConnection.getConnectionScenario();
  		
  		if (!m_scenarioToConnectionMap.containsKey(scenario)) {
  			m_scenarioToConnectionMap.put(scenario, scenarioConnection);
  		}
  		else {
  			bSuccess = false;
  		}
  	}
  	if (bSuccess && scenario != null) {
  		// register for the scenario notifications outside the synchronized block
  		scenario.registerNotification(this);
  	}
  	return bSuccess;
	}

	/**
	 * Like the other forwarding methods, it looks up the active scenario's connection under the
	 * lock and calls it outside the lock, so the lock is not held during the scenario connection's
	 * work. Returns false with no active scenario or no mapped connection.
	 */
	@Override
	public boolean canSendCommand() {
    WLScenarioConnection scenarioConnection = null;
  	synchronized (this) {
  		if (m_activeScenario != null) {
  			scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
  		}
  	}
  	return (scenarioConnection != null)
  			? scenarioConnection.canSendCommand()
  		  : false;
	}

	/**
	 * Forwarded to the active scenario's connection; returns false when there is none.
	 */
	@Override
	public boolean forwardCommand(Command command) {
	  WLScenarioConnection scenarioConnection = null;
	  synchronized (this) {
      if (m_activeScenario != null) {
        scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
      }
    }
    return (scenarioConnection != null)
        ? scenarioConnection.forwardCommand(command)
        : false;
	}


	/**
	 * Reads the field once into a local, so that the null check and the call see the same
	 * scenario.
	 */
	public String getActiveScenarioID() {
		ConnectionScenario activeScenario = m_activeScenario;
		if (activeScenario != null) {
			return activeScenario.getScenarioID();
		}
		return null;
	}


  /**
   * Capability lookup goes to the active scenario's top data layer rather than to a
   * WLScenarioConnection; returns null if there is no active scenario or no top layer.
   */
  @Override
  public <T> T getCapabilityInterface(Class<T> classType) {
    ConnectionScenario activeScenario;
    synchronized (this) {
      activeScenario = m_activeScenario;
    }
    if (activeScenario != null) {
      IMCSDataLayer topLayer = activeScenario.getTopDataLayer();
      if (topLayer != null) {
        return topLayer.getCapabilityInterface(classType);
      }
    }
    return null;
  }
	
	/**
	 * -1 means that no active scenario connection exists.
	 */
	@Override
	public int getReceiveDataRate() {
		WLScenarioConnection scenarioConnection = null;
  	synchronized (this) {
  		if (m_activeScenario != null) {
  			scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
  		}
  	}
  	return (scenarioConnection != null)
  			? scenarioConnection.getReceiveDataRate()
  		  : -1;
	}

	/**
	 * Unsynchronized lookup; returns null for scenarios never passed to addScenarioConnection.
	 */
	public WLScenarioConnection getScenarioConnection(ConnectionScenario scenario) {
		return m_scenarioToConnectionMap.get(scenario);
	}


	@Override
	public int getSendDataRate() {
		WLScenarioConnection scenarioConnection = null;
  	synchronized (this) {
  		if (m_activeScenario != null) {
  			scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
  		}
  	}
  	return (scenarioConnection != null)
  			? scenarioConnection.getSendDataRate()
  		  : -1;
	}

	// ICommandHandler
	@Override
	public boolean handleCommand(Command command, IWebLinkConnection connection) {
		// Post-handler path, reached through WLCommandHandler. The active scenario's connection
		// gets the command first. If it declines, the handler registered for the command ID is
		// tried, and with no such handler the command counts as handled (true).
		WLScenarioConnection scenarioConnection = null;
        synchronized (this) {
            if (m_activeScenario != null) {
                scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
            }
        }
        
    // pass the command to the scenario command handler first
			if (scenarioConnection != null) {
				if (scenarioConnection.handleCommand(command, connection)) {
					return true;
				}
			}
			
		// find other handler for the command
		ICommandHandler handler = null;
		synchronized (this) {
			handler = m_handlers.get(command.getCommandID());
		}
		return (handler != null) ? handler.handleCommand(command) : true;
	}

	/**
	 * Direct one-argument calls always report the command as handled; the real post-handling goes
	 * through the two-argument overload.
	 */
	@Override
	public boolean handleCommand(Command command) {
		return true;
	}

	/**
	 * Returns false when no active scenario connection exists.
	 */
	@Override
	public boolean hasCommand(int commandId) {
		WLScenarioConnection scenarioConnection = null;
  	synchronized (this) {
  		if (m_activeScenario != null) {
  			scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
  		}
  	}
  	return (scenarioConnection != null) ? scenarioConnection.hasCommand(commandId) : false;
	}

	@Override
	public boolean init(IMCSDataLayer dataLayer) {
		return true;
	}

	@Override
	public boolean isConnected() {
		WLScenarioConnection scenarioConnection = null;
  	synchronized (this) {
  		if (m_activeScenario != null) {
  			scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
  		}
  	}
  	return (scenarioConnection != null) ? scenarioConnection.isConnected() : false;
	}

	/**
	 * Returns false when no active scenario connection exists.
	 */
	@Override
	public boolean isSuspended() {
	    boolean status = false;
		MCSLogger.log(TAG, "isSuspended(): ");

		WLScenarioConnection scenarioConnection = null;
  	synchronized (this) {
  		if (m_activeScenario != null) {
  			scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
  		}
  	}
  	status = (scenarioConnection != null) ? scenarioConnection.isSuspended() : status;
    return status;
	}

	/**
	 * Called when a scenario drops back to a step. Under the lock it removes the scenario from the
	 * connected list, reselects the active scenario if needed, informs the scenario connection and
	 * detaches it from the data layer's WebLinkConnection. Once nothing is attached and the peer
	 * is not being reset, all per-connection entries and the timer are removed. Termination and
	 * the state-change callback run after the lock is released.
	 */
	@Override
	public boolean onConnectionDropToStep(ConnectionScenario scenario,
			ConnectionMethod method, PeerDevice peerDevice,
			IMCSDataLayer dataLayer, int connectionStep) {
	    
		IWebLinkConnection connectionToTeminate = null;
	    MCSLogger.log(TAG, "onConnectionDropToStep(): ");
	    
	    ConnectionStateChangedDelegate connectionChangedDelegate;
	    boolean scenarioActive = false;
	    synchronized (this) {
	    	m_connectedScenarios.remove(scenario);
	    	
			// check if we need to change the active scenario
	    	if (m_activeScenario == scenario) {
				// find the scenario with the highest priority 
				ConnectionScenario bestScenario = null;
				// The strict < keeps the earliest scenario in list order on ties. Example:
				// remaining priorities 2, 5, 5 select the first scenario with priority 5; an empty
				// list leaves no active scenario.
				for (ConnectionScenario connectedScenario : m_connectedScenarios) {
					if (bestScenario == null || bestScenario.getPriority() < connectedScenario.getPriority()) {
						bestScenario = connectedScenario;
					}
				}
				m_activeScenario = bestScenario;
				MCSLogger.log(TAG, "onConnectionScenarioCompleted(): selected active scenario %s", (bestScenario != null) ? bestScenario.getScenarioID() : null);
	    	}
	    	
	    	// let the scenario connection know that the weblink connection is closed
	    	WLScenarioConnection connection = m_scenarioToConnectionMap.get(scenario);
	    	// This result becomes the method's return value.
	    	scenarioActive = connection.onWebLinkConnectionClosed(method);
	    	
	    	// The data layer identifies the WebLinkConnection; if that connection is already gone,
	    	// there is nothing more to detach.
	    	IWebLinkConnection wlConnection = m_webLinkConnections.get(dataLayer);
	    	if (wlConnection != null) {
	            MCSLogger.log(TAG, "OnConnectionDropToStep =>wlconn(%s)", wlConnection);

	            ArrayList<WLScenarioConnection> connections = m_connectionToScenarioConnecitonsMap.get(wlConnection);
	    	    if (connections != null) {
	    	        // Only the first matching entry is removed, and break exits right after the
	    	        // removal, so iteration never continues over the modified list.
	    	        for (WLScenarioConnection iter : connections) {
	                    if (iter.getConnectionScenario() == scenario) {
	                        // remove the scenario connection of the dropped scenario
                            connections.remove(iter);
	                        break;
	                    }
	    	        }
	                
	                // Teardown waits until the last scenario connection detaches, and it is
	                // skipped while handleNewConnection is reactivating this same peer.
	                if (connections.isEmpty() && !m_resetPeerDevice.equals(peerDevice)) {
                        MCSLogger.log(TAG, "OnConnectionDropToStep =>wlconn(%d)", m_webLinkConnections.size());
                        m_connectionToScenarioConnecitonsMap.remove(wlConnection);
                        m_cmdHandlers.remove(wlConnection);
                        m_cmdPreHandlers.remove(wlConnection);
                        m_webLinkConnections.remove(dataLayer);

                        removeExecutionTimer(wlConnection, true);

                        // terminated outside the synchronized block
                        connectionToTeminate = wlConnection;
	                } else if (m_resetPeerDevice.equals(peerDevice)) {
                        MCSLogger.log(TAG, "OnConnectionDropToStep => skipping due to resetPeerDevice: %s", m_resetPeerDevice.toString());
                    } else {
                        MCSLogger.log(TAG, "OnConnectionDropToStep => unknown ");
	                }
	    	    } else {
	    	        // No scenario list is recorded for this connection. Unless the peer is being
	    	        // reset, its handlers, data-layer entry and timer are removed and the
	    	        // connection is terminated.
	    	        if (m_resetPeerDevice.equals(peerDevice)) {
	    	            MCSLogger.log(TAG, "OnConnectionDropToStep => skipping due to resetPeerDevice: %s", m_resetPeerDevice.toString());
	    	        } else {
                        MCSLogger.log(TAG, "OnConnectionDropToStep =>wlconn(%d)", m_webLinkConnections.size());
                        m_cmdHandlers.remove(wlConnection);
                        m_cmdPreHandlers.remove(wlConnection);
                        m_webLinkConnections.remove(dataLayer);

                        removeExecutionTimer(wlConnection, true);
                        
                        // terminated outside the synchronized block
                        connectionToTeminate = wlConnection;
	    	        }
	    	    }
            }
	    	// Read under the lock and called after it, so the delegate sees the updated state.
	    	connectionChangedDelegate = m_connectionChangedDelegate;
		}
	    
	    // terminate runs outside the lock, on a connection already removed from every map.
	    if (connectionToTeminate != null) {
	      connectionToTeminate.terminate();
	    }
		if (connectionChangedDelegate != null) {
			connectionChangedDelegate.onConnectionStateChanged(this);
		}
	    return scenarioActive;
	}

    /**
     * Starts the WebLinkConnection created for this data layer in onNewConnectionStepReached, or
     * does nothing if none exists; always returns true.
     */
    @Override
    public boolean onDeviceConnected(PeerDevice peerDevice, IMCSDataLayer dataLayer) {
        WebLinkConnection wlConnection;
        synchronized (this) {
            wlConnection = (WebLinkConnection) m_webLinkConnections.get(dataLayer);
        }
        if(wlConnection != null) {
            wlConnection.startAsync();
        }
        return true;
    }
    
    @Override
    public boolean onFavoriteDeviceAvailable(PeerDevice peerDevice) {
        return true;
    }
	
	/**
	 * The completed scenario becomes active if none is active, if it has higher priority, or if
	 * the active one is no longer connected. It is always added to the connected list that drop
	 * handling uses for reselection.
	 */
	@Override
	public void onConnectionScenarioCompleted(
			ConnectionScenario scenario,
			ConnectionMethod method,
			PeerDevice peerDevice,
			IMCSDataLayer dataLayer) {
	    ConnectionStateChangedDelegate connectionChangedDelegate;
    	synchronized (this) {
	    MCSLogger.log(TAG, "onConnectionScenarioCompleted(): ");
    		
            if (m_activeScenario == null || 
                (m_activeScenario.getPriority() < scenario.getPriority())
                 || (!m_activeScenario.isConnected())) {
				m_activeScenario = scenario;
				MCSLogger.log(TAG, "onConnectionScenarioCompleted(): selected active scenario %s", scenario.getScenarioID());
			}
    		
			m_connectedScenarios.add(scenario);
			connectionChangedDelegate = m_connectionChangedDelegate;
		}

        
		if (connectionChangedDelegate != null) {
			connectionChangedDelegate.onConnectionStateChanged(this);
		}
	}

	/**
	 * Creates or reuses the WebLinkConnection for the data layer, attaches the scenario's
	 * connection to it and reports it ready. Handlers, timer and the client announcement are set
	 * up only on the first step for a data layer.
	 */
	@Override
	public boolean onNewConnectionStepReached(
			ConnectionScenario scenario,
			ConnectionMethod method,
			PeerDevice peerDevice,
			IMCSDataLayer dataLayer,
			int connectionStep) {
	    MCSLogger.log(TAG, "onNewConnectionStepReached(): ");
		
        IWebLinkConnection wlConnection;
        WLScenarioConnection scenarioConnection;
        synchronized (this) {
            
            // With no connections and no active scenario, the foreign ID is cleared, so the next
            // announcement goes through the empty-ID branch.
            if(m_webLinkConnections.size() == 0 && m_activeScenario == null) {
                // no connection and no active scenario: reset their session ID
                printSessionId("0:Reset Their Session ID :", m_foreignSessionId);
                System.arraycopy(sc_emptySessionId, 0, m_foreignSessionId, 0, m_foreignSessionId.length);
            }

            
            // && binds tighter than ||, so the scenario becomes active if none is active, or if it
            // has higher priority and the active one is not connected. Example: the active
            // scenario has priority 3 and is connected, and the new one has priority 5; nothing
            // changes.
            if (m_activeScenario == null || 
                (m_activeScenario.getPriority() < scenario.getPriority())
                 && (!m_activeScenario.isConnected())) {
                m_activeScenario = scenario;
            }

            // check if we have to create new connection
            if (!m_webLinkConnections.containsKey(dataLayer)) {
                // A new connection gets its adapters, timer and listeners before init; the timer
                // thread starts counting as soon as it is created.
                WebLinkConnection setupConnection = new WebLinkConnection(mc_maxCommands);
                wlConnection = setupConnection;
                m_cmdHandlers.put(setupConnection, new WLCommandHandler(this, setupConnection));
                m_cmdPreHandlers.put(setupConnection, new WLCommandPreHandler(setupConnection, peerDevice));
                m_sessionHandshakeTimers.put(setupConnection, new DelayedConnectionExecutionThread(SESSION_ACK_TIMEOUT_MS, setupConnection, peerDevice));
                
                // The pre-handler routes handshake commands to this manager; the post-handler
                // routes the rest through handleCommand(command, connection).
                setupConnection.registerPreHandler(m_cmdPreHandlers.get(setupConnection));
                setupConnection.registerPostHandler(m_cmdHandlers.get(setupConnection));
                m_webLinkConnections.put(dataLayer, setupConnection);
                // Listeners are copied when the connection is created, so later setter calls
                // affect only connections created afterwards.
                setupConnection.setCommandDetectedListener(m_cmdDetectedDelegate);
                setupConnection.setCommandSentListener(m_cmdSentDelegate);
                setupConnection.init(dataLayer);
                  // Only the client side starts the handshake. It reuses its own ID if one is set,
                  // so that the host can recognize a returning session.
                  if(mc_isClient) {
                    if (m_sessionIdComparator.onSessionIdComaparator(m_ownSessionId, sc_emptySessionId, m_ownSessionId.length)) {
                      // not yet set, create a new one
                      m_sessionIdGenerator.onSessionIdGenerator(m_ownSessionId, m_ownSessionId.length);
                      printSessionId("Generating My Session ID: ", m_ownSessionId);
                    } else {
                      printSessionId("Using My Session ID: ", m_ownSessionId);
                    }
                    // Sent as an announcement, not a reply, so the other side handles it in
                    // hostHandleSessionHandshake.
                    boolean send = setupConnection.sendCommand(new SessionHandshakeCommand(m_ownSessionId, false /*reply*/, true /*announce*/, false /*setRequest*/));
                    
                    MCSLogger.log(TAG, "onNewConnectionStepReached: sending handshake: %b", send);
                  }
            } else {
                wlConnection = m_webLinkConnections.get(dataLayer);
            }
            
            scenarioConnection = m_scenarioToConnectionMap.get(scenario);
            
            ArrayList<WLScenarioConnection> scenarioList = new ArrayList<WLScenarioConnection>();
            scenarioList.add(scenarioConnection);
            // Replaces any previous list, so the map holds only the latest scenario's connection
            // for this WebLinkConnection.
            m_connectionToScenarioConnecitonsMap.put((WebLinkConnection) wlConnection, scenarioList);
          }
                    
        // Called outside the lock. The scenario connection must have been added through
        // addScenarioConnection beforehand, otherwise the lookup above yields null.
        return scenarioConnection.onWebLinkConnectionReady(method, wlConnection);
	}

	

	/**
	 * A later registration for the same ID replaces the earlier handler.
	 */
	@Override
	public synchronized void registerHandler(short cmdId, ICommandHandler handler) {
	    MCSLogger.log(TAG, "registerHandler(): " + cmdId);

		m_handlers.put(cmdId, handler);
	}

	/**
	 * Nothing is stored; each WebLinkConnection gets its own post-handler in
	 * onNewConnectionStepReached.
	 */
	@Override
	public void registerPostHandler(ICommandHandler cmdHandler) {
	}

	/**
	 * Only one pre-handler is kept; a new call replaces the previous one.
	 */
	@Override
	public void registerPreHandler(ICommandHandler cmdHandler) {
		m_preHandler = cmdHandler;
	}

	@Override
	public boolean removeCommandsWithID(int cmdId) {
		WLScenarioConnection scenarioConnection = null;
  	synchronized (this) {
  		if (m_activeScenario != null) {
  			scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
  		}
  	}
  	return (scenarioConnection != null)
  			? scenarioConnection.removeCommandsWithID(cmdId)
  		  : false;
	}

  /**
   * Works on a copy of the map taken under the lock. Every connection is resumed even after a
   * failure, and the result is false if any resume fails.
   */
  @Override
  public boolean resume() {
      MCSLogger.log(TAG, "resume(): ");

    HashMap<ConnectionScenario, WLScenarioConnection> tmpMap;
    synchronized (this) {
      tmpMap = new HashMap<ConnectionScenario, WLScenarioConnection>(m_scenarioToConnectionMap);
    }
    
        boolean success = true;
    for (WLScenarioConnection connection : tmpMap.values()) {
      if (connection != null) {
          if(!connection.resume()) success = false;
      }
    }
    return success;
  }
  
	@Override
	public boolean sendCommand(Command command) {
		WLScenarioConnection scenarioConnection = null;
        synchronized (this) {
            if (m_activeScenario != null) {
                scenarioConnection = m_scenarioToConnectionMap.get(m_activeScenario);
            }
        }
  	return (scenarioConnection != null)
  			? scenarioConnection.sendCommand(command)
  		  : false;
	}

	/**
	 * Pings only the active scenario's connection. The active scenario and the map copy are
	 * captured together under the lock, so both reflect the same moment.
	 */
	@Override
	public void sendPingCommand(boolean clientPing, boolean serverPing) {
		HashMap<ConnectionScenario, WLScenarioConnection> tmpMap = null;
		ConnectionScenario scenario = null;
		synchronized (this) {
		    scenario = m_activeScenario;
			if (scenario != null) {
				tmpMap = new HashMap<ConnectionScenario, WLScenarioConnection>(m_scenarioToConnectionMap);
			}
		}
		
		if (scenario != null) {
			WLScenarioConnection connection = tmpMap.get(scenario);
			if (connection != null) {
				connection.sendPingCommand(clientPing, serverPing);
			}
		}
	}

	
	/**
	 * Applies only to connections created after this call; see onNewConnectionStepReached.
	 */
	@Override
	public void setCommandDetectedListener(OnCommandDetectedListener listener) {
		m_cmdDetectedDelegate = listener;
	}

	@Override
	public void setCommandSentListener(OnCommandSentListener listener) {
		m_cmdSentDelegate = listener;
	}
	
	/**
	 * Applies the interval to every registered scenario connection, not only the active one.
	 */
	@Override
	public void setPingTimeInterval(long timeInterval) {
		HashMap<ConnectionScenario, WLScenarioConnection> tmpMap;
		synchronized (this) {
			tmpMap = new HashMap<ConnectionScenario, WLScenarioConnection>(m_scenarioToConnectionMap);
		}
		for (WLScenarioConnection connection : tmpMap.values()) {
			if (connection != null) {
				connection.setPingTimeInterval(timeInterval);
			}
		}
	}

  /**
   * null restores the default comparator, so the field is never left null.
   */
  public void setSessionIDComparator(SessionIdComparatorDelegate sessionIDComparator) {
    if (sessionIDComparator != null) {
      m_sessionIdComparator = sessionIDComparator;
    } else {
      m_sessionIdComparator = s_defaultComparator;
    }
  }
  
  /**
   * null restores the default generator, so the field is never left null.
   */
  public void setSessionIDGenerator(SessionIdGeneratorDelegate sessionIDGenerator) {
    if (sessionIDGenerator != null) {
      m_sessionIdGenerator = sessionIDGenerator;
    } else {
      m_sessionIdGenerator = s_defaultGenerator;
    }
  }
  
	/**
	 * Synchronized so that drop and completion handling, which read this field under the lock, see
	 * the new delegate.
	 */
	public synchronized void setStateChangeDelegate(ConnectionStateChangedDelegate connectionChangedDelegate) {
	    MCSLogger.log(TAG, "setStateChangeDelegate(): ");
		m_connectionChangedDelegate = connectionChangedDelegate;
	}
	
  /**
   * As with resume, every connection is tried, and any failure makes the result false.
   */
  @Override
  public boolean suspend() {
    MCSLogger.log(TAG, "suspend(): ");
    
    boolean success = true;
    HashMap<ConnectionScenario, WLScenarioConnection> tmpMap;
    synchronized (this) {
      tmpMap = new HashMap<ConnectionScenario, WLScenarioConnection>(m_scenarioToConnectionMap);
    }
    
    for (WLScenarioConnection connection : tmpMap.values()) {
        if(connection != null) {
            if(!connection.suspend()) {
                success = false;
            }
        }
    }
    return success;
  }
	
	/**
	 * Terminates every registered scenario connection; the maps themselves are left unchanged.
	 */
	@Override
	public void terminate() {
	    MCSLogger.log(TAG, "terminate(): ");

		HashMap<ConnectionScenario, WLScenarioConnection> tmpMap;
		synchronized (this) {
			tmpMap = new HashMap<ConnectionScenario, WLScenarioConnection>(m_scenarioToConnectionMap);
		}
		
		for (WLScenarioConnection connection : tmpMap.values()) {
			if (connection != null) {
				connection.terminate();
			}
		}
	}

	/**
	 * Clears the pre-handler if it is the same object, and removes every command ID mapped to the
	 * handler. IDs are collected first and removed afterwards, because removing entries while
	 * iterating keySet would throw ConcurrentModificationException.
	 */
	@Override
	public synchronized void unregisterHandler(ICommandHandler handler) {
	    MCSLogger.log(TAG, "unregisterHandler(): ");

		if (m_preHandler == handler) {
			m_preHandler = null;
		}

		ArrayList<Short> cmdsToRemove = new ArrayList<Short>();
		Collection<Short> participants = m_handlers.keySet();
		for (Short cmd : participants) {
			if (m_handlers.get(cmd) == handler) {
				cmdsToRemove.add(cmd);
			}
		}
		
		for (Short cmd : cmdsToRemove) {
			m_handlers.remove(cmd);
		}
	}

    /**
     * The remaining device-status callbacks take no action; per-connection teardown happens in
     * onConnectionDropToStep.
     */
    @Override
    public void onDeviceDisconnected(PeerDevice peerDevice) {
    }

    @Override
    public void onDeviceConnectFailed(PeerDevice peerDevice, EConnectionResult error) {
    }

    @Override
    public void onAutoconnectFailed(EConnectionResult error) {
    }

    @Override
    public void onDataReceived(IMCSDataLayer dataLayer) {
    }

    @Override
    public void onConnectionClosed(IMCSDataLayer dataLayer) {
    }

}
