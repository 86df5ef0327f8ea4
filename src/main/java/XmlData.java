/**
 * Steps through the elements of one level of an XML text, such as
 * <Controller>0</Controller><ChipType>ChipA</ChipType>. The value of an element may hold nested
 * elements, which a new XmlData on that value steps through in turn.
 */
public class XmlData
{
    public String element;
    public String elementValue;

    private String data;
    private int position;

    public XmlData(String data)
    {
        this.data = data;
        position = 0;
    }

    /**
     * Sets element and elementValue to the next element of this level. Returns false at the end of
     * the text, or when the next element has no closing tag.
     */
    public boolean getNextElement()
    {
        int start, end, close;

        start = data.indexOf('<', position);
        // With no '<' left, start is -1 and this search begins at 0, but the check below still
        // returns false.
        end = data.indexOf('>', start + 1);
        if ((start == -1) || (end == -1))
        {
            return false;
        }

        element = data.substring(start + 1, end);
        close = data.indexOf("</" + element + ">", end + 1);
        if (close == -1)
        {
            return false;
        }

        elementValue = data.substring(end + 1, close);
        // Skips the closing tag, which is the name plus 3 for "</" and ">". For <A>1</A>, close is
        // 4 and position becomes 8.
        position = close + element.length() + 3;
        return true;
    }
}
