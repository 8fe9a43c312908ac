package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

public class ToolState {
    /**
     * No constructor here, so assetPath stays null until assigned.
     */
    public String assetPath;
    public boolean flagged = false;
}
