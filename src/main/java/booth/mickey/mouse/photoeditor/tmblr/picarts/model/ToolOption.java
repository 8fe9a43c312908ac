package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

/**
 * Plain mutable holder; the constructor stores label as given, null included.
 */
public class ToolOption {
    public String label;
    public boolean selected;

    public ToolOption(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }
}
