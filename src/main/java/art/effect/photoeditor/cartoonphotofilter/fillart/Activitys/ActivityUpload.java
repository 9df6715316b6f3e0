/*
 * Lets the user pick an art style for a photo passed in by URI, uploads the photo to the server
 * for that style, polls until the generated image is ready and shows it, with a slider to vary the
 * effect and a save action. onCreate loads the photo, wires the views and fetches a session token,
 * and only then loads the style list into a horizontal RecyclerView. Tapping an uncached style
 * calls uploadImage, whose response starts a Timer running CheckForResultTask every 2500 ms; that
 * task fills mResultCache and the preview bitmaps, then stops itself. Tapping a cached style loads
 * its stored result instead, and isProcessing blocks taps while an upload runs. A native ad is
 * loaded into the screen on create, and an interstitial may come before the settings and share
 * screens.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart.Activitys;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import art.effect.photoeditor.cartoonphotofilter.fillart.Glob;
import art.effect.photoeditor.cartoonphotofilter.fillart.Model.Styles;
import art.effect.photoeditor.cartoonphotofilter.fillart.Model.SubmissionResult;
import art.effect.photoeditor.cartoonphotofilter.fillart.Model.Submissions;
import art.effect.photoeditor.cartoonphotofilter.fillart.R;
import art.effect.photoeditor.cartoonphotofilter.fillart.Utils.ImageHelper;
import art.effect.photoeditor.cartoonphotofilter.fillart.Utils.ServiceApi;
import art.effect.photoeditor.cartoonphotofilter.fillart.Utils.SessionHandler;
import art.effect.photoeditor.cartoonphotofilter.fillart.Utils.SettingsProvider;
import art.effect.photoeditor.cartoonphotofilter.fillart.Utils.Utils;
import art.effect.photoeditor.cartoonphotofilter.fillart.creation.Share_activity;
import art.effect.photoeditor.cartoonphotofilter.fillart.purchase.IabHelper;
import art.effect.photoeditor.cartoonphotofilter.fillart.purchase.IabResult;
import art.effect.photoeditor.cartoonphotofilter.fillart.purchase.Purchase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the main thread, the Timer thread and a background loader
 * thread; UI changes from the other threads go through runOnUiThread or View.post.
 */
public class ActivityUpload extends AppCompatActivity {
    private static final String TAG = "ActivityUpload";

    private Activity mActivity;
    /**
     * Generated results keyed by style id. An entry means that style has been processed, so
     * tapping it again reuses the stored URLs instead of uploading. Only CheckForResultTask fills
     * it, for non-print submissions, and it lasts only as long as this screen.
     */
    private HashMap<Long, SubmissionResult> mResultCache;
    private Uri mPhotoUri;
    private Bitmap mPhotoBitmap;
    /**
     * The bitmap shown in the preview and written by save. applyFilter replaces it with an
     * intensity-adjusted copy, so it can differ from mBitmapResultGenerated.
     */
    private Bitmap mBitmapResult;
    /**
     * The unmodified generated result, kept so every slider change starts again from the same
     * source instead of filtering an already filtered bitmap.
     */
    private Bitmap mBitmapResultGenerated;

    private RecyclerView mRecyclerView;
    private StyleAdapter mStyleImageAdapter;
    private ImageView mPreviewView;
    private ImageView mUploadProgressView;
    private ProgressBar mStyleProgressView;
    private ImageView mSaveBtn;
    private DownloadManager mDownloadManager;
    private SettingsProvider mSettingsProvider;
    /**
     * Obtained from SessionHandler before the style list is loaded, and sent with every upload and
     * result poll.
     */
    private String mSessionToken;

    /**
     * Token passed in by the launching Intent under "token" and forwarded unchanged to the upload
     * call.
     */
    private String mToken;
    private List<Styles> mStyles;
    /**
     * Id of the style last tapped. applyFilter looks up the cache with it, so the slider has no
     * effect until a style has been tapped and processed.
     */
    private Long mSelectedStyleId;
    private TextView mStatusText;
    /**
     * True from the start of an upload until it fails or the polling task finishes. While it is
     * true, style taps are ignored, so only one submission runs at a time.
     */
    private boolean isProcessing = false;
    /**
     * Created per successful upload; onDestroy and the polling task's finish cancel it.
     */
    private Timer mTimer;


    private View mFilterIntensityLayout;
    private SeekBar mFilterIntensitySeekBar;
    private View mChooseStyleLayout;


    private ProgressDialog progressDialog;

    private InterstitialAd mInterstitialAd;
    private IabHelper mHelper;
    private RelativeLayout coordinatorLayout;

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        progressDialog = new ProgressDialog(this);
        AppInstallAd();
        coordinatorLayout = (RelativeLayout) findViewById(R.id.coordinatorLayout);
        mSettingsProvider = new SettingsProvider(this);
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        mResultCache = new HashMap<>();
        // Both extras are read without checks. The photo URI feeds the preview, the size-limited
        // base bitmap and each upload.
        mPhotoUri = Uri.parse(getIntent().getStringExtra("imageUri"));
        mToken = getIntent().getStringExtra("token");


        // Decoded once with the longest side limited to 1920 pixels. This copy is the base image
        // for applyFilter, while uploads decode the URI again at their own limit.
        mPhotoBitmap = ImageHelper.loadSizeLimitedBitmapFromUri(mPhotoUri, getContentResolver(), 1920);
        if (mPhotoBitmap == null) {
            Toast.makeText(this, getText(R.string.error_general), Toast.LENGTH_SHORT).show();
            finish();
        }

        mChooseStyleLayout = findViewById(R.id.chooseStyleLayout);
        mFilterIntensityLayout = findViewById(R.id.filter_intensity_layout);
        mFilterIntensityLayout.setVisibility(View.GONE);
        mStatusText = (TextView) findViewById(R.id.status_text);
        mStatusText.setVisibility(View.GONE);
        mFilterIntensitySeekBar = (SeekBar) findViewById(R.id.filter_intensity_seek_bar);
        // The filter runs once per drag, when the thumb is released, using the last value seen in
        // onProgressChanged. setProgress calls made elsewhere in this class also update
        // savedProgress.
        mFilterIntensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int savedProgress;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                savedProgress = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                applyFilter(savedProgress);
            }

        });
        // Apply keeps whatever intensity the preview currently shows and just swaps the slider
        // panel back for the style list.
        findViewById(R.id.btnApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterIntensityLayout.setVisibility(View.GONE);
                mChooseStyleLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns the preview to the value 100, the same value a tap on a cached
                // style sets. It also moves the slider to match, so the next drag starts there.
                applyFilter(100);
                mFilterIntensitySeekBar.setProgress(100);
                mFilterIntensityLayout.setVisibility(View.GONE);
                mChooseStyleLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.img_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, the settings screen opens only after the interstitial closes or fails to
                // load; offline it opens directly.
                if (Glob.isOnline(ActivityUpload.this)) {
                    google_load(findViewById(R.id.img_setting));
                } else {
                    Intent intent = new Intent(ActivityUpload.this, ActivitySettings.class);
                    startActivity(intent);
                }

            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        mActivity = ActivityUpload.this;

        mPreviewView = (ImageView) findViewById(R.id.preview);
        mPreviewView.setImageURI(mPhotoUri);
        mStyleProgressView = (ProgressBar) findViewById(R.id.load_style_progress);

        mUploadProgressView = (ImageView) findViewById(R.id.upload_progress);

        GlideDrawableImageViewTarget imagePreview = new GlideDrawableImageViewTarget(mUploadProgressView);
        Glide.with(getApplicationContext()).load(R.drawable.loading).into(imagePreview);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        mSaveBtn = (ImageView) findViewById(R.id.btnSave);
        mSaveBtn.setVisibility(View.GONE);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a result bitmap exists, so taps before the first result
                // loads, or after a failed download, are ignored.
                if (mBitmapResult != null) {
                    Bundle eventData = new Bundle();
                    eventData.putString("action", "save");
                    if (saveImage(getBitmapResult())) {
                        Snackbar.make(coordinatorLayout, getString(R.string.save_hint), Snackbar.LENGTH_LONG).show();
                    }

                }
            }
        });

        mStyleProgressView.setVisibility(View.VISIBLE);

        // The style list is requested only after a session token arrives. Until mSessionToken is
        // set the RecyclerView has no adapter, so no style can be tapped or uploaded. On failure
        // the spinner stays visible and only a toast is shown.
        final SessionHandler sessionHandler = new SessionHandler(this);
        sessionHandler.getSessionToken(new SessionHandler.GetSessionCallback() {
            @Override
            public void onTokenReceived(boolean success) {
                if (success) {
                    mSessionToken = sessionHandler.getSessionToken();
                    loadStyles();
                } else {
                    Toast.makeText(mActivity, getText(R.string.error_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        mHelper = new IabHelper(mActivity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // The billing setup result is only logged; nothing else on this screen waits for it.
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           Log.d(TAG, "Setup finished.");

                                           if (!result.isSuccess()) {
                                               Log.e(TAG, "Problem setting up in-app billing: " + result);
                                           }


                                       }
                                   });

    }

    /**
     * Shows a blocking progress dialog, requests an interstitial and then goes on to the screen
     * that matches the view it was called with. mSaveBtn leads to Share_activity with
     * FLAG_ACTIVITY_CLEAR_TOP, and the settings icon leads to ActivitySettings. The next screen
     * opens when the ad is closed, or at once if the ad fails to load; any other view only shows
     * the ad.
     */
    public void google_load(final View view) {

        progressDialog.show();

        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);


        // A new InterstitialAd is built on each call, so every save or settings tap makes a fresh
        // ad request.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Glob.Interstitial);
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // If the ad reports not loaded here, the dialog still closes but no screen opens,
                // because navigation happens only in onAdClosed or onAdFailedToLoad.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();

                }
                progressDialog.dismiss();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                progressDialog.dismiss();
                if (view == mSaveBtn) {
                    Intent intent = new Intent(ActivityUpload.this, Share_activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (view != null && view == findViewById(R.id.img_setting)) {
                    Intent intent = new Intent(ActivityUpload.this, ActivitySettings.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdClosed() {
                if (view == mSaveBtn) {
                    Intent intent = new Intent(ActivityUpload.this, Share_activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (view != null && view == findViewById(R.id.img_setting)) {
                    Intent intent = new Intent(ActivityUpload.this, ActivitySettings.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }


        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops result polling when the screen goes away. mTimer is null if no upload has
        // succeeded yet.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * This writes the bitmap into the app folder on external storage, records the path in Glob,
     * registers the file with the media scanner, and then moves on to Share_activity. A failed
     * write shows the save error instead and returns false.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + Glob.app_name);
        myDir.mkdirs();

        // The millisecond timestamp gives each name its own value, for example "Fill Art
        // 12345.png" inside the app folder, so repeated saves never overwrite each other.
        String fname = "Fill Art " + System.currentTimeMillis() + ".png";
        File file = new File(myDir, fname);
        // Glob receives the path before the write, so it already points at the new file even when
        // the write fails.
        Glob.saved_image_path = file.getPath();
        Glob.uri_path = Uri.parse(Glob.saved_image_path);

        if (file.exists())
            file.delete();
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 80.
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getText(R.string.error_save), Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The path is rebuilt as a file Uri, replacing the plain-path Uri set above, and the scan
        // broadcast carries it as its data.
        Glob.uri_path = Uri.fromFile(new File(Glob.saved_image_path));
        i.setData(Glob.uri_path);
        sendBroadcast(i);

        // Online, the share screen opens only after the interstitial. The method still returns
        // true at once, so the Snackbar in the save click shows first.
        if (Glob.isOnline(this)) {
            google_load(mSaveBtn);
        } else {
            Intent intent = new Intent(this, Share_activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Returns the current preview bitmap, including any intensity change from the slider;
     * useWatermark is queried on each save.
     */
    private Bitmap getBitmapResult() {
        mSettingsProvider.useWatermark();
        return mBitmapResult;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * Sets the long-side limit for NORMAL and PREMIUM uploads; PRINT uploads always use 1920.
     */
    private int getImageMaxSideLength() {
        if (mSettingsProvider.useHighQuality()) {
            return 1920;
        } else {
            return 1080;
        }
    }

    /**
     * Recomputes the preview from the original photo and the untouched generated bitmap at the
     * given slider value. It does nothing unless the selected style has a cached result and a
     * result bitmap is loaded. A drag during an upload, or after a failed download, therefore
     * leaves the preview alone.
     */
    private void applyFilter(int progress) {
        SubmissionResult submissionResult = mResultCache.get(mSelectedStyleId);
        if (submissionResult == null) {
            return;
        }
        if (mBitmapResult != null) {
            mBitmapResult = Utils.applyFilter(mPhotoBitmap, mBitmapResultGenerated, progress);
            mPreviewView.setImageBitmap(mBitmapResult);
        }

    }

    /**
     * Fills mStyles from the "data" array of the response, one Styles per element, and only then
     * installs the adapter. A parse error shows the network toast. The spinner is hidden on
     * success, on a parse error and on an HTTP failure alike, and the premium flag is passed along
     * with the request.
     */
    private void loadStyles() {
        // Replaced on each call. The adapter reads this list directly, so it must be filled before
        // setAdapter.
        mStyles = new ArrayList<>();
        ServiceApi.getStyles(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                final String response = new String(responseBytes);
                Log.d(TAG, "getStyles statusCode: " + statusCode);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        mStyles.add(Styles.fromJsonObject(jsonArray.getJSONObject(i)));
                    }

                    mStyleImageAdapter = new StyleAdapter();
                    mRecyclerView.setAdapter(mStyleImageAdapter);


                } catch (Exception e) {
                    Toast.makeText(mActivity, getText(R.string.error_network), Toast.LENGTH_SHORT).show();
                } finally {
                    mStyleProgressView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorBytes, Throwable throwable) {
                Toast.makeText(mActivity, getText(R.string.error_network), Toast.LENGTH_SHORT).show();
                mStyleProgressView.setVisibility(View.GONE);
            }
        }, mSettingsProvider.hasPremium());

    }

    /**
     * Swaps the preview for the loading animation, blocks style taps, decodes the photo at the
     * size for the submission type and uploads it. The server answers with a submission id in
     * "data", which starts CheckForResultTask polling. Worked example: with high quality on,
     * onClick passes PREMIUM and getImageMaxSideLength gives 1920; with it off, NORMAL gives 1080.
     */
    private void uploadImage(Long styleId, Submissions.Type type) {
        mUploadProgressView.setVisibility(View.VISIBLE);
        mStatusText.setVisibility(View.VISIBLE);
        mStatusText.setText(getText(R.string.processing_hint));

        mPreviewView.setVisibility(View.GONE);

        isProcessing = true;
        processingStarted = true;
        invalidateOptionsMenu();
        Bitmap bitmap = null;
        if (type.equals(Submissions.Type.PRINT)) {
            bitmap = ImageHelper.loadSizeLimitedBitmapFromUri(mPhotoUri, getContentResolver(), 1920);
        } else {
            bitmap = ImageHelper.loadSizeLimitedBitmapFromUri(mPhotoUri, getContentResolver(), getImageMaxSideLength());
        }

        ServiceApi.uploadV2(mActivity, bitmap, mSessionToken, mPhotoUri, null, 16L, mToken, styleId, type, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                final String response = new String(responseBytes);
                Log.d(TAG, "upload statusCode: " + statusCode);

                try {
                    JSONObject object = new JSONObject(response);
                    Long submissionId = object.getLong("data");
                    // The first poll comes after 2500 ms, then every 2500 ms, until the task's
                    // finish() cancels the timer.
                    mTimer = new Timer();
                    // Poll the server for the finished artwork
                    mTimer.scheduleAtFixedRate(new CheckForResultTask(submissionId, styleId, type), 2500, 2500);
                } catch (JSONException e) {
                    // A body without a numeric "data" is treated like an HTTP failure, so the UI
                    // is restored and isProcessing is cleared.
                    onFailure(statusCode, headers, responseBytes, e);
                }
            }

            // This overload restores the preview but leaves the status text visible.
            @Override
            public void onFailure(Throwable error) {
                Log.e(TAG, "error uploading image");
                isProcessing = false;
                mUploadProgressView.setVisibility(View.GONE);
                mPreviewView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorBytes, Throwable throwable) {
                Log.d(TAG, "upload statusCode: " + statusCode);
                isProcessing = false;
                mUploadProgressView.setVisibility(View.GONE);
                mStatusText.setVisibility(View.GONE);
                mPreviewView.setVisibility(View.VISIBLE);
                Toast.makeText(mActivity, getText(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Item count and binding both come straight from mStyles, so a change to that list needs a
     * notify call before it shows.
     */
    private class StyleAdapter extends RecyclerView.Adapter<StyleHolder> {

        @Override
        public StyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.list_item_style, parent, false);
            return new StyleHolder(view);
        }

        @Override
        public void onBindViewHolder(StyleHolder holder, int position) {
            Styles style = mStyles.get(position);
            holder.bindSubmission(style);
        }

        @Override
        public int getItemCount() {
            return mStyles.size();
        }
    }

    /**
     * Each row holds its bound style and handles its own taps. mLastSelectedStyleId is kept per
     * holder and is set from the shared mSelectedStyleId just before a tap changes it.
     */
    private class StyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView styleImageView;
        private ImageView selectorImageView;
        private Styles mStyle;
        private Long mLastSelectedStyleId;


        public StyleHolder(View itemView) {
            super(itemView);
            styleImageView = (ImageView) itemView.findViewById(R.id.style);
            selectorImageView = (ImageView) itemView.findViewById(R.id.selector);
            itemView.setOnClickListener(this);
        }

        /**
         * A style with a cached result shows the generated image as its thumbnail; any other style
         * shows its own image from the server. A selected processed style gets the art_fader
         * overlay, a selected unprocessed one gets a check mark, and an unselected one gets none.
         * isProcessed is only ever set to true here.
         */
        public void bindSubmission(Styles style) {
            mStyle = style;
            SubmissionResult submissionResult = mResultCache.get(mStyle.id);
            if (submissionResult != null) {
                Picasso.with(mActivity).load(submissionResult.filePath).into(styleImageView);
            } else {

                String url = Glob.server + "//images/styles/" + mStyle.filePath;
                Log.e("load", url);

                Picasso.with(mActivity).load(url).into(styleImageView);

            }
            if (mResultCache.containsKey(mStyle.id)) {
                mStyle.isProcessed = true;
            }


            if (mStyle.isSelected) {
                selectorImageView.setVisibility(View.VISIBLE);
                if (mStyle.isProcessed) {
                    selectorImageView.setImageResource(R.drawable.art_fader);
                } else {
                    selectorImageView.setImageResource(R.drawable.check_circle);
                }
            } else {
                selectorImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Clears every flag before setting the tapped one, so exactly one style is marked; the
         * full rebind then redraws all overlays.
         */
        private void setSelection(int pos) {
            for (Styles mStyle1 : mStyles) {

                mStyle1.isSelected = false;
            }

            mStyles.get(pos).isSelected = true;
            mStyleImageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick");
            if (mStyle != null && !isProcessing) {
                mLastSelectedStyleId = mSelectedStyleId;
                mSelectedStyleId = mStyle.id;
                setSelection(getAdapterPosition());
                final SubmissionResult submissionResult = mResultCache.get(mStyle.id);

                if (submissionResult != null) {


                    // The slider is reset to 100 to match a freshly loaded result that has not
                    // been filtered.
                    mFilterIntensitySeekBar.setProgress(100);
                    mUploadProgressView.setVisibility(View.VISIBLE);
                    mPreviewView.setVisibility(View.GONE);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The loaded bitmap goes into both fields, so the slider starts
                                // from this result. On failure mBitmapResult is null and the
                                // preview is cleared.
                                mBitmapResult = Picasso.with(mActivity).load(submissionResult.filePath).get();
                                mBitmapResultGenerated = mBitmapResult;
                            } catch (IOException e) {
                                mBitmapResult = null;
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mPreviewView.setImageBitmap(mBitmapResult);
                                    mUploadProgressView.setVisibility(View.GONE);
                                    mPreviewView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }).start();
                    // A second tap on the same row assigns the same Long object from mStyle.id, so
                    // this check passes and the slider panel replaces the style list.
                    if (mLastSelectedStyleId == mSelectedStyleId) {
                        mFilterIntensityLayout.setVisibility(View.VISIBLE);
                        mChooseStyleLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    callAppRater();
                    if (mSettingsProvider.useHighQuality()) {
                        uploadImage(mSelectedStyleId, Submissions.Type.PREMIUM);
                    } else {
                        uploadImage(mSelectedStyleId, Submissions.Type.NORMAL);
                    }
                }
            }
        }

    }

    /**
     * Runs on the Timer thread every 2500 ms and asks the server about one submission. While
     * "data" has a null imageId nothing changes and the next tick asks again. A ready result is
     * either downloaded to a file (PRINT) or cached and shown, and then finish stops the polling.
     */
    private class CheckForResultTask extends TimerTask {
        private Long mSubmissionId;
        private Long mStyleId;
        private Submissions.Type mType;

        public CheckForResultTask(Long submissionId, Long styleId, Submissions.Type type) {
            mSubmissionId = submissionId;
            mStyleId = styleId;
            mType = type;
        }

        @Override
        public void run() {
            Log.d(TAG, "checkForResultTask");

            ServiceApi.getSubmissionResultV2(mSessionToken, mSubmissionId, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    final String response = new String(responseBytes);
                    Log.d(TAG, "getSubmissionResult statusCode: " + statusCode);

                    try {
                        // The status text is changed through post so the change runs on the main
                        // thread; the message depends on the submission type.
                        mStatusText.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mType.equals(Submissions.Type.PREMIUM)) {
                                    mStatusText.setText(getText(R.string.processing_download_premium));
                                } else if (mType.equals(Submissions.Type.PRINT)) {
                                    mStatusText.setText(getText(R.string.processing_download_print));
                                } else {
                                    mStatusText.setText(getText(R.string.processing_download));
                                }
                            }
                        });


                        // A missing "data" object or missing path fields throw here and land in
                        // the catch, which shows an error and stops polling.
                        JSONObject object = new JSONObject(response).getJSONObject("data");
                        if (!object.isNull("imageId")) {
                            String filepathWaterMark = object.getString("filePathWaterMark");
                            String filepath = object.getString("filepath");
                            // Both paths are turned into full URLs under the server's generated
                            // images folder.
                            filepath = Glob.server + "//images/generated/" + filepath;
                            filepathWaterMark = Glob.server + "//images/generated/" + filepathWaterMark;
                            // PRINT results go straight to the DownloadManager, with a completion
                            // notification, and are saved to the file from Utils.getSaveFile. They
                            // are not cached or shown, and the return skips the preview update.
                            if (mType.equals(Submissions.Type.PRINT)) {
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filepath));
                                request.setVisibleInDownloadsUi(false);
                                request.allowScanningByMediaScanner();
                                request.setTitle("Deep Art Effects");
                                request.setDescription("Artwork - Print Quality Download");
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationUri(Uri.fromFile(Utils.getSaveFile()));
                                mDownloadManager.enqueue(request);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mActivity, getText(R.string.download_hint), Toast.LENGTH_SHORT).show();
                                        // This finish resolves to the task's own method, which
                                        // restores the UI and cancels the timer, not to the
                                        // Activity's finish.
                                        finish();
                                    }
                                });
                                return;
                            }
                            final SubmissionResult submissionResult = new SubmissionResult();
                            submissionResult.filePath = filepath;
                            submissionResult.filePathWaterMark = filepathWaterMark;
                            // Caching by style id lets later taps on this style reuse the result
                            // without another upload.
                            mResultCache.put(mStyleId, submissionResult);

                            try {
                                // Downloaded synchronously inside the callback. A failure leaves
                                // mBitmapResult null, so save and applyFilter do nothing until
                                // another result loads.
                                mBitmapResult = Picasso.with(mActivity).load(submissionResult.filePath).get();
                                mBitmapResultGenerated = mBitmapResult;
                            } catch (IOException e) {
                                mBitmapResult = null;
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    mPreviewView.setImageBitmap(mBitmapResult);
                                    // Rebinding the list switches this style's thumbnail to the
                                    // generated image and its overlay to the processed one.
                                    mStyleImageAdapter.notifyDataSetChanged();
                                    finish();
                                }
                            });
                        }
                    } catch (final Exception e) {
                        // Any parse or download error ends polling for this submission, with no
                        // further request for it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, "An error occurred while processing your image. Try again later.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                }

                // Failed polls are ignored, so the next tick simply tries again.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorBytes, Throwable throwable) {
                }
            });

        }

        /**
         * Resets the screen after every outcome: success, print download or error. It shows the
         * save button even if no bitmap was loaded, in which case the save click does nothing.
         */
        private void finish() {
            isProcessing = false;
            mSaveBtn.setVisibility(View.VISIBLE);
            mStatusText.setVisibility(View.GONE);
            mUploadProgressView.setVisibility(View.GONE);
            mPreviewView.setVisibility(View.VISIBLE);
            // The timer is cancelled, which stops further runs and ends its thread. Until this
            // point a tick whose result is not ready simply lets the next tick poll again.
            mTimer.cancel();
        }
    }

    private boolean processingStarted = false;


    /**
     * Back closes the screen directly; onDestroy then cancels any running poll.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void callAppRater() {
    }


    /**
     * Requests one native app install ad. When it arrives, the ad view replaces whatever the
     * native_ad frame holds. A failed load is ignored, and the frame keeps its current content.
     */
    public void AppInstallAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, Glob.Native);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                FrameLayout frameLayout =
                        (FrameLayout) findViewById(R.id.native_ad);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);
                populateAppInstallAdView(nativeAppInstallAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view, then fills the headline, body, button text and
     * icon. The large image is set only when the ad supplies at least one, and the first one is
     * used. setNativeAd comes last, so the ad view is bound after its assets are in place.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeAppInstallAd);
    }
}
