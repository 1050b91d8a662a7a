/*
 * Shows a battery screen that runs a short scan animation, lists apps to hibernate, and then hands
 * off to BatteryKillingActivity. On API 23 and up, a UsagePresenter builds the list and returns it
 * through onUsageStatsRetrieved once usage access is granted. Below API 23, selectscanMem builds
 * it from installed packages and running processes. Both results are kept in static lists in
 * Constant: init clears them, and onResume reads them back. The receivers registered in onCreate
 * are given this activity, and battery_changed fills in the percentage, icon and temperature. A
 * WaveViewHelper draws the level in portrait only.
 */
package com.tools.batterysaver.Battery.secondaryactivities.BatterySaver;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.batterysaver.Battery.Constant;
import com.tools.batterysaver.Battery.TinyDB;
import com.tools.batterysaver.Battery.model.AppInfo;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.adapter.BatterySelectionAdapter;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.adapter.BatterySelectionAdapter2;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.helper.BatteryHelper;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.animations.WaveView;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.animations.WaveViewHelper;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.database.BatteryStatisticsDatabaseOpenHelper;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.receivers.BatteryChangedReceiver;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.receivers.PowerSupplyPluggedInReceiver;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.masterenergize.receivers.PowerSupplyPulledOffReceiver;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.UsageContract;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.UsagePresenter;
import com.tools.batterysaver.Battery.secondaryactivities.BatterySaver.mvpbatterypackusagestat.UsageStatsWrapper;
import com.tools.batterysaver.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BatterySelectionAppActivity extends AppCompatActivity implements View.OnClickListener, UsageContract.View {

    BatterySelectionAdapter adapter;
    BatterySelectionAdapter2 adapter2;
    /**
     * Three slots, so only the first three apps of a scan get an icon here, at 1, 2 and 3 seconds.
     */
    ImageView[] img_scan_app = new ImageView[3];
    RecyclerView recycler_view;
    Button btnCool;
    RotateAnimation rAnim;
    ImageView img_bat_scan, img_battery, img_back, ivcputemp, ivcputemp_1, line;
    RelativeLayout rel_scan_mainlay;
    TextView txt_hibernated, text_main_per, txt_app_text, img_battery_kill_process;
    public static boolean is_clean_ok;
    /**
     * Makes sure the scan callback pushes the battery level into the wave only once.
     */
    boolean is_check_wave = false;
    /**
     * Set when the 4-second scan ends; resume_Again_WaveForm pushes the level into a rebuilt wave
     * only after this.
     */
    boolean animFinish = false;
    TinyDB tinyDB;
    /**
     * Static, and replaced with a new helper over "MyPrefs" each time initwidgets runs.
     */
    public static BatteryHelper battMan;
    private GridLayoutManager gridLayoutManager;
    TextView tvtemp, getTvtemp, tempLevel;
    int batterytemp, index = 0;
    private Handler handler1 = new Handler();
    /**
     * Counter shared by the threads that getbattery starts; it is never reset, so a second call
     * continues from the value the first one reached.
     */
    int k = 0;
    private ActivityManager mActivityManager = null;
    int batteryj = 0;
    private Handler handler = new Handler();
    private WaveViewHelper waveViewHelper = null;
    private WaveView waveView = null;
    private BatteryStatisticsDatabaseOpenHelper batteryDbOpenHelper = null;
    private SQLiteDatabase batteryStatisticsDatabase = null;
    /**
     * Holds 0 until the first battery update, and -1 when an update has an invalid level or scale.
     */
    int batteryChargingLevel = 0;
    SharedPreferences prefs;
    private LinearLayout adLayout;

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void plugged_in(boolean isWireless) {
    }

    public void battery_changed(int level, int scale, int status, int temperature) {
        // A negative level or a scale of zero or less gives -1. Otherwise level 45 with scale 100
        // gives 45 and the middle icon; level 150 with scale 200 gives 75.
        batteryChargingLevel = level >= 0 && scale > 0 ? level * 100 / scale : -1;
        batteryPercent.setText(batteryChargingLevel + "%");
        // A level of -1 also falls into this first branch and shows the lowest icon next to "-1%".
        if (batteryChargingLevel <= 20) {
            img_battery.setImageResource(R.drawable.batter1);
        } else if (batteryChargingLevel > 20 && batteryChargingLevel <= 60) {
            img_battery.setImageResource(R.drawable.batter2);
        } else if (batteryChargingLevel > 60 && batteryChargingLevel <= 100) {
            img_battery.setImageResource(R.drawable.batter3);
        }
        // The temperature is read as tenths of a degree: 312 becomes 31.2°C.
        float temperatureFloat = temperature / 10f;
        tempLevel.setText(temperatureFloat + "°C");
    }

    public void plugged_out(boolean isWireless) {
    }

    private TextView batteryPercent;

    private void getBatteryPercentage() {

        // ACTION_BATTERY_CHANGED is sticky, so this receiver gets the current state right after it
        // is registered. It unregisters itself first, so it handles just that one delivery.
        BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int level = -1;
                if (currentLevel >= 0 && scale > 0) {
                    // For example, currentLevel 150 with scale 200 gives 75. Any invalid extra
                    // leaves the text at -1%.
                    level = (currentLevel * 100) / scale;
                }
                batteryPercent.setText("Battery Level Remaining: " + level + "%");
            }
        };
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryLevelReceiver, batteryLevelFilter);
    }

    BatteryChangedReceiver batteryChangedReceiver;
    PowerSupplyPluggedInReceiver powerPluggedInReceiver;
    PowerSupplyPulledOffReceiver powerUnpluggedReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_kill_process_lay);
        tinyDB = new TinyDB(this);

        // Usage access is needed from API 23. Without it the user is sent to the settings screen;
        // init() still runs, so the screen shows the permission message and onResume loads the
        // list once access is given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isAccessGranted()) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                init();
            } else {
                init();
            }
        } else {
            init();
        }

        // Registered here and unregistered in onDestroy. Keep the two in step, or unregistering
        // throws for a receiver that was never registered. It comes after init(): a host may hand
        // the sticky battery broadcast over at once, and it fills views that init() finds.
        initStartReceiver();

        // On a new instance waveViewHelper is still null at this point, so the else branch builds
        // the wave. In portrait and landscape alike, it then pushes batteryChargingLevel, which is
        // still 0 unless a battery update has already arrived.
        waveView = findViewById(R.id.wave);
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (waveViewHelper != null) {
            if (!isLandscape) {
                waveViewHelper.setBatteryPercentage(batteryChargingLevel);
            } else {
                waveViewHelper.cancel();
                waveViewHelper = null;
                waveView.setVisibility(View.GONE);
            }
        } else {
            initializeBatteryAnimation(waveView);
            waveViewHelper.setBatteryPercentage(batteryChargingLevel);
        }
        // Starts the scan overlay. Its callback, 4 seconds later, pushes the real level into the
        // wave.
        scanninganimation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the three registrations in initStartReceiver.
        unregisterReceiver(batteryChangedReceiver);
        unregisterReceiver(powerPluggedInReceiver);
        unregisterReceiver(powerUnpluggedReceiver);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wave while the screen is hidden; resume_Again_WaveForm starts it again.
        if (waveViewHelper != null) {
            waveViewHelper.cancel();
        }

    }

    private void initStartReceiver() {
        batteryChangedReceiver = new BatteryChangedReceiver(this);
        IntentFilter batteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryChangedReceiver, batteryChangedIntentFilter);


        // The plug and unplug registrations share one try block. If the first fails, the second is
        // skipped and the exception is only printed.
        powerPluggedInReceiver = new PowerSupplyPluggedInReceiver(this);
        powerUnpluggedReceiver = new PowerSupplyPulledOffReceiver(this);
        try {
            IntentFilter plugged_filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            registerReceiver(powerPluggedInReceiver, plugged_filter);

            IntentFilter unplugged_filter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);
            registerReceiver(powerUnpluggedReceiver, unplugged_filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void scanninganimation() {
        rotateCircles();

        // After 4000 ms this stops the spinning ring, hides the scan overlay and, once per
        // instance, sets the wave to the current level. If the wave was dropped for landscape, the
        // level is not set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animFinish = true;
                rAnim.cancel();
                rel_scan_mainlay.setVisibility(View.GONE);

                if (animFinish && waveViewHelper != null && !is_check_wave) {
                    is_check_wave = true;
                    waveViewHelper.setBatteryPercentage(batteryChargingLevel);
                }
            }
        }, 4000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks one minute ago. For example, a power-save time stored at 1,000,000 ms, seen at
        // 1,030,000 ms, gives 970,000, which is earlier than the stored time, so the screen
        // redirects.
        long delay = System.currentTimeMillis() - 1 * 60 * 1000;

        if (delay < tinyDB.getLong(Constant.PowerSaver_Battery, 0)) {

            // The "finish" extra goes to BatteryKillingActivity, the check flag is cleared, and
            // this screen closes without refreshing anything.
            Intent killingIntent = new Intent(BatterySelectionAppActivity.this, BatteryKillingActivity.class);
            killingIntent.putExtra("do", "finish");
            startActivity(killingIntent);
            tinyDB.putBoolean(Constant.PowerSaver_Battery_CHeck, false);
            finish();

        } else {
            // onResume also runs right after onCreate, so this refresh follows init on every
            // start.
            resume_Again_WaveForm();
            resume_Again_Adapter();
        }

    }

    public void rotateCircles() {
        // One full turn around the view's center every 1000 ms, repeated until scanninganimation
        // cancels it.
        rAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rAnim.setRepeatCount(Animation.INFINITE);
        rAnim.setInterpolator(new LinearInterpolator());
        rAnim.setDuration(1000);
        img_bat_scan.startAnimation(rAnim);
    }

    private void initarrayList() {
        // The lists are static and selectscanMem only appends to them, so clearing them here keeps
        // results from an earlier screen out of this scan.
        Constant.usageStatsWrappersList.clear();
        Constant.appInfosMain.clear();
    }

    private void initwidgets() {

        img_scan_app[0] = findViewById(R.id.img_scan_app_1);
        img_scan_app[1] = findViewById(R.id.img_scan_app_2);
        img_scan_app[2] = findViewById(R.id.img_scan_app_3);


        // The progress bar and the permission message are also used by the presenter callbacks, so
        // they must be found before those callbacks can run.
        progressBar = findViewById(R.id.progress_bar);
        permissionMessage = findViewById(R.id.grant_permission_message);
        tempLevel = findViewById(R.id.tempLevel);
        permissionMessage.setOnClickListener(this);

        img_bat_scan = findViewById(R.id.img_bat_scan);
        img_battery = findViewById(R.id.img_battery);
        img_back = findViewById(R.id.img_back);
        ivcputemp = findViewById(R.id.ivcputemp);
        ivcputemp_1 = findViewById(R.id.ivcputemp_1);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        battMan = new BatteryHelper(prefs);
        // Integer division drops the fraction, so a reading of 315 stores 31.
        batterytemp = battMan.getBatteryTemp(this) / 10;
        line = findViewById(R.id.scanline);

        rel_scan_mainlay = findViewById(R.id.rel_scan_mainlay);

        text_main_per = findViewById(R.id.text_main_per);
        txt_hibernated = findViewById(R.id.txt_hibernated);
        txt_app_text = findViewById(R.id.txt_app_text);

        img_battery_kill_process = findViewById(R.id.img_battery_kill_process);
        img_battery_kill_process.setOnClickListener(this);

        recycler_view = findViewById(R.id.recycler_view);
        // A span count of 1 lays the app list out as a single column.
        gridLayoutManager = new GridLayoutManager(this, 1);
        recycler_view.setLayoutManager(gridLayoutManager);

        batteryPercent = findViewById(R.id.batteryLevel);
        // The scan overlay stays visible until the 4-second callback in scanninganimation hides
        // it.
        rel_scan_mainlay.setVisibility(View.VISIBLE);
    }

    private void init() {
        initarrayList();
        initwidgets();

        // On API 23 and up the list is filled later by onUsageStatsRetrieved, and
        // resume_Again_Adapter starts the retrieval. Below API 23 the scan runs here, on the main
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionMessage.setVisibility(View.GONE);
            adapter2 = new BatterySelectionAdapter2();
            recycler_view.setAdapter(adapter2);
            presenter = new UsagePresenter(this, this);

        } else {
            progressBar.setVisibility(View.GONE);
            permissionMessage.setVisibility(View.GONE);
            selectscanMem();

            long delay = System.currentTimeMillis() - 1 * 60 * 1000;
            // An empty scan, or a power-save run stored less than a minute ago, shows the "no app"
            // text instead of a count.
            if (Constant.appInfosMain.size() == 0 || tinyDB.getLong(Constant.PowerSaver_Battery, 0) > delay) {
                txt_app_text.setText("");
                txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
            } else {

                txt_app_text.setText(Constant.appInfosMain.size() + " app(s) ");
                // Only indexes 0 to 2 get a delayed icon, matching the three img_scan_app slots.
                // Later apps appear only in the list.
                for (int i = 0; i < Constant.appInfosMain.size(); i++) {

                    if (i == 0) {
                        final int finalI = i;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(Constant.appInfosMain.get(finalI).getIcon());
                            }
                        }, 1000);
                    } else if (i == 1) {
                        final int finalI = i;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(Constant.appInfosMain.get(finalI).getIcon());
                            }
                        }, 2000);
                    } else if (i == 2) {
                        final int finalI = i;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(Constant.appInfosMain.get(finalI).getIcon());
                            }
                        }, 3000);
                    }

                }
            }

            adapter = new BatterySelectionAdapter(BatterySelectionAppActivity.this, Constant.appInfosMain);
            recycler_view.setAdapter(adapter);

        }

        // Looks up ActivityManager.removeTask(int, int) by reflection. If the lookup fails, it is
        // only logged and mRemoveTask stays null.
        try {
            Class activityManagerClass = Class.forName("android.app.ActivityManager");
            mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE); // activity manager object
            mRemoveTask = activityManagerClass.getMethod("removeTask", new Class[]{Integer.TYPE, Integer.TYPE});
            mRemoveTask.setAccessible(true);
        } catch (ClassNotFoundException e) {
            Log.i("MyActivityManager", "No Such Class Found Exception", e);
        } catch (Exception e) {
            Log.i("MyActivityManager", "General Exception occurred", e);
        }
    }

    /**
     * Collects installed non-system apps other than this one. Only those whose running process
     * name equals their package name are added to Constant.appInfosMain. The service pass only
     * sets pids and adds nothing.
     */
    public void selectscanMem() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        String ownPackageName = getApplicationContext().getPackageName();

        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        List<AppInfo> appinfolist = new ArrayList<AppInfo>();
        for (int n = 0; n < packages.size(); n++) {
            PackageInfo packageInfo = packages.get(n);
            if (isSystemPackage(packageInfo)) {
                continue;
            }
            // Skips this app by comparing package names without regard to case.
            if (packageInfo.packageName.equalsIgnoreCase(getPackageName())) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setAppname(packageInfo.applicationInfo.loadLabel(getPackageManager())
                    .toString());
            app.setPname(packageInfo.packageName);
            app.setVersionName(packageInfo.versionName);
            app.setVersionCode(packageInfo.versionCode);
            app.setIcon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
            app.setIs_battery_check(true);
            appinfolist.add(app);
        }

        // Looks at no more than 50 running services. A match only stores the service pid, which
        // the process pass below can overwrite.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(50);
        for (int i = 0; i < services.size(); i++) {
            ActivityManager.RunningServiceInfo si = services.get(i);
            for (int j = 0; j < appinfolist.size(); j++) {

                if (si.process.equals(appinfolist.get(j).getPname())) {

                    if (!ownPackageName.equals(appinfolist.get(j).getPname())) {

                        appinfolist.get(j).setPid(si.pid);
                    }
                }
            }

        }


        // Adds an app to the shared list only when a running process has exactly its package name.
        // An app whose process names differ from its package name is never listed.
        if (procInfos != null) {
            for (int i = 0; i < procInfos.size(); i++) {
                for (int j = 0; j < appinfolist.size(); j++) {
                    ActivityManager.RunningAppProcessInfo appProcess = procInfos.get(i);

                    if (appProcess.processName.equals(appinfolist.get(j).getPname())) {
                        if (!ownPackageName.equals(appinfolist.get(j).getPname())) {
                            appinfolist.get(j).setPid(appProcess.pid);
                            Constant.appInfosMain.add(appinfolist.get(j));
                        }
                    }
                }

            }
        }


    }

    /**
     * Returns the level at once, while a background thread counts k up in 30 ms steps until it
     * passes that level and then calls getBatteryPercentage.
     */
    public int getbattery() {

        int finalBatLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
            finalBatLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (k <= finalBatLevel) {

                        k++;
                        handler1.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    getBatteryPercentage();
                }
            }).start();


        } else {
            Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = intent != null ? intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;
            // The level is scaled as a float: 57 out of 100 gives 57, and 150 out of 200 gives 75.
            int currentLevel = (int) (((float) level / scale) * 100.0f);


            finalBatLevel = currentLevel;


            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (k <= finalBatLevel) {

                        k++;
                        handler1.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    getBatteryPercentage();
                }
            }).start();
        }
        return finalBatLevel;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {

        // True when the FLAG_SYSTEM bit is set in the application flags.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_battery_kill_process:
                // The "do" extra is "aboveMarsh" on API 23 and up and "belowMarsh" below, and this
                // screen closes after the hand-off.
                Intent mainIntent = new Intent(this, BatteryKillingActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mainIntent.putExtra("do", "aboveMarsh");
                } else {
                    mainIntent.putExtra("do", "belowMarsh");
                }

                startActivity(mainIntent);
                finish();

                break;

            // Shown when usage access is missing; tapping it opens the usage access settings
            // again.
            case R.id.grant_permission_message:
                Toast.makeText(this, "You have to give permission of UsageAccess in order to use this.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                break;


        }
    }

    public void clearRecentTasks() {

        // Asks for at most 1000 recent tasks. Each removal goes through removeTask, which returns
        // false when the reflective method was not found.
        List<ActivityManager.RecentTaskInfo> recentTasks = mActivityManager.getRecentTasks(
                1000, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        for (int i = 1; i < recentTasks.size(); i++) {   // i index starts from 1; we are not killing 0th position
            removeTask(recentTasks.get(i).persistentId, 0);
        }
    }

    private Method mRemoveTask = null;

    public boolean removeTask(int taskId, int flags) {

        try {
            // The result is unboxed from Boolean. Any failure, including a null mRemoveTask after
            // a failed lookup, is caught and returns false.
            return (Boolean) mRemoveTask.invoke(mActivityManager, taskId, flags); // remove task operation
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MyActivityManager", "Task removal failed", e);
            return false;
        }
    }

    /**
     * Together with animate_fade_out_2 this forms an endless fade loop. The argument picks the
     * view only for the first run, because each end starts the other animation on ivcputemp.
     */
    public void animate_fade_out_1(final ImageView iv) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_fade_out_2(ivcputemp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * This is the fade-in half of the loop; when it ends, the fade-out half starts on ivcputemp.
     */
    public void animate_fade_out_2(final ImageView iv) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_fade_out_1(ivcputemp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Alternates with animate_high on the same view: when the low translate ends the high one
     * starts, and the reverse, with no end.
     */
    public void animate(final ImageView iv, int animated) {
        Animation anim = AnimationUtils.loadAnimation(this, animated);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate_high(iv, R.anim.translateline_high_bat);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * This is the high half of the scan-line loop, and it hands back to the low translate when it
     * ends.
     */
    public void animate_high(final ImageView iv, int animated) {
        Animation anim = AnimationUtils.loadAnimation(this, animated);
        iv.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animate(iv, R.anim.translateline_low_bat);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * On API 19 and below, mode stays MODE_ALLOWED, so access counts as granted. A
     * missing package entry counts as not granted.
     */
    private boolean isAccessGranted() {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                            (AppOpsManager) getSystemService(APP_OPS_SERVICE) : null;
            int mode = AppOpsManager.MODE_ALLOWED;
            // Any mode other than MODE_ALLOWED, such as MODE_IGNORED or MODE_DEFAULT, makes the
            // check fail.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
            }
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the literal text "NULL" when no usage data is found in the window.
     */
    private String printForegroundTask() {
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UsageStatsManager usm = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList =
                    usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 1000, time);
            Map<String, UsageStats> usageStats = usm.queryAndAggregateUsageStats(time - 1000 * 1000, time);

            if (appList != null && appList.size() > 0) {
                // Keyed by last-used time, so lastKey gives the most recently used package. Two
                // entries with the same time keep only the later one.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats1 : appList) {
                    mySortedMap.put(usageStats1.getLastTimeUsed(), usageStats1);
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    Log.e("adapter", "Current App in foreground is: " + currentApp);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
            // Below API 23 the first running process is taken as the foreground app.
            currentApp = tasks.get(0).processName;
        }

        return currentApp;
    }

    private TextView permissionMessage;
    private ProgressBar progressBar;

    private UsageContract.Presenter presenter;

    @Override
    public void onUsageStatsRetrieved(List<UsageStatsWrapper> usageStatsWrapperList) {
        showProgressBar(false);
        permissionMessage.setVisibility(View.GONE);
        // Replaces the shared list with the retrieved one, which the delayed icon tasks and
        // adapter2 then read.
        Constant.usageStatsWrappersList = (ArrayList<UsageStatsWrapper>) usageStatsWrapperList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Constant.usageStatsWrappersList.size() == 0) {
                txt_app_text.setText("");
                txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
            } else {
                // As in init, only the first three entries get a delayed icon, at 1, 2 and 3
                // seconds.
                for (int i = 0; i < Constant.usageStatsWrappersList.size(); i++) {

                    if (i == 0) {
                        final int finalI = i;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(Constant.usageStatsWrappersList.get(finalI).getAppIcon());
                            }
                        }, 1000);
                    } else if (i == 1) {
                        final int finalI = i;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(Constant.usageStatsWrappersList.get(finalI).getAppIcon());
                            }
                        }, 2000);
                    } else if (i == 2) {
                        final int finalI = i;

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                img_scan_app[finalI].setImageDrawable(Constant.usageStatsWrappersList.get(finalI).getAppIcon());
                            }
                        }, 3000);
                    }

                }

                txt_app_text.setText(Constant.usageStatsWrappersList.size() + " app(s) ");
                txt_hibernated.setText(getResources().getString(R.string.battery_app_hibernated_text));
            }

            // The adapter is given the list on every retrieval, including an empty one.
            adapter2.setList(Constant.usageStatsWrappersList);
        }
    }

    @Override
    public void onUserHasNoPermission() {
        showProgressBar(false);
        // The message stays visible until the next successful retrieval hides it.
        permissionMessage.setVisibility(View.VISIBLE);

    }

    private void showProgressBar(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void initializeBatteryAnimation(WaveView waveView) {
        int colorWaveFront;
        int colorWaveBack;
        int colorBorder;

        // From API 23 the colors are resolved with the Resources.getColor overload that takes a
        // theme; below that, the one-argument form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorWaveFront = getResources().getColor(R.color.wave_front_col, null);
            colorWaveBack = getResources().getColor(R.color.wave_back_col, null);
            colorBorder = getResources().getColor(R.color.white, null);
        } else {
            colorWaveFront = getResources().getColor(R.color.wave_front_col);
            colorWaveBack = getResources().getColor(R.color.wave_back_col);
            colorBorder = getResources().getColor(R.color.white);
        }

        int borderStrokeWidth = 5;

        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        waveView.setWaveColor(colorWaveBack, colorWaveFront);
        waveView.setBorder(borderStrokeWidth, colorBorder);
        waveView.setVisibility(View.VISIBLE);

        // Creates a new helper with no level set. Each caller then calls setBatteryPercentage or
        // leaves that to the scan callback.
        waveViewHelper = new WaveViewHelper(waveView);
    }


    public void resume_Again_Adapter() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (isAccessGranted()) {

                // The count shown here comes from the list already held, before the new retrieval
                // below returns.
                if (Constant.usageStatsWrappersList.size() == 0) {
                    txt_app_text.setText("");
                    txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
                } else {

                    txt_app_text.setText(Constant.usageStatsWrappersList.size() + " app(s) ");
                }

                // Shows the progress bar and asks the presenter for fresh data; the results arrive
                // in onUsageStatsRetrieved or onUserHasNoPermission, which hide the bar.
                showProgressBar(true);
                presenter.retrieveUsageStats();
                adapter2.setList(Constant.usageStatsWrappersList);

            } else {
                permissionMessage.setVisibility(View.VISIBLE);
            }

        } else {
            // Below API 23 the kill button is hidden when the scan found no apps, and it is not
            // made visible again here.
            if (Constant.appInfosMain.size() < 1) {
                img_battery_kill_process.setVisibility(View.INVISIBLE);
            }
            if (Constant.appInfosMain.size() == 0) {
                txt_app_text.setText("");
                txt_hibernated.setText(getResources().getString(R.string.battery_no_app_hibernated_text));
            } else {

                txt_app_text.setText(Constant.appInfosMain.size() + " app(s) ");
            }

            // Builds a new adapter each time, so the list shows whatever appInfosMain holds when
            // the screen resumes.
            adapter = new BatterySelectionAdapter(BatterySelectionAppActivity.this, Constant.appInfosMain);
            recycler_view.setAdapter(adapter);
        }
    }

    /**
     * In portrait the wave restarts, or is built if it was dropped. In landscape it is dropped,
     * and waveViewHelper stays null.
     */
    public void resume_Again_WaveForm() {
        // Before the 4-second scan ends, a rebuilt wave gets no level here and waits for the scan
        // callback.
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (waveViewHelper != null) {
            if (!isLandscape) {
                waveViewHelper.start();
            } else {
                waveViewHelper.cancel();
                waveViewHelper = null;
                waveView.setVisibility(View.GONE);
            }
        } else if (!isLandscape) {
            initializeBatteryAnimation(waveView);
            if (animFinish) {
                waveViewHelper.setBatteryPercentage(batteryChargingLevel);
            }
        }
    }
}
