package art.effect.photoeditor.cartoonphotofilter.fillart.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;

import art.effect.photoeditor.cartoonphotofilter.fillart.Glob;

import java.io.File;

public class Utils {

    /**
     * A new bitmap of the photo's size: the result, stretched over the photo at progress percent
     * opacity.
     */
    public static Bitmap applyFilter(Bitmap photo, Bitmap result, int progress) {
        Bitmap blend = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blend);
        canvas.drawBitmap(photo, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(progress * 255 / 100);
        canvas.drawBitmap(result, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()), paint);
        return blend;
    }

    /** A new file in the app's folder on external storage. */
    public static File getSaveFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Glob.app_name);
        dir.mkdirs();
        return new File(dir, "Fill Art " + System.currentTimeMillis() + ".jpg");
    }
}
