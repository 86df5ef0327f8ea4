/**
 * One reply of the server agent.
 */
public class Message
{
    /**
     * One line of the agent's reply, without its line end.
     */
    public String response;

    public Message(String response)
    {
        this.response = response;
    }
}
