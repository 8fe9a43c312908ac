package booth.mickey.mouse.photoeditor.tmblr.picarts.CommonDataUtils.stickerview.dto;

/**
 * App configuration (Gson): a = status (1/2 ok, 3 service unavailable), c = 1 to show ads,
 * b = update info.
 */
public class AppDataDTO {
    public int a;
    public UpdateDTO b;
    public int c;

    /**
     * a = newest version code, b = update type (1 optional, 2 forced), c = message.
     */
    public static class UpdateDTO {
        public int a;
        public int b;
        public String c;
    }
}
