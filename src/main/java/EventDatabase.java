/*
 * Keeps the in-memory list of controller and application events, mirrors each new event to a log
 * file, and rebuilds the list from that file at start-up or on reload. Events arrive in two ways:
 * UpdateApplicationEvents stamps them with the current local time, and processNewData parses an
 * EventInfo reply and keeps requesting more until updateCount replies have arrived. Both paths
 * write the same separator-delimited line, and readLogFile parses that line back. The purge
 * methods move, copy or drop the log file and then clear the table through nuke. New-event pop-ups
 * are throttled through one shared PopUpBoxThread field.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

/**
 * <b>Description:</b> Event database.<br />
 * &nbsp;
 *
 * @see EventDescriptor
 */


public class EventDatabase
        extends AbstractDatabase {

    private static EventDatabase eventDatabase;
    /**
     * Event descriptors in arrival order. getEvent and getEventList hand out clones, not the
     * stored objects.
     */
    private ListTable eventTable;
    private DatabaseManager databaseManager;


    /**
     * Set instead of showing a pop-up when an event that passes the pop-up threshold arrives
     * during initialization; initializationEvents reports it afterwards.
     */
    private boolean initEvents;
    public static int EventsExpected = 0;
    /**
     * Static count of EventInfo replies received in the current batch. It is compared with
     * updateCount and reset to 0 once the batch is complete.
     */
    public static int EventsReceived = 0;
    public static int Event = 0;
    public static int CurrentEvent = 0;

    /**
     * Running key for eventTable entries. Because it is static, every instance shares it. It is
     * incremented on each put and reset to 0 only by nuke.
     */
    public static int EventTableIndex = 0;

    /**
     * Field delimiters in log lines: the ASCII unit separator encloses date, time, type, level and
     * message, while the record separator (30) encloses the optional source.
     */
    final char unitSeparator = 31;

    final char sourceSeparator = 30;
    Runnable eventDatabaseChangeHandler;

    // Used to allow at most one "new event notification" message to
    // be presented to the user regardless of how many are received
    // over any small time interval

    private volatile PopUpBoxThread popUpBoxThread = null;

    EventDatabase(DatabaseManager databaseManager) {

        super(databaseManager, "Event");
        initEvents = false;
        this.databaseManager = databaseManager;
    }

    /**
     * Builds an Application event stamped with the current local time, stores it, appends it to
     * the log and notifies listeners. The date is formatted as month/day/two-digit-year and the
     * time as hours:minutes.seconds followed by AM or PM.
     */
    public void UpdateApplicationEvents(String EventLevel, String EventMessage) {
        String month;
        String day;
        String year;
        String second;
        String minute;
        String hour;
        String ampm;
        String fillByte;

        EventDescriptor eventDescriptor;
        ControllerDescriptor controllerDescriptor;
        Date now = new Date();
        GregorianCalendar gcal = new GregorianCalendar();
        String dateSeparator = "/";

        gcal.setTime(now);

        int value = 0;

        fillByte = "";

        // Calendar.MONTH counts from 0, hence the increment; month index 6 becomes "07". Every
        // field below is zero-padded to two digits through fillByte.
        value = (gcal.get(Calendar.MONTH));
        value++;

        if (value < 10) {
            fillByte = "0";
        }
        month = fillByte + Integer.toString(value);

        fillByte = "";
        value = (gcal.get(Calendar.DAY_OF_MONTH));
        if (value < 10) {
            fillByte = "0";
        }
        day = fillByte + Integer.toString(value);

        fillByte = "";
        value = (gcal.get(Calendar.YEAR));
        // Only the last two digits of the year are kept, so a year ending in 9 becomes "09" after
        // padding.
        value = (value % 100);
        if (value < 10) {
            fillByte = "0";
        }
        year = fillByte + Integer.toString(value);

        String dateOfEvent =
                month +
                dateSeparator +
                day +
                dateSeparator +
                year;

        fillByte = "";
        // Calendar.HOUR is the 12-hour field, running 0 to 11, so the AM/PM marker added below is
        // what separates morning from afternoon; 14:05:09 is written as 02:05.09 PM.
        value = (gcal.get(Calendar.HOUR));
        if (value < 10) {
            fillByte = "0";
        }
        hour = fillByte + Integer.toString(value);

        fillByte = "";
        value = (gcal.get(Calendar.MINUTE));
        if (value < 10) {
            fillByte = "0";
        }
        minute = fillByte + Integer.toString(value);

        fillByte = "";
        value = (gcal.get(Calendar.SECOND));
        if (value < 10) {
            fillByte = "0";
        }
        second = fillByte + Integer.toString(value);

        ampm = "";
        value = gcal.get(Calendar.AM_PM);

        if (value == Calendar.AM) {
            ampm = "AM";
        } else {
            ampm = "PM";
        }

        String timeOfEvent = hour + ":" +
                             minute + "." +
                             second + " " + ampm;

        eventDescriptor = new EventDescriptor();
        // The source text names the currently selected controller, for example "Controller 0 - "
        // followed by its chip type.
        controllerDescriptor = databaseManager.getSelectedController();
        eventDescriptor.EventSource = "Controller " + Integer.toString(controllerDescriptor.controller) + " - " +
                                      controllerDescriptor.chipType;
        eventDescriptor.EventDate = dateOfEvent;
        eventDescriptor.EventTime = timeOfEvent;
        eventDescriptor.EventType = "Application";
        eventDescriptor.EventLevel = EventLevel;
        eventDescriptor.EventMessage = EventMessage;
        // Stored at position eventTable.size() under the current EventTableIndex key, which is
        // then incremented for the next entry.
        eventTable.put(eventTable.size(),
                       Integer.toString(EventTableIndex++),
                       eventDescriptor);

        // This is the record layout readLogFile expects. Each field is wrapped in a pair of
        // separators and followed by a tab, the source is wrapped in sourceSeparator, and the line
        // ends with a newline. The parser searches only for separators, so the tabs are never read
        // back.
        String LineItem = unitSeparator + eventDescriptor.EventDate + unitSeparator +
                          "\t" + unitSeparator + eventDescriptor.EventTime + unitSeparator + "\t" + sourceSeparator +
                          eventDescriptor.EventSource + sourceSeparator + "\t" + unitSeparator + eventDescriptor.EventType +
                          unitSeparator + "\t" + unitSeparator + eventDescriptor.EventLevel + unitSeparator
                          + "\t" + unitSeparator + eventDescriptor.EventMessage + unitSeparator + "\n";

        appendLogFile(LineItem);
        notifyListeners();


    }

    /**
     * Writes nothing unless logFileGen is on. The file is created if absent and opened in append
     * mode. Bytes use the platform default charset. Any exception is printed rather than thrown,
     * so the caller still stores the event and notifies listeners.
     */
    private void appendLogFile(String LineItem) {
        if (!databaseManager.storageManagementUtility.logFileGen) {
            return;
        }

        File logFile = new File(databaseManager.storageManagementUtility.logFilePath);

        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            try (FileOutputStream EventLogFileOutputStream =
                    new FileOutputStream(logFile, true)) {

                EventLogFileOutputStream.write(LineItem.getBytes());
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns a clone of the entry fetched with eventTable.get, so a caller that edits the result
     * does not change the stored event.
     */
    public synchronized EventDescriptor getEvent
            (
                    int Event
            ) {
        return ((EventDescriptor) (((EventDescriptor) (eventTable.get(Event))).clone()));
    }


    /**
     * Maps a level name to a severity rank where smaller means more severe: Disabled gives 0,
     * Error 1, Warning 2, and any other text 3. A null name throws NullPointerException at the
     * first equals call.
     */
    protected int getEventLevelValue
            (
                    String eventLevel
            ) {
        int eventLevelValue = 0;

        if (!eventLevel.equals("Disabled")) {
            eventLevelValue++;

            if (!eventLevel.equals("Error")) {
                eventLevelValue++;

                if (!eventLevel.equals("Warning")) {
                    eventLevelValue++;
                }
            }
        }

        return (eventLevelValue);
    }

    /**
     * Takes a snapshot of every event in table order, each one a clone, while holding this
     * object's lock.
     */
    public synchronized ArrayList getEventList() {
        ArrayList requestedEventList = new ArrayList();

        for (int event = 0; event < eventTable.size(); event++) {
            requestedEventList.add(((EventDescriptor) (eventTable.get(event))).clone());
        }

        return (requestedEventList);
    }

    public boolean initializationEvents() {
        return initEvents;
    }

    /**
     * The order matters here: a fresh table must exist before readLogFile fills it from disk.
     * After that, either fetching controller events begins with getNew, or, when updateCount is 0,
     * initialization completes at once.
     */
    public void initialize() {
        super.initialize();
        eventTable = new ListTable();
        if (databaseManager.storageManagementUtility.logFileGen) {
            readLogFile();

        }
        if (updateCount > 0) {
            getNew();
        }
        else {
            initializationComplete();
        }

    }

    /**
     * The null check and the thread start both run under this object's lock, so concurrent calls
     * start at most one pop-up thread.
     */
    public synchronized void newEventNotification() {
        if (popUpBoxThread == null) {
            popUpBoxThread = new PopUpBoxThread(this);
            popUpBoxThread.start();
        }
    }

//-*****************************************************************************
// Function:    nuke
//
// Args:    void
// Returns: void
//
// Description: This method removes all elements from the eventTable and resets
//    the table index to 0.
//-*****************************************************************************

    public synchronized void nuke() {
        eventTable.clear();
        EventTableIndex = 0;
        notifyListeners();
    }

    /**
     * Callers treat YES_OPTION as keep going; any other answer, including closing the dialog,
     * leads them to exit.
     */
    protected int popUpDamagedFileWarning() {
        int answer = JOptionPane.showConfirmDialog
                (
                        null,
                        "File holding the saved events appears to be damaged.\n" +
                        "If you choose to continue, the rest of the event log file will be skipped.\n" +
                        "If you choose not to continue, the application will exit back to the system.\n" +
                        "Are you sure you want to continue?",
                        "Event File Damage Warning",
                        JOptionPane.YES_NO_OPTION
                );

        return (answer);
    }

    protected synchronized void processNewData
            (
                    Message message
            ) {
        // Rank of the configured pop-up level. An event whose rank is at or below it is announced.
        // With popUpLevel Warning (2), Error (1) and Warning (2) events qualify, while any other
        // level (3) does not.
        int appEventLevel = getEventLevelValue(databaseManager.storageManagementUtility.popUpLevel);

// reject Trap messages if the system is not operating
        if (databaseManager.state != 3 && !super.initializing) {
            return;
        }

        try {
            XmlData xmlData = new XmlData(message.response);

            if (xmlData.getNextElement()) {
                // Only the first element of the response is examined. A Fault reply builds a
                // FaultDescriptor, and nothing is stored or counted for it.
                if (xmlData.element.equals("Fault")) {
                    new FaultDescriptor(xmlData.elementValue);
                }
                else if
                        (xmlData.element.equals("EventInfo")) {
                    // Whatever source the XML carried is replaced with the selected controller's
                    // text before the line is logged.
                    EventDescriptor eventDescriptor = new EventDescriptor(xmlData.elementValue);
                    ControllerDescriptor controllerDescriptor;

                    controllerDescriptor = databaseManager.getSelectedController();
                    eventDescriptor.EventSource = "Controller " + Integer.toString(controllerDescriptor.controller) +
                                                  " - " + controllerDescriptor.chipType;

                    String LineItem = unitSeparator + eventDescriptor.EventDate + unitSeparator +
                                      "\t" + unitSeparator + eventDescriptor.EventTime + unitSeparator + "\t" + sourceSeparator +
                                      eventDescriptor.EventSource + sourceSeparator + "\t" + unitSeparator + eventDescriptor.EventType +
                                      unitSeparator + "\t" + unitSeparator + eventDescriptor.EventLevel + unitSeparator
                                      + "\t" + unitSeparator + eventDescriptor.EventMessage + unitSeparator + "\n";

                    appendLogFile(LineItem);

                    eventTable.put(eventTable.size(),
                                   Integer.toString(EventTableIndex++),
                                   eventDescriptor);

                    int eventLevel = getEventLevelValue(eventDescriptor.EventLevel);


                    // During initialization, qualifying events only set initEvents, so start-up
                    // raises no pop-up per replayed event.
                    if (eventLevel <= appEventLevel) {
                        if (initializing) {
                            initEvents = true;
                        }
                        else {
                            newEventNotification();
                        }
                    }

                    // The pre-increment counts this reply before the comparison. With updateCount
                    // 3, the first and second replies each request another event; the third ends
                    // the batch by completing initialization if it is running, resetting the
                    // counter and notifying listeners once.
                    if (++EventsReceived < updateCount) {
                        getNew();
                    }
                    else {
                        if (initializing) {
                            initializationComplete();
                        }
                        EventsReceived = 0;
                        notifyListeners();
                    }
                }
            }
        }
        catch (Exception exception) {
            // A failure while parsing or storing is itself recorded as an application Error event,
            // and the raw response is passed to ErrorLog.
            UpdateApplicationEvents("Error","EventDatabase Process New Event Exception");
            ErrorLog.put
                    (
                            exception,
                            "EventDatabase Process New Event Exception\n" +
                            "Message " + message.response
                    );
        }
    }

    protected void processUpdateCountsMessage
            (
                    Message message
            ) {
        String data = message.response;

        try {
            XmlData xmlData = new XmlData(data);

            // For each element in the reply, one new event is requested when updateCount is
            // positive.
            while (xmlData.getNextElement()) {
                if (updateCount > 0) {
                    getNew();
                }
            }
        }
        catch (Exception exception) {
            UpdateApplicationEvents("Error","Event Database Process Update Counts Exception " + data);

            ErrorLog.put
                    (
                            exception,
                            "Event Database Process Update Counts Exception\n" +
                            "Controller " + data
                    );
        }
    }

    /**
     * Reads the whole log into memory, appends it to the save file, then empties the log by
     * deleting and recreating it and clears the table. The read loop advances charsRead by each
     * read's count while the reader reports data ready. An IOException during reading or writing
     * skips the delete, leaving the log and table as they were.
     */
    public void purgeWithAppendSave
            (
                    String LogFilePath,
                    String SaveFilePath
            ) {

        int fileLength = 0;
        boolean append = true;
        char[] EventLog;

        try {
            File source = new File(LogFilePath);
            File destination = new File(SaveFilePath);
            int charsRead = 0;

            fileLength = (int) (source.length());
            EventLog = new char[fileLength];
            try (FileReader EventLogFileReader = new FileReader(source);
                 FileWriter EventSaveFileWriter = new FileWriter(destination, append)) {

                while (EventLogFileReader.ready()) {
                    charsRead = charsRead + EventLogFileReader.read(EventLog, charsRead, fileLength - charsRead);
                }

                EventSaveFileWriter.write(EventLog);
            }
            source.delete();
            source.createNewFile();
            nuke();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier save file with the current log by deleting it and renaming the log onto
     * it, then starts a fresh empty log and clears the table.
     */
    public void purgeWithDeleteAndSave
            (
                    String LogFilePath,
                    String SaveFilePath
            ) {
        File save = new File(SaveFilePath);
        File source = new File(LogFilePath);


        try {
            save.delete();
            source.renameTo(save);
            source.createNewFile();
            nuke();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same as purgeWithDeleteAndSave, except that an existing save file is not deleted before the
     * rename.
     */
    public void purgeWithSave
            (
                    String LogFilePath,
                    String SaveFilePath
            ) {
        File save = new File(SaveFilePath);
        File source = new File(LogFilePath);

        try {
            source.renameTo(save);
            source.createNewFile();
            nuke();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Discards the log: it deletes the file, recreates it empty and clears the table.
     */
    public void purgeWithoutSave
            (
                    String LogFilePath
            ) {
        File source = new File(LogFilePath);

        try {
            source.delete();
            source.createNewFile();
            nuke();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds eventTable from the log file, one record per pass: date, time, optional source,
     * type, level and message, each cut out between its pair of separators. The loop ends normally
     * when no further unitSeparator is found. If an IOException is caught, the records stored so
     * far remain.
     */
    private void readLogFile() {
        int fileLength = 0;
        int startPos = 0;
        int endPos = 0;
        EventDescriptor logFileEventDescriptor;
        char[] EventLog;

        try {
            File source = new File(databaseManager.storageManagementUtility.logFilePath);

            // The buffer is sized from the file length in bytes, and charsRead advances by each
            // read's count while the reader is ready.
            fileLength = (int) (source.length());

            EventLog = new char[fileLength];

            try (FileReader EventLogFileReader = new FileReader(source)) {

                int charsRead = 0;

                while (EventLogFileReader.ready()) {
                    charsRead = (charsRead + EventLogFileReader.read(EventLog, charsRead, fileLength - charsRead));
                }
            }

            String fileStream = new String(EventLog, 0, fileLength);

            while (endPos <= fileLength) {
                logFileEventDescriptor = new EventDescriptor();

                startPos = fileStream.indexOf(unitSeparator, startPos);
                endPos = (fileStream.indexOf(unitSeparator, (startPos + 1)));
                // No opening separator left means every record has been consumed; this is the
                // normal way out of the loop.
                if (startPos < 0) {
                    break;
                }

                // An opening separator with no closing one means a truncated record. Answering yes
                // keeps the records read so far and skips the rest of the file; any
                // other answer ends the process.
                if (startPos < 0 || endPos < 0) {
                    if (popUpDamagedFileWarning() == JOptionPane.YES_OPTION) {
                        return;
                    }
                    else {
                        System.exit(0);
                    }
                }

                // Text between the separator pair: for a line beginning with a separator,
                // "07/03/09" and another separator, the date becomes "07/03/09". startPos then
                // moves past the closing separator to search for the time.
                logFileEventDescriptor.EventDate = fileStream.substring(startPos + 1, endPos);
                startPos = endPos + 1;
                startPos = (fileStream.indexOf(unitSeparator, startPos));
                endPos = (fileStream.indexOf(unitSeparator, (startPos + 1)));

                if (startPos < 0 || endPos < 0) {
                    if (popUpDamagedFileWarning() == JOptionPane.YES_OPTION) {
                        return;
                    }
                    else {
                        System.exit(0);
                    }
                }

                logFileEventDescriptor.EventTime = fileStream.substring(startPos + 1, endPos);
                startPos = endPos + 1;
                // The source field is optional, so an absent sourceSeparator leaves EventSource at
                // its default of "N/A". One found only past this record's type field belongs to a
                // later record.
                startPos = (fileStream.indexOf(sourceSeparator, startPos));

                // The event source field is optional
                if (startPos >= 0 && startPos < fileStream.indexOf(unitSeparator, endPos + 1)) {
                    endPos = (fileStream.indexOf(sourceSeparator, (startPos + 1)));
                    if (startPos < 0 || endPos < 0) {
                        if (popUpDamagedFileWarning() == JOptionPane.YES_OPTION) {
                            return;
                        }
                        else {
                            System.exit(0);
                        }
                    }

                    logFileEventDescriptor.EventSource = fileStream.substring(startPos + 1, endPos);
                }

                // endPos marks the closing sourceSeparator when a source was read, or otherwise
                // still marks the time's closing separator, so in both cases the type search
                // starts after the preceding field.
                startPos = endPos + 1;
                startPos = (fileStream.indexOf(unitSeparator, startPos));
                endPos = (fileStream.indexOf(unitSeparator, (startPos + 1)));


                if (startPos < 0 || endPos < 0) {
                    if (popUpDamagedFileWarning() == JOptionPane.YES_OPTION) {
                        return;
                    }
                    else {
                        System.exit(0);
                    }
                }

                logFileEventDescriptor.EventType = fileStream.substring(startPos + 1, endPos);


                startPos = endPos + 1;
                startPos = (fileStream.indexOf(unitSeparator, startPos));
                endPos = (fileStream.indexOf(unitSeparator, (startPos + 1)));


                if (startPos < 0 || endPos < 0) {
                    if (popUpDamagedFileWarning() == JOptionPane.YES_OPTION) {
                        return;
                    }
                    else {
                        System.exit(0);
                    }
                }

                logFileEventDescriptor.EventLevel = fileStream.substring(startPos + 1, endPos);


                startPos = endPos + 1;
                startPos = (fileStream.indexOf(unitSeparator, startPos));
                endPos = (fileStream.indexOf(unitSeparator, (startPos + 1)));


                if (startPos < 0 || endPos < 0) {
                    if (popUpDamagedFileWarning() == JOptionPane.YES_OPTION) {
                        return;
                    }
                    else {
                        System.exit(0);
                    }
                }

                logFileEventDescriptor.EventMessage = fileStream.substring(startPos + 1, endPos);

                startPos = endPos + 1;

                // The record is stored only after all fields have parsed; any damaged field
                // returns or exits before this put, so a partial record is never added.
                eventTable.put(eventTable.size(),
                               Integer.toString(EventTableIndex++),
                               logFileEventDescriptor);
            }
        }

        catch (IOException e) {
        }
    }

    /**
     * Clears the table, reloads it from the log file whether or not logFileGen is set, and then
     * notifies listeners once.
     */
    public synchronized void reloadLogFile() {
        nuke();
        readLogFile();
        notifyListeners();

    }

    /**
     * Shows one notice and then clears the owner's popUpBoxThread field so that a later
     * newEventNotification can start another. Notifications that arrive before the PopUpBox
     * constructor returns start no second thread.
     */
    private static class PopUpBoxThread
            extends Thread {
        private final EventDatabase owner;

        private PopUpBoxThread(EventDatabase owner) {
            this.owner = owner;
        }

        public void run() {
            // This is the message which will appear.
            String announcement = "New event notification";

            new PopUpBox(owner.databaseManager, announcement);
            owner.popUpBoxThread = null;
        }
    }
}
