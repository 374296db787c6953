/*
 * Runs in the background, checks once a second which app is in the foreground, and shows a
 * full-screen lock dialog over it when it matches a stored locked or fake-mode package. The timer
 * task decides on its own thread and posts show or hide work to the main thread through an
 * invisible overlay view. showLockForPackage sets up the fake screen and app icon. The PIN and
 * pattern listeners, built once in buildLockDialog, compare input against passwords read in
 * onCreate. Too many wrong tries post a delayed front-camera capture through a one-pixel preview
 * window. onCreate must build the dialog, and onStartCommand must create the shake detector,
 * before the first show, because applyFakeMode uses both.
 */
package com.pelridex.applock.Service;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelridex.applock.AppUtility.AppSharedPreferen;
import com.pelridex.applock.AppUtility.HiddenCamera.CameraCallbacks;
import com.pelridex.applock.AppUtility.HiddenCamera.CameraConfig;
import com.pelridex.applock.AppUtility.HiddenCamera.CameraPreview;
import com.pelridex.applock.AppUtility.HiddenCamera.HiddenCameraUtils;
import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraFacing;
import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraImageFormat;
import com.pelridex.applock.AppUtility.HiddenCamera.config.CameraResolution;
import com.pelridex.applock.AppUtility.Utility;
import com.pelridex.applock.Model.Blast.ExplosionField;
import com.pelridex.applock.Model.Lock9View;
import com.pelridex.applock.Model.ShakeDetector;
import com.pelridex.applock.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements CameraCallbacks so that the CameraPreview it creates reports captured images and
 * camera errors back to this service.
 */
public class AppCheckServices extends Service implements CameraCallbacks {

    private Context appContext = null;

    private WindowManager overlayWindowManager;
    /**
     * Built once in buildLockDialog and reused for every locked package. show and dismiss toggle
     * it, and applyFakeMode finds its fake-screen views through it.
     */
    private Dialog lockDialog;

    private Sensor shakeSensor;
    /**
     * Zero-size, invisible view added as an overlay window. The timer thread calls its post method
     * to get show and hide work onto the main thread.
     */
    private View overlayView;
    private SensorManager sensorManager;
    /**
     * Fires checkTask on a background thread one second after creation and then every second.
     * onDestroy cancels it.
     */
    private Timer checkTimer;
    Button fakeButton;

    WindowManager windowManager;
    AppSharedPreferen appPrefs;
    /**
     * Package names that need the real lock, loaded in onCreate. It is reloaded after a secondary
     * unlock removes the current package.
     */
    List<String> lockedApps;
    /**
     * Package names that get a fake screen. They are matched only while fakeModeEnabled is true
     * and only after the locked list has been checked.
     */
    List<String> fakeModeApps;
    SharedPreferences settingsPrefs;
    String storedSetting = "";

    private ShakeDetector shakeDetector;
    private ExplosionField explosionField;

    RelativeLayout stopLayout;
    RelativeLayout coverLayout;
    RelativeLayout crackLayout;
    RelativeLayout fingerScanLayout;

    ImageView coverImage;
    ImageView crackImage;
    ImageView appIconView;

    private Bitmap fakePhotoBitmap;

    private CameraPreview cameraPreview; //for intruder picture

    /**
     * Package found in the foreground by the latest isTargetAppForeground match. The dialog uses
     * it for the icon and for removal from the locked list.
     */
    public static String currentPackage = "";
    /**
     * Empty when the match came from the locked list, and equal to the package when it came only
     * from the fake list. applyFakeMode uses this to choose between the cover and stop behaviours.
     */
    public static String currentFakePackage = "";
    /**
     * Package for which the dialog is already showing, so the once-a-second tick does not show it
     * again. hideLockDialog and onDestroy clear it.
     */
    public static String lastCheckedPackage = "";

    String patternPassword = "";

    boolean fingerprintMode = false;

    private String pinPassword = "";

    private boolean pinLockChosen = false;

    /**
     * The four digit indicators of the main PIN pad, one per typed digit. The secondary array
     * serves the PIN pad reached from the menu's lock item.
     */
    ImageView[] pinDots = new ImageView[4];
    ImageView[] secondaryPinDots = new ImageView[4];

    /**
     * Counts wrong entries only while intruder capture is on. A capture is scheduled when the
     * count exceeds maxWrongAttempts, and the count then starts again from zero.
     */
    int wrongAttempts = 0;
    /**
     * The default of 2 means the capture fires on the third wrong entry. onCreate lowers it to 0
     * (first wrong entry) or 1 (second) from the attempt-limit setting.
     */
    int maxWrongAttempts = 2;

    private boolean intruderCaptureEnabled = false;
    private boolean intruderAlertEnabled = false;

    String attemptLimitSetting;
    String fakeMode = "";
    String fakePhotoUri = "";
    /**
     * Taps on the fake stop button. Both the cover and stop listeners share it, and each resets it
     * to zero on the third tap.
     */
    int stopTapCount = 0;
    /**
     * Resource id of the one grid cell that must be tapped three times in a row to pass the photo
     * cover.
     */
    int targetFakeViewId = 0;

    private boolean fakeModeEnabled = false;
    /**
     * Set by applyFakeMode when the current package is shown behind a fake cover. Passing the
     * cover only reveals the real lock underneath.
     */
    boolean fakeCoverPending = false;
    /**
     * Set by applyFakeMode when the package matched only the fake list. Passing the fake screen
     * dismisses the whole dialog.
     */
    boolean fakeStopPending = false;
    String pendingPackage = "";

    /**
     * Cell ids in row-major order, so a cell's index is row times 3 plus column. For example, row
     * 1, column 2 gives index 5, which is layout_23.
     */
    int[] gridLayoutIds = {R.id.layout_11, R.id.layout_12, R.id.layout_13, R.id.layout_21, R.id.layout_22, R.id.layout_23, R.id.layout_31, R.id.layout_32, R.id.layout_33};
    RelativeLayout[][] gridLayouts = new RelativeLayout[3][3];
    int gridTapCount = 0;

    /**
     * Returns null, so clients cannot bind. The service is only used in its started form.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("AppCheckServices", "onBind: ");
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        Log.e("AppCheckServices", "onCreate:");
        super.onCreate();

        // The timer's first tick comes after 1000 ms and then repeats every 1000 ms. Each tick's
        // UI work is posted to the main thread, so it runs only after this method has returned.
        appContext = getApplicationContext();
        appPrefs = new AppSharedPreferen();
        checkTimer = new Timer("AppCheckServices");
        checkTimer.schedule(checkTask, 1000, 1000);
        if (appPrefs != null) {
            // The PIN, the pattern and the choice between them are read only here. The service
            // keeps these values until it is created again.
            SharedPreferences spf = appContext.getSharedPreferences(AppSharedPreferen.PASSWORD_PREFS, MODE_PRIVATE);
            if (spf != null) {
                patternPassword = spf.getString(AppSharedPreferen.PATTERN_PASSWORD, "");
                pinPassword = spf.getString(AppSharedPreferen.PIN_PASSWORD, "");
                pinLockChosen = spf.getBoolean(AppSharedPreferen.IS_PIN_LOCK, false);
            }
            lockedApps = appPrefs.getLockedApps(appContext);
            fakeModeApps = appPrefs.getFakeApps(appContext);

            //for getting settings preferences
            settingsPrefs = getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, MODE_PRIVATE);
            if (settingsPrefs != null) {
                intruderCaptureEnabled = settingsPrefs.getBoolean(AppSharedPreferen.INTRUDER_CAPTURE, false);
                intruderAlertEnabled = settingsPrefs.getBoolean(AppSharedPreferen.INTRUDER_ALERT, false);
                fakeModeEnabled = settingsPrefs.getBoolean(AppSharedPreferen.FAKE_MODE_ENABLED, false);
                fakeMode = settingsPrefs.getString(AppSharedPreferen.FAKE_MODE_TYPE, "");
                fakePhotoUri = settingsPrefs.getString(AppSharedPreferen.FAKE_PHOTO_URI, "");
                targetFakeViewId = settingsPrefs.getInt(AppSharedPreferen.FAKE_TARGET_VIEW_ID, 0);
                attemptLimitSetting = settingsPrefs.getString(AppSharedPreferen.ATTEMPT_LIMIT, "");
                storedSetting = settingsPrefs.getString(AppSharedPreferen.STORED_SETTING, "");

                // Forced to false here, so buildLockDialog always shows the PIN or pattern layout
                // rather than the fingerprint layout.
                fingerprintMode = false;

                // "Once" maps to 0 and "Twice" to 1; any other non-empty value maps to 2. An empty
                // setting leaves the default of 2.
                if (!attemptLimitSetting.equals("")) {
                    if (attemptLimitSetting.equals("Once")) {
                        maxWrongAttempts = 0;
                    } else if (attemptLimitSetting.equals("Twice")) {
                        maxWrongAttempts = 1;
                    } else {
                        maxWrongAttempts = 2;
                    }
                }
            }
        }

        // Adds an invisible, non-focusable overlay view. Its only job is to give the timer task a
        // main-thread view to post to.
        overlayWindowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        overlayView = new View(this);
        overlayView.setVisibility(View.GONE);
        try {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
            layoutParams.x = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
            layoutParams.y = getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;
            // buildLockDialog runs only after addView succeeds. An exception from either call is
            // caught and printed.
            overlayWindowManager.addView(overlayView, layoutParams);
            buildLockDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.e("AppCheckServices", "onDestroy: ---------------------------------------------");
        // Clears the shared statics so that a later instance shows the lock again, even for a
        // package that was showing when this one stopped.
        lastCheckedPackage = "";
        pendingPackage = "";
        super.onDestroy();
        // Stops further ticks. Without this, the timer thread would keep posting show and hide
        // work after the service is gone.
        checkTimer.cancel();
        checkTimer = null;
        try {
            if (lockDialog != null && lockDialog.isShowing()) {
                lockDialog.dismiss();
            }
            // Removing the overlay view sits inside the try because removeView throws if the view
            // was never added.
            overlayWindowManager.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the camera and then removes the one-pixel preview window, if one was created.
        stopCamera();
        if (cameraPreview != null) {
            overlayWindowManager.removeView(cameraPreview);
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeDetector);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("AppCheckServices", "onStartCommand: ");
        // Runs on every start command. The detector is created only once, but its listener is
        // registered again each time.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (shakeDetector == null) shakeDetector = new ShakeDetector();
        sensorManager.registerListener(shakeDetector, shakeSensor, SensorManager.SENSOR_DELAY_UI);
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance then runs onCreate and this method again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopCamera();
    }

    /**
     * Shows the dialog for currentPackage unless that is this app's own package. applyFakeMode and
     * the icon update run in either case. The catch handles only an icon lookup for a package name
     * that cannot be found.
     */
    void showLockForPackage() {

        if (!currentPackage.equals("com.pelridex.applock")) {
            lockDialog.show();
        }

        try {
            applyFakeMode();
            PackageManager pmg = appContext.getPackageManager();
            Drawable drawable = pmg.getApplicationIcon(currentPackage);
            appIconView.setImageDrawable(drawable);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Clearing lastCheckedPackage before the dismiss makes the next matching tick show the dialog
     * again. The camera is stopped only if the dialog was actually showing.
     */
    void hideLockDialog() {
        lastCheckedPackage = "";
        try {
            if (lockDialog != null && lockDialog.isShowing()) {
                stopCamera();
                lockDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    void buildLockDialog() {
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));

        if (appContext == null) {
            appContext = getApplicationContext();
        }

        LayoutInflater layoutInflater = LayoutInflater.from(appContext);
        final View dialogView = layoutInflater.inflate(R.layout.dialog_unlock_app, null);
        dialogView.setTag(AppCheckServices.class.getSimpleName());

        lockDialog = new Dialog(appContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        lockDialog.setCanceledOnTouchOutside(false);
        lockDialog.setCancelable(false);
        // setType with the system-alert window type lets the dialog open from the application
        // context, which has no activity window.
        lockDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        lockDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        lockDialog.setContentView(dialogView);

        // These four ImageViews are read by the main keypad listener to show how many digits have
        // been typed.
        pinDots[0] = dialogView.findViewById(R.id.img_one);
        pinDots[1] = dialogView.findViewById(R.id.img_two);
        pinDots[2] = dialogView.findViewById(R.id.img_three);
        pinDots[3] = dialogView.findViewById(R.id.img_four);

        Lock9View lock9View = dialogView.findViewById(R.id.lock_9_view);
        final RelativeLayout fingerprintLayout = dialogView.findViewById(R.id.activity_fingerprint);
        final RelativeLayout patternLayout = dialogView.findViewById(R.id.layout_pattern);
        final RelativeLayout pinLayout = dialogView.findViewById(R.id.layout_pin);

        stopLayout = dialogView.findViewById(R.id.fake_stop);
        coverLayout = dialogView.findViewById(R.id.fake_cover_photo);
        crackLayout = dialogView.findViewById(R.id.fake_crack_photo);
        fingerScanLayout = dialogView.findViewById(R.id.fake_finger_scan);
        appIconView = dialogView.findViewById(R.id.img_app_icon);

        final ImageView menuButton = dialogView.findViewById(R.id.menu);
        final RelativeLayout inflateLayout = dialogView.findViewById(R.id.layout_inflate);
        final RelativeLayout mainLayout = dialogView.findViewById(R.id.main);
        final TextView titleView = dialogView.findViewById(R.id.txt_1);

        // Builds a new popup menu on each tap. The menu holds three items: forgot password,
        // settings, and a secondary lock screen.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(appContext, R.style.MyPopupMenu);
                PopupMenu popup = new PopupMenu(ctw, menuButton);
                popup.getMenuInflater().inflate(R.menu.unlock_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent;
                        switch (item.getItemId()) {
                            case R.id.menu_password:
                                // The intent's action is the launcher category string, but
                                // setClassName makes it explicit, so the target is chosen by class
                                // name.
                                intent = new Intent(Intent.CATEGORY_LAUNCHER);
                                intent.setClassName("com.pelridex.applock", "com.pelridex.applock.Activity.ForgotPasswordActivity");
                                // Tells the forgot-password screen which kind of secret to reset,
                                // based on the PIN-or-pattern choice read in onCreate.
                                intent.putExtra("From", pinLockChosen ? "PIN" : "PATTERN");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;

                            case R.id.menu_settings:
                                intent = new Intent(Intent.CATEGORY_LAUNCHER);
                                intent.setClassName("com.pelridex.applock", "com.pelridex.applock.Activity.PasswordSetActivity");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The extra key is used as spelled. Value "2" is passed as a
                                // string to the settings screen.
                                intent.putExtra("FragmentPoisition", "2");
                                startActivity(intent);
                                break;

                            // Swaps the main layout for a second PIN or pattern pad. A correct
                            // entry here also removes currentPackage from the locked list and
                            // reloads lockedApps, whereas the main pad only dismisses. Choosing
                            // this item again replaces the listeners set the last time.
                            case R.id.menu_lock:
                                mainLayout.setVisibility(View.GONE);
                                inflateLayout.setVisibility(View.VISIBLE);
                                final RelativeLayout patternLayout = dialogView.findViewById(R.id.layout_pattern2);
                                final RelativeLayout pinLayout = dialogView.findViewById(R.id.layout_pin2);

                                final RelativeLayout layout_back = dialogView.findViewById(R.id.layout_back);

                                // Back arrow inside the secondary pad. It restores the main lock
                                // layout without checking any input.
                                layout_back.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mainLayout.setVisibility(View.VISIBLE);
                                        inflateLayout.setVisibility(View.GONE);
                                    }
                                });

                                if (pinLockChosen) {
                                    pinLayout.setVisibility(View.VISIBLE);

                                    secondaryPinDots[0] = dialogView.findViewById(R.id.img_one2);
                                    secondaryPinDots[1] = dialogView.findViewById(R.id.img_two2);
                                    secondaryPinDots[2] = dialogView.findViewById(R.id.img_three2);
                                    secondaryPinDots[3] = dialogView.findViewById(R.id.img_four2);

                                    final EditText secondPinEditText = dialogView.findViewById(R.id.EdtPinSet2);
                                    secondPinEditText.requestFocus();
                                    // Consumes every touch so the edit text keeps focus while the
                                    // system keyboard stays closed. Digits come only from the
                                    // in-dialog KeyboardView.
                                    secondPinEditText.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            hideKeyboardOnTouch(secondPinEditText, event);
                                            return true;
                                        }
                                    });

                                    // A custom keypad defined in XML. setPreviewEnabled(false)
                                    // stops the key-popup preview from appearing over the dialog.
                                    Keyboard keyboard2 = new Keyboard(appContext, R.xml.keyboard);
                                    KeyboardView keyboardview2 = dialogView.findViewById(R.id.keyboardview2);
                                    keyboardview2.setKeyboard(keyboard2);
                                    keyboardview2.setEnabled(false);
                                    keyboardview2.setPreviewEnabled(false);
                                    keyboardview2.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
                                        @Override
                                        public void onKey(int i, int[] ints) {
                                            // Converts the pressed key code into a synthetic
                                            // ACTION_DOWN KeyEvent and sends it to whichever view
                                            // has focus in the dialog window. The PIN edit text
                                            // holds focus after requestFocus, so it receives the
                                            // digit.
                                            long eventTime = System.currentTimeMillis();
                                            KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, i, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                                            lockDialog.getWindow().getCurrentFocus().dispatchKeyEvent(event);

                                            // Lights as many dots as there are typed characters.
                                            // For example, a length of 2 lights dots 0 and 1 and
                                            // dims dots 2 and 3.
                                            for (int j = 0; j < 4; j++) {
                                                if (j < secondPinEditText.getText().toString().length()) {
                                                    secondaryPinDots[j].setImageResource(R.drawable.ic_pin_active);
                                                } else {
                                                    secondaryPinDots[j].setImageResource(R.drawable.ic_pin_deactive);
                                                }
                                            }

                                            // The check runs only once exactly four characters are
                                            // present. A wrong entry clears the field, so the
                                            // length never goes past four.
                                            if (secondPinEditText.getText().toString().length() == 4) {
                                                if (pinPassword.equals(secondPinEditText.getText().toString())) {
                                                    // Removes the package from the stored locked list.
                                                    // The next tick no longer matches it as locked,
                                                    // which permanently unlocks it.
                                                    appPrefs.removeLockedApp(appContext, currentPackage);
                                                    secondPinEditText.setText("");

                                                    //Show main layout
                                                    mainLayout.setVisibility(View.VISIBLE);
                                                    inflateLayout.setVisibility(View.GONE);

                                                    lockedApps = appPrefs.getLockedApps(appContext);

                                                    stopCamera();

                                                    for (int j = 0; j < 4; j++) {
                                                        secondaryPinDots[j].setImageResource(R.drawable.ic_pin_sucess);
                                                    }

                                                    lockDialog.dismiss();
                                                    wrongAttempts = 0;
                                                } else {
                                                    for (int j = 0; j < 4; j++) {
                                                        secondaryPinDots[j].setImageResource(R.drawable.ic_pin_wrong);
                                                    }
                                                    secondPinEditText.setText("");

                                                    // Wrong entries are counted only while capture is
                                                    // on. With the limit at 1 ("Twice"), the first wrong
                                                    // entry makes the count 1 (not above the limit); the
                                                    // second makes it 2, so a capture is posted and the
                                                    // count resets.
                                                    if (intruderCaptureEnabled) {
                                                        wrongAttempts++;
                                                        if (wrongAttempts > maxWrongAttempts) {
                                                            wrongAttempts = 0;
                                                            // The Handler is created on the main thread that
                                                            // delivers key events. takePicture therefore runs
                                                            // there 2 seconds later, and does nothing if no
                                                            // preview exists.
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    takePicture();
                                                                }
                                                            }, 2000);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onPress(int i) {

                                        }

                                        @Override
                                        public void onRelease(int i) {

                                        }

                                        @Override
                                        public void onText(CharSequence charSequence) {

                                        }

                                        @Override
                                        public void swipeLeft() {

                                        }

                                        @Override
                                        public void swipeRight() {

                                        }

                                        @Override
                                        public void swipeUp() {

                                        }

                                        @Override
                                        public void swipeDown() {

                                        }
                                    });
                                    break;
                                } else {
                                    patternLayout.setVisibility(View.VISIBLE);

                                    Lock9View lock9View2 = dialogView.findViewById(R.id.lock_9_view2);

                                    lock9View2.setGestureCallback(new Lock9View.GestureCallback() {
                                        @Override
                                        public void onPatternChanged(@NonNull int[] pattern) {
                                        }

                                        @Override
                                        public void onPatternComplete(@NonNull int[] pattern) {
                                            // Patterns shorter than four cells never reach the
                                            // comparison and count as a wrong attempt whenever
                                            // capture is on.
                                            if (pattern.length >= 4) {
                                                // Builds the pattern by joining the cell numbers
                                                // into a string, so {1, 5, 9, 6} becomes "1596".
                                                // This string is then compared with the stored
                                                // pattern.
                                                StringBuilder sb = new StringBuilder();
                                                for (int i = 0; i < pattern.length; i++) {
                                                    sb.append(pattern[i]);
                                                }
                                                String patternStr = sb.toString();

                                                if (patternPassword.equals(patternStr)) {
                                                    wrongAttempts = 0;
                                                    // As with the secondary PIN pad, a match removes the
                                                    // package from the locked list and refreshes
                                                    // lockedApps.
                                                    appPrefs.removeLockedApp(appContext, currentPackage);
                                                    lockedApps = appPrefs.getLockedApps(appContext);

                                                    //Show main layout

                                                    mainLayout.setVisibility(View.VISIBLE);
                                                    inflateLayout.setVisibility(View.GONE);

                                                    stopCamera();
                                                    lockDialog.dismiss();
                                                } else {
                                                    if (intruderCaptureEnabled) {
                                                        wrongAttempts++;
                                                        if (wrongAttempts > maxWrongAttempts) {
                                                            wrongAttempts = 0;
                                                            new Handler().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    takePicture();
                                                                }
                                                            }, 2000);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if (intruderCaptureEnabled) {
                                                    wrongAttempts++;
                                                    if (wrongAttempts > maxWrongAttempts) {
                                                        wrongAttempts = 0;
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                takePicture();
                                                            }
                                                        }, 2000);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    break;
                                }
                        }
                        return true;
                    }
                });
                popup.show();

            }
        });

        final EditText pinEditText = dialogView.findViewById(R.id.EdtPinSet);
        // Gives the main PIN field focus so that key events from the custom keypad are dispatched
        // to it.
        pinEditText.requestFocus();
        pinEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboardOnTouch(pinEditText, event);
                return true;
            }
        });

        // onCreate has already set fingerprintMode to false, so one of the two branches below
        // always decides the visible pad.
        if (fingerprintMode) {
            fingerprintLayout.setVisibility(View.VISIBLE);
        } else {
            if (pinLockChosen) {
                pinLayout.setVisibility(View.VISIBLE);

                // The background comes from a stored image path. If no file exists at that path,
                // the solid background colour is used instead.
                SharedPreferences settings = getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, MODE_PRIVATE);
                if (settings != null) {
                    RelativeLayout dialog = dialogView.findViewById(R.id.dialog);
                    String wallpaper = settings.getString(AppSharedPreferen.PIN_WALLPAPER, "");
                    File file = new File(wallpaper);
                    if (!file.exists()) {
                        dialog.setBackgroundResource(R.color.activty_bg);
                    } else {
                        if (!wallpaper.equals("")) {
                            // Decodes the whole image file into memory each time the dialog is
                            // built. Because the dialog is built once, the image applies to every
                            // showing.
                            Bitmap bmp = BitmapFactory.decodeFile(wallpaper);
                            Drawable res = new BitmapDrawable(bmp);
                            dialog.setBackground(res);
                        }
                    }
                }
            } else {
                // The pattern pad takes its background from its own stored path, using the same
                // fallback rule as the PIN pad.
                patternLayout.setVisibility(View.VISIBLE);
                SharedPreferences settings = getSharedPreferences(AppSharedPreferen.SETTINGS_PREFS, MODE_PRIVATE);
                if (settings != null) {
                    RelativeLayout dialog = dialogView.findViewById(R.id.dialog);
                    String wallpaper = settings.getString(AppSharedPreferen.PATTERN_WALLPAPER, "");
                    File file = new File(wallpaper);
                    if (!file.exists()) {
                        dialog.setBackgroundResource(R.color.activty_bg);
                    } else {
                        if (!wallpaper.equals("")) {
                            Bitmap bmp = BitmapFactory.decodeFile(wallpaper);
                            Drawable res = new BitmapDrawable(bmp);
                            dialog.setBackground(res);
                        }
                    }
                }
            }
        }

        // Main pattern pad. A match only dismisses the dialog and leaves the package locked, so it
        // locks again the next time it comes to the foreground.
        lock9View.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onPatternChanged(@NonNull int[] pattern) {
            }

            @Override
            public void onPatternComplete(@NonNull int[] pattern) {
                if (pattern.length >= 4) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < pattern.length; i++) {
                        sb.append(pattern[i]);
                    }
                    String patternStr = sb.toString();

                    if (patternPassword.equals(patternStr)) {
                        wrongAttempts = 0;
                        stopCamera();
                        lockDialog.dismiss();
                    } else {
                        if (intruderCaptureEnabled) {
                            wrongAttempts++;
                            if (wrongAttempts > maxWrongAttempts) {
                                wrongAttempts = 0;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        takePicture();
                                    }
                                }, 2000);
                            }
                        }
                    }
                } else {
                    if (intruderCaptureEnabled) {

                        wrongAttempts++;
                        if (wrongAttempts > maxWrongAttempts) {
                            wrongAttempts = 0;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takePicture();
                                }
                            }, 2000);
                        }
                    }
                }
            }
        });

        // On key-up of Back, the home screen is launched instead of closing the dialog. Returning
        // true for every key makes the dialog consume all key events, so Back cannot cancel it.
        lockDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
                return true;
            }
        });

        // Starts every dot in the dim state before any digit is typed.
        for (int i = 0; i < 4; i++) {
            pinDots[i].setImageResource(R.drawable.ic_pin_deactive);
        }

        Keyboard keyboard = new Keyboard(this, R.xml.keyboard);
        KeyboardView keyboardview = dialogView.findViewById(R.id.keyboardview);
        keyboardview.setKeyboard(keyboard);
        keyboardview.setEnabled(false);
        keyboardview.setPreviewEnabled(false);
        // Main keypad listener. It follows the same dispatch, dot-update and four-digit check as
        // the secondary pad, except that success leaves the locked list unchanged.
        keyboardview.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int i, int[] ints) {
                long eventTime = System.currentTimeMillis();
                KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, i, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                lockDialog.getWindow().getCurrentFocus().dispatchKeyEvent(event);

                for (int j = 0; j < 4; j++) {
                    if (j < pinEditText.getText().toString().length()) {
                        pinDots[j].setImageResource(R.drawable.ic_pin_active);
                    } else {
                        pinDots[j].setImageResource(R.drawable.ic_pin_deactive);
                    }
                }
                if (pinEditText.getText().toString().length() == 4) {
                    if (pinPassword.equals(pinEditText.getText().toString())) {
                        // The success icons are set and then immediately replaced by the dim ones.
                        // Because the dialog is reused, the next showing starts with an empty
                        // field and dim dots.
                        for (int j = 0; j < 4; j++) {
                            pinDots[j].setImageResource(R.drawable.ic_pin_sucess);
                        }

                        pinEditText.setText("");

                        for (int j = 0; j < 4; j++) {
                            pinDots[j].setImageResource(R.drawable.ic_pin_deactive);
                        }

                        stopCamera();
                        lockDialog.dismiss();
                        // A correct PIN resets the wrong-entry count, so earlier failures do not
                        // carry over to the next lock.
                        wrongAttempts = 0;
                        Log.e("AppCheckServices", "onKey: " + wrongAttempts);
                    } else {
                        for (int j = 0; j < 4; j++) {
                            pinDots[j].setImageResource(R.drawable.ic_pin_wrong);
                        }
                        pinEditText.setText("");

                        if (intruderCaptureEnabled) {
                            wrongAttempts++;
                            Log.e("AppCheckServices", "onKey: " + wrongAttempts);
                            if (wrongAttempts > maxWrongAttempts) {
                                wrongAttempts = 0;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        takePicture();
                                    }
                                }, 2000);
                            }
                        }

                    }
                }
            }

            @Override
            public void onPress(int i) {

            }

            @Override
            public void onRelease(int i) {

            }

            @Override
            public void onText(CharSequence charSequence) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeUp() {

            }

            @Override
            public void swipeDown() {

            }
        });

    }

    /**
     * Switches the input type to TYPE_NULL while the touch is handled, so the touch can move the
     * cursor without bringing up the system keyboard. It then puts the original input type back.
     */
    public void hideKeyboardOnTouch(EditText editText, MotionEvent event) {
        int inType = editText.getInputType();
        editText.setInputType(InputType.TYPE_NULL);
        editText.onTouchEvent(event);
        editText.setInputType(inType);
    }

    /**
     * Runs on the timer thread every second. A foreground match posts a show, but only when
     * currentPackage differs from lastCheckedPackage, so the dialog opens once per visit. Any tick
     * without a match posts hideLockDialog.
     */
    private TimerTask checkTask = new TimerTask() {
        public void run() {
            if (isTargetAppForeground()) {
                if (overlayView == null)
                    return;
                overlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.matches treats lastCheckedPackage as a regular expression. After
                        // hideLockDialog clears it, any non-empty currentPackage fails the match
                        // and the dialog is shown again.
                        if (!currentPackage.matches(lastCheckedPackage)) {
                            showLockForPackage();
                            // Recorded after showing, so later ticks for the same package skip
                            // showLockForPackage while the dialog stays up.
                            lastCheckedPackage = currentPackage;
                        }
                    }
                });
            } else {
                if (overlayView == null)
                    return;
                overlayView.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLockDialog();
                    }
                });
            }
        }
    };

    /**
     * Works out the foreground package and records the match in currentPackage and
     * currentFakePackage. The locked list is checked before the fake list, so a package on both
     * lists is treated as locked, with an empty currentFakePackage.
     */
    public boolean isTargetAppForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The running-task list is fetched on every version but read only in the branch for
        // systems older than Lollipop.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long time = System.currentTimeMillis();
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
            // Asks for usage events from 10 s before to 10 s after now. The loop drains all of
            // them, leaving mEvent holding the last one.
            UsageEvents mUsageEvents = mUsageStatsManager.queryEvents(time - 10000, System.currentTimeMillis() + 10000);
            UsageEvents.Event mEvent = new UsageEvents.Event();

            while (mUsageEvents.hasNextEvent()) {
                mUsageEvents.getNextEvent(mEvent);
            }
            if (mEvent != null && !TextUtils.isEmpty(mEvent.getPackageName())) {
                // Only a move-to-foreground event updates foregroundPackage. Any other last event,
                // or none at all, leaves the value from an earlier tick in the field.
                if (mEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    AndroidUtils.isRecentsActivity(mEvent.getClassName());
                    foregroundPackage = mEvent.getPackageName();
                }
            }

            // This app's own package never matches either list, so opening the lock app itself
            // does not trigger the dialog.
            if (!foregroundPackage.equals("")) {
                if (lockedApps != null) {
                    for (String app : lockedApps) {
                        if (!foregroundPackage.equals("com.pelridex.applock")) {
                            if (foregroundPackage.equals(app)) {
                                Log.e("Checking application", foregroundPackage);
                                currentPackage = app;
                                currentFakePackage = "";
                                return true;
                            }
                        }
                    }
                }

                if (fakeModeApps != null) {

                    if (fakeModeEnabled) {
                        for (String app : fakeModeApps) {
                            if (!foregroundPackage.equals("com.pelridex.applock")) {
                                if (foregroundPackage.equals(app)) {
                                    Log.e("Checking application", foregroundPackage);
                                    currentPackage = app;
                                    currentFakePackage = app;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Before Lollipop, the top activity of the first running task decides the foreground
            // package. No check for this app's own package is made here.
            if (taskList.size() > 0) {
                ComponentName componentInfo = taskList.get(0).topActivity;
                Log.e("--------------->>>", componentInfo.getPackageName() + "<<<-------------------------------" + lastCheckedPackage);
                if (lockedApps != null) {
                    for (String app : lockedApps) {
                        if (componentInfo.getPackageName().equals(app)) {
                            currentPackage = app;
                            currentFakePackage = "";
                            return true;
                        }
                    }
                }

                if (fakeModeApps != null) {
                    if (fakeModeEnabled) {
                        for (String app : fakeModeApps) {
                            if (componentInfo.getPackageName().equals(app)) {
                                currentPackage = app;
                                currentFakePackage = app;
                                return true;
                            }
                        }
                    }
                }
            }

        }
        // No match returns false, and the timer task then posts hideLockDialog.
        return false;
    }

    /**
     * Kept across calls, so the last foreground package seen from usage events keeps applying
     * until a newer move-to-foreground event replaces it.
     */
    String foregroundPackage = "";

    /**
     * Checks, in order, that the camera is usable, that camera permission is granted, and that a
     * front camera exists when one is requested. The first check that fails sets a distinct error
     * code, which is passed to onCameraError. When all pass, the preview is created once, reused,
     * and started with the given config.
     */
    @RequiresPermission
    public void startCameraCapture(CameraConfig cameraConfig) {
        int errorCode = -1;
        if (!HiddenCameraUtils.canUseCamera(this)) {
            errorCode = 3136;
        } else if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            errorCode = 5472;
        } else if (cameraConfig.getFacing() == CameraFacing.FRONT_FACING_CAMERA
                && !HiddenCameraUtils.isFrontCameraAvailable(this)) {
            errorCode = 8722;
        } else {
            if (cameraPreview == null) {
                cameraPreview = createCameraPreview();
                Log.e("mCameraPreview==>", "Null====>");
            }
            cameraPreview.startCamera(cameraConfig);
            Log.e("mCameraPreview==>", "mCameraPreview====>");
        }
        if (errorCode != -1) {
            onCameraError(errorCode);
        }
    }

    @Override
    public void onImageCaptured(@NonNull final File imageFile) {
        stopCamera();
    }

    public void takePicture() {
        Log.e("AppCheckServices", "takePicture: ---------------------------------------------");
        // the preview only exists once the camera could be started
        if (cameraPreview != null) {
            cameraPreview.takePicture();
        }
    }

    /**
     * Safe to call before any preview exists. The dialog's dismiss paths, onTaskRemoved and
     * onDestroy all call it.
     */
    public void stopCamera() {
        Log.e("AppCheckServices", "stopCamera: ---------------------------------------------");
        if (cameraPreview != null) {
            cameraPreview.stopCamera();
        }
    }

    @Override
    public void onCameraError(int errorCode) {
        Log.e("onCameraError", "Called");
    }

    /**
     * Creates the camera preview inside its own one-pixel system-overlay window, so it has a
     * window to draw into while taking up almost no screen space. onDestroy removes this window.
     */
    private CameraPreview createCameraPreview() {
        CameraPreview preview = new CameraPreview(this, this);
        preview.setLayoutParams(new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(preview, new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT));
        return preview;
    }

    /**
     * Resets the pending flags and the shake listener, and hides all four fake layouts. If capture
     * is on, it starts the front camera one second later. It then marks the package for cover
     * behaviour (a locked package that is also on the fake list) or stop behaviour (a package
     * matched only from the fake list). Finally, it wires the fake screen chosen by fakeMode.
     */
    void applyFakeMode() {
        fakeCoverPending = false;
        fakeStopPending = false;
        // A shake set up for an earlier cover must not act on this lock.
        shakeDetector.setOnShakeListener(null);
        coverLayout.setVisibility(View.GONE);
        crackLayout.setVisibility(View.GONE);
        stopLayout.setVisibility(View.GONE);
        fingerScanLayout.setVisibility(View.GONE);
        // The capture later posted by wrong entries does nothing unless this delayed start has
        // already created the preview.
        if (intruderCaptureEnabled) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        if (HiddenCameraUtils.canUseCamera(getApplicationContext())) {
                            CameraConfig cameraConfig = new CameraConfig().getBuilder(getApplicationContext()).setCameraFacing(CameraFacing.FRONT_FACING_CAMERA).setCameraResolution(CameraResolution.LOW_RESOLUTION).setImageFormat(CameraImageFormat.FORMAT_JPEG).build();
                            startCameraCapture(cameraConfig);
                        }
                    }
                }
            }, 1000);
        }

        if (fakeModeApps != null) {
            if (fakeModeEnabled) {
                for (String app : fakeModeApps) {

                    // Example: a package on both lists arrives with an empty currentFakePackage,
                    // so only fakeCoverPending is set. A package on only the fake list arrives
                    // with currentFakePackage equal to it, so only fakeStopPending is set.
                    if (!currentFakePackage.equals("")) {
                        if (currentFakePackage.equals(app)) {
                            fakeStopPending = true;
                        }
                    } else {
                        if (currentPackage.equals(app)) {
                            fakeCoverPending = true;
                        }
                    }

                }

                // Attaches a listener to each of the nine grid cells. Three taps in a row on the
                // target cell pass the cover, and a tap on any other cell resets the count. For
                // example, target, target, other starts over; target, target, target passes.
                if (fakeMode.equals("PhotoCover")) {
                    coverImage = lockDialog.findViewById(R.id.img);
                    int layoutIndex = 0;
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 3; col++) {
                            gridLayouts[row][col] = lockDialog.findViewById(gridLayoutIds[layoutIndex]);
                            gridLayouts[row][col].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (targetFakeViewId == view.getId()) {
                                        gridTapCount += 1;
                                        if (gridTapCount == 3) {
                                            gridTapCount = 0;
                                            // In cover mode, passing the grid reveals the real
                                            // lock. In stop mode, it closes the dialog.
                                            if (fakeCoverPending) {
                                                fakeCoverPending = false;
                                                coverLayout.setVisibility(View.GONE);
                                            } else if (fakeStopPending) {
                                                fakeStopPending = false;
                                                stopCamera();
                                                lockDialog.dismiss();
                                            }
                                        }
                                    } else {
                                        gridTapCount = 0;
                                    }
                                }
                            });
                            layoutIndex++;
                        }
                    }


                } else if (fakeMode.equals("Crack")) {
                    crackImage = lockDialog.findViewById(R.id.img_crack);
                    // A passed cover blew the photo away; each showing starts with it whole.
                    crackImage.setVisibility(View.VISIBLE);
                    crackImage.setAlpha(1f);
                    crackImage.setScaleX(1f);
                    crackImage.setScaleY(1f);
                    // A new explosion field is made for each showing. It is used only by the
                    // stop-mode shake listener.
                    explosionField = new ExplosionField(appContext);
                } else if (fakeMode.equals("FingerPrint")) {

                } else {
                    // Any fakeMode value other than the three named ones uses the fake stop button
                    // screen.
                    fakeButton = lockDialog.findViewById(R.id.btn_fake);
                }

                if (fakeCoverPending) {
                    if (fakeMode.equals("PhotoCover")) {
                        coverLayout.setVisibility(View.VISIBLE);
                        // The fake photo is decoded from the stored URI on every showing and
                        // placed over the real lock.
                        fakePhotoBitmap = Utility.getBitmapFromUri(this, Uri.parse(fakePhotoUri));
                        coverImage.setImageBitmap(fakePhotoBitmap);
                    } else if (fakeMode.equals("Crack")) {
                        crackLayout.setVisibility(View.VISIBLE);
                        fakePhotoBitmap = Utility.getBitmapFromUri(this, Uri.parse(fakePhotoUri));
                        crackImage.setImageBitmap(fakePhotoBitmap);

                        // In cover mode, a shake shows the cracked overlay for 1.5 seconds and
                        // then hides both it and the crack layout, revealing the real lock
                        // underneath.
                        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                            @Override
                            public void onShake(int count) {
                                final ImageView crackedImage = lockDialog.findViewById(R.id.cracked);
                                crackedImage.setVisibility(View.VISIBLE);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        crackedImage.setVisibility(View.GONE);
                                        crackLayout.setVisibility(View.GONE);
                                    }
                                }, 1500);
                            }
                        });
                    } else if (fakeMode.equals("FingerPrint")) {

                        final ImageView scanImage = lockDialog.findViewById(R.id.img2);
                        Display display = lockDialog.getWindow().getWindowManager().getDefaultDisplay();
                        RelativeLayout main = lockDialog.findViewById(R.id.layout);

                        int height;
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                            Point size = new Point();
                            display.getSize(size);
                            height = size.y;
                        } else {
                            height = display.getHeight(); // Compatibility Please
                        }

                        // The scan line moves between start plus gap and start minus gap. For
                        // example, a screen height of 1600 gives a gap of 200; an image height of
                        // 400 gives a start of 300, so translationY runs from 500 to 100 over 3
                        // seconds, over and over.
                        float itemHeight = scanImage.getHeight();
                        int gap = height / 8;

                        float start = itemHeight * 3 / 4;
                        float end = start + gap;
                        float top = start - gap;

                        // The X animator runs from 0 to 0, keeping the line fixed horizontally
                        // while the Y animator moves it.
                        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(scanImage, View.TRANSLATION_X, 0, 0);
                        final ObjectAnimator animatorY = ObjectAnimator.ofFloat(scanImage, View.TRANSLATION_Y, end, top);

                        animatorX.setRepeatCount(ObjectAnimator.INFINITE);
                        animatorY.setRepeatCount(ObjectAnimator.INFINITE);

                        final AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(3000);
                        animatorSet.playTogether(animatorX, animatorY);
                        animatorSet.start();

                        // One-element arrays let the anonymous listeners below change the tap
                        // count and flag, since captured locals must be final.
                        final int[] tapCount = {0};
                        final boolean[] goFake = {false};
                        fingerScanLayout.setVisibility(View.VISIBLE);

                        main.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tapCount[0] += 1;
                                Log.e("--------->", "onClick: " + tapCount[0]);
                                // Only the second tap arms the long press and stops the animation.
                                // Later taps do not change anything, because the check is for
                                // exactly 2.
                                if (tapCount[0] == 2) {
                                    goFake[0] = true;
                                    Log.e("--------->", "onClick: " + tapCount[0]);
                                    animatorSet.cancel();
                                }
                            }
                        });

                        main.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Once armed, a long press hides the fake fingerprint screen,
                                // leaving the real lock in view.
                                if (goFake[0]) {
                                    fingerScanLayout.setVisibility(View.GONE);
                                }
                                return true;
                            }
                        });

                    } else {
                        // In cover mode, three taps on the fake button hide the stop screen and
                        // reveal the real lock.
                        stopLayout.setVisibility(View.VISIBLE);
                        fakeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stopTapCount++;
                                if (stopTapCount == 3) {
                                    fakeCoverPending = false;
                                    stopTapCount = 0;
                                    stopLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                }

                // Stop mode uses the same fake screens, but passing them closes the dialog,
                // because the matched package is not in the locked list.
                if (fakeStopPending) {

                    if (fakeMode.equals("PhotoCover")) {
                        coverLayout.setVisibility(View.VISIBLE);
                        fakePhotoBitmap = Utility.getBitmapFromUri(this, Uri.parse(fakePhotoUri));
                        coverImage.setImageBitmap(fakePhotoBitmap);
                    } else if (fakeMode.equals("Crack")) {
                        crackLayout.setVisibility(View.VISIBLE);
                        fakePhotoBitmap = Utility.getBitmapFromUri(this, Uri.parse(fakePhotoUri));
                        crackImage.setImageBitmap(fakePhotoBitmap);

                        // A shake breaks the photo apart with the explosion effect and closes the
                        // dialog 1.5 seconds later.
                        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                            @Override
                            public void onShake(int count) {

                                explosionField.explode(crackImage);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopCamera();
                                        lockDialog.dismiss();
                                    }
                                }, 1500);

                            }
                        });
                    } else if (fakeMode.equals("FingerPrint")) {
                        final ImageView scanImage = lockDialog.findViewById(R.id.img2);
                        Display display = lockDialog.getWindow().getWindowManager().getDefaultDisplay();
                        RelativeLayout main = lockDialog.findViewById(R.id.layout);

                        int height;
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                            Point size = new Point();
                            display.getSize(size);
                            height = size.y;
                        } else {
                            height = display.getHeight(); // Compatibility Please
                        }

                        float itemHeight = scanImage.getHeight();
                        int gap = height / 8;

                        float start = itemHeight * 3 / 4;
                        float end = start + gap;
                        float top = start - gap;

                        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(scanImage, View.TRANSLATION_X, 0, 0);
                        final ObjectAnimator animatorY = ObjectAnimator.ofFloat(scanImage, View.TRANSLATION_Y, end, top);

                        animatorX.setRepeatCount(ObjectAnimator.INFINITE);
                        animatorY.setRepeatCount(ObjectAnimator.INFINITE);

                        final AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setDuration(3000);
                        animatorSet.playTogether(animatorX, animatorY);
                        animatorSet.start();

                        final int[] tapCount = {0};
                        final boolean[] goFake = {false};
                        fingerScanLayout.setVisibility(View.VISIBLE);

                        main.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tapCount[0] += 1;
                                Log.e("--------->", "onClick: " + tapCount[0]);
                                if (tapCount[0] == 2) {
                                    goFake[0] = true;
                                    Log.e("--------->", "onClick: " + tapCount[0]);
                                    animatorSet.cancel();
                                }
                            }
                        });

                        main.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if (goFake[0]) {
                                    // In stop mode, an armed long press closes the dialog directly
                                    // instead of only hiding the fingerprint screen.
                                    stopCamera();
                                    lockDialog.dismiss();
                                }
                                return true;
                            }
                        });


                    } else {
                        stopLayout.setVisibility(View.VISIBLE);
                        fakeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stopTapCount++;
                                if (stopTapCount == 3) {
                                    fakeStopPending = false;
                                    // Clearing currentFakePackage here, along with resetting the
                                    // counter and flag, leaves the stop state cleared before the
                                    // dialog closes.
                                    currentFakePackage = "";
                                    stopTapCount = 0;
                                    stopLayout.setVisibility(View.GONE);
                                    stopCamera();
                                    lockDialog.dismiss();
                                }
                            }
                        });
                    }
                }

            }
        }
    }
}
