/*
 * A plain field holder for one more-apps entry with its name, icon url and package, which the
 * getters return as they are.
 */
package model;

/**
 * One entry of the more-apps list, read by Gson from AdManager's JSON.
 */
public class MoreApp {
    public String appName;
    public String iconUrl;
    public String packageName;

    public String getName() {
        return appName;
    }

    public String getIcon() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}
