package art.effect.photoeditor.cartoonphotofilter.fillart;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Glob {

    // The one server setting: the art server and the "more apps" list both live there.
    public static String server = System.getProperty("fillart.server", "https://www.deeparteffects.com");
    public static String app_data_service = server + "/apps";

    // The ad network's test ad units.
    public static String Interstitial = "ca-app-pub-3940256099942544/1033173712";
    public static String Native = "ca-app-pub-3940256099942544/2247696110";

    // The folder on external storage that saved pictures go into.
    public static String app_name = "Fill Art";

    // The last saved picture: its path and its file URI.
    public static String saved_image_path;
    public static Uri uri_path;

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
