/*
 * Each constant's ordinal is also its options-menu item id in MainActivity, so reordering
 * constants changes both the menu order and the ids.
 */
package za.co.welbetec.myopine;

/**
 * The sections of the app, each with its title, in the order the menu shows them.
 */
public enum ItemMenu {
    SCANNER(R.string.title_section1),
    PRIZES(R.string.title_section2),
    TERMS(R.string.title_section3),
    SETTINGS(R.string.title_section4);

    public final int titleRes;

    ItemMenu(int titleRes) {
        this.titleRes = titleRes;
    }
}
