package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

public class ToolSetting {
    public String fontPath;
    public boolean active;

    /**
     * No validation: fontPath may be null, and fields remain mutable afterwards.
     */
    public ToolSetting(String fontPath, boolean active) {
        this.fontPath = fontPath;
        this.active = active;
    }
}
