/*
 * Drives the program against two fake agents through its connection table dialog and its
 * HostConnectionManager. It checks the entries the program adds, refuses, stores in Preferences
 * and removes, which host it then talks to, and what it restores at the next start. Each test
 * begins with emptied preferences and no log, and ends by closing the connection, every window and
 * both agents. The helpers queue their clicks on the event thread without waiting, so the tests
 * poll the manager's count or the event table for the outcome.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The connection list: stored connections at start, the connection table and the manager's calls.
 * The agent on port 4242 plays the local host, the one on 4243 a remote host; nothing listens on
 * 4244.
 */
public class ConnectionsTest
{
    /**
     * Made anew for each test. The local agent serves two chips and the remote agent one, which
     * the remote controller count of 1 in the manager test relies on.
     */
    private ServerAgent localAgent, remoteAgent;
    /**
     * Null until a test starts the program. Gui.stop skips the connection close on null, so
     * tearDown still disposes every window when a test fails before the start.
     */
    private StorageManagementUtility program;

    @Before
    public void setUp() throws Exception
    {
        // Runs before the agents and the program start, so the program reads no connections stored
        // by an earlier test.
        Gui.reset();
        localAgent = new ServerAgent(4242, new String[] {"ChipA", "ChipB"});
        remoteAgent = new ServerAgent(4243, new String[] {"ChipR"});
    }

    @After
    public void tearDown() throws Exception
    {
        Gui.stop(program);
        localAgent.close();
        remoteAgent.close();
    }

    /**
     * Stores one remote entry, and no local one, as the connection table leaves them when the
     * local entry was removed.
     */
    private void storeRemote(String ipAddress, String serverPort, boolean preferred) throws Exception
    {
        Preferences connections = Preferences.userRoot().node("/Sam/System/Connections");
        Preferences connection = connections.node("Connection0");
        // Sets the count together with the Connection0 node; the removal test reads the same
        // NumberOfConnections key back.
        connections.putInt("NumberOfConnections", 1);
        connection.put("Alias", "Stored");
        connection.put("Type", "Remote");
        connection.put("IpAddress", ipAddress);
        connection.put("ServerPort", serverPort);
        // Stored as the letter Y or N, not as a boolean preference.
        connection.put("Preferred", preferred ? "Y" : "N");
        // Flushed so that the entry is written out before the program starts and reads it.
        connections.flush();
    }

    private Dialog openConnectionTable() throws Exception
    {
        // Gui.all searches a JMenu through getMenuComponents, so this reaches the item inside its
        // menu. The click is only queued, so Gui.dialog waits for the table to show.
        Gui.click(program.getJMenuBar(), "Connections...");
        return Gui.dialog("Connections");
    }

    private void add(Dialog table, String ipAddress, String serverPort) throws Exception
    {
        Gui.click(table, "Add");
        // Fills the dialog's first three text fields, in component order, with the alias, the
        // address and the port.
        Gui.click(Gui.dialog("Add Connection"), "OK", "Host", ipAddress, serverPort);
    }

    private void clickOnRow(Dialog table, final int row, final String button) throws Exception
    {
        // The first JTable in the dialog is taken as the connection table.
        final JTable jTable = (JTable)Gui.all(table, JTable.class).get(0);
        final AbstractButton jButton = Gui.button(table, button);
        // Selection and click run in one task on the event thread, so the button acts on the
        // chosen row. The method returns at once, since a click may open a modal dialog.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                jTable.setRowSelectionInterval(row, row);
                jButton.doClick();
            }
        });
    }

    private void waitForConnections(int count) throws Exception
    {
        // Polls up to 100 times, 100 ms apart, about ten seconds, because the add or remove runs
        // later on the event thread. The assert after the loop reports a count that never arrived.
        for (int i = 0; (i < 100) && (program.hostConnectionManager.getHostConnectionCount() != count); i++)
        {
            Thread.sleep(100);
        }
        assertEquals(count, program.hostConnectionManager.getHostConnectionCount());
    }

    @Test
    public void addedRemoteHostIsConnectedAndPreferredAtTheNextStart() throws Exception
    {
        // get() waits until the constructor returns. The local entry is row 0, so the added remote
        // host becomes row 1.
        program = (StorageManagementUtility)Gui.start().get();
        Dialog table = openConnectionTable();
        add(table, "127.0.0.1", "4243");
        waitForConnections(2);
        clickOnRow(table, 1, "Preferred");
        clickOnRow(table, 1, "Connect");
        // Connect is expected to close the table; the loop waits for that before reading the
        // address the manager now uses.
        for (int i = 0; (i < 100) && table.isShowing(); i++)
        {
            Thread.sleep(100);
        }
        assertEquals("127.0.0.1", program.hostConnectionManager.getNexusIpAddress());

        // Both agents get an event, yet one row shows and it is the remote one, so events come
        // only from the connected host. Its source names the remote agent's only chip as
        // controller 0.
        remoteAgent.addEvent("Informational", "from the remote host");
        localAgent.addEvent("Informational", "from the local host");
        assertEquals("from the remote host", Gui.rows(program, 1).getValueAt(0, 5));
        assertEquals("Controller 0 - ChipR", Gui.rows(program, 1).getValueAt(0, 2));

        Gui.stop(program);
        // After the restart both stored entries come back, and the preferred remote entry is
        // current rather than the local host.
        program = (StorageManagementUtility)Gui.start().get();
        assertEquals(2, program.hostConnectionManager.getHostConnectionCount());
        assertEquals("Remote", program.hostConnectionManager.getCurrentHostConnection().type);
        assertFalse(program.hostConnectionManager.getNexusLocal());

        // Removing row 0, the local entry, leaves the remote entry current.
        clickOnRow(openConnectionTable(), 0, "Remove");
        waitForConnections(1);
        assertEquals("Remote", program.hostConnectionManager.getCurrentHostConnection().type);
    }

    @Test
    public void invalidAddressIsRefusedAndRemoveRemovesTheEntry() throws Exception
    {
        program = (StorageManagementUtility)Gui.start().get();
        Dialog table = openConnectionTable();
        // 300 lies outside 0 to 255, so the add is refused with a box that names the address, and
        // the count stays at 1.
        add(table, "300.1.2.3", "4243");
        Dialog refusal = Gui.dialog("Invalid IP Address");
        assertTrue(Gui.text(refusal).contains("300.1.2.3"));
        Gui.click(refusal, "OK");
        assertEquals(1, program.hostConnectionManager.getHostConnectionCount());

        add(table, "127.0.0.1", "4243");
        waitForConnections(2);
        clickOnRow(table, 1, "Remove");
        waitForConnections(1);
        // The stored count drops along with the table's entry.
        assertEquals(1, Preferences.userRoot().node("/Sam/System/Connections").getInt("NumberOfConnections", 0));
    }

    @Test
    public void refusedConnectionKeepsTheEarlierOne() throws Exception
    {
        program = (StorageManagementUtility)Gui.start().get();
        Dialog table = openConnectionTable();
        // Nothing listens on 4244, yet the entry is still added; only Connect fails.
        add(table, "127.0.0.1", "4244");
        waitForConnections(2);
        clickOnRow(table, 1, "Connect");
        Dialog retry = Gui.dialog("Failed Open operation");
        assertTrue(Gui.text(retry).contains("The connection was refused."));
        // Answering No gives up the new host. The event that follows still comes from the local
        // agent, so the earlier connection stays in use.
        Gui.click(retry, "No");
        Gui.click(table, "Close");

        localAgent.addEvent("Informational", "after the refusal");
        assertEquals("after the refusal", Gui.rows(program, 1).getValueAt(0, 5));
    }

    @Test
    public void storedPreferredRemoteHostThatIsDownFallsBackToTheLocalHost() throws Exception
    {
        // A preferred entry is tried during the start, so the retry box shows before the
        // constructor returns and is answered from this thread.
        storeRemote("127.0.0.1", "4244", true);
        Future start = Gui.start();
        Dialog retry = Gui.dialog("Failed Open operation");
        assertTrue(Gui.text(retry).contains("The connection was refused."));
        Gui.click(retry, "No");
        // get() is called only after the No, since the constructor is held by the box until then.
        program = (StorageManagementUtility)start.get();
        assertEquals("Local Host", program.hostConnectionManager.getCurrentHostConnection().alias);
        assertTrue(program.hostConnectionManager.getNexusLocal());
    }

    @Test
    public void storedAddressThatIsNotDottedIpv4IsDropped() throws Exception
    {
        // A host name in place of a dotted address is dropped at start, leaving only the local
        // entry.
        storeRemote("remote.host", "4243", false);
        program = (StorageManagementUtility)Gui.start().get();
        assertEquals(1, program.hostConnectionManager.getHostConnectionCount());

        String[] refused = {"300.1.2.3", "1.2.3", "1.2.3.4.5", "1..2.3", "-1.2.3.4", "a.b.c.d", ""};
        for (int i = 0; i < refused.length; i++)
        {
            assertFalse(refused[i], new HostConnectionDescriptor().disassembleAndSetEtherPortAddress(refused[i]));
        }
        assertTrue(new HostConnectionDescriptor().disassembleAndSetEtherPortAddress("10.0.0.255"));
    }

    @Test
    public void managerMergesHandsOutCopiesAndCountsRemoteControllers() throws Exception
    {
        program = (StorageManagementUtility)Gui.start().get();
        HostConnectionManager manager = program.hostConnectionManager;
        // An array so the anonymous listener can change the count. The test expects two
        // notifications by the end.
        final int[] notified = new int[1];
        manager.addUpdateListener(new Runnable()
        {
            public void run()
            {
                notified[0]++;
            }
        });

        // Renaming an entry of the returned list leaves the manager's own entry as it was, so the
        // list holds copies.
        ArrayList list = manager.getHostConnectionList();
        ((HostConnectionDescriptor)list.get(0)).alias = "Changed";
        assertEquals("Local Host", manager.getHostConnection(0).alias);

        HostConnectionDescriptor remote = new HostConnectionDescriptor();
        remote.type = "Remote";
        remote.ipAddress = "127.0.0.1";
        remote.serverPort = "4243";
        list.add(remote);
        // Merging the local entry plus the new remote one gives two entries, with the remote at
        // index 1.
        manager.mergeHostConnections(list);
        assertEquals(2, manager.getHostConnectionCount());
        assertEquals(1, manager.findHostConnectionIndex(remote));

        list.remove(0);
        // Merging without the local entry drops it, so the list passed in becomes the whole set
        // and the remote moves to index 0.
        manager.mergeHostConnections(list);
        assertEquals(1, manager.getHostConnectionCount());
        assertEquals(0, manager.findHostConnectionIndex(remote));

        // The remote agent serves one chip, so the count is 1. With nothing listening on 4244, the
        // result is -1.
        assertEquals(1, manager.getControllerCount("127.0.0.1", 4243));
        assertEquals(-1, manager.getControllerCount("127.0.0.1", 4244));
        // An empty task, waited for on the event thread, lets any notifications already queued
        // there run before the count is read.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
            }
        });
        assertEquals(2, notified[0]);
    }
}
