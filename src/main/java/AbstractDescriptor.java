import java.lang.reflect.Field;

/**
 * Base of the descriptors. A descriptor's public fields are reached by name, through a pair table
 * in which the entry at 2*i names an XML element and the entry at 2*i+1 the field that holds it.
 */
public abstract class AbstractDescriptor
{
    /**
     * Sets the field that the pair table names for this element, parsing the value for an int
     * field. Returns false when the table does not name the element.
     */
    protected boolean parseElement(String[] lookUp, String element, String value)
    {
        // The table is read in pairs, so its length must be even.
        for (int i = 0; i < lookUp.length; i += 2)
        {
            // When an element is named twice, the first pair wins.
            if (lookUp[i].equals(element))
            {
                try
                {
                    // getField finds only public fields, including inherited ones, so every field
                    // the table names must be public.
                    Field field = getClass().getField(lookUp[i + 1]);
                    if (field.getType() == int.class)
                    {
                        // Only int values are trimmed, and text fields keep their spaces. A value
                        // that is not a number throws NumberFormatException, which this catch does
                        // not take.
                        field.setInt(this, Integer.parseInt(value.trim()));
                    }
                    else
                    {
                        // Any field that is not an int must be able to hold a String.
                        field.set(this, value);
                    }
                    return true;
                }
                catch (ReflectiveOperationException exception)
                {
                    ErrorLog.put(exception, "AbstractDescriptor Exception\nfield " + lookUp[i + 1]);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Sets the fields that the pair table names from the elements of one level of the data.
     */
    protected void parseElements(String[] lookUp, String data)
    {
        XmlData xmlData = new XmlData(data);

        while (xmlData.getNextElement())
        {
            parseElement(lookUp, xmlData.element, xmlData.elementValue);
        }
    }

    public Object getValue(String fieldName)
    {
        try
        {
            return getClass().getField(fieldName).get(this);
        }
        catch (ReflectiveOperationException exception)
        {
            ErrorLog.put(exception, "AbstractDescriptor Exception\nfield " + fieldName);
            return null;
        }
    }

    /**
     * Compares the named field of this descriptor with the same field of the other: below zero,
     * zero or above zero. Int fields compare by number, the others by their text.
     */
    public int compareFields(String fieldName, AbstractDescriptor other)
    {
        Object value = getValue(fieldName);
        Object otherValue = other.getValue(fieldName);

        if (value instanceof Integer)
        {
            // Both descriptors should be of the same class, so that the other value is an Integer
            // too.
            return ((Integer)value).compareTo((Integer)otherValue);
        }
        // A null value compares as the text "null".
        return String.valueOf(value).compareTo(String.valueOf(otherValue));
    }
}
