public class ErrorLog
{
    /**
     * Writes the text and the exception's stack trace to standard error.
     */
    public static void put(Exception exception, String text)
    {
        System.err.println(text);
        // The stack trace also goes to standard error, after the text.
        exception.printStackTrace();
    }
}
