package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.model;

/**
 * A saved picture; Gson-serialised between MyWorksActivity and ImageViewsActivity.
 */
public class FileItem {
    public String path;
    public long lastModified;
}
