/**
 <b>Description:</b> Event descriptor.<br />
 &nbsp;

 @see  EventDatabase
 */

public class    EventDescriptor

  extends       AbstractDescriptor

{

public String    EventTime;
public String	EventDate;
public String	EventSource;
public String	EventType;
public String	EventLevel;
public String	EventMessage;

public int       Event;

/**
 * Pairs of names: a sort or display index i selects entry 2i+1, so index 1 gives "EventTime". The
 * same array is passed to parseElement when reading XML.
 */
private String[] fieldNameLookUp =
  {
    "EventDate",   "EventDate",	"EventTime",   "EventTime",
    "EventSource", "EventSource",  "EventType",   "EventType",
    "EventLevel",  "EventLevel",	"EventMessage", "EventMessage",
    "Event",       "Event"
  };

public static final String[] fieldNames =
  {
    "EventDate",   "EventTime",   "EventSource",   "EventType", "EventLevel",  "EventMessage",
  };

/**
 * One sample string for each fieldNames entry, in the same order.
 */
public static final String[] maxFieldText =
  {
    "XEventDate",   "Xhh:mm:ss PM",  "Controller 0 - Sil3114r5", "XApplicationX", "XInformationalX",  
            "XEventMessageXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX",
  };

EventDescriptor
(
  String data
)

  {
    // Every constructor starts from nuke's defaults, so XML that lacks a field leaves that field's
    // default in place.
    nuke();
    parseXml(data);
  }

EventDescriptor
(
  int    Event
)

  {
    nuke();
    this.Event    = Event;
  }

EventDescriptor()
  {
    nuke();
  }

// Methods in alphabetical order

public synchronized Object  clone()
  {
    EventDescriptor newDescriptor = new EventDescriptor();
    newDescriptor.Event       = Event;
    newDescriptor.EventDate   = EventDate;
    newDescriptor.EventTime   = EventTime;
    newDescriptor.EventSource = EventSource;
    newDescriptor.EventType   = EventType;
    newDescriptor.EventLevel  = EventLevel;
    newDescriptor.EventMessage   = EventMessage;
    return(newDescriptor);
  }

/**
 * Converts the long from compareFields into -1, 0 or 1 and flips the sign when direction is 1. For
 * example, a result of 5 returns 1 normally and -1 with direction 1.
 */
public int  compare
(
  EventDescriptor      compareEvent,
  SortDescriptor sortDescriptor
)
  {
    long result = compareFields
    (
      fieldNameLookUp[(sortDescriptor.field * 2) + 1],
      compareEvent
    );
    if (sortDescriptor.direction == 1)
    {
        if (result >= 1L)
        {
          return(-1);
        }
        else if (result == 0L)
        {
          return(0);
        }
        else
        {
          return(1);
        }
    }
    else
    {
        if (result >= 1L)
        {
          return(1);
        }
        else if (result == 0L)
        {
          return(0);
        }
        else
        {
          return(-1);
        }
    }
  }

public String    getFieldName
( int fieldIndicator  /*  index of a field within the descriptor   */
)
/*  String;  text name of the field  */

  {
    return (fieldNames[fieldIndicator]);
  }

public String    getFieldValue
( int fieldIndicator
)
  {
    String value = "";
    // Seven pairs make indices 0 to 6 valid here; a larger index yields an empty string instead of
    // an exception.
    if (fieldIndicator < (fieldNameLookUp.length/2))
    {
      value += getValue(fieldNameLookUp[(fieldIndicator * 2) + 1]);
    }
    return (value);
  }

public void  nuke()
  {
    // Defaults are Event -1, source "N/A" and message "Unknown"; readLogFile relies on the "N/A"
    // when a record has no source field.
    Event                   = -1;
    EventDate               = null;
    EventTime               = null;
    EventSource 			= "N/A";
    EventType               = null;
	EventLevel				= null;
    EventMessage			= "Unknown";
  }

public synchronized void  parseXml
(
  String data
)
  {
    XmlData xmlData = new XmlData(data);

    while (xmlData.getNextElement())
    {
      parseElement
      (
        fieldNameLookUp,
        xmlData.element,
        xmlData.elementValue
      );
    }
  }

}
