/*
 * Checks how the program gets events from one fake agent serving a single chip. It writes them to
 * EventLog.txt in the working directory, shows them in the event table and raises the Notification
 * box. It also purges, saves, reloads and sorts them. Each test starts with no stored connections,
 * no log and no save file, and ends by closing the connection and every window. Gui.rows waits for
 * a row count, so most checks first wait for the number of rows they expect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.Future;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The controller's events: fetched at start and while the program runs, kept in the log file,
 * notified, shown and sorted in the event table, purged and reloaded.
 */
public class EventLogTest
{
    /**
     * Relative paths. The log has the same name that Gui.reset deletes before each test.
     */
    private final File logFile = new File("EventLog.txt"), saveFile = new File("saved.txt");

    private ServerAgent agent;
    private StorageManagementUtility program;

    @Before
    public void setUp() throws Exception
    {
        Gui.reset();
        // Deleted so that the line counts of the save file in the purge test start from zero.
        saveFile.delete();
        agent = new ServerAgent(4242, new String[] {"ChipA"});
    }

    @After
    public void tearDown() throws Exception
    {
        Gui.stop(program);
        agent.close();
    }

    private String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    private int lines(File file) throws Exception
    {
        // A file not yet written counts as zero lines.
        return file.exists() ? Files.readAllLines(file.toPath()).size() : 0;
    }

    private void restart() throws Exception
    {
        // Stops the old instance first, so it asks the agent for nothing more while the new one
        // starts.
        Gui.stop(program);
        program = (StorageManagementUtility)Gui.start().get();
    }

    @Test
    public void eventsWaitingAtStartAreShownLoggedAndNotifiedOnce() throws Exception
    {
        agent.addEvent("Warning", "disk 1 degraded");
        agent.addEvent("Error", "disk 2 failed");
        program = (StorageManagementUtility)Gui.start().get();

        JTable table = Gui.rows(program, 2);
        assertEquals("Controller 0 - ChipA", table.getValueAt(0, 2));
        assertEquals("disk 2 failed", table.getValueAt(1, 5));
        assertEquals(2, lines(logFile));
        assertTrue(read(logFile).contains("\u001eController 0 - ChipA\u001e"));
        Gui.dialog("Notification");
        // Half a second more passes after the first Notification shows, to find out whether a
        // second box follows for the same events.
        Thread.sleep(500);
        assertEquals(1, Gui.showing("Notification").size());
    }

    @Test
    public void newEventsAsSevereAsThePopUpLevelNotifyOnce() throws Exception
    {
        program = (StorageManagementUtility)Gui.start().get();
        agent.addEvent("Error", "array offline");
        agent.addEvent("Warning", "fan slow");
        Gui.rows(program, 2);
        Dialog notification = Gui.dialog("Notification");
        // The Error and the Warning, fetched together, must raise only one box, even after 2.5
        // seconds.
        Thread.sleep(2500);
        assertEquals(1, Gui.showing("Notification").size());
        Gui.click(notification, "OK");

        // The Informational event adds a row and a log line, yet no box shows, so its level lies
        // below the pop-up level.
        agent.addEvent("Informational", "rebuild done");
        assertEquals(3, Gui.rows(program, 3).getRowCount());
        Thread.sleep(500);
        assertEquals(0, Gui.showing("Notification").size());
        assertEquals(3, lines(logFile));
    }

    @Test
    public void restartReadsTheLogAndADamagedLogKeepsTheRecordsBeforeTheDamage() throws Exception
    {
        agent.addEvent("Informational", "first");
        agent.addEvent("Informational", "second");
        program = (StorageManagementUtility)Gui.start().get();
        Gui.rows(program, 2);

        restart();
        // The restarted program shows the same two rows, in the same order, with the second event
        // last.
        assertEquals("second", Gui.rows(program, 2).getValueAt(1, 5));

        // A record with no source field, ahead of records that have one
        Gui.stop(program);
        Files.write(logFile.toPath(), ("\u001f12/01/2026\u001f\t\u001f10:00:00\u001f\t\u001fControl\u001f\t" +
            "\u001fInformational\u001f\t\u001fno source\u001f\n" + read(logFile)).getBytes());
        program = (StorageManagementUtility)Gui.start().get();
        JTable table = Gui.rows(program, 3);
        assertEquals("N/A", table.getValueAt(0, 2));
        assertEquals("first", table.getValueAt(1, 5));

        Gui.stop(program);
        RandomAccessFile file = new RandomAccessFile(logFile, "rw");
        // Cutting 10 bytes off the end damages the last record. Answering Yes keeps the records
        // before it: the added record and first, two rows.
        file.setLength(file.length() - 10);
        file.close();
        Future start = Gui.start();
        Gui.click(Gui.dialog("Event File Damage Warning"), "Yes");
        program = (StorageManagementUtility)start.get();
        table = Gui.rows(program, 2);
        assertEquals(2, table.getRowCount());
        assertEquals("first", table.getValueAt(1, 5));
    }

    @Test
    public void purgeChoicesEmptyTheLogAndKeepWhatTheyName() throws Exception
    {
        // Save and Purge comes twice, so the second run shows that saving replaces the save file
        // rather than adding to it.
        String[] choices = {"Purge", "Save and Purge", "Save and Purge", "Append and Purge"};
        agent.addEvent("Informational", "kept event");
        program = (StorageManagementUtility)Gui.start().get();

        for (int i = 0; i < choices.length; i++)
        {
            // The event fetched at start is in the log the first time; after a purge, one is written
            if (i > 0)
            {
                // After a purge the log is empty, so one record is written for the reload to read.
                new FileWriter(logFile, true).append("\u001f01/01/26\u001f\t\u001f01:00.00 AM\u001f\t"
                    + "\u001eController 0 - ChipA\u001e\t\u001fController\u001f\t\u001fInformational\u001f\t\u001fkept event\u001f\n").close();
            }
            Gui.click(program.getJMenuBar(), "Reload Event Log");
            Gui.rows(program, 1);

            Gui.click(program.getJMenuBar(), "Purge Event Log...");
            Gui.click(Gui.dialog("Purge Event Log"), choices[i]);
            if (i > 0)
            {
                // The plain Purge opens no chooser; every other choice asks for the file.
                Gui.choose("Save", saveFile);
            }
            // Whatever the choice, the table and the log are empty afterwards.
            assertEquals(0, Gui.rows(program, 0).getRowCount());
            assertEquals(0, lines(logFile));
            // Saving replaces the save file; appending adds to it
            assertEquals(choices[i], new int[] {0, 1, 1, 2}[i], lines(saveFile));
        }
        assertTrue(read(saveFile).contains("kept event"));
    }

    @Test
    public void headerClickSortsByTheColumnAndASecondClickReverses() throws Exception
    {
        agent.addEvent("Warning", "b");
        agent.addEvent("Informational", "c");
        agent.addEvent("Error", "a");
        program = (StorageManagementUtility)Gui.start().get();
        JTable table = Gui.rows(program, 3);
        JTableHeader header = table.getTableHeader();
        Rectangle column = header.getHeaderRect(5);
        String[] orders = {"abc", "cba"};

        for (int i = 0; i < orders.length; i++)
        {
            // One click inside the header of column 5, the event text. The first click sorts a, b,
            // c and the second reverses it.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, column.x + 5, column.y + 5, 1, false));
            // The click is dispatched from this thread, so the sort is given 300 ms to show.
            Thread.sleep(300);
            assertEquals(orders[i], "" + table.getValueAt(0, 5) + table.getValueAt(1, 5) + table.getValueAt(2, 5));
        }
    }

    @Test
    public void faultReplyIsReportedAndAFailedEventBecomesAnApplicationEvent() throws Exception
    {
        program = (StorageManagementUtility)Gui.start().get();
        // The database is used directly, to feed it replies the agent does not send.
        EventDatabase eventDatabase = program.databaseManager.eventDatabase;

        PrintStream out = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // getNew prints the agent's fault reply to System.out. The output is captured for this one
        // call and restored in finally, even if the call throws.
        System.setOut(new PrintStream(output, true));
        try
        {
            eventDatabase.getNew();
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(output.toString().contains("FaultDescriptor: No new event"));

        // The Event element holds no event fields. The failure becomes an Application Error event
        // from the connected controller, and the exception text goes to the log.
        eventDatabase.processNewData(new Message("<EventInfo><Event>one</Event></EventInfo>"));
        EventDescriptor event = eventDatabase.getEvent(0);
        assertEquals("Application", event.EventType);
        assertEquals("Error", event.EventLevel);
        assertEquals("Controller 0 - ChipA", event.EventSource);
        // Two digits, a colon, two digits, a dot, two digits, then AM or PM.
        assertTrue(event.EventTime.matches("\\d\\d:\\d\\d\\.\\d\\d [AP]M"));
        assertTrue(read(logFile).contains("EventDatabase Process New Event Exception"));
    }
}
