/*
 * Shows five horizontal rows of promoted apps, built from a JSON list that is cached in
 * preferences and fetched again from a remote endpoint once the cache is six or more hours old.
 * onCreate binds the views and calls setAppInList. That method compares the saved fetch time with
 * now and either renders the cached JSON through showMoreApps or, when the cache is stale and the
 * device is online, starts callApiForApplist on a new thread. A successful fetch stores the
 * response and the fetch time, then runs setAppInList again, which now finds a fresh timestamp and
 * renders. Row data lives in static lists shared by every instance, and tapping a row item opens
 * its stored link.
 */
package melvinex.videomaker.slowmotion.Splesh;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pesonal.adsdk.AppManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import melvinex.videomaker.slowmotion.adapter.AppList_Adapter;
import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.Subfile.Glob;
import melvinex.videomaker.slowmotion.Subfile.HorizontalListView;
import melvinex.videomaker.slowmotion.TokanData.CallAPI;
import melvinex.videomaker.slowmotion.TokanData.PreferencesUtils;

/**
 * Each of the five HorizontalListView rows is paired with a "more" label and three parallel lists
 * (icon, name, url) that share indices. Position i in a row reads element i of each of its lists.
 */
public class Back_Activity extends AppCompatActivity implements View.OnClickListener {

    HorizontalListView app_list1,app_list2,app_list3,app_list4,app_list5;
    TextView more_1,more_2,more_3,more_4,more_5;
    /**
     * These lists are static, so they outlive the activity and are shared by every instance.
     * showMoreApps clears and refills them before each render. The click listeners read listUrlN
     * by the tapped position, so the three lists of a row must stay the same length and order.
     */
    public static ArrayList<String> listIcon1 = new ArrayList<>();
    public static ArrayList<String> listName1 = new ArrayList<>();
    public static ArrayList<String> listUrl1 = new ArrayList<>();
    public static ArrayList<String> listIcon2 = new ArrayList<>();
    public static ArrayList<String> listName2 = new ArrayList<>();
    public static ArrayList<String> listUrl2 = new ArrayList<>();
    public static ArrayList<String> listIcon3 = new ArrayList<>();
    public static ArrayList<String> listName3 = new ArrayList<>();
    public static ArrayList<String> listUrl3 = new ArrayList<>();
    public static ArrayList<String> listIcon4 = new ArrayList<>();
    public static ArrayList<String> listName4 = new ArrayList<>();
    public static ArrayList<String> listUrl4 = new ArrayList<>();
    public static ArrayList<String> listIcon5 = new ArrayList<>();
    public static ArrayList<String> listName5 = new ArrayList<>();
    public static ArrayList<String> listUrl5 = new ArrayList<>();

    private PreferencesUtils pref;
    /**
     * Whole hours since the last successful fetch, truncated toward zero. It is set and read only
     * in setAppInList.
     */
    private int totalHours;
    /**
     * Set true once a fetch succeeds, so showMoreApps does not start another request when the
     * stored JSON is empty or has no entries. It is per instance and stays false after a failed
     * fetch.
     */
    private boolean isAlreadyCall = false;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Asks the ad library to preload an interstitial; onBackPressed later asks the same
        // library to show one.
        AppManage.getInstance(Back_Activity.this).loadintertialads(Back_Activity.this, AppManage.ADMOB_I1, "");

        pref = PreferencesUtils.getInstance(Back_Activity.this);

        app_list1 = findViewById(R.id.app_list1);
        app_list2 = findViewById(R.id.app_list2);
        app_list3 = findViewById(R.id.app_list3);
        app_list4 = findViewById(R.id.app_list4);
        app_list5 = findViewById(R.id.app_list5);
        more_1 = findViewById(R.id.more_1);
        more_2 = findViewById(R.id.more_2);
        more_3 = findViewById(R.id.more_3);
        more_4 = findViewById(R.id.more_4);
        more_5 = findViewById(R.id.more_5);

        // All five labels share this activity as their click listener, and onClick sends every one
        // of them to the same account page.
        more_1.setOnClickListener(this);
        more_2.setOnClickListener(this);
        more_3.setOnClickListener(this);
        more_4.setOnClickListener(this);
        more_5.setOnClickListener(this);

        // Rendering or fetching starts only after the views are bound, because showMoreApps sets
        // adapters and listeners on them.
        setAppInList();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * active network gives false. It does not check that the server can be reached.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Runs the GET on a new thread so the network call does not block the UI thread. Only
     * onSuccess acts: it caches the raw response, stamps the fetch time and re-enters
     * setAppInList. Failures and cancellations are ignored, so the rows keep whatever was shown
     * before.
     */
    private void callApiForApplist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request path is a fixed segment joined with Glob.appID.
                CallAPI.callGet("", "exit_16/" + Glob.appID, false, new CallAPI.ResultCallBack() {
                    @Override
                    public void onSuccess(int code, String response) {
                        isAlreadyCall = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);

                        // The whole response body is stored unparsed. Only showMoreApps parses it,
                        // so an invalid body is still saved and fails only when it is rendered.
                        pref.setPrefString("exit_json", response);
                        // The timestamp must be saved before setAppInList runs. Otherwise it would
                        // still find the stale time, start another fetch while online, and repeat.
                        setTimeForApp();
                        setAppInList();

                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }).start();
    }

    /**
     * Decides whether the cached list is fresh enough to show. The hour difference is truncated: a
     * gap of 7 h 30 min is 27,000,000 ms, and dividing by 3,600,000 gives 7, which counts as
     * stale, while 5 h 59 min gives 5, which counts as fresh.
     */
    private void setAppInList() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String newTime = sdf.format(cal.getTime());
        // If no parseable time has been stored yet, as before the first successful fetch, parsing
        // below fails and the catch treats the age as zero hours.
        String oldTime = pref.getPrefString("time_of_get_app_EXIT");

        try {
            // Both times pass through the same seconds-precision pattern in the device's zone, so
            // milliseconds are dropped from each side alike.
            Date d2 = sdf.parse(newTime);
            Date d1 = sdf.parse(oldTime);
            long diff = d2.getTime() - d1.getTime();
            totalHours = (int) (diff / (60 * 60 * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure counts as fresh, so the cache is shown even if it is empty.
            // showMoreApps then starts a fetch when it finds nothing usable stored.
            totalHours = 0;
        }

        // The cached list is reused for six hours before it is fetched again
        if (totalHours >= 0 && totalHours < 6) {
            showMoreApps();
        } else {
            // A negative age, as when the device clock has been set back, also lands in this
            // branch and is treated as stale. When offline, the stale cache is still shown rather
            // than leaving the rows empty.
            if (isOnline()) {
                callApiForApplist();
            } else {
                showMoreApps();
            }
        }
    }

    /**
     * Parses the cached JSON's "data" array into the five rows, attaches adapters on the UI
     * thread, and then installs a tap handler on every row. It is also reached from the fetch
     * callback, which is why setAdapter goes through runOnUiThread.
     */
    private void showMoreApps() {
        String jsonString = pref.getPrefString("exit_json");
        // When nothing is stored, a fetch is started unless one has already succeeded in this
        // instance.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject mainObject = new JSONObject(jsonString);
                JSONArray array = mainObject.getJSONArray("data");
                // All fifteen lists are cleared before refilling, so a re-render after a fetch
                // does not append duplicates to the shared static lists.
                if (array.length() > 0) {
                    listName1.clear();
                    listUrl1.clear();
                    listIcon1.clear();
                    listIcon2.clear();
                    listName2.clear();
                    listUrl2.clear();
                    listIcon3.clear();
                    listName3.clear();
                    listUrl3.clear();
                    listIcon4.clear();
                    listName4.clear();
                    listUrl4.clear();
                    listIcon5.clear();
                    listName5.clear();
                    listUrl5.clear();

                    // Rows 1-4 each take two blocks of four entries; row 5 takes everything from 32 on
                    for (int i = 0; i < 4; i++){
                        // The fixed indices assume at least 32 entries. With 20 entries, for
                        // example, row 1 fills from 0-3 and 16-19, row 2 takes 4-7, then index 20
                        // throws JSONException. The catch below only logs it, so no adapter is set
                        // and the later lists stay partly filled.
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        // Each icon value is a file name appended to a fixed image base address;
                        // names and links are used exactly as stored.
                        listIcon1.add("http://appcatalog.example/images/"+icon);
                        listName1.add(application_name);
                        listUrl1.add(application_link);
                    }
                    // This is the second block for row 1: entries 16-19 follow 0-3, so row 1 shows
                    // items 0, 1, 2, 3, 16, 17, 18, 19 in that order.
                    for (int i = 16; i < 20; i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon1.add("http://appcatalog.example/images/"+icon);
                        listName1.add(application_name);
                        listUrl1.add(application_link);
                    }
                    // Row 2 takes entries 4-7 here, then 20-23 in the next loop.
                    for (int i = 4; i < 8; i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon2.add("http://appcatalog.example/images/"+icon);
                        listName2.add(application_name);
                        listUrl2.add(application_link);
                    }
                    for (int i = 20; i < 24; i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon2.add("http://appcatalog.example/images/"+icon);
                        listName2.add(application_name);
                        listUrl2.add(application_link);
                    }
                    // Row 3 takes entries 8-11 here, then 24-27.
                    for (int i = 8; i < 12; i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon3.add("http://appcatalog.example/images/"+icon);
                        listName3.add(application_name);
                        listUrl3.add(application_link);
                    }
                    for (int i = 24; i < 28; i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon3.add("http://appcatalog.example/images/"+icon);
                        listName3.add(application_name);
                        listUrl3.add(application_link);
                    }
                    // Row 4 takes entries 12-15 here, then 28-31.
                    for (int i = 12; i < 16; i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon4.add("http://appcatalog.example/images/"+icon);
                        listName4.add(application_name);
                        listUrl4.add(application_link);
                    }
                    for (int i = 28; i < 32; i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon4.add("http://appcatalog.example/images/"+icon);
                        listName4.add(application_name);
                        listUrl4.add(application_link);
                    }
                    // Row 5 takes every remaining entry. With exactly 32 entries it stays empty
                    // and its adapter has no items.
                    for (int i = 32; i < array.length(); i++){
                        JSONObject childObject = array.getJSONObject(i);
                        String application_name = childObject.getString("application_name");
                        String application_link = childObject.getString("application_link");
                        String icon = childObject.getString("icon");

                        listIcon5.add("http://appcatalog.example/images/"+icon);
                        listName5.add(application_name);
                        listUrl5.add(application_link);
                    }

                    // Adapters receive the static lists themselves. runOnUiThread runs the
                    // setAdapter call at once when already on the UI thread and posts it
                    // otherwise.
                    final AppList_Adapter adapterApp1 = new AppList_Adapter(Back_Activity.this, listUrl1, listIcon1, listName1);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            app_list1.setAdapter(adapterApp1);
                        }
                    });

                    final AppList_Adapter adapterApp2 = new AppList_Adapter(Back_Activity.this, listUrl2, listIcon2, listName2);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            app_list2.setAdapter(adapterApp2);
                        }
                    });

                    final AppList_Adapter adapterApp3 = new AppList_Adapter(Back_Activity.this, listUrl3, listIcon3, listName3);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            app_list3.setAdapter(adapterApp3);
                        }
                    });

                    final AppList_Adapter adapterApp4 = new AppList_Adapter(Back_Activity.this, listUrl4, listIcon4, listName4);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            app_list4.setAdapter(adapterApp4);
                        }
                    });

                    final AppList_Adapter adapterApp5 = new AppList_Adapter(Back_Activity.this, listUrl5, listIcon5, listName5);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            app_list5.setAdapter(adapterApp5);
                        }
                    });
                }else {
                    // A "data" array with no entries triggers a fetch, unless one has already
                    // succeeded in this instance.
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged and no fetch is started here. The bad cache stays
                // in use until it is six hours old and setAppInList fetches again.
                e.printStackTrace();
            }

        } else if (!isAlreadyCall) {
            callApiForApplist();
        }


        // Listeners are installed on every call, even when no adapter was set. Each one reads its
        // row's URL list by position at tap time, so it always sees the latest refill.
        app_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri uri = Uri.parse(listUrl1.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException e) {
                    // When no app can handle the link's view intent, a toast is shown and the
                    // activity continues.
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        app_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri uri = Uri.parse(listUrl2.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException e) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        app_list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri uri = Uri.parse(listUrl3.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException e) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        app_list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri uri = Uri.parse(listUrl4.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException e) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

        app_list5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Uri uri = Uri.parse(listUrl5.get(position));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                }catch (ActivityNotFoundException e) {
                    Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Saves the current time in the same pattern that setAppInList parses. If one pattern changes
     * without the other, every age check fails and falls back to zero hours.
     */
    void setTimeForApp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String newTime = sdf.format(cal.getTime());
        pref.setPrefString("time_of_get_app_EXIT", newTime);
    }



    @Override
    public void onBackPressed() {
        // The exit screen opens only from the ad library's callback, so ExitActvity starts only
        // when that callback is invoked. This activity is not finished here and stays on the back
        // stack.
        AppManage.getInstance(Back_Activity.this).show_INTERSTIAL(Back_Activity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                Intent intent = new Intent(Back_Activity.this, ExitActvity.class);
                startActivity(intent);
            }
        }, AppManage.ADMOB);

    }

    /**
     * Opens the fixed account link from Glob with a view intent, using the same toast fallback as
     * the row taps.
     */
    private void moreapp(){
        Uri uri = Uri.parse(Glob.acc_link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        }catch (ActivityNotFoundException e) {
            Toast.makeText(Back_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the five label ids goes to moreapp; clicks from any other view match no case and
        // do nothing.
        switch (v.getId()) {
            case R.id.more_1:
                moreapp();
                break;
            case R.id.more_2:
                moreapp();
                break;
            case R.id.more_3:
                moreapp();
                break;
            case R.id.more_4:
                moreapp();
                break;
            case R.id.more_5:
                moreapp();
                break;
        }
    }
}
