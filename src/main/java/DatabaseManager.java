import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Keeps the databases that mirror the selected controller's records; here the event database. It
 * loads them at start, then asks the agent for the update counts every few seconds and hands each
 * reply to the databases, which fetch the new records.
 */
public class DatabaseManager
{
    public StorageManagementUtility storageManagementUtility;
    public HostConnectionManager hostConnectionManager;
    public EventDatabase eventDatabase;

    // 3 once the databases have initialised; EventDatabase rejects new data before that
    public int state;

    /**
     * Milliseconds, so the counts are polled every two seconds.
     */
    private final int updateInterval = 2000;

    public DatabaseManager(StorageManagementUtility storageManagementUtility, HostConnectionManager hostConnectionManager)
    {
        this.storageManagementUtility = storageManagementUtility;
        this.hostConnectionManager = hostConnectionManager;

        eventDatabase = new EventDatabase(this);
        // The initial load finishes before the timer starts, so polling never overlaps it.
        eventDatabase.initialize();
        state = 3;

        // Events as severe as the pop-up level that arrived during the initial load give one
        // notification, now that the load is over.
        if (eventDatabase.initializationEvents())
        {
            eventDatabase.newEventNotification();
        }

        new Timer(updateInterval, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Swing's Timer runs this on the event thread.
                getUpdateCounts();
            }
        }).start();
    }

    /**
     * Skipped while no connection is open, for example while another host is being connected.
     */
    private void getUpdateCounts()
    {
        Message message = hostConnectionManager.getCommManager().sendRequest("<GetUpdateCounts/>");
        if (message != null)
        {
            // updateCount is already current by the time processUpdateCountsMessage runs.
            eventDatabase.setUpdateCount(message);
            eventDatabase.processUpdateCountsMessage(message);
        }
    }

    /**
     * Asks the agent about the controller that the nexus names.
     */
    public ControllerDescriptor getSelectedController()
    {
        Message message = hostConnectionManager.getCommManager().sendRequest(
            "<GetControllerInfo><Controller>" + hostConnectionManager.getNexusController() + "</Controller></GetControllerInfo>");
        return new ControllerDescriptor(message.response);
    }
}
