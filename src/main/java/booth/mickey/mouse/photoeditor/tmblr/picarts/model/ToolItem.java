/*
 * Mutable holder pairing a name with a selected flag.
 */
package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

public class ToolItem {
    public String name;
    public boolean selected;

    /**
     * Stores both arguments unchecked, so name may be null.
     */
    public ToolItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }
}
