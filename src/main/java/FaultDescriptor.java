/**
 <b>Description:</b> Fault descriptor: a fault returned by the agent in place of a reply, which is
 reported on standard output.<br />
 &nbsp;
 */

public class    FaultDescriptor

  extends       AbstractDescriptor

{

public String    faultString;

private String[] fieldNameLookUp =
  {
    "FaultString", "faultString"
  };

FaultDescriptor
(
  String data
)

  {
    parseElements(fieldNameLookUp, data);
    // Printed after parsing. A reply without FaultString prints null.
    System.out.println("FaultDescriptor: " + faultString);
  }

}
