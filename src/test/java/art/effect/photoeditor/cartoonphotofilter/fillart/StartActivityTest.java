/*
 * Robolectric tests of StartActivity against a local ArtServer, which is started once for the
 * class and stopped after it. They cover four cases: the downloaded app grid and its link taps,
 * the offline case with and without a saved list, back press online and offline, and a picked
 * photo leading to ActivityUpload. Network state is switched through the shadowed
 * ConnectivityManager. Tests wait on asynchronous work with Idle.until before they assert.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import art.effect.photoeditor.cartoonphotofilter.fillart.Activitys.ActivityUpload;
import artserver.ArtServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static ArtServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The port is read from the fillart.server system property, and is 8737 when that property
        // is unset.
        server = ArtServer.start(ArtServer.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Sets the active network: null is offline. */
    private static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The previous network is returned so that a caller can switch back online later, as the
        // offline test does.
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        return before;
    }

    private static GridView downloadedGrid() {
        GridView grid = Robolectric.buildActivity(StartActivity.class).setup().get().findViewById(R.id.grid);
        // The adapter may be attached only after the list download, so the grid is returned only
        // once it has one.
        Idle.until(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void onlineTheGridShowsTheDownloadedAppsAndATapOpensTheLink() {
        GridView grid = downloadedGrid();
        StartActivity activity = (StartActivity) grid.getContext();
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        // Besides filling the grid, the four downloaded apps are saved under DATA_APP_LIST.
        assertEquals(4, StartActivity.GetData(activity, StartActivity.DATA_APP_LIST).size());

        View cell = grid.getAdapter().getView(1, null, grid);
        ImageView icon = cell.findViewById(R.id.app_icon);
        // The icon is filled asynchronously, so the click waits until a drawable is set.
        Idle.until(() -> icon.getDrawable() != null);
        // Clicking position 1 must start an ACTION_VIEW intent for that app's link.
        cell.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.com/apps/cartoon-face"), opened.getData());
    }

    @Test
    public void offlineTheGridShowsTheCachedListAtFullHeightOrStaysEmpty() {
        // With no active network and no list saved yet, the grid gets no adapter and the progress
        // bar is hidden.
        NetworkInfo online = setNetwork(null);
        StartActivity empty = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(((GridView) empty.findViewById(R.id.grid)).getAdapter());
        assertEquals(View.GONE, empty.findViewById(R.id.progressbar).getVisibility());

        // Going back online and loading the grid once saves the list, so the next offline start
        // has something to show.
        setNetwork(online);
        downloadedGrid();
        setNetwork(null);

        StartActivity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
        GridView grid = offline.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        // Both measure specs are 0, which is UNSPECIFIED, so the cell reports its natural height.
        cell.measure(0, 0);
        // The expected height is two rows, each the cell height plus 5; for example, a 120 px cell
        // gives 2 * 125 = 250.
        assertEquals(2 * (cell.getMeasuredHeight() + 5), grid.getLayoutParams().height);
    }

    @Test
    public void backFinishesAfterTheInterstitialOnlineAndAtOnceOffline() {
        StartActivity online = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Online, back press does not finish at once. The stub interstitial closes itself on a
        // posted main-thread task, so the test waits until the activity is finishing.
        online.onBackPressed();
        assertFalse(online.isFinishing());
        Idle.until(online::isFinishing);

        setNetwork(null);
        StartActivity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
        offline.onBackPressed();
        // Offline, back press must finish the activity immediately.
        assertTrue(offline.isFinishing());
    }

    @Test
    public void aPickedPhotoOpensTheArtScreen() {
        setNetwork(null);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.btnPick).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The pick button must start a result request for any image content.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Returning RESULT_OK with the photo URI, as the picker would, must open ActivityUpload
        // with that URI as a string extra.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent art = shadow.getNextStartedActivity();
        assertEquals(ActivityUpload.class.getName(), art.getComponent().getClassName());
        assertEquals(photo.toString(), art.getStringExtra("imageUri"));
    }
}
