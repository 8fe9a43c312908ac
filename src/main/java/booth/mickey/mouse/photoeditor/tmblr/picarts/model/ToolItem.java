package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

public class ToolItem {
    public String name;
    public boolean visible;

    /**
     * Name is stored unchecked, null allowed; both fields stay publicly writable.
     */
    public ToolItem(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }
}
