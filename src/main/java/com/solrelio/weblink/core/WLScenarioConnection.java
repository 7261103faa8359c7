/*
 * Combines several WebLink connections, one per connection method ID, into a single
 * IWebLinkConnection for a ConnectionScenario. The constructor creates an empty slot for each
 * scenario step's method ID. onWebLinkConnectionReady fills a slot and onWebLinkConnectionClosed
 * empties it. Outgoing commands go, by command ID, to the channel set with setCommandChannel or
 * else to the default channel, while status queries and listener setters go to all filled slots.
 * Incoming commands reach handleCommand, which accepts only those from a held connection and
 * passes them by command ID to the registered IScenarioCommandHandler.
 */
package com.solrelio.weblink.core;

import com.solrelio.mcs.common.IMCSDataLayer;
import com.solrelio.mcs.connectionmanager.ConnectionMethod;
import com.solrelio.mcs.connectionmanager.ConnectionScenario;
import com.solrelio.mcs.logger.MCSLogger;
import com.solrelio.weblink.core.commandhandling.Command;
import com.solrelio.weblink.core.commandhandling.ICommandHandler;
import com.solrelio.weblink.core.commandhandling.OnCommandDetectedListener;
import com.solrelio.weblink.core.commandhandling.OnCommandSentListener;

import java.util.ArrayList;
import java.util.HashMap;

public class WLScenarioConnection
    implements
        IWebLinkConnection,
        IWLCommandHandler
{
    private static final String TAG = "WLScenarioConnection";

    private final ConnectionScenario m_scenario;

    // the WebLink commands should be grouped by channel IDs
    // a command could only be linked to only one channel ID
    private final HashMap<Integer, String> m_cmdChannels = new HashMap<>();
    /**
     * findConnection uses this channel for any command ID that has no entry in m_cmdChannels. If
     * it is not a key of m_connectionsMap, those commands find no connection.
     */
    private final String m_defaultChannelConnectionMethodID;

    /**
     * Keys are connection method IDs, and a null value means the ID is known but no connection is
     * attached. Keys are added but never removed, so a closed connection leaves a null slot that
     * keeps isConnected false.
     */
    private final HashMap<String, IWebLinkConnection> m_connectionsMap =
        new HashMap<>();

    /**
     * Holds one handler per command ID, and a later registerHandler for the same ID replaces the
     * earlier one.
     */
    private final HashMap<Short, IScenarioCommandHandler> m_cmdHandlers =
        new HashMap<>();

    public WLScenarioConnection(
        ConnectionScenario scenario,
        String defChannelConnectionMethodID,
        String pingChannelConnectionName)
    {
        m_scenario = scenario;
        m_defaultChannelConnectionMethodID = defChannelConnectionMethodID;
        m_pingChannelConnectionMethodID = pingChannelConnectionName;

        // Each step's ID gets an empty slot up front, so isConnected stays false until every step
        // has reported ready. Steps that share an ID end up as a single key.
        int connectionsCount = scenario.getConnectionSteps();
        for(int i = 0 ; i < connectionsCount ; i++)
        {
            String connName = scenario.getStepConnectionMethodID(i);
            m_connectionsMap.put(connName, null);
        }
    }

    /**
     * Resolves the channel name and returns whatever the map holds for it. An unmapped ID falls
     * back to the default channel, and an empty slot or an unknown name gives null. The short ID
     * is widened to an int key to match the keys stored by setCommandChannel.
     */
    private IWebLinkConnection findConnection(short commandID)
    {
        String channelName = m_defaultChannelConnectionMethodID,
            tmpChannelName = m_cmdChannels.get(Integer.valueOf((int)commandID));

        if(tmpChannelName != null)
        {
            channelName = tmpChannelName;
        }

        return m_connectionsMap.get(channelName);
    }

    public boolean addConnectionMethod(String connectionMethodID)
    {
        boolean added = false;
        // An ID that is already present returns false and keeps its attached connection.
        if(!m_connectionsMap.containsKey(connectionMethodID))
        {
            m_connectionsMap.put(connectionMethodID, null);
            added = true;
        }
        return added;
    }

    public ConnectionScenario getConnectionScenario()
    {
        return m_scenario;
    }

    public int getPriority()
    {
        return (m_scenario != null ? m_scenario.getPriority() : -1);
    }

    //////////////////////////////////////////////////////////////////////////////
    /// IWebLinkConnection
    @Override
    public boolean isConnected()
    {
        // Returns true only when the map has at least one key and every slot holds a connection
        // that reports connected. An empty map gives false.
        boolean isConnected = false;

        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection == null)
            {
                // no connection info for this connection method ID registered yet
                isConnected = false;
                break;
            }
            isConnected = connection.isConnected();
            if(!isConnected)
            {
                // one connection is not active
                break;
            }
        }
        return isConnected;
    }

    @Override
    public void terminate()
    {
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
                connection.terminate();
        }
    }

    @Override
    public boolean forwardCommand(Command command)
    {
        // find the correct connection to send the command to (rextside-wl connection, or other..)
        IWebLinkConnection connection = findConnection(command.getCommandID());
        // When no connection is found, this reports false, just as a failed forward would.
        return (connection != null ? connection.forwardCommand(command) : false);
    }

    @Override
    public boolean sendCommand(Command cmd)
    {
        // find the correct connection to send the command to (rextside-wl connection, or other..)
        IWebLinkConnection connection = findConnection(cmd.getCommandID());
        return (connection != null ? connection.sendCommand(cmd) : false);
    }

    @Override
    public int getSendDataRate()
    {
        // Only attached connections count, so empty slots add zero to the sum.
        int dataRate = 0;

        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
                dataRate += connection.getSendDataRate();
        }
        return dataRate;
    }

    @Override
    public int getReceiveDataRate()
    {
        int dataRate = 0;

        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
                dataRate += connection.getReceiveDataRate();
        }
        return dataRate;
    }

    @Override
    public void setCommandSentListener(OnCommandSentListener listener)
    {
        // Only connections attached at call time get the listener. A connection attached later by
        // onWebLinkConnectionReady does not receive it.
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
                connection.setCommandSentListener(listener);
        }
    }

    @Override
    public void setCommandDetectedListener(OnCommandDetectedListener listener)
    {
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
                connection.setCommandDetectedListener(listener);
        }
    }

    @Override
    public boolean isSuspended()
    {
        boolean suspended = false;
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
            {
                // Empty slots leave the flag unchanged, and the loop stops at the first suspended
                // connection, so one suspended connection makes the whole scenario report
                // suspended.
                suspended = connection.isSuspended();
            }

            if(suspended)
            {
                // if any connection is suspended - we will consider all of them suspended
                break;
            }
        }
        return suspended;
    }

    @Override
    public boolean canSendCommand()
    {
        boolean canSend = false;
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            // True if any attached connection can send, even if the channel a given command routes
            // to cannot.
            if(connection != null && connection.canSendCommand())
            {
                canSend = true;
                break;
            }
        }
        return canSend;
    }

    public void setCommandChannel(int commandID, String channelName)
    {
        // Each command ID maps to one channel, and calling this again for the same ID replaces the
        // channel.
        m_cmdChannels.put(Integer.valueOf(commandID), channelName);
    }

    @Override
    public boolean hasCommand(int commandID)
    {
        boolean hasIt = false;
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null &&
                connection.hasCommand(commandID))
            {
                hasIt = true;
                break;
            }
        }
        return hasIt;
    }

    @Override
    public boolean removeCommandsWithID(int commandID)
    {
        boolean removed = false;
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            // The loop stops at the first connection that reports a removal, so later connections
            // are not asked.
            if(connection != null &&
                connection.removeCommandsWithID(commandID))
            {
                removed = true;
                break;
            }
        }
        return removed;
    }

    @Override
    public <T> T getCapabilityInterface(Class<T> clazz)
    {
        return null;
    }

    @Override
    public boolean init(IMCSDataLayer mcsDataLayer)
    {
        return true;
    }

    @Override
    public void onDataReceived(IMCSDataLayer mcsDataLayer)
    {
    }

    @Override
    public void onConnectionClosed(IMCSDataLayer mcsDataLayer)
    {
    }
    ///////////////////////////////////////
    // IWLCommandHandler
    public boolean handleCommand(Command command,
            IWebLinkConnection connection)
    {
        boolean handled = false;

        boolean fromChannel = false;
        for(IWebLinkConnection nextConnection:m_connectionsMap.values())
        {
            // Compares by identity. Because slots can be null, a null connection argument matches
            // any empty slot.
            if(nextConnection == connection)
            {
                fromChannel = true;
                break;
            }
        }

        if(!fromChannel)
        {
            // the command is from a different connection's data channel
            return false;
        }

        IScenarioCommandHandler scenarioHandler =
            m_cmdHandlers.get(Short.valueOf(command.getCommandID()));
        if(scenarioHandler != null)
        {
            // The handler's result is passed through, and true ends the command flow as described
            // in IScenarioCommandHandler.
            handled = scenarioHandler.handleCommand(this, connection, command);
        }

        return handled;
    }

    @Override
    public void registerPreHandler(ICommandHandler handler)
    {
        //not supported
    }

    @Override
    public void registerPostHandler(ICommandHandler handler)
    {
        //not supported
    }

    @Override
    public void registerHandler(short commandID, ICommandHandler handler)
    {
        //not supported
    }

    @Override
    public void unregisterHandler(ICommandHandler handler)
    {
        // not supported
    }

    public void registerHandler(short cmdID, IScenarioCommandHandler handler)
    {
        m_cmdHandlers.put(Short.valueOf(cmdID), handler);
    }

    public void unregisterHandler(IScenarioCommandHandler handler)
    {
        // IDs are collected first and removed afterwards, because removing keys while iterating
        // keySet would throw ConcurrentModificationException. Every ID bound to this handler is
        // removed.
        ArrayList<Short> keysToRemove = new ArrayList<>();
        for(Short id:m_cmdHandlers.keySet())
        {
            if(m_cmdHandlers.get(id) == handler)
                keysToRemove.add(id);
        }
        for(Short id:keysToRemove)
        {
            m_cmdHandlers.remove(id);
        }
    }

    public interface IScenarioCommandHandler
    {
        /**
         * Handles a command
         *
         * @param scenarioConnection The scenario connection that received the command
         * @param connection The connection that received the command
         * @param command The command to handle
         * @return @b true to break the commands flow, @b false to let other handlers process this
         *         command
         */
        boolean handleCommand(
                WLScenarioConnection scenarioConnection,
                IWebLinkConnection connection,
                Command command);
    }

    public boolean onWebLinkConnectionReady(ConnectionMethod connectionMethod,
            IWebLinkConnection weblinkConnection)
    {
        boolean attached = false;
        MCSLogger.log(TAG, "onWebLinkConnectionReady(): " );

        String connectionMethodID = connectionMethod.getConnectionMethodID();
        // get also returns null for an ID not in the map, so an unknown method ID is added as a
        // new key. If a connection is already held, the new one is not attached and the result is
        // false.
        IWebLinkConnection currentConnection = m_connectionsMap.get(connectionMethodID);
        if(currentConnection == null)
        {
            MCSLogger.log(TAG, "onWebLinkConnectionReady() attaching: ");
            m_connectionsMap.put(connectionMethodID, weblinkConnection);
            attached = true;
        }
        return attached;
    }

    public boolean onWebLinkConnectionClosed(
            ConnectionMethod connectionMethod)
    {
        boolean attached = false;

        String connectionMethodID = connectionMethod.getConnectionMethodID();
        MCSLogger.log(TAG, "onWebLinkConnectionClosed() ");

        // put returns the previous value, so the result is true only when a connection was
        // detached. An unknown ID is added as an empty slot, which makes isConnected false from
        // then on.
        IWebLinkConnection oldConnection =
            m_connectionsMap.put(connectionMethodID, null);
        if(oldConnection != null)
        {
            attached = true;
        }
        return attached;
    }

    @Override
    public boolean suspend()
    {
        // Starts as true, so an empty map or all-empty slots count as success. The loop stops at
        // the first failure, and connections suspended before it stay suspended.
        boolean suspended = true;
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
            {
                suspended = connection.suspend();
            }

            if(!suspended)
            {
                // if any connection cannot be suspended - we will return false
                break;
            }
        }
        return suspended;
    }

    @Override
    public boolean resume()
    {
        // Works the same way as suspend: empty slots count as success, and connections resumed
        // before a failure stay resumed.
        boolean resumed = true;
        for(IWebLinkConnection connection:m_connectionsMap.values())
        {
            if(connection != null)
            {
                resumed = connection.resume();
            }

            if(!resumed)
            {
                // if any connection cannot be resumed - we will return false
                break;
            }
        }
        return resumed;
    }

    @Override
    public void setPingTimeInterval(long ms)
    {
        // The ping channel is the third constructor argument. If no connection is attached to it,
        // the interval is dropped and nothing happens.
        IWebLinkConnection pingConnection =
            m_connectionsMap.get(m_pingChannelConnectionMethodID);
        if(pingConnection != null)
        {
            pingConnection.setPingTimeInterval(ms);
        }
    }

    @Override
    public void sendPingCommand(boolean wakeUpConnection, boolean waitForResponse)
    {
        IWebLinkConnection pingConnection =
            m_connectionsMap.get(m_pingChannelConnectionMethodID);
        if(pingConnection != null)
        {
            pingConnection.sendPingCommand(wakeUpConnection, waitForResponse);
        }
    }
    /**
     * Declared after the methods, but it is a final field set in the constructor like the others.
     */
    private final String m_pingChannelConnectionMethodID;
}
