/*
 * Keys and values sit in two parallel lists that put and clear always change together, so index i
 * of one matches index i of the other; get reads only the values.
 */
import java.util.ArrayList;

/**
 * Values kept in order, each under a key.
 */
public class ListTable
{
    private ArrayList keys = new ArrayList();
    private ArrayList values = new ArrayList();

    public void put(int index, String key, Object value)
    {
        keys.add(index, key);
        values.add(index, value);
    }

    public Object get(int index)
    {
        return values.get(index);
    }

    public int size()
    {
        return values.size();
    }

    public void clear()
    {
        keys.clear();
        values.clear();
    }
}
