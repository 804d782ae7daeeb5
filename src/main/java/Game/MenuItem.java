/*
 * Plain holder for one menu entry's label, kind, position, frame and selected flag.
 */
package Game;

public final class MenuItem {
	public String text;
	public boolean selected;
	public int kind;
	public int x;
	public int y;
	public int frame;
	private MenuItem(MenuScene menu) {
	}
	public MenuItem(MenuScene menu, MenuItemTag tag) {
		this(menu);
	}
}
