/*
 * Runs a bound foreground service that takes screenshots through MediaProjection and shows the
 * overlay windows that start a capture and preview its result. A capture can come from a tap on
 * the floating button, two quick touches outside a 1x1 window, shaking, turning the phone face
 * down, the proximity sensor or a notification action, and each one ends in takeScreenshot. From
 * there a fresh ImageReader receives one mirrored frame from a virtual display; onImageAvailable
 * turns it into a bitmap, writes a PNG, shows a short preview, then closes the reader and stops
 * the projection. A task run every 200 ms re-reads the user settings and turns the sensor
 * listeners, overlays and notification action on or off to match. The static projection is shared
 * and is set back to null after each frame, so most captures rebuild it from the result stored on
 * the application object.
 */
package com.renvemex.screencapture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvemex.screencapture.activities.Start_Application_Activity;
import com.renvemex.screencapture.views.Display_Imgview_Create;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * The service is its own sensor listener and its own image listener, so all sensor readings and
 * every captured frame arrive in the callbacks near the end of the class.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class Screenshort_Img_Setting_App extends Service implements SensorEventListener, ImageReader.OnImageAvailableListener {

    private static final String TAG = "ContentValues";

    private SensorManager sensorManager; //sensorManager object
    private Sensor accelerometerSensor; //phone's sensor
    private Sensor proximitySensor;
    /**
     * Each flag records whether that listener was registered on the last poll, so the poll
     * unregisters a sensor only when its setting changes from on to off.
     */
    private boolean shakeEnabled, waveEnabled, flipEnabled;
    /**
     * Shared through the class rather than the instance; stopProjection sets it to null after
     * every frame, so the next capture normally builds a new one.
     */
    public static MediaProjection mMediaProjection;
    /**
     * Action of the capture broadcast: it is sent by the notification button, matched by the
     * receiver's filter and checked again in onReceive.
     */
    public static final String IMG_CAPTURE_PHOTO = "capture";
    private static final String EXTRA_CAPTURE_TOKEN = "capture_token";
    /**
     * A new random token for each service object; the receiver ignores capture broadcasts whose
     * extra does not equal it.
     */
    private final String captureToken = UUID.randomUUID().toString();
    /**
     * Shake detection state: the smoothed shake level plus the accelerometer magnitudes of the
     * previous and current reading.
     */
    private float shakeLevel, previousMagnitude, currentMagnitude;
    /**
     * Both handlers are created in onCreate and so post to the main looper; mainHandler gets the
     * virtual display callbacks and delayHandler runs the settings poll.
     */
    private Handler mainHandler;
    private Handler delayHandler;
    private int screenDensityDpi;
    private View previewView;
    private ImageReader imageReader;
    /**
     * Raw screen coordinates of the latest event on the floating button, updated before the action
     * is checked.
     */
    private float touchRawX, touchRawY;
    /**
     * Display size from initViews, used only by the drop-to-stop test in the floating button's
     * touch listener.
     */
    private int displayWidth, displayHeight;
    private Intent projectionIntent;
    private int resultCode;
    private MediaProjectionManager projectionManager;
    private NotificationManager notificationManager;
    /**
     * initialized guards the one-time setup in onCreate; dragged records whether a move came since
     * the last down and is returned for actions the touch switch does not handle.
     */
    private boolean initialized, dragged;
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatingLayoutParams;
    private WindowManager.LayoutParams touchCatcherParams;
    private WindowManager.LayoutParams previewLayoutParams;
    private WindowManager.LayoutParams bottomLayoutParams;
    private View touchCatcherView;
    private ImageButton shareButton;
    /**
     * Absolute path of the last PNG written; it is assigned only after a write succeeds.
     */
    private String savedImagePath;
    private View floatingButtonView;
    private ImageView floatingIconView, previewImage;
    private RelativeLayout previewLayout;
    /**
     * Size of every ImageReader and virtual display, read once when the service is created.
     */
    private int virtualWidth, virtualHeight;
    private boolean captureReceiverRegistered;
    /**
     * Set by takeScreenshot; onResumed clears it and keeps the button hidden on the first resume
     * after a capture.
     */
    private boolean capturing;
    private Animation tapAnimation;
    /**
     * True when at least one accelerometer exists; flip and wave registration both require it.
     */
    private boolean hasAccelerometer = false;
    /**
     * The first sensor in the accelerometer list, so flip readings also arrive with type
     * TYPE_ACCELEROMETER and go through the same branch as shake.
     */
    private Sensor orientationSensor;
    /**
     * Time of the previous outside touch in milliseconds; it starts at 0, so the first touch never
     * counts as a double tap.
     */
    private long lastTapTime;
    /**
     * One player is kept across sounds and released before a new one is created.
     */
    private MediaPlayer soundPlayer;
    Vibrator vibrator;
    /**
     * Number of shake peaks counted since the last reset.
     */
    private int shakePeakCount;
    private int metricsWidth;
    private int metricsHeight;
    /**
     * Screen metrics used by snapToEdge; the status bar height is subtracted from the y position
     * while dragging.
     */
    private int statusBarHeight;
    private SharedPreferences defaultPrefs;
    /**
     * defaultPrefs holds the user's settings; servicePrefs is the separate "ScreenCapture" file
     * that gets serviceRunning set to false when the button is dropped to stop the service.
     */
    private SharedPreferences servicePrefs;
    private SharedPreferences.Editor prefsEditor;
    LinearLayout floatingContainer;

    /**
     * Implemented by a bound client; the drop-to-stop gesture calls both methods before stopSelf
     * so the client can update its button and unbind.
     */
    public static interface ServiceCallbacks {
        public void updateStartButton();
        public void unBindConnectedService();
    }

    /**
     * Stays null until a bound client calls setCallBacks, so every use checks for null first.
     */
    private ServiceCallbacks callbacks;

    boolean doubleTapDetected = false;

    /**
     * Latches after a face-down capture so that holding the phone face down captures once; it is
     * cleared when z goes back to zero or above.
     */
    private boolean flipCaptured = false;

    /**
     * Bound clients call this through LocalBinder.getService; the reference is replaced, not added
     * to a list.
     */
    public void setCallBacks(ServiceCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private Runnable pollSettingsTask;

    /**
     * Runs setup in this order: read the preferences, start the settings poll, create the views
     * and sensors, read the screen metrics, then add the windows. The first poll run comes 200 ms
     * later and uses views and sensorManager that initViews has already created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        servicePrefs = getSharedPreferences("ScreenCapture", MODE_PRIVATE);
        prefsEditor = servicePrefs.edit();

        // initialized is false on every new service object, so this block runs exactly once per
        // instance.
        if (!initialized) {

            initialized = true;
            mainHandler = new Handler();
            delayHandler = new Handler();
            imageReader = null;
            projectionManager = null;
            resultCode = 0;

            screenDensityDpi = 0;
            captureReceiverRegistered = false;
            shakeEnabled = false;
            waveEnabled = false;
            virtualHeight = 0;
            virtualWidth = 0;

            // Re-reads the capture settings every 200 ms and applies them
            pollSettingsTask = new Runnable() {
                @Override
                public void run() {
                    // Defaults used when a key is missing: floating button on, every other trigger
                    // off, button size 80.
                    boolean floatingEnabled = defaultPrefs.getBoolean("floating_button", true);
                    boolean doubleTapEnabled = defaultPrefs.getBoolean("double_tap", false);
                    boolean shakeCaptureEnabled = defaultPrefs.getBoolean("shake", false);
                    boolean flipCaptureEnabled = defaultPrefs.getBoolean("flip", false);
                    boolean waveCaptureEnabled = defaultPrefs.getBoolean("wave", false);
                    boolean notificationCaptureEnabled = defaultPrefs.getBoolean("notification_capture", false);
                    int buttonSize = defaultPrefs.getInt("seek_prog", 80);
                    if (shakeCaptureEnabled) {
                        shakeEnabled = true;
                        // Called again on every poll while shake is on; the listener is removed
                        // only on the poll where the setting turns off, because the check reads
                        // the flag from the previous run.
                        registerShakeListener();
                    } else {
                        if (shakeEnabled) {
                            // Removes only the accelerometer registration for this listener and
                            // leaves the other sensors' registrations in place.
                            sensorManager.unregisterListener(Screenshort_Img_Setting_App.this, accelerometerSensor);
                        }
                        shakeEnabled = false;
                    }

                    if (flipCaptureEnabled) {
                        flipEnabled = true;
                        registerFlipListener();
                    } else {
                        if (flipEnabled) {
                            sensorManager.unregisterListener(Screenshort_Img_Setting_App.this, orientationSensor);
                        }
                        flipEnabled = false;
                    }
                    if (waveCaptureEnabled) {
                        waveEnabled = true;
                        registerWaveListener();
                    } else {
                        if (waveEnabled) {
                            sensorManager.unregisterListener(Screenshort_Img_Setting_App.this, proximitySensor);
                        }
                        waveEnabled = false;
                    }

                    if (doubleTapEnabled) {
                        // The 1x1 touch catcher window receives outside touches only while it is
                        // visible, so this turns double-tap capture on and off.
                        touchCatcherView.setVisibility(View.VISIBLE);
                    } else {
                        touchCatcherView.setVisibility(View.GONE);
                    }

                    if (floatingEnabled) {
                        floatingButtonView.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams floatingParams = (RelativeLayout.LayoutParams) floatingContainer.getLayoutParams();
                        // Worked example: buttonSize 80 becomes 40 dp, which is 80 px on a screen
                        // with density 2.0, and that value is used for both the container's width
                        // and height.
                        int containerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonSize / 2, getResources().getDisplayMetrics());
                        int containerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonSize / 2, getResources().getDisplayMetrics());
                        floatingParams.height = containerHeight;
                        floatingParams.width = containerWidth;

                        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) floatingIconView.getLayoutParams();
                        // Unlike the container, the icon size is set in raw pixels without a dp
                        // conversion: 80 gives a 40 px icon with an 80 px start margin.
                        iconParams.height = buttonSize / 2;
                        iconParams.width = buttonSize / 2;
                        iconParams.setMarginStart(buttonSize);
                        floatingContainer.setLayoutParams(floatingParams);
                        floatingIconView.setLayoutParams(iconParams);
                    } else {
                        floatingButtonView.setVisibility(View.GONE);
                    }
                    if (notificationCaptureEnabled) {
                        // With notification capture on, the foreground notification carries a
                        // capture action and the receiver is registered; otherwise updateNoti
                        // unregisters the receiver and posts a notification without the action.
                        updateNotification();
                    } else {
                        updateNoti();
                    }
                    // The task reposts itself, so it keeps running every 200 ms until onDestroy
                    // removes it. Each run re-registers the enabled sensors and re-posts the
                    // foreground notification.
                    delayHandler.postDelayed(pollSettingsTask, 200);
                }
            };
            // Posts the first run; after that each run posts the next one itself.
            scheduleSettingsPoll();
        }
        // initViews must run before setupWindows, because setupWindows adds the views that
        // initViews creates and wires their listeners.
        initViews();
        readScreenMetrics();
        setupWindows();
    }

    /**
     * new Handler() binds to the looper of the calling thread, which is the main thread when the
     * poll calls this, so accelerometer events arrive there at UI rate.
     */
    public void registerShakeListener() {
        if (sensorManager != null) {
            sensorManager.registerListener(Screenshort_Img_Setting_App.this, accelerometerSensor, SensorManager.SENSOR_DELAY_UI, new Handler());
        }
    }

    /**
     * Registers orientationSensor at the normal rate; when no accelerometer exists,
     * hasAccelerometer is false and nothing is registered.
     */
    public void registerFlipListener() {
        if (sensorManager != null && hasAccelerometer) {
            sensorManager.registerListener(Screenshort_Img_Setting_App.this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Registers the proximity sensor at the normal rate, using the same sensorManager and
     * hasAccelerometer guard as flip registration.
     */
    public void registerWaveListener() {
        if (sensorManager != null && hasAccelerometer) {
            sensorManager.registerListener(Screenshort_Img_Setting_App.this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Starts the poll 200 ms after service creation instead of running it at once.
     */
    private void scheduleSettingsPoll() {
        delayHandler.postDelayed(pollSettingsTask, 200);
    }

    /**
     * Called on every poll while notification capture is off. It unregisters the capture receiver
     * if needed, then posts the plain foreground notification again under id 1337.
     */
    public void updateNoti() {
        if (captureReceiverRegistered) {
            unregisterReceiver(captureReceiver);
            captureReceiverRegistered = false;
        }
        Intent notificationIntent = new Intent();
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O; creating a channel id that already exists
        // does not add a second channel, so repeating this on each poll is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel", "Service Notification", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "channel")
                    .setContentTitle("Screen Capture")
                    .setContentText("Screen Capture App Running")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(notificationPendingIntent)
                    .setChannelId("channel")
                    .build();
            // updateNotification uses the same id 1337, so switching modes replaces the one
            // foreground notification instead of adding a second.
            startForeground(1337, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Screen Capture")
                    .setContentText("Screen Capture App Running")
                    .setContentIntent(notificationPendingIntent)
                    .build();
            startForeground(1337, notification);
        }

    }

    /**
     * Builds the capture broadcast with an explicit package and this instance's token, makes sure
     * the receiver is registered once, and posts the foreground notification with a capture action
     * that sends that broadcast.
     */
    public void updateNotification() {
        Intent captureIntent = new Intent();
        captureIntent.setAction(IMG_CAPTURE_PHOTO);
        captureIntent.setPackage(getPackageName());
        captureIntent.putExtra(EXTRA_CAPTURE_TOKEN, captureToken);
        IntentFilter intentFilter = new IntentFilter();
        // Priority only affects the order among receivers of an ordered broadcast; the broadcast
        // itself is matched on the action alone.
        intentFilter.setPriority(1000);
        intentFilter.addAction(IMG_CAPTURE_PHOTO);
        // This runs on every poll while notification capture is enabled; the receiver is
        // registered only once.
        if (!captureReceiverRegistered) {
            registerReceiver(captureReceiver, intentFilter);
            captureReceiverRegistered = true;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every poll and
        // refreshes its extras, including the token.
        PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(this, 0,
                captureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel", "Service Notification", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "channel")
                    .setContentTitle("Screen Capture")
                    .setContentText("Screen Capture App Running")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(notificationPendingIntent)
                    .addAction(new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.img_camera), "capture", notificationPendingIntent).build())
                    .setChannelId("channel")
                    .build();
            startForeground(1337, notification);
        } else {
            // Below Android O the channel id given to NotificationCompat is ignored, so the
            // notification works without a channel.
            Notification notification = new NotificationCompat.Builder(this, "channel")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Screen Capture")
                    .setContentText("Screen Capture App Running")
                    .addAction(new NotificationCompat.Action.Builder(R.drawable.img_camera, "capture", notificationPendingIntent).build())
                    .setContentIntent(notificationPendingIntent)
                    .build();
            startForeground(1337, notification);
        }
    }

    /**
     * Gets the system services, finds the sensors, reads the display size and inflates the three
     * overlay views. Nothing is added to the window manager here; setupWindows does that.
     */
    private void initViews() {

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        tapAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_animation);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        List<Sensor> sensors;
        sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        // Without an accelerometer, orientationSensor stays null and hasAccelerometer blocks flip
        // and wave registration.
        if (sensors.size() > 0) {
            hasAccelerometer = true;
            orientationSensor = sensors.get(0);
        } else {
            hasAccelerometer = false;
        }

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;
        floatingLayoutParams = new WindowManager.LayoutParams();
        bottomLayoutParams = new WindowManager.LayoutParams();
        previewLayoutParams = new WindowManager.LayoutParams();
        touchCatcherParams = new WindowManager.LayoutParams();
        // A plain view with no layout; it stays GONE until the poll finds double tap enabled.
        touchCatcherView = new View(this);
        touchCatcherView.setVisibility(View.GONE);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        floatingButtonView = layoutInflater.inflate(R.layout.icon_display_screen_open, null);
        floatingContainer = floatingButtonView.findViewById(R.id.icone_display_llvbtn);
        floatingIconView = floatingButtonView.findViewById(R.id.start_application_iv);

        previewView = layoutInflater.inflate(R.layout.capture_img_display, null);
        previewLayout = previewView.findViewById(R.id.preview_img_rel_layout);
        previewImage = previewView.findViewById(R.id.displaty_img_back_screen);
        shareButton = previewView.findViewById(R.id.display_img_uplode_app);
        // The preview starts INVISIBLE and is shown for two seconds only after a capture has been
        // saved.
        previewView.setVisibility(View.INVISIBLE);

    }

    /**
     * Stores the display size in pixels and the status bar height, which snapToEdge and the drag
     * handler use.
     */
    @SuppressWarnings("deprecation")
    private void readScreenMetrics() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        metricsWidth = displayMetrics.widthPixels;
        metricsHeight = displayMetrics.heightPixels;
        statusBarHeight = getStatusBarHeight(this);
    }

    /**
     * Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is not
     * found, and then the method returns 0 as well.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Adds three overlay windows in order: the touch catcher, the floating button and the preview.
     * It then wires the touch catcher, the button and the icon, and finally reads the capture
     * size.
     */
    private void setupWindows() {

        // 1x1 overlay that only receives outside touches, used for double-tap capture
        touchCatcherView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O; older releases use
        // TYPE_SYSTEM_ALERT. The same choice is repeated for each window below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            touchCatcherParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            touchCatcherParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        touchCatcherParams.width = 1;
        touchCatcherParams.height = 1;
        touchCatcherParams.gravity = Gravity.RIGHT | Gravity.TOP;
        touchCatcherParams.format = PixelFormat.RGBA_8888;
        // FLAG_WATCH_OUTSIDE_TOUCH makes the window receive ACTION_OUTSIDE for touches elsewhere
        // on screen, and FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        touchCatcherParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        windowManager.addView(touchCatcherView, touchCatcherParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatingLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        floatingLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatingLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatingLayoutParams.x = 0;
        // The button starts 50 px below the top-left corner; a drag then sets x and y directly in
        // screen pixels.
        floatingLayoutParams.y = 50;
        floatingLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        floatingLayoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so the button takes touches but never key focus.
        floatingLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.addView(floatingButtonView, floatingLayoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bottomLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            bottomLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        bottomLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomLayoutParams.x = 0;
        bottomLayoutParams.y = 50;
        bottomLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        bottomLayoutParams.format = PixelFormat.RGBA_8888;
        bottomLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            previewLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            previewLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        previewLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        previewLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        previewLayoutParams.x = 0;
        previewLayoutParams.y = 50;
        previewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        previewLayoutParams.format = PixelFormat.RGBA_8888;
        previewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Added INVISIBLE; saveBitmap shows it after each capture.
        windowManager.addView(previewView, previewLayoutParams);

        touchCatcherView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean doubleTapOn = defaultPrefs.getBoolean("double_tap", true);

                if (!doubleTapOn) {
                    windowManager.updateViewLayout(touchCatcherView, floatingLayoutParams);
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    // Double tap rule: two outside touches no more than 200 ms apart. With
                    // lastTapTime 1000, a touch at 1150 gives 150 and captures; a touch at 1300
                    // gives 300 and only records the time.
                    long tapTime = System.currentTimeMillis();
                    long timeinterval = tapTime - lastTapTime;
                    if (timeinterval <= 200) {

                        // The button and preview are hidden before the capture is posted 100 ms
                        // later; the button's alpha returns to 1 after 1000 ms, however long the
                        // capture takes.
                        previewView.setVisibility(View.INVISIBLE);
                        floatingButtonView.setAlpha(0.0f);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                takeScreenshot();
                            }

                        }, 100);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingButtonView.setAlpha(1.0f);
                            }

                        }, 1000);
                        doubleTapDetected = true;
                    } else {

                        doubleTapDetected = false;
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                boolean detected = doubleTapDetected;
                            }
                        };
                        handler.sendMessageDelayed(new Message(), 200);
                    }
                    // Updated after every outside touch, including one that captured, so quick
                    // touches at 0, 150 and 300 ms capture twice: at 150 and at 300.
                    lastTapTime = tapTime;
                }
                // Returning false does not consume the event, so outside touches go on to whatever
                // is underneath.
                return false;
            }
        });

        floatingButtonView.setOnTouchListener(new View.OnTouchListener() {

            // Kept per listener, so the 150 ms tap test measures from the most recent down on this
            // button.
            private long tapDownTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Returning true on down is what makes move and up events reach this
                        // listener.
                        dragged = false;
                        tapDownTime = System.currentTimeMillis();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        dragged = true;
                        // Centers the button under the finger: raw (500, 900), a 100x100 button
                        // and a 60 px status bar give x 450 and y 900 - 50 - 60 = 790.
                        floatingLayoutParams.x = (int) (touchRawX - floatingButtonView.getMeasuredWidth() / 2);
                        floatingLayoutParams.y = (int) (touchRawY - floatingButtonView.getMeasuredHeight() / 2 - statusBarHeight);
                        windowManager.updateViewLayout(floatingButtonView, floatingLayoutParams);
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Every up snaps the button to its nearest edge, whether it was a drag or
                        // a tap.
                        snapToEdge();

                        // A press shorter than 150 ms counts as a tap even if it moved. The
                        // capture waits 800 ms, during which tapAnimation plays and the button
                        // stays hidden.
                        if (System.currentTimeMillis() - tapDownTime < 150) {

                            floatingButtonView.startAnimation(tapAnimation);
                            floatingButtonView.setAlpha(0.0f);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takeScreenshot();
                                }
                            }, 800);
                        }

                        // Dropping the button in the bottom-center area stops the service
                        double floatingPosition = floatingLayoutParams.y;
                        // Worked example on a 1080x2000 display: the service stops when the
                        // button's y is above 1600 and its x is strictly between 360 and 720.
                        double baseTopDistance = displayHeight * 0.80d;
                        if (floatingPosition > baseTopDistance) {
                            if (floatingLayoutParams.x > displayWidth / 3 && floatingLayoutParams.x < displayWidth * 2 / 3) {
                                if (callbacks != null) {
                                    callbacks.updateStartButton();
                                    callbacks.unBindConnectedService();
                                }
                                // The preference is saved before stopSelf, so the "ScreenCapture"
                                // file shows the service as stopped once onDestroy runs.
                                prefsEditor.putBoolean("serviceRunning", false);
                                prefsEditor.apply();
                                stopSelf();
                            }
                        }
                        return true;
                }
                // Actions the switch does not handle return whether a drag happened since the last
                // down.
                return dragged;
            }
        });

        // Plays a tick when the "knock" setting is on, then opens the start activity.
        // FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task to launch into.
        floatingIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKnockEnabled()) {
                    if (soundPlayer != null) {
                        soundPlayer.release();
                    }
                    soundPlayer = MediaPlayer.create(Screenshort_Img_Setting_App.this, R.raw.clocktick1);
                    soundPlayer.start();
                }
                Intent launchIntent = new Intent(Screenshort_Img_Setting_App.this, Start_Application_Activity.class);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        });

        prepareVirtualEnvironment();
    }

    /**
     * Reads the setting again on each click instead of caching it; it defaults to off.
     */
    private boolean isKnockEnabled() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getBoolean("knock", false);
    }

    /**
     * Measures the distance from the button's center to each of the four screen edges and moves
     * the button flush against the nearest one. Example on 1080x2000 with a 100x100 button at
     * (800, 300): the center is (850, 350), the distances are left 850, right 230, top 350 and
     * bottom 1650, so x becomes 980 and y stays 300. When two distances tie for smallest, both
     * edges are applied and the button goes to that corner.
     */
    private void snapToEdge() {
        int floatingWidth = floatingButtonView.getMeasuredWidth();
        int floatingHeight = floatingButtonView.getMeasuredHeight();
        int halfFloatingWidth = floatingWidth / 2;
        int halfFloatingHeight = floatingHeight / 2;
        int targetY = floatingLayoutParams.y + halfFloatingHeight;
        int targetX = floatingLayoutParams.x + halfFloatingWidth;
        int screenWidthLessHalf = metricsWidth - floatingLayoutParams.x - halfFloatingWidth;
        int screenHeightLessHalf = metricsHeight - floatingLayoutParams.y - halfFloatingHeight;
        int nearestYEdge = Math.min(screenHeightLessHalf, targetY);
        int nearestXEdge = Math.min(screenWidthLessHalf, targetX);
        int nearestEdge = Math.min(nearestXEdge, nearestYEdge);
        // The old position is kept so the animation can run from where the finger let go to the
        // edge position just written into the params.
        int savedXDelta = floatingLayoutParams.x;
        int savedYDelta = floatingLayoutParams.y;
        if (nearestEdge == targetY) {
            floatingLayoutParams.y = 0;
        }
        if (nearestEdge == targetX) {
            floatingLayoutParams.x = 0;
        }
        if (nearestEdge == screenWidthLessHalf) {
            floatingLayoutParams.x = metricsWidth - floatingWidth;
        }
        if (nearestEdge == screenHeightLessHalf) {
            floatingLayoutParams.y = metricsHeight - floatingHeight;
        }
        animateFloatingButton(savedXDelta, floatingLayoutParams.x, savedYDelta, floatingLayoutParams.y, false).start();
    }

    /**
     * Returns an animator that is not yet started and moves the button window from start to end
     * over 100 ms with deceleration. The "X" and "Y" names are only keys for reading the animated
     * values back; with hideByEdging set, the button ends at alpha 0.85.
     */
    private ValueAnimator animateFloatingButton(final int xStart, final int xEnd, final int yStart, final int yEnd, final boolean hideByEdging) {

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("X", xStart, xEnd);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("Y", yStart, yEnd);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(pvhX, pvhY);
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated values into the shared layout params, so anything
                // reading those params during the 100 ms sees positions between start and end.
                Integer x = (Integer) animation.getAnimatedValue("X");
                Integer y = (Integer) animation.getAnimatedValue("Y");
                floatingLayoutParams.x = x;
                floatingLayoutParams.y = y;
                // A drop that stops the service removes the button while it still snaps.
                if (floatingButtonView.isAttachedToWindow()) {
                    windowManager.updateViewLayout(floatingButtonView, floatingLayoutParams);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (hideByEdging) {
                    floatingButtonView.setAlpha(0.85f);
                }
            }
        });

        return animator;
    }

    /**
     * Reads the display width, height and density once, during service creation, and every later
     * ImageReader and virtual display uses those values.
     */
    private void prepareVirtualEnvironment() {

        Log.e(TAG, "Ready to prepared the virtual environment");
        WindowManager windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        virtualWidth = windowManager.getDefaultDisplay().getWidth();
        virtualHeight = windowManager.getDefaultDisplay().getHeight();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenDensityDpi = displayMetrics.densityDpi;
        Log.e(TAG, "Finish to prepared the virtual environment");
    }

    /**
     * Starts one capture. A new ImageReader holding up to two frames feeds onImageAvailable; a
     * null handler delivers that callback on the calling thread's looper. An existing projection
     * is reused, otherwise one is built from the stored permission result, and the shutter sound
     * plays only in that second case.
     */
    private void takeScreenshot() {

        capturing = true;
        // ImageReader accepts PixelFormat.RGBA_8888, which gives one plane of 4-byte pixels for
        // toBitmap to read.
        imageReader = ImageReader.newInstance(virtualWidth, virtualHeight, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(this, null);
        floatingButtonView.setAlpha(0.0f);
        if (mMediaProjection != null) {
            floatingButtonView.setAlpha(0.0f);
            createVirtualDisplay();
        } else {
            floatingButtonView.setAlpha(0.0f);
            Log.e(TAG, "MediaProjection instance is null");
            createMediaProjectionInstance();
            createVirtualDisplay();
            if (isPlaySoundEnabled()) {
                // The previous player is released first. Only choices 0 to 2 pick a new sound; any
                // other value leaves soundPlayer as that released player before start is called.
                int choice = defaultPrefs.getInt("soundSelection", 0);
                if (soundPlayer != null) {
                    soundPlayer.release();
                }
                if (choice == 0) {
                    soundPlayer = MediaPlayer.create(this, R.raw.screen_shot_sound);
                } else if (choice == 1) {
                    soundPlayer = MediaPlayer.create(this, R.raw.camera_shutter_click);
                } else if (choice == 2) {
                    soundPlayer = MediaPlayer.create(this, R.raw.camera_click);
                }
                soundPlayer.start();
            }
        }
        floatingButtonView.setAlpha(0.0f);

    }

    /**
     * Builds the projection from the permission intent and result code kept on the application
     * object; without a granted result there is no projection to build.
     */
    @SuppressLint("NewApi")
    public void createMediaProjectionInstance() {

        floatingButtonView.setAlpha(0.0f);
        projectionIntent = ((Click_Btn_And_Screenshort_Img) getApplication()).getIntent();
        resultCode = ((Click_Btn_And_Screenshort_Img) getApplication()).getResultCode();
        projectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        floatingButtonView.setAlpha(0.0f);
        mMediaProjection = projectionManager.getMediaProjection(resultCode, projectionIntent);
        floatingButtonView.setAlpha(0.0f);
    }

    /**
     * Mirrors the default display into the current ImageReader's surface at the stored size and
     * density, with callbacks on the main handler. When no projection exists, nothing is created
     * and no frame arrives.
     */
    @SuppressLint("NewApi")
    private void createVirtualDisplay() {
        floatingButtonView.setAlpha(0.0f);
        if (mMediaProjection != null) {
            mMediaProjection.createVirtualDisplay("screencap", virtualWidth, virtualHeight, screenDensityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), new VirtualDisplay.Callback() {
                @Override
                public void onPaused() {
                    System.out.println("its being called1111 ");
                    floatingButtonView.setAlpha(0.0f);
                    super.onPaused();
                    Log.e(TAG, "VirtualDisplay.Callback->onPaused");
                }

                @Override
                public void onResumed() {
                    System.out.println("its being called ");
                    // The first resume after takeScreenshot keeps the button hidden and clears the
                    // flag; any later resume shows the button again.
                    if (capturing) {
                        floatingButtonView.setAlpha(0.0f);
                        capturing = false;
                    } else {
                        floatingButtonView.setAlpha(1.0f);
                    }
                    super.onResumed();
                    Log.e(TAG, "VirtualDisplay.Callback->onResumed");
                }

                @Override
                public void onStopped() {
                    System.out.println("its being called22222222222 ");
                    super.onStopped();
                    floatingButtonView.setAlpha(0.0f);
                    Log.e(TAG, "VirtualDisplay.Callback->onStopped");
                }
            }, mainHandler);
        }
        Log.e(TAG, "Finish to createVirtualDisplay");
        floatingButtonView.setAlpha(0.0f);
    }

    /**
     * Handles only the first frame: after processing it, the reader is closed and the projection
     * stopped, so each capture produces one image.
     */
    @Override
    public void onImageAvailable(ImageReader imageReader) {
        floatingButtonView.setAlpha(0.0f);
        processLatestImage(imageReader);
        stopProjection(imageReader);
    }

    /**
     * acquireLatestImage skips older queued frames and returns only the newest.
     */
    private void processLatestImage(ImageReader imageReader) {
        floatingButtonView.setAlpha(0.0f);
        Image image = imageReader.acquireLatestImage();
        floatingButtonView.setAlpha(0.0f);
        saveBitmap(toBitmap(image));
        floatingButtonView.setAlpha(0.0f);
    }

    /**
     * Copies the RGBA plane into a bitmap, widening each row to cover the row padding and then
     * cropping it away. Example: width 1080, pixelStride 4 and rowStride 4352 give padding 4352 -
     * 4320 = 32 bytes, which is 8 extra pixels, so the bitmap is built 1088 wide and cropped back
     * to 1080.
     */
    private Bitmap toBitmap(Image image) {

        floatingButtonView.setAlpha(0.0f);
        if (image == null) {
            Log.e(TAG, "image is null");
            return null;
        }

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * imgWidth;
        int bitMapWidth = imgWidth + rowPadding / pixelStride;
        Bitmap bitmap = Bitmap.createBitmap(bitMapWidth, imgHeight, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer needs the bitmap's row size to equal the buffer's row stride, which
        // the widened width ensures.
        bitmap.copyPixelsFromBuffer(buffer);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight);
        // Closing the image returns its buffer to the reader; the bitmap already holds its own
        // copy of the pixels.
        image.close();
        Log.e(TAG, "image data captured");
        floatingButtonView.setAlpha(0.0f);
        return bitmap;
    }

    /**
     * Closes the reader, stops the projection and sets the shared reference to null, then shows
     * the button again 1000 ms later from the button's own message queue.
     */
    @SuppressLint("NewApi")
    private void stopProjection(ImageReader mImageReader) {
        floatingButtonView.setAlpha(0.0f);
        if (mImageReader != null) {
            mImageReader.close();
            floatingButtonView.setAlpha(0.0f);
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
            floatingButtonView.setAlpha(0.0f);
        }
        Log.e(TAG, "reader closed");
        Log.e(TAG, "mMediaProjection is stop");
        floatingButtonView.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingButtonView.setAlpha(1.0f);
            }
        }, 1000);
    }

    /**
     * Writes the PNG to a "Screenshot Capture" folder on external storage, shows the animated
     * preview for two seconds, stores the path for sharing, binds the preview and share buttons to
     * this capture and asks the media scanner to index the file.
     */
    private void saveBitmap(Bitmap bitmap) {

        floatingButtonView.setAlpha(0.0f);
        File folder = new File(Environment.getExternalStorageDirectory().toString(), "Screenshot Capture");
        folder.mkdirs();
        // The file name uses the capture time in milliseconds, so a new capture never takes an
        // earlier one's name.
        long captureTime = System.currentTimeMillis();
        File mediaFile = new File(folder, "Screen_Capture_Img_" + captureTime + ".png");

        if (mediaFile.exists()) {
            mediaFile.delete();
        }
        try {

            FileOutputStream out = new FileOutputStream(mediaFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            savedImagePath = mediaFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        floatingButtonView.setAlpha(0.0f);
        previewImage.setImageBitmap(bitmap);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.b_screen_animation_l);
        previewLayout.startAnimation(animation);
        previewView.setVisibility(View.VISIBLE);
        // The preview hides itself after 2000 ms unless a click on the layout, the image or the
        // share button hides it sooner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                previewView.setVisibility(View.INVISIBLE);
            }
        }, 2000);

        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewView.setVisibility(View.INVISIBLE);
            }
        });

        // get() blocks until the path has been committed to preferences, so the share button
        // always reads the path of this capture.
        AsyncTask<Context, ?, ?> task = new SaveFinalPathTask().execute(this);

        try {
            task.get();
        } catch (InterruptedException e) {

        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // The path is copied into a final local, so the viewer opens this capture's file even
        // after later captures change savedImagePath.
        final String imagePath = savedImagePath;

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewerIntent = new Intent(Screenshort_Img_Setting_App.this, Display_Imgview_Create.class);
                viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewerIntent.putExtra("filepath", imagePath);
                viewerIntent.putExtra("from", "service");
                startActivity(viewerIntent);
                previewView.setVisibility(View.INVISIBLE);
            }
        });

        // The share intent reads the stored path at click time; when the file is gone, getShareUri
        // returns null and the intent carries no stream.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri imageUri = getShareUri();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "You will definitely have Good Images");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(shareIntent);
                previewView.setVisibility(View.INVISIBLE);
            }
        });
        // Scanning lets galleries and other media apps list the new file; the scan callback does
        // nothing.
        scanMediaFile(mediaFile);
    }

    private Uri getShareUri() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String finalPath = sharedPreferences.getString("finalPath", "");
        File imageFile = new File(finalPath);

        if (!imageFile.exists()) {
            return null;
        }

        Uri imageUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            imageUri = Uri.fromFile(imageFile);
        } else {
            imageUri = FileProvider.getUriForFile(this, getString(R.string.provider), imageFile);
        }

        return imageUri;
    }

    private void scanMediaFile(File f) {

        MediaScannerConnection.scanFile(this, new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {

            }
        });
    }

    /**
     * Stores the path of the image just saved as "finalPath" in the default preferences, where the
     * share button reads it.
     */
    private class SaveFinalPathTask extends AsyncTask<Context, Void, Void> {
        /**
         * commit writes synchronously, which is fine here because it runs on the task's background
         * thread.
         */
        @Override
        protected Void doInBackground(Context... contexts) {
            PreferenceManager.getDefaultSharedPreferences(contexts[0]).edit()
                    .putString("finalPath", savedImagePath).commit();
            return null;
        }
    }

    /**
     * Bound clients receive this binder and call getService to reach the running instance, for
     * example to register callbacks.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public Screenshort_Img_Setting_App getService() {
            return Screenshort_Img_Setting_App.this;
        }
    }

    /**
     * Removes the poll first so it cannot register listeners or repost the notification after
     * teardown. unregisterListener(this) removes every sensor registered for this listener, so one
     * call would cover all three flags. The touch catcher and preview windows are removed without
     * checking, because setupWindows always adds them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        delayHandler.removeCallbacks(pollSettingsTask);
        if (captureReceiverRegistered) {
            unregisterReceiver(captureReceiver);
            captureReceiverRegistered = false;
        }
        if (shakeEnabled) {
            sensorManager.unregisterListener(this);
            shakeEnabled = false;
        }
        if (flipEnabled) {
            sensorManager.unregisterListener(this);
            flipEnabled = false;
        }
        if (waveEnabled) {
            sensorManager.unregisterListener(this);
            waveEnabled = false;
        }
        // The floating button window is removed whether it is shown or hidden.
        if (floatingButtonView.isAttachedToWindow()) {
            windowManager.removeView(floatingButtonView);
        }
        windowManager.removeView(touchCatcherView);
        windowManager.removeView(previewView);
    }

    /**
     * Acts only on the capture action carrying this instance's token; like the other triggers, it
     * hides the button, captures 100 ms later and shows the button again after 1000 ms.
     */
    private final BroadcastReceiver captureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), IMG_CAPTURE_PHOTO)
                    && TextUtils.equals(intent.getStringExtra(EXTRA_CAPTURE_TOKEN), captureToken)) {
                floatingButtonView.setAlpha(0.0f);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takeScreenshot();
                    }

                }, 100);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatingButtonView.setAlpha(1.0f);
                    }

                }, 1000);
            }
        }
    };

    /**
     * Accuracy changes are ignored; only the values in onSensorChanged matter.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Defaults to on, so the shutter sound plays unless the user has turned it off.
     */
    private boolean isPlaySoundEnabled() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getBoolean("player_condition", true);
    }

    /**
     * Accelerometer readings drive shake and flip detection and proximity readings drive wave
     * detection; each trigger runs only while its flag is set.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            if (shakeEnabled) {
                previousMagnitude = currentMagnitude;
                // The magnitude of the acceleration vector, about 9.8 when the phone is at rest.
                currentMagnitude = (float) Math.sqrt((x * x + y * y + z * z));
                // The level decays by 10% per reading and adds the change in magnitude. Example: a
                // jump from 9.8 to 45 adds 35.2, making a level of 0 into 35.2, a peak; a drop
                // back to 9.8 then gives 35.2 × 0.9 − 35.2 = −3.52.
                shakeLevel = shakeLevel * 0.9f + (currentMagnitude - previousMagnitude);
                // From Android O a peak must exceed 30; on older releases the threshold is 11.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    if (shakeLevel > 30) {
                        // A capture fires on the second peak. A single peak leaves the count at 1
                        // with no timeout, so the next peak at any later time completes the pair.
                        shakePeakCount++;
                        if (shakePeakCount > 1 && shakePeakCount < 3) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shakePeakCount = 0;
                                }

                            }, 600);
                        }
                        if (shakePeakCount > 1) {
                            floatingButtonView.setAlpha(0.0f);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takeScreenshot();
                                }

                            }, 100);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    floatingButtonView.setAlpha(1.0f);
                                }

                            }, 1000);
                            // The count goes back to 0 right after a capture, so another capture
                            // needs two more peaks.
                            shakePeakCount = 0;
                        }
                    }
                } else {
                    if (shakeLevel > 11) {
                        shakePeakCount++;
                        if (shakePeakCount > 1 && shakePeakCount < 3) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shakePeakCount = 0;
                                }

                            }, 600);
                        }

                        if (shakePeakCount > 1) {
                            floatingButtonView.setAlpha(0.0f);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    takeScreenshot();
                                }

                            }, 100);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    floatingButtonView.setAlpha(1.0f);
                                }

                            }, 1000);
                            shakePeakCount = 0;
                        }
                    }
                }
            }

            if (flipEnabled) {

                // z at zero or above means the screen faces upward and re-arms the latch; below
                // −9.2, close to full gravity, the phone is face down. Values in between leave the
                // latch as it is.
                if (z >= 0) {
                    flipCaptured = false;

                } else if (z < -9.2) {
                    if (flipCaptured) {
                        System.out.println("already captured");

                    } else {
                        floatingButtonView.setAlpha(0.0f);
                        flipCaptured = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                takeScreenshot();
                            }

                        }, 100);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatingButtonView.setAlpha(1.0f);
                            }

                        }, 1000);

                    }
                }
            }
        }
        if (waveEnabled) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

                // A reading between −4 and 4 counts as near and captures; each near reading
                // captures again, since nothing here limits repeats.
                if (event.values[0] < -4 || event.values[0] > 4) {
                    System.out.println("far");
                } else {
                    floatingButtonView.setAlpha(0.0f);
                    flipCaptured = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            takeScreenshot();
                        }

                    }, 100);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            floatingButtonView.setAlpha(1.0f);
                        }

                    }, 1000);

                }
            }
        }
    }
}
