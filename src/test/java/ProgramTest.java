/*
 * Checks the program's start against a fake agent on port 4242. With two chips it opens on the
 * local host's controller 0. With no agent, or with an agent that has no chips, it shows a box
 * with a help button and then ends through System.exit. The about box shows fixed text plus the
 * system's and Java's properties, and closes by OK or by its window close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start with and without controllers on the local host, and the about box.
 */
public class ProgramTest
{
    private ServerAgent agent;
    private StorageManagementUtility program;

    /**
     * Thrown in place of System.exit, so that a test sees the program end.
     */
    private static class ExitException extends SecurityException
    {
        /**
         * The code passed to System.exit, read back from the cause of the ExecutionException.
         */
        int status;

        ExitException(int status)
        {
            this.status = status;
        }
    }

    @Before
    public void setUp() throws Exception
    {
        Gui.reset();
    }

    @After
    public void tearDown() throws Exception
    {
        // Removed before the windows close, so the manager installed by the exit test holds for
        // that test only.
        System.setSecurityManager(null);
        Gui.stop(program);
        if (agent != null)
        {
            agent.close();
        }
    }

    @Test
    public void startsOnTheLocalHostsFirstController() throws Exception
    {
        agent = new ServerAgent(4242, new String[] {"ChipA", "ChipB"});
        program = (StorageManagementUtility)Gui.start().get();

        assertTrue(program.isShowing());
        assertEquals("Local Host", program.hostConnectionManager.getCurrentHostConnection().alias);
        assertEquals(2, program.hostConnectionManager.getControllerCount());
        assertTrue(program.hostConnectionManager.getNexusLocal());
        assertEquals(0, program.hostConnectionManager.getNexusController());
    }

    @Test
    public void noControllerBoxOffersHelpAndEndsTheProgram() throws Exception
    {
        // checkPermission allows everything, so only the exit is stopped. checkExit throws in
        // place of ending the JVM, which ends the start thread, and Future.get rethrows the
        // exception wrapped.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission permission)
            {
            }

            public void checkExit(int status)
            {
                throw new ExitException(status);
            }
        });

        // First no agent at all, then an agent with no controllers
        for (int i = 0; i < 2; i++)
        {
            if (i == 1)
            {
                // Second round: an agent that answers with no chips.
                agent = new ServerAgent(4242, new String[0]);
            }
            Future start = Gui.start();
            Dialog box = Gui.dialog("No SiI Controllers Present");
            Gui.click(box, "Help");
            Dialog help = Gui.dialog("Additional Information");
            assertTrue(Gui.text(help).contains("RAID capable chips"));
            Gui.click(help, "OK");
            // Waits for the help box to close, then checks that the first box is still showing.
            for (int j = 0; (j < 100) && (Gui.showing("Additional Information").size() > 0); j++)
            {
                Thread.sleep(100);
            }
            assertTrue(box.isShowing());
            Gui.click(box, "OK");
            try
            {
                // get must fail with the ExitException as cause; status 0 is the code the program
                // passes to exit here.
                start.get();
                fail("the program went on without controllers");
            }
            catch (ExecutionException exception)
            {
                assertEquals(0, ((ExitException)exception.getCause()).status);
            }
        }
    }

    @Test
    public void aboutBoxShowsVersionSystemAndJavaAndCloses() throws Exception
    {
        agent = new ServerAgent(4242, new String[] {"ChipA"});
        program = (StorageManagementUtility)Gui.start().get();

        Gui.click(program.getJMenuBar(), "About");
        Dialog about = Gui.dialog("About SATARAID5");
        String text = Gui.text(about);
        assertTrue(text.contains("Version 1.0.1.2"));
        assertTrue(text.contains("Copyright 2004"));
        assertTrue(text.contains(System.getProperty("os.name") + ", Version " + System.getProperty("os.version")));
        assertTrue(text.contains(System.getProperty("java.version") + " from " + System.getProperty("java.vendor")));
        Gui.click(about, "OK");
        Thread.sleep(500);
        assertFalse(about.isShowing());

        Gui.click(program.getJMenuBar(), "About");
        about = Gui.dialog("About SATARAID5");
        // Sent as the window's close button would send it. The box must then be disposed, not only
        // hidden.
        about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
        Thread.sleep(500);
        assertFalse(about.isDisplayable());
    }
}
