/*
 * Keeps the program's list of host connections, one local entry and any saved remote entries, and
 * opens one of them at a time through a shared CommManager. The constructor first checks that the
 * local host has controllers and exits if it has none. It then adds the saved entries from Java
 * Preferences and opens the preferred entry, falling back to the local one and then to entry 0.
 * currentConnectionIndex points at the open entry, and nexus records its type, address and
 * controller. Each change to the list or the open connection posts the registered Runnables to the
 * Swing event thread.
 */
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class HostConnectionManager implements GlobalConstants
{
    /**
     * Set from the constructor argument; it is the parent of dialogs and shows the wait cursor
     * while a link opens.
     */
    public StorageManagementUtility storageManagementUtility;
    public  CommManager commManager;

    /**
     * Becomes true only after the local probe succeeds; the local descriptor is then at index 0.
     */
    private boolean localHostConnection = false;
    /**
     * Holds the type, address and controller of the connection chosen at startup. getNexus hands
     * out a clone, so callers cannot change it through that copy.
     */
    private Nexus nexus;
    /**
     * currentConnectionIndex is -1 while no list entry is open. numberOfConnections is set and
     * read only by the constructor.
     */
    private int numberOfConnections, currentConnectionIndex;
    /**
     * Raw list of HostConnectionDescriptor objects; the casts throughout rely on nothing else
     * being added.
     */
    private ArrayList hostConnections;
    /**
     * Runnables run through notifyListeners; the same object may be added twice and is then run
     * twice.
     */
    protected ArrayList notifyList;

    /**
     * Prefixes for the messages passed to ErrorLog.put, joined with the step that failed.
     */
    private final String exceptionHeader = "HostConnectionManager Exception\n", retrieval = " retrieval from preferences";

    /**
     * Builds the list and opens a first connection before returning, showing dialogs and possibly
     * calling System.exit(0). Order matters: the local entry must sit at index 0 before the saved
     * entries are appended, because the preferred-flag copy and the fallbacks below address it as
     * entry 0.
     */
    public HostConnectionManager (StorageManagementUtility storageManagementUtility)
    {
        int i, status, len2, index;
        boolean preferredExists;
        HostConnectionDescriptor hostConnectionDescriptor, hostConnectionDescriptor2;
        ArrayList hostConnections2;

        // Passed to CommManager unchanged; its effect lies in that class.
        boolean verbose = false;

        this.storageManagementUtility = storageManagementUtility;
        nexus = new Nexus();
        notifyList = new ArrayList();
        commManager = new CommManager(storageManagementUtility, this, verbose);
        hostConnections = new ArrayList();
        currentConnectionIndex = -1;

        // Probes controller 0 of the local host only to count controllers. A status of 0 means it
        // opened.
        status = commManager.openLocalConnection(0);
        if (status == 0)
        {
            localHostConnection = true;
            
            hostConnectionDescriptor = new HostConnectionDescriptor();
            hostConnectionDescriptor.setNumberOfControllers(commManager.getControllerCount());
            hostConnectionDescriptor.alias = "Local Host";
            hostConnectionDescriptor.type = "Local";
            hostConnectionDescriptor.controller = 0;

            hostConnections.add(hostConnectionDescriptor);
            // Closes the probe; the working connection is opened later through
            // openNewHostConnection or tryLocalConnection.
            commManager.closeConnection();
        }
        else
        {
            System.out.println("HostConnectionManager: No controllers found in the Local host");

            // NoControllerBox is a modal dialog shown from its own constructor, so this line
            // blocks until the user dismisses it. The exit follows.
            new NoControllerBox(storageManagementUtility);

            System.exit(0);
        }

        // Add stored remote connections; a stored local entry only supplies the preferred flag
        hostConnections2 = retrieveHostConnectionPreferences();
        // An unreadable store gives an empty list, so only the local entry remains.
        len2 = hostConnections2.size();
        preferredExists = false;
        index = 0;
        // When several entries are marked preferred, index ends up at the last one, while
        // getPreferredConnectionIndex returns the first one.
        for (i = 0; i < len2; i++)
        {
            hostConnectionDescriptor2 = (HostConnectionDescriptor)hostConnections2.get(i);
            if (hostConnectionDescriptor2.type.equals("Local"))
            {
                if (localHostConnection)
                {
                    hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(0);
                    hostConnectionDescriptor.preferred = hostConnectionDescriptor2.preferred;
                    if (hostConnectionDescriptor2.preferred)
                    {
                        preferredExists = true;
                        // Here index is the position of the local entry in hostConnections.
                        index = 0;
                    }
                }
            }
            else
            {
                if (hostConnectionDescriptor2.preferred)
                {
                    preferredExists = true;
                    // Taken before the add, so it equals the index the entry receives. Example:
                    // with the local entry alone in the list, the first remote entry gets index 1.
                    index = hostConnections.size();
                }
                hostConnections.add(hostConnectionDescriptor2);
            }
        }

        if (hostConnections.size() > 0)
        {
            // The preferred entry is tried first. If it fails, a plain local open is tried next;
            // that open does not notify listeners.
            if (preferredExists)
            {
                status = openNewHostConnection((HostConnectionDescriptor)hostConnections.get(index), 0);
                if (status != 0)
                {
                    if (localHostConnection)
                    {
                        tryLocalConnection();
                    }
                }
            }
            else if (localHostConnection)
            {
                tryLocalConnection();
            }
        }
        else   
        {
            if (localHostConnection)                
            {
                tryLocalConnection();    
            } 
            else                            
            {
                new ImmediateConnectionTableBox(storageManagementUtility, this); 
            }              
        }           

        numberOfConnections = hostConnections.size();
        if (numberOfConnections > 0)
        {   
            // Tries entry 0 only when nothing is open yet and entry 0 was not the preferred entry
            // that just failed. Example: preferred remote at index 2 fails and the local open
            // fails, so index 2 is not 0 and entry 0 is tried.
            if ((currentConnectionIndex == -1) &&                   
                ((!preferredExists) || (index != 0)))              
            {
                status = openNewHostConnection((HostConnectionDescriptor)hostConnections.get(0), 0);
                if (status != 0)
                {
                    // The test below reads currentConnectionIndex again after the box returns,
                    // because the box receives this manager.
                    new ImmediateConnectionTableBox(storageManagementUtility, this);  
                    if ((hostConnections.size() > 0) && (currentConnectionIndex == -1))
                    {
                        // Falls back to the first preferred entry, or to 0 when none is marked.
                        // Example: with no preferred entry, i is 0 and preferredExists is false,
                        // so entry 0 is tried once more.
                        i = getPreferredConnectionIndex();
                        if (i == -1)
                        {
                            i++;
                        }
                        if ((!preferredExists) || (index != i))
                        {
                            status = openNewHostConnection((HostConnectionDescriptor)hostConnections.get(i), 0);
                            if (status != 0)
                            {
                                // The last fallback has failed, so startup stops here.
                                System.exit(0);
                            }
                        }
                    }
                } 
            }
            // Copies the open entry into nexus so the getNexus getters report it.
            hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(currentConnectionIndex);
            setNexusToConnection(hostConnectionDescriptor.type.equals("Local"), hostConnectionDescriptor.ipAddress, hostConnectionDescriptor.controller);
        }
        else
        {
            System.exit(0);
        } 
    } 
    
    /**
     * Appends without a duplicate check; mergeHostConnections does its own check with same()
     * before calling this.
     */
    public void addHostConnection(HostConnectionDescriptor hostConnectionDescriptor, boolean notifyAll)
    {
        hostConnections.add(hostConnectionDescriptor);
        if (notifyAll)
        {
            notifyListeners();
        }
    } 
    
    public synchronized void addUpdateListener(Runnable updateListener)
    {
        notifyList.add(updateListener);
    } 
    
    /**
     * Matches with the descriptor's same() method rather than by reference, so a clone still finds
     * its original. Returns -1 when nothing matches.
     */
    public int findHostConnectionIndex(HostConnectionDescriptor hostConnectionDescriptor)
    {
        HostConnectionDescriptor hostConnectionDescriptor2;

        for (int i = 0; i < hostConnections.size(); i++)
        {
            hostConnectionDescriptor2 = (HostConnectionDescriptor)hostConnections.get(i);
            if (hostConnectionDescriptor2.same(hostConnectionDescriptor))
            {
                return i;
            }
        }
        return -1;
    } 
    
    public CommManager getCommManager()
    {
        return commManager; 
    }

    public int getControllerCount()
    {
        return commManager.getControllerCount();
    }

    /**
     * Opens controller 0 at the given address on the shared commManager, reads the count and
     * closes the link. Returns -1 when the open fails.
     */
    public int getControllerCount(String ipAddress, int serverPort)
    {
        int status, controllerCount = -1;
           
        status = commManager.openRemoteConnection(ipAddress, 0, serverPort);
        if (status == 0)
        {
            controllerCount = commManager.getControllerCount();
            commManager.closeConnection();
        }
        return controllerCount;
    }

    public HostConnectionDescriptor getCurrentHostConnection()
    {
        return getHostConnection(currentConnectionIndex);
    } 

    /**
     * No bounds check: an index outside 0..size-1, including -1 from getCurrentHostConnection when
     * nothing is open, throws IndexOutOfBoundsException.
     */
    public HostConnectionDescriptor getHostConnection(int connectionIndex)
    {
        return ((HostConnectionDescriptor)hostConnections.get(connectionIndex));
    } 
    
    public int getHostConnectionCount()
    {
        return hostConnections.size();
    } 
    
    /**
     * Returns clone() of each descriptor, so callers get their own objects and a changed copy does
     * not alter the stored entries.
     */
    public ArrayList getHostConnectionList()
    {
        HostConnectionDescriptor hostConnectionDescriptor;
        ArrayList returnHostConnectionList;
 
        returnHostConnectionList = new ArrayList();
        
        for (int i = 0; i < hostConnections.size(); i++)
        {
            hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(i);
            returnHostConnectionList.add(hostConnectionDescriptor.clone());
        }

        return returnHostConnectionList;
    }

    public Nexus getNexus()
    {
        return (Nexus)nexus.clone();
    }

    public int getNexusController()
    {
        return nexus.getController();
    }

    public String getNexusIpAddress()
    {
        return nexus.getIpAddress();
    }

    public boolean getNexusLocal()
    {
        return nexus.getLocal();
    }

    /**
     * Returns -1 for an empty list, the first preferred entry's index, or 0 when no entry is
     * preferred.
     */
    private int getPreferredConnectionIndex()
    {
        HostConnectionDescriptor hostConnectionDescriptor;

        if (hostConnections.size() == 0)
        {
            return -1;
        }
        for (int i = 0; i < hostConnections.size(); i++)
        {
            hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(i);
            if (hostConnectionDescriptor.preferred)
            {
                return i;
            }
        }
        return 0;
    } 
    
    private boolean localConnectionExists()
    {
        HostConnectionDescriptor hostConnectionDescriptor;

        for (int i = 0; i < hostConnections.size(); i++)
        {
            hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(i);
            if (hostConnectionDescriptor.type.equals("Local"))
            {
                return true;
            }
        }
        return false;
    } 
    
    /**
     * Makes the list match hostConnections2 by same(). An empty argument changes nothing and
     * notifies no one. Entries found in both lists keep the existing object, so fields such as
     * preferred are not copied from the argument.
     */
    public void mergeHostConnections(ArrayList hostConnections2)
    {
        HostConnectionDescriptor hostConnectionDescriptor, hostConnectionDescriptor2;

        int i, j, len, len2;
        boolean found;

        if (hostConnections2.size() == 0)
        {
            return;
        }

        // With an empty list, the argument's entries are moved over and the argument is left
        // empty; no clones are made on this path.
        if (hostConnections.size() == 0)
        {
            while (hostConnections2.size() > 0)
            {
                hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections2.remove(0);
                hostConnections.add(hostConnectionDescriptor);
            }
            notifyListeners();
            return;
        }

        // Handle added host connections
        for (i = 0; i < hostConnections2.size(); i++)
        {
            hostConnectionDescriptor2 = (HostConnectionDescriptor)hostConnections2.get(i);
            found = false;
            len = hostConnections.size();
            for (j = 0; j < len; j++)
            {
                hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(j);
                if (hostConnectionDescriptor2.same(hostConnectionDescriptor))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                // A clone is stored, so later edits to the caller's object do not reach the list.
                addHostConnection((HostConnectionDescriptor)hostConnectionDescriptor2.clone(), false);
            } 
        } 
        
        // Handle removed host connections
        for (i = 0; i < hostConnections.size(); i++)
        {
            hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(i);
            found = false;
            len2 = hostConnections2.size();
            for (j = 0; j < len2; j++)
            {
                hostConnectionDescriptor2 = (HostConnectionDescriptor)hostConnections2.get(j);
                if (hostConnectionDescriptor.same(hostConnectionDescriptor2))
                {
                    found = true;
                    break;
                } 
            } 
            
            // Removing shifts later entries down by one, so i is stepped back to check the entry
            // that moved into slot i. Removing the open entry closes its link.
            if (!found)
            {
                removeHostConnection(hostConnectionDescriptor, false);
                i--;
            } 
        } 
        
        notifyListeners();
    } 
    
    /**
     * Each Runnable is queued with invokeLater and runs later on the event thread, in list order,
     * not during this call.
     */
    public void notifyListeners()
    {
        for (int i = 0; i < notifyList.size(); i++)
        {
            SwingUtilities.invokeLater((Runnable)(notifyList.get(i)));
        }
    } 
    
    /**
     * Returns 0 on success, 1 when the remote open fails, or 2 when the link has no controllers.
     * Any earlier link is closed first, so a failure leaves no link open.
     */
    public synchronized int openNewHostConnection(HostConnectionDescriptor hostConnectionDescriptor, int controller)
    {
        int index, retStatus;

        int answer;
        String lastError;

        retStatus = 0;
        commManager.closeConnection();

        if (!hostConnectionDescriptor.type.equals("Local"))
        {
            // Starting at YES_OPTION makes the loop run once. It repeats only when the user
            // answers Yes to the retry prompt. No, or closing the prompt, ends the loop.
            answer = JOptionPane.YES_OPTION;
            while (answer == JOptionPane.YES_OPTION)
            {
                answer = JOptionPane.NO_OPTION;
                storageManagementUtility.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                // serverPort is stored as text; a non-numeric value makes parseInt throw
                // NumberFormatException.
                retStatus = commManager.openRemoteConnection(hostConnectionDescriptor.ipAddress, controller, Integer.parseInt(hostConnectionDescriptor.serverPort));
                storageManagementUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                if (retStatus == 1)
                {
                    lastError = commManager.getLastError();

                    // Known socket messages are replaced with shorter text; any other error text
                    // is shown as it is.
                    index = lastError.indexOf("Connection timed out");
                    if (index != -1)
                    {
                        lastError = "The connection timed out.";
                    }
                    else
                    {
                        index = lastError.indexOf("Connection refused");
                        if (index != -1)
                        {
                            lastError = "The connection was refused.\nThe server agent could be inactive, or another connection could already be open.";
                        }
                    }
 
                    // Only a Yes answer sets answer back to YES_OPTION and repeats the attempt.
                    answer = JOptionPane.showConfirmDialog(null, "Attempt to open the " + hostConnectionDescriptor.ipAddress +
                        " connection failed. " + lastError + "\nDo you wish to retry the operation?", "Failed Open operation", JOptionPane.YES_NO_OPTION);
                }
                else if (retStatus == 2)
                {
                    System.out.println("HostConnectionManager: No controllers found on the opened link");

                    JOptionPane.showMessageDialog(null, "No controllers found on the " + hostConnectionDescriptor.ipAddress + " connection",
                        "Invalid Connection Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else
        {
            storageManagementUtility.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            retStatus = commManager.openLocalConnection(controller);
            storageManagementUtility.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            if (retStatus == 2)
            {
                System.out.println("HostConnectionManager: No controllers found on the Local link");

                JOptionPane.showMessageDialog(null, "Invalid Local Connection. No controllers were found in the system",
                    "Invalid Local Connection Error", JOptionPane.ERROR_MESSAGE);
            }
        }

        if (retStatus == 0)
        {
            // Writes the count into the descriptor that was passed in, which is the stored entry
            // only when the caller passed that object.
            hostConnectionDescriptor.setNumberOfControllers(commManager.getControllerCount());

            index = findHostConnectionIndex(hostConnectionDescriptor);
            // A descriptor not in the list leaves currentConnectionIndex at its earlier value.
            if (index != -1)
            {
                currentConnectionIndex = index;
            }

            notifyListeners();
        }
        
        return retStatus;
    }
    
    private boolean preferredConnectionExists()
    {
        HostConnectionDescriptor hostConnectionDescriptor;
        
        for (int i = 0; i < hostConnections.size(); i++)
        {
            hostConnectionDescriptor = (HostConnectionDescriptor)hostConnections.get(i);
            if (hostConnectionDescriptor.preferred)
            {
                return true;
            } 
        } 
        
        return false;
    } 

    public synchronized void reconnectPreviousConnection()
    {
        System.out.println("reconnectPreviousConnection entered");
        commManager.reconnectConnection();
    }
    
    /**
     * The current link is closed only when its own entry is removed, which leaves no current
     * entry. Later entries, the current one among them, shift down one index.
     */
    public void removeHostConnection(int connectionIndex, boolean notifyListenersFlag)
    {
        if (connectionIndex == currentConnectionIndex)
        {
            commManager.closeConnection();
            currentConnectionIndex = -1;
        }
        else if (connectionIndex < currentConnectionIndex)
        {
            currentConnectionIndex--;
        }
        
        hostConnections.remove(connectionIndex);
        if (notifyListenersFlag)
        {
            notifyListeners();
        }
    } 

    public void removeHostConnection(HostConnectionDescriptor hostConnectionDescriptor, boolean notifyListenersFlag)
    {
        int connectionIndex;
        
        connectionIndex = findHostConnectionIndex(hostConnectionDescriptor);
        removeHostConnection(connectionIndex, notifyListenersFlag);
    } 

    /**
     * Removes only the first entry that is the same object (==); a listener added twice stays
     * registered once.
     */
    public synchronized void removeUpdateListener(Runnable updateListener)
    {
        for (int i = 0; i < notifyList.size(); i++)
        {
            if (notifyList.get(i) == updateListener)
            {
                notifyList.remove(i);
                break;
            }
        } 
    } 
    
    /**
     * Reads the entries that saveHostConnectionPreferences writes: a count under
     * NumberOfConnections, then child nodes Connection0, Connection1 and so on. sync() loads the
     * latest stored values before they are read.
     */
    private synchronized ArrayList retrieveHostConnectionPreferences()
    {
        int i, numberOfConnections;
        Preferences connectionPreferences, connectionNode;
        HostConnectionDescriptor connectionDescriptor;
        ArrayList retrievedConnections;
        String ipAddress;

        retrievedConnections = new ArrayList();

        try
        {
            connectionPreferences = Preferences.userRoot().node("/Sam/System/Connections");
            connectionPreferences.sync();
        }
        catch (Exception exception)
        {
            ErrorLog.put(exception, exceptionHeader+"connection preferences retrieval");
            System.out.println("HostConnectionManager: connection preferences retrieval exception"); 
            return retrievedConnections;
        }

        numberOfConnections = connectionPreferences.getInt("NumberOfConnections", 0);

        for (i = 0; i < numberOfConnections; i++)
        {
            String connection = "Connection";

            connectionDescriptor = new HostConnectionDescriptor();

            try
            {
                connectionNode = connectionPreferences.node(connection + Integer.toString(i));
                connectionNode.sync();
            }
            catch (Exception exception)
            {
                ErrorLog.put(exception, exceptionHeader + connection + " Node" + retrieval);
                System.out.println("HostConnectionManager: connection node preferences retrieval exception"); 
                // If any child node fails, the whole result is discarded, so the caller sees no
                // saved entries rather than some of them.
                retrievedConnections.clear();
                return retrievedConnections;
            }

            connectionDescriptor.alias = connectionNode.get("Alias", "");
            connectionDescriptor.type = connectionNode.get("Type", "");
            connectionDescriptor.controller = 0;

            // Address and port are read only for "Remote" entries; other types keep the
            // descriptor's own defaults for those fields.
            if (connectionDescriptor.type.equals("Remote"))
            {
                ipAddress = connectionNode.get("IpAddress", "0.0.0.0");
                connectionDescriptor.ipAddress = ipAddress;
                if (!connectionDescriptor.disassembleAndSetEtherPortAddress(ipAddress))
                {
                    // An entry whose address the descriptor rejects is skipped, so fewer entries
                    // than NumberOfConnections can come back.
                    continue;
                }
                connectionDescriptor.serverPort = connectionNode.get("ServerPort", Integer.toString(4242));
            }

            // Only the exact value "Y" counts as preferred; a missing key reads as "".
            connectionDescriptor.preferred = connectionNode.get("Preferred", "").equals("Y");

            retrievedConnections.add(connectionDescriptor);
        }  
        
        return retrievedConnections;
    } 
    
    /**
     * Replaces the stored list with the current entries: it deletes the whole node, flushes the
     * removal, then rebuilds it. Failures to get or remove the node stop the save; flush failures
     * are only logged.
     */
    public void saveHostConnectionPreferences()
    {
        int i, numberOfConnections;
        Preferences connectionPreferences, connectionNode;
        HostConnectionDescriptor connectionDescriptor;

        try
        {
            connectionPreferences = Preferences.userRoot().node("/Sam/System/Connections");
        }
        catch (Exception exception)
        {
            ErrorLog.put(exception,  exceptionHeader+"connection preferences retrieval");
            System.out.println("HostConnectionManager: connection preferences retrieval exception");
            return;
        }

        try
        {
            // Preferences.flush is allowed on a removed node and persists the removal.
            connectionPreferences.removeNode();
        }
        catch (Exception exception)
        {
            ErrorLog.put(exception,  exceptionHeader+"connection preferences clearing");
            System.out.println("HostConnectionManager: connection preferences clearing exception");
            return;
        }

        try
        {
            connectionPreferences.flush();
        }
        catch (Exception exception)
        {
            ErrorLog.put(exception, exceptionHeader+"connection preferences flush after remove");
            System.out.println("HostConnectionManager: connection preferences flush after remove exception");
        }

        try
        {
            // A removed node object rejects reads and writes with IllegalStateException, so a
            // fresh node is fetched by the same path.
            connectionPreferences = Preferences.userRoot().node("/Sam/System/Connections");
        }
        catch (Exception exception)
        {
            ErrorLog.put(exception, exceptionHeader+"connection preferences retrieval");
            System.out.println("HostConnectionManager: connection preferences retrieval exception");
            return;
        }

        numberOfConnections = hostConnections.size();
        connectionPreferences.putInt("NumberOfConnections", numberOfConnections);

        for (i = 0; i < numberOfConnections; i++)
        {
            String connection = "Connection";

            try
            {
                connectionNode = connectionPreferences.node(connection + Integer.toString(i));
            }
            catch (Exception exception)
            {
                ErrorLog.put(exception, exceptionHeader + connection + " Node creation");
                System.out.println("HostConnectionManager: connection preferences node creation exception"); 
                return;
            }

            connectionDescriptor = (HostConnectionDescriptor)hostConnections.get(i);
            connectionNode.put("Alias", connectionDescriptor.alias);
            connectionNode.put("Type", connectionDescriptor.type);
            connectionNode.put("IpAddress", connectionDescriptor.ipAddress);
            connectionNode.put("Preferred", (connectionDescriptor.preferred ? "Y" : "N"));
            connectionNode.put("ServerPort", connectionDescriptor.serverPort);

            try
            {
                connectionNode.flush();
            }
            catch (Exception exception)
            {
                ErrorLog.put(exception,  exceptionHeader+"connection node flush");
                System.out.println("HostConnectionManager: connection node flush exception"); 
            }
        }  
        
        try
        {
            connectionPreferences.flush();
        }
        catch (Exception exception)
        {
            ErrorLog.put(exception, exceptionHeader+ "connection preferences flush");
            System.out.println("HostConnectionManager: connection preferences flush exception");
        }
    } 

    /**
     * Updates only nexus; it opens and closes nothing.
     */
    public void setNexusToConnection(boolean local, String ipAddress, int controller)
    {
        nexus.setLocal(local);
        nexus.setIpAddress(ipAddress);

        nexus.setController(controller);

        System.out.println(":::::::::" + " setNexusToConnection: nexus set to: type = " + (local ? "Local" : "Remote") +
            " ipAddress = " + ipAddress + " controller = " +  controller);
    }

    /**
     * Opens local controller 0 directly, bypassing openNewHostConnection, so the controller count
     * is not refreshed and listeners are not notified. On success the local entry at index 0
     * becomes current.
     */
    private void tryLocalConnection()
    {
        int status;
        
        status = commManager.openLocalConnection(0);       
        if (status != 0)
        {   
            new ImmediateConnectionTableBox(storageManagementUtility, this);
        }
        else 
        {             
            currentConnectionIndex = 0;
        } 
    }
}
