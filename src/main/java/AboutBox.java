import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 <b>Description:</b>  A dialog popup which is used to display 
 information about the SATARAID5 software.<br />
 &nbsp;

 @see  JDialog, GlobalConstants
 */

public class    AboutBox

  extends       JDialog

  implements    GlobalConstants

{

public AboutBox(DatabaseManager databaseManager)
  {
    // Passing true makes the dialog modal, so the setVisible call at the end blocks the caller
    // until the dialog is disposed.
    super(databaseManager.storageManagementUtility, "About SATARAID5", true);

    getContentPane().add(buildIconPanel(), "West");
    getContentPane().add(buildAboutPanel(databaseManager), "Center");
    getContentPane().add(buildButtonPanel(), "South");

    // pack has to run before centring, because getBounds reports the real dialog size only after
    // packing.
    pack();

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    // Centres the dialog on the screen; for example, a 400 by 200 dialog on a 1024 by 768 screen
    // is placed at (312, 284).
    setLocation((screen.width - getBounds().width) / 2, (screen.height - getBounds().height) / 2);

    addWindowListener(new AboutBoxWindowListener(this));

    setResizable(false);
    setVisible(true);
  }

private JPanel  buildAboutPanel
(
  DatabaseManager databaseManager
)
  {
    JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.anchor = GridBagConstraints.WEST;

    panel.setLayout(layout);

    Utility.addComponent(
      new JLabel("SATARAID5, Version 1.0.1.2"),
      panel, layout, constraints, 0, 0, 0, 4, 12, 0, 0.0);
    Utility.addComponent(
      new JLabel("Copyright 2004 Example Systems"),
      panel, layout, constraints, 0, 1, 0, 4, 12, 0, 0.0);
	
	// The operating system and Java details come from JVM system properties, which are read again
	// each time a dialog is built.
	Utility.addComponent(
      new JLabel("Running under " + System.getProperty("os.name")+", Version "+
      			 System.getProperty("os.version")),
      panel, layout, constraints, 0, 2, 0, 4, 12, 0, 0.0);
    Utility.addComponent(
      new JLabel("Using Java, Version "+ System.getProperty("java.version")+
      			" from "+ System.getProperty("java.vendor")),
      panel, layout, constraints, 0, 3, 0, 4, 12, 0, 0.0);
    // The empty label added with weighty 1.0 takes up the spare height, so the text rows stay at
    // the top of the panel instead of being spread out.
    constraints.weighty = 1.0;
    Utility.addComponent(
      new JLabel(""),
      panel, layout, constraints, 0, 4, 0, 0, 0, 0, 1.0);

    panel.setBorder(BorderFactory.createEmptyBorder(12, 4, 0, 16));

    return (panel);
  }

private JPanel  buildButtonPanel()
  {
    JButton okButton = new JButton("OK");
		
    okButton.setMnemonic('O');
    okButton.addActionListener
    (
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Disposing releases the modal dialog, which lets the setVisible call in the constructor
          // return.
          dispose();
        }
      }
    );

    JPanel panel = new JPanel();

    panel.add(okButton);
    panel.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));

    return (panel);
  }

private JPanel  buildIconPanel()
  {
    JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.anchor = GridBagConstraints.WEST;

    panel.setLayout(layout);
	
	ImageIconLoader imageIconLoader = new ImageIconLoader ();

    ImageIcon iconImage = imageIconLoader.loadImageIcon("silogo.gif");
	  
    Utility.addComponent(
      new JLabel(iconImage),
      panel, layout, constraints, 0, 0, 0, 4, 12, 0, 0.0);
    // Same filler technique as the text panel: the empty label below the logo absorbs extra height
    // so the logo stays at the top.
    constraints.weighty = 1.0;
    Utility.addComponent(
      new JLabel(""),
      panel, layout, constraints, 0, 1, 0, 4, 12, 0, 1.0);

    panel.setBorder(BorderFactory.createEmptyBorder(12, 4, 0, 0));

    return (panel);
  }

}
