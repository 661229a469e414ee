/*
 * The host is handed a BackKeyFragment together with a type string through this interface's one
 * method.
 */
package app.calverio;

public interface BackKeyInterface {
    void setSelectedFragment(BackKeyFragment selectedFragment, String fragmentType);
}
