/*
 * Carries one feed post: author name, text and image link, set in the constructor and read through
 * getters. An empty link means the row shows no image.
 */
package launcher.samp.newthings.gui.twitter;

public class TwitterData {
    String mName;
    String mContent;
    String mImages;

    public TwitterData(String name, String content, String urlImages) {
        this.mName = name;
        this.mContent = content;
        this.mImages = urlImages;
    }
    public String getName() {
        return this.mName;
    }
    public String getContent() {
        return this.mContent;
    }
    public String getImages() {
        return this.mImages;
    }

}
