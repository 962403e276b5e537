package com.rentavio.tusalon.domain;

/**Object that represents an option of the drawer menu.
 *
 */
public class NavDrawerItem {
    /**
     * Menu id (100–104), which tells the options apart whatever their position.
     */
    private int id;
    private String title;
    /**
     * Drawable resource id, or -1 when the icon array has none.
     */
    private int icon;

    public NavDrawerItem(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
