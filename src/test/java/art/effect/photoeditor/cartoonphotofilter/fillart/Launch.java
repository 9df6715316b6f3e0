/*
 * Opens the activity named by a system property under Robolectric and lets it run, then dumps what
 * it shows; nothing is asserted. The class is looked up first in this package and then in its
 * Activitys subpackage. The imageUri property is passed as an extra, and the main looper keeps
 * running until the deadline. Afterwards the visible view tree is printed one indented line per
 * view, with its id name, text, image state or item count, and the decor view is drawn into a PNG
 * file.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric plays the Android host. Opens the activity named by -Dactivity
 * (StartActivity, or ActivityUpload with -DimageUri=file:///...), lets replies arrive for a few
 * seconds, prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "StartActivity");
        String pkg = getClass().getPackage().getName();
        Class<?> type;
        try {
            // The top-level package is tried first, so a name present in both packages opens the
            // top-level class.
            type = Class.forName(pkg + "." + name);
        } catch (ClassNotFoundException e) {
            type = Class.forName(pkg + ".Activitys." + name);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Without -DimageUri the extra is null; the activity receives it either way.
        intent.putExtra("imageUri", System.getProperty("imageUri"));
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        // Defaults to 6 seconds. Idle.until gives up after 20 seconds, so a value above 20 ends in
        // its timeout error before the deadline.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 6) * 1000;
        Idle.until(() -> System.currentTimeMillis() > end);

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(root, "");
        // The decor view must already have a size after setup(), since a width or height of zero
        // makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist, because FileOutputStream does not create
        // missing directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to target/screen.png");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // NO_ID is -1, so only positive ids are looked up; a non-positive id has no resource entry
        // name.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof ImageView) {
            line.append(((ImageView) view).getDrawable() != null ? " [image]" : " [no image]");
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            line.append(" items=").append(((AdapterView<?>) view).getAdapter().getCount());
        }
        // AdapterView and RecyclerView report their item counts through different methods, hence
        // two separate checks.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            line.append(" items=").append(((RecyclerView) view).getAdapter().getItemCount());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
