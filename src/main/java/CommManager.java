import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Holds one connection at a time to a server agent: the local host's agent at port 4242, or a
 * remote host's at its address and server port. Requests and replies are one line each. The agent
 * serves all the controllers of its host on one connection, so the controller to open changes
 * nothing here.
 */
public class CommManager
{
    /**
     * The connect timeout is in milliseconds, so an open gives up after 10000 ms, ten seconds.
     */
    private final int localServerPort = 4242, connectTimeout = 10000;

    private boolean verbose;
    private Socket socket;
    private BufferedReader reader;
    private PrintWriter writer;
    /**
     * Set on each open from the agent's reply, and 0 when the reply has no element.
     */
    private int controllerCount;
    /**
     * Starts empty, so getLastError never returns null.
     */
    private String lastError = "";

    // The last connection that opened, which reconnectConnection opens again
    private String lastHost;
    private int lastServerPort;

    public CommManager(StorageManagementUtility storageManagementUtility, HostConnectionManager hostConnectionManager, boolean verbose)
    {
        this.verbose = verbose;
    }

    public synchronized void closeConnection()
    {
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException exception)
            {
                ErrorLog.put(exception, "CommManager Exception\nclose");
            }
            socket = null;
        }
    }

    public int getControllerCount()
    {
        return controllerCount;
    }

    public String getLastError()
    {
        return lastError;
    }

    public int openLocalConnection(int controller)
    {
        return openConnection("localhost", localServerPort);
    }

    public int openRemoteConnection(String ipAddress, int controller, int serverPort)
    {
        return openConnection(ipAddress, serverPort);
    }

    /**
     * Replaces any open connection. Returns 0 when open, 1 when the open failed (getLastError then
     * gives the reason) and 2 when the host has no controllers, in which case it is closed again.
     */
    private synchronized int openConnection(String host, int serverPort)
    {
        Message message;

        // The earlier socket is closed first, so a failed open leaves no connection at all rather
        // than the old one.
        closeConnection();
        try
        {
            socket = new Socket();
            // Bounded by connectTimeout, so an unreachable host fails after ten seconds instead of
            // hanging.
            socket.connect(new InetSocketAddress(host, serverPort), connectTimeout);
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Auto-flush on println sends each request at once, before its reply is awaited.
            writer = new PrintWriter(socket.getOutputStream(), true);

            message = exchange("<GetControllerCount/>");
            XmlData xmlData = new XmlData(message.response);
            // Only the first element of the reply is read.
            controllerCount = xmlData.getNextElement() ? Integer.parseInt(xmlData.elementValue.trim()) : 0;
        }
        catch (Exception exception)
        {
            // valueOf turns a null message into the text "null", so lastError never becomes null.
            lastError = String.valueOf(exception.getMessage());
            System.out.println("CommManager: open of " + host + " port " + serverPort + " failed: " + lastError);
            closeConnection();
            return 1;
        }

        if (controllerCount == 0)
        {
            closeConnection();
            return 2;
        }

        // Recorded only on success, so a reconnect returns to the last host that actually opened.
        lastHost = host;
        lastServerPort = serverPort;
        return 0;
    }

    public synchronized void reconnectConnection()
    {
        if (lastHost != null)
        {
            // This replaces the current connection, even when that connection is still open.
            openConnection(lastHost, lastServerPort);
        }
    }

    /**
     * Returns the agent's reply, or null when no connection is open or the exchange failed.
     */
    public synchronized Message sendRequest(String request)
    {
        if (socket == null)
        {
            return null;
        }
        try
        {
            return exchange(request);
        }
        catch (IOException exception)
        {
            ErrorLog.put(exception, "CommManager Exception\nrequest " + request);
            // A failed exchange drops the connection, so later requests return null at once until
            // a connection is opened again.
            closeConnection();
            return null;
        }
    }

    /**
     * Callers hold this object's lock, so each reply read here belongs to the request written just
     * before it.
     */
    private Message exchange(String request) throws IOException
    {
        String response;

        if (verbose)
        {
            System.out.println("CommManager: request " + request);
        }
        writer.println(request);
        // No read timeout is set, so this waits for as long as the agent takes to answer.
        response = reader.readLine();
        if (response == null)
        {
            // End of stream means the agent closed the link. The exception lets the caller close
            // its own side.
            throw new IOException("Connection closed by the server agent");
        }
        if (verbose)
        {
            System.out.println("CommManager: reply " + response);
        }
        return new Message(response);
    }
}
