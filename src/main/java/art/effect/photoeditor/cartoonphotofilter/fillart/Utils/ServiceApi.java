package art.effect.photoeditor.cartoonphotofilter.fillart.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import art.effect.photoeditor.cartoonphotofilter.fillart.Glob;
import art.effect.photoeditor.cartoonphotofilter.fillart.Model.Submissions;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

/**
 * The art server's calls. Each answers through its handler.
 */
public class ServiceApi {
    private static final String API_URL = Glob.server + "/api/";
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

    /**
     * The client reaches a handler only through a weak reference, so a handler that nothing else
     * holds may be collected before its reply arrives. This one is held until its request has
     * finished, and hands the reply on on the same thread as the given handler would.
     */
    private static AsyncHttpResponseHandler kept(final AsyncHttpResponseHandler handler) {
        AsyncHttpResponseHandler keeper = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                handler.onSuccess(statusCode, headers, responseBytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorBytes, Throwable throwable) {
                handler.onFailure(statusCode, headers, errorBytes, throwable);
            }

            @Override
            public void onFinish() {
                pending.remove(this);
            }
        };
        pending.add(keeper);
        return keeper;
    }

    /** Opens a session; the reply's "data" is its token. */
    public static void getSession(Context context, AsyncHttpResponseHandler handler) {
        client.post(context, API_URL + "session", null, kept(handler));
    }

    /** The reply's "data" is the list of styles, the premium ones included only when asked for. */
    public static void getStyles(AsyncHttpResponseHandler handler, boolean premium) {
        RequestParams params = new RequestParams();
        params.put("premium", String.valueOf(premium));
        client.get(API_URL + "styles", params, kept(handler));
    }

    /** Uploads the photo as JPEG for one style; the reply's "data" is the submission id. */
    public static void uploadV2(Context context, Bitmap bitmap, String sessionToken, Uri imageUri, String email,
                                Long quality, String token, Long styleId, Submissions.Type type,
                                AsyncHttpResponseHandler handler) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        RequestParams params = new RequestParams();
        params.put("image", new ByteArrayInputStream(jpeg.toByteArray()), imageUri.getLastPathSegment(), "image/jpeg");
        params.put("sessionToken", sessionToken);
        params.put("email", email);
        params.put("quality", String.valueOf(quality));
        params.put("token", token);
        params.put("styleId", String.valueOf(styleId));
        params.put("type", type.name());
        client.post(context, API_URL + "upload", params, kept(handler));
    }

    /** The reply's "data" has a null imageId until the picture is painted, then its file names. */
    public static void getSubmissionResultV2(String sessionToken, Long submissionId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("sessionToken", sessionToken);
        params.put("submissionId", String.valueOf(submissionId));
        client.get(API_URL + "result", params, kept(handler));
    }
}
