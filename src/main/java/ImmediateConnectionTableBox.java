/*
 * A table model with no rows of its own reads each cell from the host connection manager by row
 * index, so the row the user selects is the index that the Remove, Preferred and Connect buttons
 * hand back to the manager. Each change to the list is followed at once by
 * saveHostConnectionPreferences. An update listener on the manager refires the model while the box
 * is open and is removed on windowClosed. The box is modal, so setVisible at the end of the
 * constructor blocks until the box is disposed by Close, by the window's close or by a successful
 * connect.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Modal table of the host connections, in which the user adds, removes, marks as preferred and
 * connects to an entry. Changes to the list are saved at once. The constructor returns when the
 * box is closed.
 */
public class ImmediateConnectionTableBox extends JDialog
{
    /**
     * The order here must match the values array in getValueAt; a new column needs both changed.
     */
    private final String[] columnNames = {"Alias", "Type", "IP Address", "Server Port", "Preferred"};

    private HostConnectionManager hostConnectionManager;
    private JTable table;

    public ImmediateConnectionTableBox(StorageManagementUtility storageManagementUtility, final HostConnectionManager hostConnectionManager)
    {
        super(storageManagementUtility, "Connections", true);
        this.hostConnectionManager = hostConnectionManager;

        final AbstractTableModel tableModel = new AbstractTableModel()
        {
            public int getRowCount()
            {
                // Asked anew on every repaint, so rows added or removed through the manager show
                // once the model is refired.
                return hostConnectionManager.getHostConnectionCount();
            }

            public int getColumnCount()
            {
                return columnNames.length;
            }

            public String getColumnName(int column)
            {
                return columnNames[column];
            }

            public Object getValueAt(int row, int column)
            {
                HostConnectionDescriptor hostConnectionDescriptor = hostConnectionManager.getHostConnection(row);
                // All five values are built and one is picked by column index; preferred is shown
                // as Yes or No.
                String[] values = {hostConnectionDescriptor.alias, hostConnectionDescriptor.type, hostConnectionDescriptor.ipAddress,
                    hostConnectionDescriptor.serverPort, (hostConnectionDescriptor.preferred ? "Yes" : "No")};
                return values[column];
            }
        };
        table = new JTable(tableModel);
        // Single selection, so getSelectedRow names the one entry a button acts on, or gives -1
        // when none is selected.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setPreferredScrollableViewportSize(new Dimension(500, 120));

        // The table follows the list while the box is open
        final Runnable updateListener = new Runnable()
        {
            public void run()
            {
                tableModel.fireTableDataChanged();
            }
        };
        // Registered before setVisible, which blocks, and removed in windowClosed so that it does
        // not stay with the manager once the box is gone.
        hostConnectionManager.addUpdateListener(updateListener);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent we)
            {
                hostConnectionManager.removeUpdateListener(updateListener);
            }
        });

        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        pack();

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the box: on a 1920 by 1080 screen a 520 by 200 box is placed at (700, 440).
        setLocation((screen.width  - getBounds().width)  / 2, (screen.height - getBounds().height) / 2);

        // Disposing rather than hiding on close is what makes windowClosed run and drop the update
        // listener.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    private void addConnection()
    {
        HostConnectionDescriptor hostConnectionDescriptor;
        // The port field starts at 4242, the port CommManager uses for the local agent; its text
        // is stored trimmed and unchecked.
        JTextField aliasField = new JTextField(16), ipAddressField = new JTextField(16), serverPortField = new JTextField("4242", 16);
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));

        panel.add(new JLabel("Alias"));
        panel.add(aliasField);
        panel.add(new JLabel("IP Address"));
        panel.add(ipAddressField);
        panel.add(new JLabel("Server Port"));
        panel.add(serverPortField);
        // Cancel, or closing the prompt, adds nothing.
        if (JOptionPane.showConfirmDialog(this, panel, "Add Connection", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
        {
            return;
        }

        hostConnectionDescriptor = new HostConnectionDescriptor();
        hostConnectionDescriptor.ipAddress = ipAddressField.getText().trim();
        if (!hostConnectionDescriptor.disassembleAndSetEtherPortAddress(hostConnectionDescriptor.ipAddress))
        {
            JOptionPane.showMessageDialog(this, "\"" + hostConnectionDescriptor.ipAddress + "\" is not a valid IP address",
                "Invalid IP Address", JOptionPane.ERROR_MESSAGE);
            return;
        }
        hostConnectionDescriptor.alias = aliasField.getText().trim();
        // Entries added here are always Remote, so same() compares them by address and port.
        hostConnectionDescriptor.type = "Remote";
        hostConnectionDescriptor.serverPort = serverPortField.getText().trim();

        hostConnectionManager.addHostConnection(hostConnectionDescriptor, true);
        hostConnectionManager.saveHostConnectionPreferences();
    }

    private JPanel buildButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton addButton = new JButton("Add");
        JButton removeButton = new JButton("Remove");
        JButton preferredButton = new JButton("Preferred");
        JButton connectButton = new JButton("Connect");
        JButton closeButton = new JButton("Close");

        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addConnection();
            }
        });

        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int row = table.getSelectedRow();
                if (row != -1)
                {
                    hostConnectionManager.removeHostConnection(row, true);
                    hostConnectionManager.saveHostConnectionPreferences();
                }
            }
        });

        preferredButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int row = table.getSelectedRow();
                if (row != -1)
                {
                    // Sets preferred on the selected row and clears it on every other, so only the
                    // selected entry is preferred afterwards; the fields are changed in place, so
                    // notifyListeners is called by hand before saving.
                    for (int i = 0; i < hostConnectionManager.getHostConnectionCount(); i++)
                    {
                        hostConnectionManager.getHostConnection(i).preferred = (i == row);
                    }
                    hostConnectionManager.notifyListeners();
                    hostConnectionManager.saveHostConnectionPreferences();
                }
            }
        });

        connectButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int row = table.getSelectedRow();
                if (row != -1)
                {
                    connect(hostConnectionManager.getHostConnection(row));
                }
            }
        });

        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(preferredButton);
        buttonPanel.add(connectButton);
        buttonPanel.add(closeButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));

        return buttonPanel;
    }

    /**
     * Makes the entry current and closes the box, or keeps the earlier link open when the entry
     * cannot be opened.
     */
    private void connect(HostConnectionDescriptor hostConnectionDescriptor)
    {
        // Opens the entry on controller 0; the nexus is moved to it only when the open returns 0.
        if (hostConnectionManager.openNewHostConnection(hostConnectionDescriptor, 0) == 0)
        {
            // The nexus is local when the entry's type is Local; the address is passed either way,
            // the empty string for an entry whose address was never set.
            hostConnectionManager.setNexusToConnection(hostConnectionDescriptor.type.equals("Local"),
                hostConnectionDescriptor.ipAddress, hostConnectionDescriptor.controller);
            dispose();
        }
        else
        {
            // The box stays open after a failed connect, so another entry can be tried.
            hostConnectionManager.reconnectPreviousConnection();
        }
    }
}
