/*
 * Lets the user pick an image from the device and opens ActivityUpload with its URI, while filling
 * a three-column grid with a list of apps. At creation, addSplashData either starts GetAppDataList
 * when online or rebuilds the grid from the JSON copy kept in the default SharedPreferences under
 * DATA_APP_LIST. The task parses the download into the static dataAppLists, stores it with
 * AddData, then calls setFirstAdapter, which binds the grid and resizes it to fit every row.
 * Pressing back while online shows an interstitial ad and finishes the activity once the ad closes
 * or fails to load.
 */
package art.effect.photoeditor.cartoonphotofilter.fillart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import art.effect.photoeditor.cartoonphotofilter.fillart.Activitys.ActivityUpload;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends FragmentActivity {


    /**
     * Static, so it is shared by all instances; GetAppDataList clears it before each download and
     * refills it afterwards, and setFirstAdapter binds it directly.
     */
    public static ArrayList< DataAppList> dataAppLists =new ArrayList<>();
    public  ArrayList<DataAppList> App_grid1 =new ArrayList<>();
    public  ArrayList<DataAppList> App_grid2 =new ArrayList<>();
    public String STORE_APPLIST = "applistmainapp";
    public String STORE_APPLIST2 = "applistmainapp1";
    /**
     * Key in the default SharedPreferences under which AddData stores the downloaded list as Gson
     * JSON, and from which the offline path reads it.
     */
    public static String DATA_APP_LIST = "applistmainappexit1";
    private GridView grid1;
    private ProgressDialog progressDialog;
    private ProgressBar progressbar;
    List<ArrayList< DataAppList>> viewpager_array;





    private MoreAppAdapter mAdapter;

    String TAG_DATA = "data";
    String TAG_ICON = "app_icon";
    String TAG_LINK = "app_link";
    String TAG_NAME = "app_name";
    boolean PostCall = false;
    boolean check = false;



    /**
     * Request code that onActivityResult checks to recognise the picker's reply.
     */
    private int REQUEST_SELECT_PICTURE = 1001;
    String sample_cropped_image_name = "SampleCropImage.jpeg";
    private InterstitialAd mInterstitialAd;


    private int bannerval = 0;
    private int count = 0, pos = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dem);

        grid1 = (GridView) findViewById(R.id.grid);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        addSplashData();
        progressDialog = new ProgressDialog(StartActivity.this);

        findViewById(R.id.btnPick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_SELECT_PICTURE);
            }
        });


        // Safe to show after the task has started, because onPostExecute runs on the main thread
        // and so cannot hide the bar before onCreate returns.
        if (Glob.isOnline(StartActivity.this)) {
            progressbar.setVisibility(View.VISIBLE);

        }else {
            progressbar.setVisibility(View.GONE);
        }


    }




    private void addSplashData() {

        check = true;
        if (App_grid1.size() == 0) {
            if (Glob.isOnline(StartActivity.this)) {
                new GetAppDataList(Glob.app_data_service,StartActivity.this).execute();
            } else {
                PostCall = false;
                // Offline, the grid shows the list that the last download stored under DATA_APP_LIST.
                ArrayList<DataAppList> cachedApps = GetData(StartActivity.this, DATA_APP_LIST);
                // GetData returns null when nothing has ever been stored, because getString falls
                // back to null and Gson then yields null, so the grid is left unbound.
                if (cachedApps != null) {
                    // An exception while binding or measuring is swallowed, and the grid stays
                    // empty.
                    try {
                        setSecondAdapter(StartActivity.this);
                    } catch (Exception e) {

                    }
                }
            }
        }else {
            setFirstAdapter(StartActivity.this);
        }


    }



    /**
     * Sets the grid height to one row's height plus 5 px, multiplied by the row count, so every
     * row fits without the grid scrolling inside itself. With 7 items and 3 columns, 7 % 3 is not
     * 0, so x = 7/3 = 2 by integer division, plus 1, giving 3 rows. With 3 or fewer items, rows
     * stays 0 and the single row height is used.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int columns) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        int items = listAdapter.getCount();
        int rows = 0;

        // Only the first item is measured, and every row is taken to be the same height;
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size.
        View listItem = listAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();
        totalHeight += 5;

        // a single row needs no multiplication
        if (items > columns) {
            float x = 1;
            if (items % columns == 0) {
                x = items / columns;
            }else {
                x = items/columns;
                x = x+1;
            }
            rows = (int) x;
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
        System.out.println("DD Height-" + totalHeight);


    }

    /**
     * Writes the whole list as one JSON string; commit writes synchronously, so the value is on
     * disk when this returns.
     */
    void AddData(Context context, ArrayList<DataAppList> store_array, String STORE_NAME) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();

        String json = gson.toJson(store_array);
        prefsEditor.putString(STORE_NAME, json);
        prefsEditor.commit();
    }


    /**
     * Reverses AddData; the TypeToken keeps the element type, so Gson builds DataAppList objects
     * rather than generic maps.
     */
    public static  ArrayList<DataAppList> GetData(Context context, String STORE_NAME) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = mPrefs.getString(STORE_NAME, null);
        Type type = new TypeToken<ArrayList<DataAppList>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Same as GetData, but reads a list of lists stored under the given key.
     */
    public List<ArrayList<DataAppList>> GetData1(Context context, String STORE_NAME) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = mPrefs.getString(STORE_NAME, null);
        Type type = new TypeToken<List<ArrayList<DataAppList>>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Binds the in-memory list, hides the spinner, then sizes the grid, treating it as three
     * columns.
     */
    void setFirstAdapter(Context context) {
        mAdapter = new MoreAppAdapter(this, dataAppLists);
        grid1.setAdapter(mAdapter);

        progressbar.setVisibility(View.GONE);

        setGridViewHeightBasedOnChildren(grid1, 3);

    }

    /**
     * Reads the stored list again rather than taking one from the caller.
     */
    void setSecondAdapter(Context context) {
        ArrayList<DataAppList> cachedApps = GetData(StartActivity.this, DATA_APP_LIST);
        mAdapter = new MoreAppAdapter(this, cachedApps);
        grid1.setAdapter(mAdapter);

        progressbar.setVisibility(View.GONE);
        setGridViewHeightBasedOnChildren(grid1, 3);

    }


    @Override
    public void onBackPressed() {
        // The ad is loaded with a null view, which makes the listener finish the activity after
        // the ad closes or fails; offline, the activity ends at once.
        if (Glob.isOnline(StartActivity.this)) {
            google_load(null);
        } else finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked URI is passed as a string extra named "imageUri".
        if (requestCode == REQUEST_SELECT_PICTURE && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, ActivityUpload.class);
            intent.putExtra("imageUri", data.getData().toString());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onResume() {
        super.onResume();


    }
    /**
     * Shows a dialog the user cannot cancel, then requests a new interstitial each time it is
     * called. A null view means the activity finishes once the ad closes or fails; with a non-null
     * view, the activity stays open.
     */
    public void google_load(final View view) {
        progressDialog.show();
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Glob.Interstitial);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            // The dialog is dismissed whether or not the ad could be shown.
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                progressDialog.dismiss();
            }

            public void onAdFailedToLoad(int errorCode) {
                progressDialog.dismiss();
                if (view == null) {
                    finish();
                }
            }

            public void onAdClosed() {
                if (view == null) {
                    finish();
                }
            }


            public void onAdLeftApplication() {

            }

            public void onAdOpened() {

            }
        });
    }




    /**
     * Fetches the JSON on a background thread, then parses it and binds the grid on the main
     * thread.
     */
    private class GetAppDataList extends AsyncTask<String, String, JSONObject> {
        String AppUrl;
        Context context;

        JSONArray app_JSONArray = new JSONArray();

        GetAppDataList(String appurl, Context context) {
            this.AppUrl = appurl;
            this.context= context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the lists first, so a new download does not add to the entries of an earlier
            // one.
            dataAppLists.clear();
            App_grid1.clear();
            App_grid2.clear();
            viewpager_array = new ArrayList<>();

        }

        protected JSONObject doInBackground(String... args) {
            // getting JSON string from URL
            JSONParser jParser = new JSONParser();
            // A null result makes onPostExecute do nothing, leaving the grid unbound and the
            // progress bar in its current state.
            return jParser.getJSONFromUrl(AppUrl);
        }

        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                PostCall = true;
                try {
                    // Expects an object with a "data" array whose entries hold app_name, app_link
                    // and app_icon. A missing key throws JSONException, which ends the loop:
                    // entries parsed before it stay in the list and in storage, but
                    // setFirstAdapter is never reached.
                    app_JSONArray = json.getJSONArray(TAG_DATA);
                    for (int j = 0; j < app_JSONArray.length(); j++) {
                        DataAppList dataAppList = new DataAppList();
                        JSONObject obj1 = app_JSONArray.getJSONObject(j);
                        String name = obj1.getString(TAG_NAME);
                        String link = obj1.getString(TAG_LINK);
                        String icon = obj1.getString(TAG_ICON);

                        dataAppList.setApp_Name(name);
                        dataAppList.setApp_Link(link);
                        dataAppList.setApp_ImageLink(icon);

                        dataAppLists.add(dataAppList);
                        // The list is stored after every entry, so the stored copy always matches
                        // the entries parsed so far.
                        AddData(context, dataAppLists, DATA_APP_LIST);


                    }
                    // Runs only when every entry has parsed.
                    setFirstAdapter(context);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

}
