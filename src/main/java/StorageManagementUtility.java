/*
 * The constructor builds the connection manager, then the database manager, whose constructor runs
 * the initial event load, then the menu bar and event table, and only then registers for event
 * updates. Every update and every header click runs refreshEvents, which takes the event list from
 * the event database again, sorts it when a sort column has been chosen, and refires the table
 * model. The File menu opens the connection table, reloads the log or purges it; the Help menu
 * opens the about box.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The main window: connects to the preferred host, loads the controller's event log and shows it
 * in a table. Closing the window ends the program.
 */
public class StorageManagementUtility extends JFrame
{
    // Read by EventDatabase: events are kept in the log file in the working directory, and events
    // at least as severe as popUpLevel bring the new event notification.
    public boolean logFileGen = true;
    public String logFilePath = "EventLog.txt";
    public String popUpLevel = "Warning";

    public HostConnectionManager hostConnectionManager;
    public DatabaseManager databaseManager;

    /**
     * Starts empty and is replaced by each refresh; the table model reads its rows from here.
     */
    private ArrayList events = new ArrayList();
    /**
     * Null until the first header click, so the events show in the order getEventList returns
     * them.
     */
    private SortDescriptor sortDescriptor;
    private AbstractTableModel eventTableModel;

    public static void main(String[] args)
    {
        new StorageManagementUtility();
    }

    public StorageManagementUtility()
    {
        super("Storage Management Utility");

        // Built before the database manager, whose constructor already sends requests through this
        // manager's comm manager.
        hostConnectionManager = new HostConnectionManager(this);
        databaseManager = new DatabaseManager(this, hostConnectionManager);

        setJMenuBar(buildMenuBar());
        getContentPane().add(new JScrollPane(buildEventTable()), BorderLayout.CENTER);
        // Registered after buildEventTable has set eventTableModel, which refreshEvents uses;
        // notifyListeners queues this on the Swing event thread.
        databaseManager.eventDatabase.addUpdateListener(new Runnable()
        {
            public void run()
            {
                refreshEvents();
            }
        });
        // Fills the table with what the initial load gathered, without waiting for a later update.
        refreshEvents();
        pack();

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screen.width  - getBounds().width)  / 2, (screen.height - getBounds().height) / 2);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setVisible(true);
    }

    private JTable buildEventTable()
    {
        eventTableModel = new AbstractTableModel()
        {
            public int getRowCount()
            {
                return events.size();
            }

            public int getColumnCount()
            {
                return EventDescriptor.fieldNames.length;
            }

            public String getColumnName(int column)
            {
                return EventDescriptor.fieldNames[column];
            }

            public Object getValueAt(int row, int column)
            {
                return ((EventDescriptor)events.get(row)).getFieldValue(column);
            }
        };

        final JTable table = new JTable(eventTableModel);
        FontMetrics fontMetrics = table.getFontMetrics(table.getFont());
        // Each column's preferred width is the pixel width of its sample text in the table's font;
        // maxFieldText must not have more entries than the table has columns.
        for (int i = 0; i < EventDescriptor.maxFieldText.length; i++)
        {
            table.getColumnModel().getColumn(i).setPreferredWidth(fontMetrics.stringWidth(EventDescriptor.maxFieldText[i]));
        }
        // The viewport is as wide as the columns' preferred widths together and 300 pixels high.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredSize().width, 300));

        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // columnAtPoint gives the column as displayed; converting it to the model index
                // keeps the sort on the right field after the user drags columns around.
                sortEvents(table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint())));
            }
        });

        return table;
    }

    private JMenuBar buildMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        JMenu helpMenu = new JMenu("Help");
        JMenuItem connectionsItem = new JMenuItem("Connections...");
        JMenuItem reloadItem = new JMenuItem("Reload Event Log");
        JMenuItem purgeItem = new JMenuItem("Purge Event Log...");
        JMenuItem aboutItem = new JMenuItem("About");

        connectionsItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The box is modal, so this returns only once it is closed.
                new ImmediateConnectionTableBox(StorageManagementUtility.this, hostConnectionManager);
            }
        });

        reloadItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                databaseManager.eventDatabase.reloadLogFile();
            }
        });

        purgeItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                purgeEventLog();
            }
        });

        aboutItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new AboutBox(databaseManager);
            }
        });

        fileMenu.add(connectionsItem);
        fileMenu.add(reloadItem);
        fileMenu.add(purgeItem);
        helpMenu.add(aboutItem);
        menuBar.add(fileMenu);
        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * Empties the event log, after saving it to a chosen file, appending it to one, or not at all.
     */
    private void purgeEventLog()
    {
        // showOptionDialog returns the index of the chosen text, so 0 to 3 follow this order;
        // Cancel, the default, and closing the dialog, which gives -1, match no branch and purge
        // nothing.
        String[] choices = {"Purge", "Save and Purge", "Append and Purge", "Cancel"};
        EventDatabase eventDatabase = databaseManager.eventDatabase;
        JFileChooser fileChooser;
        File saveFile;
        int choice;

        choice = JOptionPane.showOptionDialog(this,
            "Purge the event log without saving it, save it to a file first, or append it to a file first?",
            "Purge Event Log", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, choices[3]);
        if (choice == 0)
        {
            eventDatabase.purgeWithoutSave(logFilePath);
        }
        else if ((choice == 1) || (choice == 2))
        {
            fileChooser = new JFileChooser();
            // Cancelling the file chooser leaves the log as it was.
            if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            {
                return;
            }
            saveFile = fileChooser.getSelectedFile();
            // Append uses the chosen file whether or not it exists; a plain save picks
            // purgeWithDeleteAndSave for an existing file and purgeWithSave for a new one.
            if (choice == 2)
            {
                eventDatabase.purgeWithAppendSave(logFilePath, saveFile.getPath());
            }
            else if (saveFile.exists())
            {
                eventDatabase.purgeWithDeleteAndSave(logFilePath, saveFile.getPath());
            }
            else
            {
                eventDatabase.purgeWithSave(logFilePath, saveFile.getPath());
            }
        }
    }

    private void refreshEvents()
    {
        // Fetched anew each time, so the sort is applied again after every update and reload.
        events = databaseManager.eventDatabase.getEventList();
        if (sortDescriptor != null)
        {
            // Each comparison is left to EventDescriptor.compare with the current column and
            // direction.
            Collections.sort(events, new Comparator()
            {
                public int compare(Object event, Object event2)
                {
                    return ((EventDescriptor)event).compare((EventDescriptor)event2, sortDescriptor);
                }
            });
        }
        // Refires the table, which then rereads its rows from the new list.
        eventTableModel.fireTableDataChanged();
    }

    /**
     * A click on the column the events are sorted by reverses the order; a click on another column
     * sorts them by it, ascending.
     */
    private void sortEvents(int column)
    {
        // Direction flips between 0 and 1: 1 - 0 gives 1, descending, and 1 - 1 gives 0; a new
        // descriptor starts at 0, ascending.
        if ((sortDescriptor != null) && (sortDescriptor.field == column))
        {
            sortDescriptor.direction = 1 - sortDescriptor.direction;
        }
        else
        {
            sortDescriptor = new SortDescriptor();
            sortDescriptor.field = column;
        }
        refreshEvents();
    }
}
