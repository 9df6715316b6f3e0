package art.effect.photoeditor.cartoonphotofilter.fillart.Utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class ImageHelper {

    /**
     * Loads the picture behind the URI, scaled down so that its longest side is at most
     * maxSideLength. Null when it can't be read.
     */
    public static Bitmap loadSizeLimitedBitmapFromUri(Uri uri, ContentResolver contentResolver, int maxSideLength) {
        try {
            InputStream in = contentResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            float scale = (float) maxSideLength / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
