/**
 * The current target of the utility: the local host or a remote address, and a controller there.
 */
public class Nexus
{
    private boolean local;
    /**
     * Starts empty rather than null.
     */
    private String ipAddress = "";
    private int controller;

    /**
     * Copies all three fields, so later changes to the clone do not reach this nexus.
     */
    public Object clone()
    {
        Nexus newNexus = new Nexus();
        newNexus.local = local;
        newNexus.ipAddress = ipAddress;
        newNexus.controller = controller;
        return newNexus;
    }

    public int getController()
    {
        return controller;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public boolean getLocal()
    {
        return local;
    }

    public void setController(int controller)
    {
        this.controller = controller;
    }

    public void setIpAddress(String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public void setLocal(boolean local)
    {
        this.local = local;
    }
}
