/*
 * Drives ActivityUpload under Robolectric against a local ArtServer that is started once for the
 * class, opening each test on a new 2400 by 1600 single-colour JPEG. The helpers run the main
 * looper through Idle.until while styles, thumbnails or uploads arrive. The tests then check
 * visibility, toasts, started intents and the colours of preview pixels. Some tests stop and
 * restart the shared server, or put a bare HttpServer on the same port, and each leaves an
 * ArtServer running afterwards so the next test finds one.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import art.effect.photoeditor.cartoonphotofilter.fillart.Glob;
import art.effect.photoeditor.cartoonphotofilter.fillart.Idle;
import art.effect.photoeditor.cartoonphotofilter.fillart.R;
import art.effect.photoeditor.cartoonphotofilter.fillart.creation.Share_activity;
import artserver.ArtServer;

import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityUploadTest {
    /** The photo's colour; the first style's thumbnail is crimson (220, 40, 40), the second teal. */
    private static final int PHOTO = Color.rgb(40, 80, 200);
    /**
     * The colour the tests expect in the preview and in the saved file once the first style is
     * applied at full intensity.
     */
    private static final int CRIMSON_ART = Color.rgb(130, 60, 120);

    /**
     * Reassigned whenever a test restarts the server, so stopServer stops whichever instance is
     * current.
     */
    private static ArtServer server;
    private ActivityUpload activity;
    private RecyclerView styles;

    @BeforeClass
    public static void startServer() throws Exception {
        // The app builds its server URL once, from the fillart.server property, so every restart
        // below binds ArtServer.port() again.
        server = ArtServer.start(ArtServer.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openOnA2400By1600Photo() throws Exception {
        // The app's one Picasso outlives a test, but its dispatcher's looper does not.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // Setting the static field to null through reflection makes Picasso build a new instance
        // on its next use.
        picasso.set(null, null);
        BufferedImage image = new BufferedImage(2400, 1600, BufferedImage.TYPE_INT_RGB);
        Graphics2D painter = image.createGraphics();
        painter.setColor(new java.awt.Color(PHOTO));
        painter.fillRect(0, 0, 2400, 1600);
        File photo = File.createTempFile("photo", ".jpg");
        ImageIO.write(image, "jpg", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityUpload.class)
                .putExtra("imageUri", Uri.fromFile(photo).toString());
        activity = Robolectric.buildActivity(ActivityUpload.class, intent).setup().get();
        styles = activity.findViewById(R.id.recycler_view);
    }

    private void waitForStyles() {
        // Holds once the adapter exists and every item has a laid-out child, which is also true
        // for a list with no items.
        Idle.until(() -> styles.getAdapter() != null && styles.getChildCount() == styles.getAdapter().getItemCount());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int position) {
        // RecyclerView lays out its children on a later pass, so the holder is waited for; without
        // the wait, the click below would throw on null.
        Idle.until(() -> styles.findViewHolderForAdapterPosition(position) != null);
        styles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps a style and waits until the upload or the cached result is done. */
    private void tapAndWait(int position) {
        tap(position);
        // The wait needs both the status text and the upload spinner to be gone. It relies on the
        // activity hiding both when an upload ends, when it fails, and when a cached result is
        // shown.
        Idle.until(() -> view(R.id.status_text).getVisibility() == View.GONE
                && view(R.id.upload_progress).getVisibility() == View.GONE);
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) view(R.id.preview)).getDrawable()).getBitmap();
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) and allows a difference of up to
     * 6 either way for JPEG and blending rounding; alpha is not compared. For example, an expected
     * (130, 60, 120) passes against an actual (134, 57, 120), since the differences are 4, 3 and
     * 0.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
            assertTrue("colour " + Integer.toHexString(actual), Math.abs(difference) <= 6);
        }
    }

    @Test
    public void showsThePhotoTheFreeStylesWithThumbnailsAndTheNativeAdAndBackCloses() {
        waitForStyles();
        assertNotNull(((ImageView) view(R.id.preview)).getDrawable());
        assertEquals(2, styles.getAdapter().getItemCount());
        ImageView thumbnail = styles.getChildAt(1).findViewById(R.id.style);
        // Thumbnails load asynchronously, so the second one is waited for before the style spinner
        // is expected to be gone.
        Idle.until(() -> thumbnail.getDrawable() != null);
        assertEquals(View.GONE, view(R.id.load_style_progress).getVisibility());
        assertEquals("Test ad: Photo Studio", ((TextView) ((FrameLayout) view(R.id.native_ad))
                .findViewById(R.id.appinstall_headline)).getText().toString());

        view(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTappedStyleUploadsPollsAndShowsTheArtPaintedFromThePhoto() {
        waitForStyles();
        assertEquals(View.GONE, view(R.id.btnSave).getVisibility());
        tap(0);
        // The hint shows at once after the tap; the save button only appears once the painted
        // result is in.
        assertEquals(activity.getText(R.string.processing_hint), ((TextView) view(R.id.status_text)).getText());
        Idle.until(() -> view(R.id.btnSave).getVisibility() == View.VISIBLE);

        assertEquals(activity.getText(R.string.processing_download), ((TextView) view(R.id.status_text)).getText());
        // 1080 is the width of the normal-quality result, as the settings test below confirms.
        assertEquals(1080, preview().getWidth());
        assertColor(CRIMSON_ART, preview().getPixel(500, 300));
        assertEquals(View.VISIBLE, styles.getChildAt(0).findViewById(R.id.selector).getVisibility());
    }

    @Test
    public void aStyledResultShowsAgainWithoutUploadThenItsIntensityBlendsAndCancelRestoresIt() {
        waitForStyles();
        // The first tap uploads. The second tap on the same style reuses the result, so no status
        // text appears.
        tapAndWait(0);
        tap(0);
        assertEquals(View.GONE, view(R.id.status_text).getVisibility());
        // Released before the tap's reload is in, the slider blends the fresh result.
        SeekBar seekBar = (SeekBar) view(R.id.filter_intensity_seek_bar);
        seekBar.setProgress(50);
        // The activity blends when the slider is released, so onStopTrackingTouch is called by
        // hand after setProgress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // At 50 each channel is about the mean of CRIMSON_ART and PHOTO: (130+40)/2 = 85,
        // (60+80)/2 = 70 and (120+200)/2 = 160.
        assertColor(Color.rgb(85, 70, 160), preview().getPixel(500, 300));
        // After the next tap the preview is back at full strength. After the tap after that, the
        // intensity panel replaces the style list.
        tapAndWait(0);
        assertColor(CRIMSON_ART, preview().getPixel(500, 300));
        tapAndWait(0);
        assertEquals(View.VISIBLE, view(R.id.filter_intensity_layout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.chooseStyleLayout).getVisibility());

        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1920, preview().getWidth());
        assertColor(Color.rgb(85, 70, 160), preview().getPixel(500, 300));

        view(R.id.btnCancel).performClick();
        assertEquals(100, seekBar.getProgress());
        assertColor(CRIMSON_ART, preview().getPixel(500, 300));
        assertEquals(View.GONE, view(R.id.filter_intensity_layout).getVisibility());
    }

    @Test
    public void anUploadTheServerRefusesOrAnswersWithoutAnIdGivesTheNetworkToastAndThePhotoBack() throws Exception {
        waitForStyles();
        server.stop();
        // The server is restarted between loading the styles and the tap, and the upload that
        // follows is expected to fail.
        server = ArtServer.start(ArtServer.port());
        tapAndWait(1);

        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.preview).getVisibility());
        assertColor(PHOTO, preview().getPixel(500, 300));
        assertEquals(View.GONE, view(R.id.btnSave).getVisibility());

        server.stop();
        // A bare server on the same port answers every path with {"data":null}, which stands for
        // an upload reply that has no submission id.
        HttpServer noId = HttpServer.create(new InetSocketAddress("127.0.0.1", ArtServer.port()), 0);
        noId.createContext("/", exchange -> {
            byte[] body = "{\"data\":null}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noId.start();
        // Cleared so that the toast checked below can only come from this second tap.
        ShadowToast.reset();
        try {
            tapAndWait(0);
        } finally {
            // This runs even when the wait times out, so later tests still find an ArtServer on
            // the port.
            noId.stop(0);
            server = ArtServer.start(ArtServer.port());
        }
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.preview).getVisibility());
    }

    @Test
    public void withoutASessionTheStyleListStaysEmptyAndTheNetworkToastShows() throws Exception {
        // With the server down before the activity is built, no session token can arrive. The new
        // activity's list replaces styles so that its adapter can be checked afterwards.
        server.stop();
        try {
            ShadowToast.reset();
            styles = Robolectric.buildActivity(ActivityUpload.class, activity.getIntent()).setup().get()
                    .findViewById(R.id.recycler_view);
            Idle.until(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server = ArtServer.start(ArtServer.port());
        }
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(styles.getAdapter());
    }

    @Test
    public void saveWritesTheArtThenShareActivityShowsAndSharesIt() throws Exception {
        waitForStyles();
        // Saving before any style is applied does nothing: no scan broadcast is sent and no
        // activity is started.
        view(R.id.btnSave).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapAndWait(0);
        // A file where the folder should be: the write fails, and nothing is scanned or shared.
        File folder = new File(Environment.getExternalStorageDirectory(), Glob.app_name);
        assertTrue(folder.createNewFile());
        view(R.id.btnSave).performClick();
        // Idled once so that a toast posted to the main looper has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_save), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(folder.delete());
        view(R.id.btnSave).performClick();
        // The save sets Glob.saved_image_path, and its parent must be the app_name folder.
        Bitmap saved = BitmapFactory.decodeFile(Glob.saved_image_path);
        assertEquals(folder, new File(Glob.saved_image_path).getParentFile());
        assertEquals(1080, saved.getWidth());
        assertColor(CRIMSON_ART, saved.getPixel(500, 300));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, since it is the one this save sent.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(Glob.saved_image_path)), scan.getData());

        Intent[] started = new Intent[1];
        // Share_activity may start only after the save completes, so the started intent is polled
        // for.
        Idle.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Share_activity.class.getName(), started[0].getComponent().getClassName());
        Share_activity share = Robolectric.buildActivity(Share_activity.class, started[0]).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.image)).getDrawable());
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Share_activity takes the stream from Glob.uri_path, so this also checks that the save
        // set uri_path to the file URI of saved_image_path.
        assertEquals(Uri.fromFile(new File(Glob.saved_image_path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theSettingsIconOpensSettingsWhereHighQualityUploadsPremiumAt1920AndOffNormalAt1080() {
        waitForStyles();
        view(R.id.img_setting).performClick();
        Intent[] started = new Intent[1];
        Idle.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ActivitySettings.class.getName(), started[0].getComponent().getClassName());
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, started[0]).setup().get();
        // Found by the same "high_quality" key that SettingsProvider reads.
        CheckBoxPreference highQuality = (CheckBoxPreference) settings.findPreference("high_quality");

        // Ticking the checkbox writes the shared preference at once, so the next tap in the upload
        // activity sees high quality without the settings screen being closed.
        highQuality.setChecked(true);
        tapAndWait(0);
        assertEquals(activity.getText(R.string.processing_download_premium), ((TextView) view(R.id.status_text)).getText());
        assertEquals(1920, preview().getWidth());

        highQuality.setChecked(false);
        tapAndWait(1);
        assertEquals(activity.getText(R.string.processing_download), ((TextView) view(R.id.status_text)).getText());
        assertEquals(1080, preview().getWidth());
    }
}
