/*
 * Empty final class; createItems in MenuScene passes null for its one parameter slot.
 */
package Game;

public final class MenuItemTag {
}
