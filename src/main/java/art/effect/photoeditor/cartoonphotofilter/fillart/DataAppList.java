package art.effect.photoeditor.cartoonphotofilter.fillart;

/**
 * One app of the "more apps" list. Gson stores the list under its field names.
 */
public class DataAppList {
    private String app_Name;
    private String app_Link;
    private String app_ImageLink;

    public String getApp_Name() {
        return app_Name;
    }

    public void setApp_Name(String app_Name) {
        this.app_Name = app_Name;
    }

    public String getApp_Link() {
        return app_Link;
    }

    public void setApp_Link(String app_Link) {
        this.app_Link = app_Link;
    }

    public String getApp_ImageLink() {
        return app_ImageLink;
    }

    public void setApp_ImageLink(String app_ImageLink) {
        this.app_ImageLink = app_ImageLink;
    }
}
