/**
 * The column a list is sorted by, and the order: direction 1 is descending, any other value
 * ascending.
 */
public class SortDescriptor
{
    public int field;
    /**
     * Starts at 0, ascending. Because 1 - direction flips it, the value stays 0 or 1.
     */
    public int direction;
}
