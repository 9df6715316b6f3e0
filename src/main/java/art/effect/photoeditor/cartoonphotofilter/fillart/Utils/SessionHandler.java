/*
 * Requests a session from the art server and stores the "data" string of the JSON reply as the
 * token, then reports success or failure to the callback. The getter without arguments returns
 * null until a request has succeeded. A later failed request leaves the earlier token in place.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart.Utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the art server for a session token and keeps it.
 */
public class SessionHandler {
    private Context mContext;
    private String mSessionToken;

    public interface GetSessionCallback {
        void onTokenReceived(boolean success);
    }

    public SessionHandler(Context context) {
        mContext = context;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void getSessionToken(final GetSessionCallback callback) {
        ServiceApi.getSession(mContext, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                try {
                    // A reply that is not JSON, or that has no "data", throws before the field is
                    // assigned.
                    mSessionToken = new JSONObject(new String(responseBytes)).getString("data");
                    callback.onTokenReceived(true);
                } catch (JSONException e) {
                    callback.onTokenReceived(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorBytes, Throwable throwable) {
                callback.onTokenReceived(false);
            }
        });
    }
}
