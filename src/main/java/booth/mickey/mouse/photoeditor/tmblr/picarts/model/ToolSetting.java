package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

public class ToolSetting {
    public String title;
    public boolean active;

    /**
     * No validation: title may be null, and fields remain mutable afterwards.
     */
    public ToolSetting(String title, boolean active) {
        this.title = title;
        this.active = active;
    }
}
