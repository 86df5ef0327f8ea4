/*
 * Modal dialog that reports that no controllers were found and offers troubleshooting text. The
 * constructor builds a message panel and a button panel, packs them, centres the dialog on the
 * screen and shows it. Because the dialog is modal, the call returns only after the dialog is
 * disposed, by OK or by closing the window. The caller then decides what to do next.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NoControllerBox extends JDialog implements GlobalConstants
{
    public NoControllerBox(StorageManagementUtility storageManagementUtility)
    {
        // The third argument makes the dialog modal, so setVisible(true) at the end blocks until
        // dispose() is called.
        super(storageManagementUtility, "No SiI Controllers Present", true);
        getContentPane().add(buildMessagePanel(), BorderLayout.NORTH);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        // Packing comes before centring because the position is computed from the packed size.
        pack(); 

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog. Example: on a 1024×768 screen a 500×200 dialog goes to (262, 284).
        setLocation((screen.width  - getBounds().width)  / 2, (screen.height - getBounds().height) / 2);

        addWindowListener(new WindowAdapter() 
        {
            // Disposes the dialog when its window is closed, which ends the modal wait in the
            // constructor just as OK does.
            public void windowClosing(WindowEvent we) { dispose(); }
        });

        setResizable(false);
        setVisible(true);
    }

    private JPanel buildButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton("OK");
        JButton helpButton = new JButton("Help");

        // Lets Alt+O and Alt+H press the buttons from the keyboard.
        okButton.setMnemonic(KeyEvent.VK_O);
        helpButton.setMnemonic(KeyEvent.VK_H);

        // Actions
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Disposing only ends the modal wait; the caller handles what follows.
                dispose();
            }
        });

        helpButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Shows the troubleshooting steps in a second modal message box; the dialog stays
                // open behind it.
                JOptionPane.showMessageDialog(null,
                    "This utility is used to configure Silicon Image RAID capable chips and host bus adapters.\n" +
                    "If there are chips or host bus adapters installed in this system which are not being\n" +
                    "detected, please perform the following steps.\n\n" +
                    "1.  If the RAID controller is a PCI Host Bus Adapter card, turn power off and make sure\n" +
                    "    the card is fully inserted into its PCI slot.\n\n" +
                    "2.  Verify that the controller is detected in Windows Device Manager.  The device manager\n" +
                    "    can be found by clicking \"Start -> Settings -> Control Panel\" and double clicking on\n" +
                    "    \"System\".  Select the \"Hardware\" tab at the top and press the \"Device Manager\" button.\n\n" +
                    "    In Device Manager, expand the \"SCSI and RAID controllers\" option to verify that the\n" +
                    "    Silicon Image controllers are detected by the system.  If configured correctly, the\n" +
                    "    Silicon Image controllers should include the word \"SoftRaid\" in their description.  If\n" +
                    "    the controllers include the word \"SATALink\", the chips need to be reconfigured for\n" +
                    "    RAID operation as described in step 3.\n\n" +
                    "3.  If the Silicon Image controller chip is located on the computer motherboard, it may be\n" +
                    "    necessary to use the motherboard BIOS to configure the chip correctly.  Please consult\n" +
                    "    your motherboard user manual for directions on how to configure the chips for RAID\n" +
                    "    operations.\n\n" +
                    "If you would like to stop this application from starting automatically, please delete the\n" +
                    "SATARAID5 shortcut from the \"Start -> Programs -> Startup\" menu.\n",
                        "Additional Information", JOptionPane.PLAIN_MESSAGE);
            }
        });

        // Put the buttons in the dialog box
        buttonPanel.add(okButton); 
        buttonPanel.add(helpButton);
        // Empty border that spaces the buttons from the dialog edges.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder (4, 8, 4, 8));

        return buttonPanel;
    }

    /**
     * Lays out a blank spacer row, the three message lines and a final filler row with
     * GridBagLayout through Utility.addComponent, anchored to the left edge.
     */
    private JPanel buildMessagePanel()
    {
        String msgLine1, msgLine2, msgLine3;

        msgLine1 = "No Silicon Image RAID controllers were detected in the system.  Please make";
        msgLine2 = "sure that all controllers are installed and configured correctly.  Press \"OK\" to exit";
        msgLine3 = "this application or \"Help\" for more information.";

        JPanel panel = new JPanel();
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST; 
        panel.setLayout(gridBagLayout);
        Utility.addComponent(new JLabel(""), panel, gridBagLayout, c, 0, 0, 0, 2, 12, 12, 0.0);        // Space
        Utility.addComponent(new JLabel(msgLine1), panel, gridBagLayout, c, 0, 1, 0, 0, 12, 12, 0.0);  // Line 1
        Utility.addComponent(new JLabel(msgLine2), panel, gridBagLayout, c, 0, 2, 0, 0, 12, 12, 0.0);  // Line 2
        Utility.addComponent(new JLabel(msgLine3), panel, gridBagLayout, c, 0, 3, 0, 2, 12, 12, 0.0);  // Line 3
        
        // Glue
        c.weighty = 1.0;
        Utility.addComponent(new JLabel(""), panel, gridBagLayout, c, 0, 4, 0, 2, 0, 0, 1.0);
        panel.setBorder(BorderFactory.createEtchedBorder()); 

        // This creates and attaches an extra panel inside of the one with the etched border so that
        // we get a margin between the edge of the dialog box and the etched border
        JPanel returnPanel = new JPanel(); 
        returnPanel.add(panel); 
        // Empty border with no bottom margin, so the button panel sits directly below the etched
        // box.
        returnPanel.setBorder(BorderFactory.createEmptyBorder (8, 4, 0, 4));

        return returnPanel;
    }
}
