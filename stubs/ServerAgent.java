/*
 * Stand-in for the server agent that runs on each host and reaches its RAID controllers. Neither
 * the agent nor the controllers can be had here, so this plays both: it has one controller per chip
 * type named on its command line (none named: no controllers), and a queue of new events, filled
 * from its standard input, one line "LEVEL MESSAGE" an event, stamped with the current date and
 * time. It answers each client on a thread of its own, one request a line and one reply a line:
 *
 *   <GetControllerCount/>                                        <ControllerCount>2</ControllerCount>
 *   <GetControllerInfo><Controller>0</Controller></GetControllerInfo>
 *                                                                <Controller>0</Controller><ChipType>ChipA</ChipType>
 *   <GetUpdateCounts/>                                           <Event>1</Event>
 *   <GetNewEvent/>                                               <EventInfo>...</EventInfo>, or a Fault when none waits
 *
 * Run: java stubs/ServerAgent.java PORT CHIPTYPE...
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerAgent
{
    private final String[] chipTypes;
    private final LinkedList<String> events = new LinkedList<String>();
    private final ArrayList<Socket> clients = new ArrayList<Socket>();
    private final ServerSocket serverSocket;
    private final Thread acceptThread;

    public static void main(String[] args) throws IOException
    {
        String[] chipTypes = new String[args.length - 1];
        System.arraycopy(args, 1, chipTypes, 0, chipTypes.length);
        ServerAgent serverAgent = new ServerAgent(Integer.parseInt(args[0]), chipTypes);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null)
        {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].length() > 0)
            {
                serverAgent.addEvent(words[0], (words.length > 1) ? words[1] : "");
            }
        }
    }

    public ServerAgent(int port, String[] chipTypes) throws IOException
    {
        this.chipTypes = chipTypes;
        serverSocket = new ServerSocket(port);
        acceptThread = new Thread()
        {
            public void run()
            {
                try
                {
                    while (true)
                    {
                        final Socket socket = serverSocket.accept();
                        synchronized (clients)
                        {
                            clients.add(socket);
                        }
                        new Thread()
                        {
                            public void run()
                            {
                                serve(socket);
                            }
                        }.start();
                    }
                }
                catch (IOException exception)
                {
                    // closed
                }
            }
        };
        acceptThread.start();
        System.out.println("ServerAgent: port " + port + ", " + chipTypes.length + " controllers");
    }

    /**
     * Queues an event of the given level, stamped with the current date and time.
     */
    public synchronized void addEvent(String level, String message)
    {
        Date now = new Date();
        events.add("<EventInfo><EventDate>" + new SimpleDateFormat("MM/dd/yy").format(now) + "</EventDate>"
            + "<EventTime>" + new SimpleDateFormat("hh:mm.ss a", Locale.US).format(now) + "</EventTime>"
            + "<EventType>Controller</EventType><EventLevel>" + level + "</EventLevel>"
            + "<EventMessage>" + message + "</EventMessage></EventInfo>");
    }

    /**
     * Stops accepting clients and drops the connected ones. The port is free again only once the
     * thread blocked in accept has seen the close, so this waits for it.
     */
    public void close() throws IOException, InterruptedException
    {
        serverSocket.close();
        acceptThread.join();
        synchronized (clients)
        {
            for (int i = 0; i < clients.size(); i++)
            {
                clients.get(i).close();
            }
        }
    }

    private void serve(Socket socket)
    {
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            String request;
            while ((request = reader.readLine()) != null)
            {
                writer.println(reply(request.trim()));
            }
        }
        catch (IOException exception)
        {
            // the client went away
        }
    }

    private synchronized String reply(String request)
    {
        Matcher controllerInfo = Pattern.compile("<GetControllerInfo><Controller>(\\d+)</Controller></GetControllerInfo>").matcher(request);

        if (request.equals("<GetControllerCount/>"))
        {
            return "<ControllerCount>" + chipTypes.length + "</ControllerCount>";
        }
        if (controllerInfo.matches() && (Integer.parseInt(controllerInfo.group(1)) < chipTypes.length))
        {
            int controller = Integer.parseInt(controllerInfo.group(1));
            return "<Controller>" + controller + "</Controller><ChipType>" + chipTypes[controller] + "</ChipType>";
        }
        if (request.equals("<GetUpdateCounts/>"))
        {
            return "<Event>" + events.size() + "</Event>";
        }
        if (request.equals("<GetNewEvent/>") && !events.isEmpty())
        {
            return events.removeFirst();
        }
        return "<Fault><FaultString>" + (request.equals("<GetNewEvent/>") ? "No new event" : "Unknown request " + request)
            + "</FaultString></Fault>";
    }
}
