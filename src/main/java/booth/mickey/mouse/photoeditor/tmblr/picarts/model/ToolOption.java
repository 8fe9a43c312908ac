package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

/**
 * Plain mutable holder; the constructor stores color as given, null included.
 */
public class ToolOption {
    public String color;
    public boolean selected;

    public ToolOption(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }
}
