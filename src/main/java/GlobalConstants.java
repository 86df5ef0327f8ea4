/**
 * Shared by the dialogs and the connection manager. None of its implementers reads a constant from
 * it, so it holds none.
 */
public interface GlobalConstants
{
}
