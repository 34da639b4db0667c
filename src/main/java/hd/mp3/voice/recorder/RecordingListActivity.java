/*
 * List screen for saved recordings. It also sets the default Realm configuration, so later
 * Realm.getDefaultInstance calls in DBHelper and RecorderService open this same database. onCreate
 * initializes Realm and ads, asks for missing permissions on API 23+, and builds the views. It
 * then binds an adapter over all Recording rows, newest first, shows either the list or the empty
 * state, and fills in a default save location and preference defaults. onResume refreshes the list
 * and empty state, onPause stops any playback, and onDestroy closes the Realm instance the adapter
 * reads from.
 */
package hd.mp3.voice.recorder;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kobakei.ratethisapp.RateThisApp;

import hd.mp3.voice.recorder.Models.Recording;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class RecordingListActivity extends AppCompatActivity {

    /**
     * Requested on devices below API 33, where storage access uses the external storage
     * permissions.
     */
    public static String[] storage_permissions = {

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,


    };

    /**
     * From API 33, READ_MEDIA_AUDIO takes the place of the storage permissions.
     */
    public static String[] storage_permissions_33 = {

            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.RECORD_AUDIO,

    };

    private RecyclerView recyclerViewRecordings;
    private RecordingAdapter recordingAdapter;
    private LinearLayout emptyStateLayout;
    private Toolbar toolbar;
    private Realm realm;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Matched in onRequestPermissionsResult to pick out this activity's request.
     */
    private int RECORD_AUDIO_REQUEST_CODE = 123;
    private boolean showAds = true;
    private boolean isFirstTime = false;
    private boolean isFirstOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recording_list);

        Log.v("Voice Recorder", "RecordingListActivity onCreated Called");

        // Realm.init must precede both setDefaultConfiguration and the getDefaultInstance call in
        // setAdaptertoRecyclerView.
        Realm.init(this);

        // Setup Realm database
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("HDMP3VoiceRecorder.realm")
                .schemaVersion(0)
                .build();

        Realm.setDefaultConfiguration(config);

        MobileAds.initialize(this);

        // isFirstTime() clears the stored flag as it reads it, so only the first read ever sees
        // true; the value is kept here because later calls return false.
        isFirstTime = isFirstTime();

        isFirstOpen = true;

        // Setup FAB to start RecorderActivity
        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), RecorderActivity.class);
                // Passes the current row count to RecorderActivity.
                i.putExtra("NUMBER_OF_RECORDINGS", recordingAdapter.getItemCount());
                startActivity(i);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissionToRecordAudio();
        }

        // Order matters: initViews assigns recyclerViewRecordings, which setAdaptertoRecyclerView
        // needs, and checkEmptyState needs the adapter that call creates.
        initViews();
        setAdaptertoRecyclerView();
        checkEmptyState();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // An empty string means no location has been chosen; the default is the same directory
        // RecorderService creates under the app's external files directory.
        if (sharedPrefs.getString("key_recordings_save_location", "").equals("")) {
            SharedPreferences.Editor shareEditor = sharedPrefs.edit();

            Log.v("APP", "getExternalFilesDir: " + getExternalFilesDir(null));

            // Use default location or use one set in settings
            shareEditor.putString("key_recordings_save_location", getExternalFilesDir(null) + "/HD_MP3_Voice_Recorder/Audios");
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the log below already sees the new value.
            shareEditor.apply();
        }

        Log.v("Voice Recorder", "Start Recording Location: " + sharedPrefs.getString("key_recordings_save_location", ""));

        // Load Default Settings
        PreferenceManager.setDefaultValues(this, R.xml.pref_main, false);

        RateThisApp.onCreate(this);
        // Custom condition: 1 day and 2 launches
        RateThisApp.Config rateConfig = new RateThisApp.Config(1, 2);
        RateThisApp.init(rateConfig);

    }

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.recording_list_activity_title));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);


        recyclerViewRecordings = findViewById(R.id.recyclerViewRecordings);

        recyclerViewRecordings.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Fixed size lets RecyclerView skip re-measuring itself when item content changes.
        recyclerViewRecordings.setHasFixedSize(true);

        emptyStateLayout = findViewById(R.id.emptySateLayout);

        recyclerViewRecordings.addItemDecoration(new DividerItemDecoration(recyclerViewRecordings.getContext(), DividerItemDecoration.VERTICAL));

        mAdView = findViewById(R.id.bannerAdView);
        // showAds is true from its declaration; when false the banner is hidden instead of loaded.
        if (showAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else{
            mAdView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        Log.v("RECORDER", "OnRESUME CALLED");

        if (recordingAdapter != null) {
            // Rebinds every row so recordings saved while another screen was showing appear; the
            // RealmResults behind the adapter is live and already holds them.
            recordingAdapter.notifyDataSetChanged();
            Log.v("RECORDER", "adapter called");
        }

        checkEmptyState();

        // This call returns false, since onCreate already cleared the flag, and writes nothing.
        Log.v("Voice Recorder", "First Time Use: " + isFirstTime());

        isFirstOpen = false;

        if (isFirstTime) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.v("Voice Recorder", "onPause called...");

        // recordingAdapter is set in onCreate, so it is not null here.
        if (recordingAdapter.isPlaying) {

            recordingAdapter.stopPlaying();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in setAdaptertoRecyclerView; its results can't be read after
        // this.
        realm.close();
    }

    /**
     * Reads first_time_use with default true and, when it is true, stores false, so it returns
     * true only until that stored false is read.
     */
    boolean isFirstTime() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean firstTime = sharedPref.getBoolean("first_time_use", true);

        if (firstTime) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("first_time_use", false);
            editor.apply();
            return true;
        } else return false;
    }

    private void checkEmptyState() {
        // Check if the RecyclerView is empty
        if (recordingAdapter.getItemCount() == 0) {

            emptyStateLayout.setVisibility(View.VISIBLE);
            recyclerViewRecordings.setVisibility(View.GONE);

        } else {
            recyclerViewRecordings.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
        }
    }

    private void setAdaptertoRecyclerView() {
        // This instance stays open for the adapter's whole life and is closed in onDestroy.
        realm = Realm.getDefaultInstance();

        // Results are sorted by dateCreated in descending order
        RealmResults<Recording> sortedRecordings = realm.where(Recording.class).findAll().sort("dateCreated", Sort.DESCENDING);

        recordingAdapter = new RecordingAdapter(sortedRecordings);

        recyclerViewRecordings.setAdapter(recordingAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_recordings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings returns true to mark the item handled; the rate item falls through to super
        // after launching.
        if (id == R.id.action_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }

        // Rate App
        if (id == R.id.action_rate) {
            // ACTION_VIEW on the store page URI opens it in whichever app handles that link.
            Intent viewIntent =
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=hd.mp3.voice.recorder"));
            startActivity(viewIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests only the permissions not yet granted, with RECORD_AUDIO_REQUEST_CODE. Nothing is
     * requested when all are already held.
     */
    public void getPermissionToRecordAudio() {

        List<String> neededPermissions = new ArrayList<String>();
        // permissions() picks the list for the device's API level.
        for (String perm : permissions()) {
            Log.d("App", "Permission: " + perm);
            int result = ContextCompat.checkSelfPermission(this, perm);
            if (result != PackageManager.PERMISSION_GRANTED) {
                Log.d("App", "Permission NOT GRANTED: " + perm);
                neededPermissions.add(perm);
            }
        }

        if (!neededPermissions.isEmpty())
            ActivityCompat.requestPermissions(this, neededPermissions.toArray(new String[neededPermissions.size()]), RECORD_AUDIO_REQUEST_CODE);
    }

    public static String[] permissions() {
        String[] p;
        // TIRAMISU is API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = RecordingListActivity.storage_permissions_33;
            Log.d("App", "storage permissions 33");
        } else {
            p = RecordingListActivity.storage_permissions;
        }
        return p;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        Log.d("App", "RequestCode: " + requestCode);
        Log.d("App", "Permissions: " + permissions);
        Log.d("App", "Grant Results: " + grantResults.length);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the request code matches, a denial or a cancelled request (no results) shows a
        // toast and finishes every activity in the task.
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // Example: results [GRANTED, DENIED] start as true, stay true after the first and turn
            // false at the second.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) {

                Toast.makeText(this, getResources().getString(R.string.app_premissions_exit),
                        Toast.LENGTH_SHORT).show();
                finishAffinity();
            }
        }
    }

}
