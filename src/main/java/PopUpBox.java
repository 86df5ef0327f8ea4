/*
 * The box is owned by the main window that the database manager holds; pack sizes it around the
 * label and the OK button before it is centred and shown modally, so the caller waits in the
 * constructor until OK or the window's close disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Modal box over the main window that shows a line of text with an OK button. The constructor
 * returns when the box is dismissed.
 */
public class PopUpBox extends JDialog
{
    public PopUpBox(DatabaseManager databaseManager, String text)
    {
        super(databaseManager.storageManagementUtility, "Notification", true);

        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        getContentPane().add(label, BorderLayout.NORTH);
        getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
        pack();

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the box: on a 1280 by 1024 screen a 300 by 120 box goes to (490, 452).
        setLocation((screen.width  - getBounds().width)  / 2, (screen.height - getBounds().height) / 2);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setVisible(true);
    }

    private ButtonPanel buildButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton("OK");

        // O is set as the OK button's keyboard mnemonic.
        okButton.setMnemonic(KeyEvent.VK_O);
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        buttonPanel.add(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
        return buttonPanel;
    }
}
