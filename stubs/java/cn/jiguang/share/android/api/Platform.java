package cn.jiguang.share.android.api;

/**
 * Stand-in for a JShare platform: its name as the caller gave it (QQ, Wechat, SinaWeibo, ...).
 */
public class Platform {
    private final String mName;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
