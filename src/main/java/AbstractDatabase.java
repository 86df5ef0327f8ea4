import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Base of the databases that mirror records kept by the controller. The name is the record kind:
 * it names the element that holds this database's count in the agent's update counts, such as
 * <Event>2</Event>, and the request for the next new record, such as <GetNewEvent/>.
 */
public abstract class AbstractDatabase
{
    /**
     * Set by initialize and cleared by initializationComplete, which then tells the listeners.
     */
    protected boolean initializing;
    /**
     * The number of new records the agent last reported for this database. It is 0 when the
     * agent's reply did not name this database.
     */
    protected int updateCount;

    private DatabaseManager databaseManager;
    private String name;
    private ArrayList notifyList;

    public AbstractDatabase(DatabaseManager databaseManager, String name)
    {
        this.databaseManager = databaseManager;
        this.name = name;
        notifyList = new ArrayList();
    }

    public synchronized void addUpdateListener(Runnable updateListener)
    {
        notifyList.add(updateListener);
    }

    /**
     * Asks the agent for the next new record and hands its reply to processNewData.
     */
    public void getNew()
    {
        // A null reply, from no connection or a failed exchange, leaves the data as it is.
        Message message = databaseManager.hostConnectionManager.getCommManager().sendRequest("<GetNew" + name + "/>");
        if (message != null)
        {
            processNewData(message);
        }
    }

    public void initializationComplete()
    {
        initializing = false;
        notifyListeners();
    }

    /**
     * Starts the initial load with the number of new records that the agent holds.
     */
    public void initialize()
    {
        initializing = true;
        // The reply holds every database's count, and setUpdateCount picks this one out by name.
        Message message = databaseManager.hostConnectionManager.getCommManager().sendRequest("<GetUpdateCounts/>");
        if (message != null)
        {
            setUpdateCount(message);
        }
    }

    /**
     * Each listener is queued on the Swing event thread, as in HostConnectionManager.
     */
    public void notifyListeners()
    {
        for (int i = 0; i < notifyList.size(); i++)
        {
            SwingUtilities.invokeLater((Runnable)(notifyList.get(i)));
        }
    }

    /**
     * Takes this database's count from the agent's update counts; 0 when they do not name it.
     */
    public void setUpdateCount(Message message)
    {
        XmlData xmlData = new XmlData(message.response);

        // The count is reset first, so a reply without this database's element reports no new
        // records.
        updateCount = 0;
        while (xmlData.getNextElement())
        {
            if (xmlData.element.equals(name))
            {
                // If the element appears more than once, the last value counts. A value that is
                // not a number throws NumberFormatException to the caller.
                updateCount = Integer.parseInt(xmlData.elementValue.trim());
            }
        }
    }

    protected abstract void processNewData(Message message);

    protected abstract void processUpdateCountsMessage(Message message);
}
