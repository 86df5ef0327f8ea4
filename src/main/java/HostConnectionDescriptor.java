/**
 * One entry of the connection list: the local host, or a remote host reached through its server
 * agent at ipAddress and serverPort. The strings start empty, so that a local entry can be saved.
 */
public class HostConnectionDescriptor
{
    public String alias = "";
    public String type = "";
    public String ipAddress = "";
    /**
     * Kept as the text that was typed.
     */
    public String serverPort = "";
    public int controller;
    public boolean preferred;

    private int numberOfControllers;
    private int[] etherPortAddress = new int[4];

    public void setNumberOfControllers(int numberOfControllers)
    {
        this.numberOfControllers = numberOfControllers;
    }

    /**
     * Entries are the same when their types match and, for a remote entry, their address and port.
     */
    public boolean same(HostConnectionDescriptor other)
    {
        if (!type.equals(other.type))
        {
            return false;
        }
        // Alias, controller and preferred are not compared, and any two local entries count as the
        // same.
        return type.equals("Local") || (ipAddress.equals(other.ipAddress) && serverPort.equals(other.serverPort));
    }

    public Object clone()
    {
        HostConnectionDescriptor newDescriptor = new HostConnectionDescriptor();
        newDescriptor.alias = alias;
        newDescriptor.type = type;
        newDescriptor.ipAddress = ipAddress;
        newDescriptor.serverPort = serverPort;
        newDescriptor.controller = controller;
        newDescriptor.preferred = preferred;
        newDescriptor.numberOfControllers = numberOfControllers;
        // The address array is copied, so changing the clone's address leaves this one alone.
        newDescriptor.etherPortAddress = etherPortAddress.clone();
        return newDescriptor;
    }

    /**
     * Splits a dotted IPv4 address, such as 192.168.0.10, into its four numbers and keeps them.
     * Returns false, keeping nothing, for anything else.
     */
    public boolean disassembleAndSetEtherPortAddress(String ipAddress)
    {
        int[] address = new int[4];
        // Limit -1 keeps trailing empty parts, so "10.0.0.1." gives five parts and is refused.
        String[] parts = ipAddress.split("\\.", -1);

        if (parts.length != 4)
        {
            return false;
        }
        for (int i = 0; i < 4; i++)
        {
            // One to three digits only, so signs, spaces and empty parts fail. 255 passes, and 256
            // fails below.
            if (!parts[i].matches("[0-9]{1,3}"))
            {
                return false;
            }
            address[i] = Integer.parseInt(parts[i]);
            if (address[i] > 255)
            {
                return false;
            }
        }
        // Stored only after all four parts pass, so a refused address keeps the old one.
        etherPortAddress = address;
        return true;
    }
}
