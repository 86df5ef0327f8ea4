/**
 <b>Description:</b> Controller descriptor, parsed from the agent's controller information.<br />
 &nbsp;

 @see  DatabaseManager
 */

public class    ControllerDescriptor

  extends       AbstractDescriptor

{

public int       controller;
public String    chipType;

/**
 * Each element name is followed by its field name, and those fields must stay public.
 */
private String[] fieldNameLookUp =
  {
    "Controller",  "controller",   "ChipType",    "chipType"
  };

ControllerDescriptor
(
  String data
)

  {
    parseElements(fieldNameLookUp, data);
  }

}
