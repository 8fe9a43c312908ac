package booth.mickey.mouse.photoeditor.tmblr.picarts.model;

public class ToolState {
    /**
     * No constructor here, so text stays null until assigned.
     */
    public String text;
    public boolean flagged = false;
}
