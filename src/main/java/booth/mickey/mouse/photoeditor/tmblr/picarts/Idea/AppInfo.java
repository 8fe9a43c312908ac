package booth.mickey.mouse.photoeditor.tmblr.picarts.Idea;

/**
 * One entry of the more-apps list.
 */
public class AppInfo {
    private String name;
    private String logo;
    private String packageName;
    private String image;

    public AppInfo(String name, String logo, String packageName, String image) {
        this.name = name;
        this.logo = logo;
        this.packageName = packageName;
        this.image = image;
    }

    public String getTitle() {
        return name;
    }

    public String getIconUrl() {
        return logo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImage() {
        return image;
    }
}
