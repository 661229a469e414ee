/* Stand-in for ShareSDK / MobSDK (not served by any registry): sharing does nothing but report back. */
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
