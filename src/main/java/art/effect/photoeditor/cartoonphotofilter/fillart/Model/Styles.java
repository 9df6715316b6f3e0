package art.effect.photoeditor.cartoonphotofilter.fillart.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One art style of the server's list, with the screen's selection state.
 */
public class Styles {
    public Long id;
    public String filePath;
    public boolean isSelected;
    public boolean isProcessed;

    public static Styles fromJsonObject(JSONObject object) throws JSONException {
        Styles style = new Styles();
        style.id = object.getLong("id");
        style.filePath = object.getString("filePath");
        return style;
    }
}
