package cn.jiguang.share.android.api;

/**
 * Stand-in for JShare's share parameters: what to share (1 text, 2 image, 3 URL) and its parts.
 */
public class ShareParams {
    String title;
    String text;
    String url;
    String imagePath;
    int shareType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
