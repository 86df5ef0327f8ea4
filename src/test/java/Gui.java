import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Works the program's windows as a user would, from the test's thread: the program's modal
 * dialogs block only the thread that shows them.
 */
public class Gui
{
    /**
     * Starts the program on a thread of its own, so that the test can answer the dialogs that its
     * start shows.
     */
    public static Future start()
    {
        // Each start gets a new executor, and the program's constructor runs on its thread. The
        // Future yields the program, or an ExecutionException whose cause is what the constructor
        // threw.
        return Executors.newSingleThreadExecutor().submit(new Callable()
        {
            public Object call()
            {
                return new StorageManagementUtility();
            }
        });
    }

    /**
     * Waits up to ten seconds for a showing dialog with this title.
     */
    public static Dialog dialog(String title) throws InterruptedException
    {
        // Tries 100 times at 100 ms each.
        for (int i = 0; i < 100; i++)
        {
            if (showing(title).size() > 0)
            {
                return (Dialog)showing(title).get(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog \"" + title + "\" showed");
    }

    public static ArrayList showing(String title)
    {
        ArrayList dialogs = new ArrayList();
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
        {
            // Hidden and disposed dialogs are not showing, so closed ones are never returned.
            if ((windows[i] instanceof Dialog) && windows[i].isShowing() && title.equals(((Dialog)windows[i]).getTitle()))
            {
                dialogs.add(windows[i]);
            }
        }
        return dialogs;
    }

    /**
     * Waits up to ten seconds for the program's event table to hold this many rows.
     */
    public static JTable rows(StorageManagementUtility program, int rows) throws InterruptedException
    {
        // The first table found is taken as the event table.
        JTable table = (JTable)all(program, JTable.class).get(0);
        for (int i = 0; (i < 100) && (table.getRowCount() != rows); i++)
        {
            Thread.sleep(100);
        }
        // Returned even if the count never arrived, so the caller's assertion reports it.
        return table;
    }

    /**
     * Empties the stored connections and removes the event log file.
     */
    public static void reset() throws Exception
    {
        // Flushed so that the removal is stored before the program starts and reads its
        // connections.
        Preferences.userRoot().node("/Sam/System/Connections").removeNode();
        Preferences.userRoot().flush();
        new File("EventLog.txt").delete();
    }

    /**
     * Closes the program's connection, so that it asks no agent for events again, and every window.
     */
    public static void stop(StorageManagementUtility program) throws Exception
    {
        if (program != null)
        {
            // Closed first, so no request for events runs while the windows go.
            program.hostConnectionManager.getCommManager().closeConnection();
        }
        // Waits until every window is disposed, so the next test finds none left showing.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                {
                    windows[i].dispose();
                }
            }
        });
    }

    /**
     * The components of this type in the container, depth first; menus are searched through their
     * items.
     */
    public static ArrayList all(Container container, Class type)
    {
        ArrayList found = new ArrayList();
        // A JMenu's items sit in its pop-up rather than among its components, so they come from
        // getMenuComponents.
        Component[] components = (container instanceof JMenu) ? ((JMenu)container).getMenuComponents() : container.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            if (type.isInstance(components[i]))
            {
                found.add(components[i]);
            }
            if (components[i] instanceof Container)
            {
                // Searched even when it matched, so matches inside a match follow it in the list.
                found.addAll(all((Container)components[i], type));
            }
        }
        return found;
    }

    /**
     * The text of the labels in the container, a line each.
     */
    public static String text(Container container)
    {
        StringBuilder text = new StringBuilder();
        ArrayList labels = all(container, JLabel.class);
        for (int i = 0; i < labels.size(); i++)
        {
            text.append(((JLabel)labels.get(i)).getText()).append('\n');
        }
        return text.toString();
    }

    public static AbstractButton button(Container container, String text)
    {
        ArrayList buttons = all(container, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++)
        {
            if (text.equals(((AbstractButton)buttons.get(i)).getText()))
            {
                return (AbstractButton)buttons.get(i);
            }
        }
        throw new AssertionError("no button \"" + text + "\"");
    }

    /**
     * Types the texts into the text fields in order, then clicks the button, on the event thread
     * without waiting, since the click may show a modal dialog.
     */
    public static void click(final Container container, final String button, final String... texts)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Texts go to the fields in the order that all finds them.
                ArrayList fields = all(container, JTextField.class);
                for (int i = 0; i < texts.length; i++)
                {
                    ((JTextField)fields.get(i)).setText(texts[i]);
                }
                // When no button has this text, the error is thrown on the event thread, not the
                // test's.
                button(container, button).doClick();
            }
        });
    }

    /**
     * Picks the file in the file chooser dialog with this title.
     */
    public static void choose(String title, final File file) throws InterruptedException
    {
        // Waits for the dialog on the test thread, then makes the choice on the event thread.
        final JFileChooser fileChooser = (JFileChooser)all(dialog(title), JFileChooser.class).get(0);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fileChooser.setSelectedFile(file);
                fileChooser.approveSelection();
            }
        });
    }
}
