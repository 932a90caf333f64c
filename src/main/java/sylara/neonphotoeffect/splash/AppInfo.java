/*
 * Plain data record for one promoted app, filled from the service's JSON and converted to and from
 * cached preference JSON by Gson through its fields.
 */
package sylara.neonphotoeffect.splash;

public class AppInfo {
    /**
     * Gson reads and writes these fields directly, so renaming one changes the cached JSON keys,
     * and lists cached earlier lose that value.
     */
    String  name, appLink,icon, accountLink;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAccountLink(String accountLink) {
        this.accountLink = accountLink;
    }
}
