/*
 * Runs the home screen of a screen capture app. It builds the toolbar, the side drawer and the
 * animated buttons, and loads banner and interstitial ads only when online. A tap on a button
 * plays that button's animation, and the animation's end listener does the real work, such as
 * opening another screen or turning capture on or off. To start capture on Android M and later,
 * the app first needs permission to draw over other apps and then the user's screen capture
 * consent. The consent result goes on the application object, and the service is started and bound
 * so it can call back through ServiceCallbacks. The "serviceRunning" flag in the "ScreenCapture"
 * preferences is set from the real service state, and the toggle reads it to choose whether to
 * start or stop.
 */
package com.renvemex.screencapture.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renvemex.screencapture.Click_Btn_And_Screenshort_Img;
import com.renvemex.screencapture.R;
import com.renvemex.screencapture.Screenshort_Img_Setting_App;
import com.renvemex.screencapture.views.Creat_Image_Folder;

import softpro.naseemali.ShapedNavigationView;

import unnamed.AdManager;

public class Start_Application_Activity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener, Screenshort_Img_Setting_App.ServiceCallbacks {
	private MediaProjectionManager projectionManager;
	private boolean serviceRunning;
	/**
	 * Request code for the screen capture consent prompt. onActivityResult tells it apart from
	 * OVERLAY_PERMISSION_REQUEST (1234), so the two values must differ.
	 */
	private int requestCode = 100;
	/**
	 * Private "ScreenCapture" preferences. They hold the "serviceRunning" flag. The "knock" sound
	 * setting is kept apart, in the default shared preferences.
	 */
	private SharedPreferences prefs;
	private ShapedNavigationView navigationView;
	private SharedPreferences.Editor prefsEditor;
	RelativeLayout alertBoxLayout, iconDisplayLayout, adsSizeLayout;
	FrameLayout container;
	RelativeLayout overlayLayout;
	Animation alertBoxAnim, navigationAnim, editingAnim, iconAnim, adsSizeAnim;
	LinearLayout navigationLayout, editingLayout;
	ImageView servicesImage;
	TextView appNameText;
	private ImageView galleryImage;
	private Animation servicesAnim;
	private Animation folderAnim;
	private Animation toggleAnim;
	/**
	 * Static, so code outside this instance can read it. It is true between onPause and the next
	 * onResume.
	 */
	public static boolean paused;
	/**
	 * The start/stop button, its label and its circle are static, so updateStartButton and the
	 * other UI updates reach whichever instance last ran onCreate.
	 */
	public static ImageButton startStopButton;
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
	/**
	 * Set only in onCreate, from the running-service check. Later toggles do not change it.
	 */
	public static boolean serviceActive;
	public static TextView startStopText;
	public static LinearLayout startStopLayout;
	private static final String ScreenCaptureNotificationPrefs = "ScreenCapture";
	private MediaPlayer clickSound;
	private Screenshort_Img_Setting_App screenshotService;
	/**
	 * True only after onServiceConnected. unBindConnectedService checks it first, so calling
	 * unbind twice or with nothing bound does nothing.
	 */
	private boolean serviceBound = false;
	public static Intent intent;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first Back press. Key auto-repeats and all other keys return false, so
		// this method does not handle them.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (overlayLayout != null) {
				// If the overlay is showing, Back clears its container and hides it. False is
				// returned and super is skipped, so the activity is not closed on that press.
				if (overlayLayout.getVisibility() == View.VISIBLE) {
					container.removeAllViews();
					overlayLayout.setVisibility(View.GONE);
					return false;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_home_screen);
		// Ads are created only when online. Otherwise interstitialAd stays null, which is why the
		// gallery click checks for null before showing it.
		if (AdManager.isInternetOn(Start_Application_Activity.this)) {
			final RelativeLayout bannerContainer = this.findViewById(R.id.relative_ads_list_type);

			bannerAd = new AdView(Start_Application_Activity.this,
					"IMG_16_9_APP_INSTALL#BANNER_PLACEMENT_ID",
					AdSize.BANNER_HEIGHT_50);

			bannerContainer.addView(bannerAd);
			// load the ad
			bannerAd.loadAd();

			// Load the interstitial ad
			interstitialAd = new InterstitialAd(Start_Application_Activity.this,
					"IMG_16_9_APP_INSTALL#INTERSTITIAL_PLACEMENT_ID");

			// Set the aditing ads
			interstitialAd.setAdListener(new InterstitialAdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError adError) {
				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {

					// Closing the interstitial goes on to the gallery animation, so the user still
					// reaches the folder screen after the ad.
					animateGallery();

				}

				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}
			});

			// The ad is only loaded here. It is shown later, from the gallery click, and only if
			// loading has finished.
			interstitialAd.loadAd();
		}
		//START OF OUR TOLBAR OPERATION
		Toolbar toolbar = findViewById(R.id.screen_tolbar);
		setSupportActionBar(toolbar);

		//initial ling of navigationdRAWER
		DrawerLayout drawer = findViewById(R.id.navigation_open);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		//END OF OUR NAVIGATION DRAWER

		//START OF OUR SIDE DRAWER NAVIGATION LISTINER
		navigationView = findViewById(R.id.navigation_screen);
		navigationView.setNavigationItemSelectedListener(this);

		//END OF OUR SIDE DRAWER NAVIGATION LISTINER

		//SP value of importent
		prefs = getSharedPreferences(ScreenCaptureNotificationPrefs, Context.MODE_PRIVATE);
		// One editor is kept for the life of the activity. Each write below is followed by
		// apply(), which saves it in the background.
		prefsEditor = prefs.edit();
		//STRAT OF MAIN FONT VALUE IN FIND SCREEN VALUE
		iconDisplayLayout = this.findViewById(R.id.icone_display_design);
		alertBoxLayout = this.findViewById(R.id.screen_alert_box_display);
		navigationLayout = findViewById(R.id.animation_navigation);
		editingLayout = findViewById(R.id.ll_animation_edting);
		startStopText = findViewById(R.id.on_name_screenshort);
		adsSizeLayout = findViewById(R.id.relative_screen_ads_size);

		alertBoxAnim = AnimationUtils.loadAnimation(this, R.anim.duration_a);
		adsSizeAnim = AnimationUtils.loadAnimation(this, R.anim.duration_d);
		navigationAnim = AnimationUtils.loadAnimation(this, R.anim.duration_b);
		editingAnim = AnimationUtils.loadAnimation(this, R.anim.duration_c);
		iconAnim = AnimationUtils.loadAnimation(this, R.anim.duration_c);

		// The entrance animations start in onCreate, so they play once each time the activity is
		// created.
		navigationLayout.startAnimation(navigationAnim);
		editingLayout.startAnimation(editingAnim);

		iconDisplayLayout.startAnimation(iconAnim);

		appNameText = findViewById(R.id.app_name_tv);

		Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Balkeno.ttf");
		appNameText.setTypeface(myTypeFace);

		// ask for the storage permissions
		ActivityCompat.requestPermissions(this,
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE},
				0);

		// The alert box spans the full screen width and half its height. For example, on a 1080 x
		// 1920 screen it is 1080 x 960 pixels.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams alertBoxparams = new RelativeLayout.LayoutParams(metrics.widthPixels,
				metrics.heightPixels / 2);
		alertBoxLayout.setLayoutParams(alertBoxparams);

		final RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The icon margins scale with the screen. On 1080 x 1920 they come to left 720 (1080 /
		// 1.5), top 662 (1920 / 2.9 = 662.07, truncated), right 108 and bottom 480.
		iconParams.setMargins((int) ((metrics.widthPixels) / 1.5),
				(int) ((metrics.heightPixels) / 2.9), metrics.widthPixels / 10,
				metrics.heightPixels / 4);
		iconDisplayLayout.setLayoutParams(iconParams);

		startStopButton = findViewById(R.id.img_btn_start_stop);
		startStopLayout = findViewById(R.id.ll_start_of);
		servicesImage = this.findViewById(R.id.servises_img_btna);

		galleryImage = this.findViewById(R.id.adting_img_btn_display);

		// The three button animations come from the same resource but are separate objects, so
		// each can have its own end listener.
		toggleAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_animation);
		folderAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_animation);
		servicesAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_animation);

		adsSizeLayout.startAnimation(adsSizeAnim);
		alertBoxLayout.startAnimation(alertBoxAnim);

		// Check if service is active
		if (isServiceRunning(Screenshort_Img_Setting_App.class)) {
			startStopButton
					.setImageResource(R.drawable.close_ads);
			startStopLayout.setBackgroundResource(R.drawable.red_vcircle);
			startStopText.setText("Stop");
			serviceActive = true;
		} else {
			startStopButton
					.setImageResource(R.drawable.open_app);
			startStopLayout.setBackgroundResource(R.drawable.blue_circle);
			startStopText.setText("Start");
			serviceActive = false;
		}
		// handle the on and off Button
		startStopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click only starts the animation. Starting or stopping happens in
				// toggleAnim's end listener.
				animateStartStop();

			}
		});

		//Click on knock botton to display the poping ads
		galleryImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Show aditing popup window
				if (interstitialAd != null && interstitialAd.isAdLoaded()) {
					interstitialAd.show();
				} else {
					animateGallery();
				}

			}
		});

		// Handle the services button
		servicesImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

					// Offline, the services screen opens through the animation. Online, AdManager
					// runs its interstitial first and then the same animation from its callback.
					if (!AdManager.getInstance().isInternetOn(
							Start_Application_Activity.this)) {

						animateServices();

					} else {

						AdManager.getInstance().displayInterstitial(
								Start_Application_Activity.this,
								new AdManager.AdCallback() {

									@Override
									public void callbackCall() {
										animateServices();

									}
								});

					}
				}
		});

		// start/stop button animation listener
		toggleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// The direction of the toggle comes from the saved flag. onResume and
				// onActivityResult keep that flag in line with the real service state.
				serviceRunning = prefs.getBoolean("serviceRunning", false);
				if (serviceRunning) {
					// Service is running turn it off
					prefsEditor.putBoolean("serviceRunning", false);
					prefsEditor.apply();
					// The callback is cleared and the connection unbound before stopService. That
					// way the service no longer reaches this activity while it shuts down.
					unBindConnectedService();
					stopService(new Intent(Start_Application_Activity.this,
							Screenshort_Img_Setting_App.class));
					startStopButton
							.setImageResource(R.drawable.open_app);
					startStopLayout.setBackgroundResource(R.drawable.blue_circle);
					startStopText.setText("Start");
				} else {
					// Service is not found , request screen capture at lolipop
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// Must be set before requestScreenCapture, which calls
						// createScreenCaptureIntent on it.
						projectionManager = (MediaProjectionManager) getApplication()
								.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
						// Ask the user for projecting its screen
						requestScreenCapture();
					}
				}
			}

		});

		servicesAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Runs when the services button animation ends, whether it was started offline or
				// from the AdManager callback.
				Intent intent = new Intent(Start_Application_Activity.this,
						Service_App_Activity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.a_screen_animation_l, R.anim.c_screen_animation_l);

			}
		});

		folderAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			// folderAnim is also started by animateGallery, so every knock button path ends by
			// opening Creat_Image_Folder.
			@Override
			public void onAnimationEnd(Animation arg0) {
				Intent intent = new Intent(Start_Application_Activity.this,
						Creat_Image_Folder.class);
				startActivity(intent);
				overridePendingTransition(R.anim.a_screen_animation_l, R.anim.c_screen_animation_l);

			}
		});
	}

	@Override
	public void onBackPressed() {
		// finish() after super ensures this activity closes even when the default Back handling
		// would not close it.
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// A screen that goes while still bound lets go of the service and clears its callback.
		unBindConnectedService();
		super.onDestroy();
	}

	/**
	 * Every branch ends by closing the drawer. Returning true marks the tapped item as selected.
	 */
	@SuppressWarnings("deprecation")

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.navigation_servises) {
			// The services entry works like the services button: offline it opens directly, online
			// AdManager's interstitial runs first and its callback opens the screen.
			if (!AdManager.getInstance().isInternetOn(Start_Application_Activity.this)) {

				Intent intent = new Intent(this, Service_App_Activity.class);
				startActivity(intent);
			} else {

				AdManager.getInstance().displayInterstitial(Start_Application_Activity.this, new AdManager.AdCallback() {

					@Override
					public void callbackCall() {
						Intent intent = new Intent(Start_Application_Activity.this, Service_App_Activity.class);
						startActivity(intent);

					}
				});
			}
		} else if (id == R.id.navigation_adting) {
			Intent intent = new Intent(Start_Application_Activity.this,
					Creat_Image_Folder.class);
			startActivity(intent);

		} else if (id == R.id.navigation_star) {
			// Opens the app's store page, built from this package name, in whatever app handles
			// ACTION_VIEW for that address.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName())));
		} else if (id == R.id.navigation_uplode) {
			// Shares a plain-text message containing the app's store link through any app that
			// accepts ACTION_SEND.
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent
					.putExtra(
							Intent.EXTRA_TEXT,
							"Hey check out my app at: https://play.google.com/store/apps/details?id="
									+ getPackageName());
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
		else if (id == R.id.navigation_close) {
			// The close item starts the home screen. It does not finish this activity or stop the
			// capture service.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}
		DrawerLayout drawer = findViewById(R.id.navigation_open);
		drawer.closeDrawer(Gravity.START);
		return true;
	}
	/**
	 * Returns false both when there is no active network and when the active network is not
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void updateStartButton() {
		startStopButton
				.setImageResource(R.drawable.open_app);

		startStopLayout.setBackgroundResource(R.drawable.blue_circle);

		startStopText.setText("Start");
	}

	/**
	 * unbind the connected service from activity
	 */
	@Override
	public void unBindConnectedService() {
		// The callback is cleared before unbinding, so the service stops calling into this
		// activity. serviceBound becomes false only if unbinding does not throw; any exception is
		// printed and the flag stays true.
		if (serviceBound) {
			try {
				if (screenshotService != null) {
					screenshotService.setCallBacks(null); // unregister
				}
				if (serviceConnection != null) {
					unbindService(serviceConnection);
				}
				serviceBound = false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void animateGallery() {

		// folderAnim's end listener opens the folder screen, so the sound below plays as the
		// animation starts.
		galleryImage.startAnimation(folderAnim);

		// The same sound code appears in all three animate methods. Any earlier player is released
		// before a new one is made, so at most one player is held at a time.
		if (isKnockEnabled()) {
			if (clickSound != null) {
				clickSound.release();
			}
			clickSound = MediaPlayer.create(this, R.raw.clocktick1);
			clickSound.start();
		}

	}

	private boolean isKnockEnabled() {
		// Reads "knock" from the default shared preferences, not from the "ScreenCapture" file. It
		// is false when unset.
		return PreferenceManager.getDefaultSharedPreferences(
				Start_Application_Activity.this).getBoolean("knock", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume sets the saved flag from the real service state. This covers a service that
		// stopped, or a stop made from elsewhere, while this screen was hidden.
		serviceRunning = prefs.getBoolean("serviceRunning", false);

		if (isServiceRunning(Screenshort_Img_Setting_App.class)) {
			startStopButton
					.setImageResource(R.drawable.close_ads);
			startStopLayout.setBackgroundResource(R.drawable.red_vcircle);
			startStopText.setText("Stop");

			prefsEditor.putBoolean("serviceRunning", true);
			prefsEditor.apply();
		} else {
			startStopButton.setImageResource(R.drawable.open_app);
			startStopLayout.setBackgroundResource(R.drawable.blue_circle);
			startStopText.setText("Start");

			prefsEditor.putBoolean("serviceRunning", false);
			prefsEditor.apply();
		}
		paused=false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused=true;
	}

	private void animateStartStop() {

		// animate the button toggle
		startStopButton.startAnimation(toggleAnim);

		if (isKnockEnabled()) {
			if (clickSound != null) {
				clickSound.release();
			}
			clickSound = MediaPlayer.create(this, R.raw.clocktick1);
			clickSound.start();
		}
	}

	private void animateServices() {
		servicesImage.startAnimation(servicesAnim);

		if (isKnockEnabled()) {
			if (clickSound != null) {
				clickSound.release();
			}
			clickSound = MediaPlayer.create(this, R.raw.clocktick1);
			clickSound.start();
		}
	}

	private boolean isServiceRunning(
			Class<?> screenCaptureBackgroundServiceClass) {
		// Asks for at most 1234 running services. It matches by comparing each entry's class name
		// with the fully qualified name of the given class, and returns false if none matches or
		// the list is empty.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(1234)) {
			if (screenCaptureBackgroundServiceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// The cast works only for a binder returned by Screenshort_Img_Setting_App.
			// Registering this activity here is what lets the service call updateStartButton and
			// unBindConnectedService.
			Screenshort_Img_Setting_App.LocalBinder binder = (Screenshort_Img_Setting_App.LocalBinder) service;
			screenshotService = binder.getService();
			screenshotService.setCallBacks(Start_Application_Activity.this); // register
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}
	};

	private void requestScreenCapture() {

		// On M and later the overlay permission comes first. Without it the user is sent to
		// settings, and the consent prompt is asked again from onActivityResult once permission is
		// granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(Settings.canDrawOverlays(Start_Application_Activity.this)){
				// you have permission go ahead do whatever u want.
				Intent captureIntent = projectionManager.createScreenCaptureIntent();
				startActivityForResult(captureIntent, requestCode);
			}else{
				checkDrawOverlayPermission();
			}

		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			// On Lollipop up to before M, no overlay permission is needed, so the consent prompt
			// is started directly.
			Intent captureIntent = projectionManager.createScreenCaptureIntent();
			startActivityForResult(captureIntent, requestCode);
		}
	}
	public void checkDrawOverlayPermission(){
		/** check if we already  have permission to draw over other apps */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				// The "package:" URI opens the overlay settings page for this app itself. If the
				// permission is already granted, nothing is started.
				String packageName = getPackageName();
				/** if not construct intent to request permission */
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + packageName));
				/** request permission via start activity for result */
				startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST);
			}}
	}

	/**
	 * Shares the value 1234 with the limit passed to getRunningServices, but the two uses are
	 * unrelated.
	 */
	public static final int OVERLAY_PERMISSION_REQUEST = 1234;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two request codes arrive here: requestCode (100) for the screen capture prompt and
		// OVERLAY_PERMISSION_REQUEST (1234) for the overlay settings screen. They must stay
		// distinct.
		if (requestCode == this.requestCode) {
			// A refusal or cancel of the consent prompt resets the toggle to Start and clears the
			// saved flag. A null result with OK instead leaves both as they were.
			if (resultCode != RESULT_OK) {
				startStopButton
						.setImageResource(R.drawable.open_app);
				startStopLayout.setBackgroundResource(R.drawable.blue_circle);
				startStopText.setText("Start");

				prefsEditor.putBoolean("serviceRunning", false);
				prefsEditor.apply();
				return;
			}

			if (data != null) {
				prefsEditor.putBoolean("serviceRunning", true);
				prefsEditor.apply();

				startStopButton.setImageResource(R.drawable.close_ads);
				startStopLayout.setBackgroundResource(R.drawable.red_vcircle);
				startStopText.setText("Stop");

				@SuppressWarnings("deprecation")

				Toast toast = new Toast(Start_Application_Activity.this);
				View view1 = getLayoutInflater().inflate(R.layout.messge_display_img,
						(ViewGroup) findViewById(R.id.custom_linear));
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.setView(view1);
				toast.show();

				((Click_Btn_And_Screenshort_Img) this.getApplication())
						.setResultCode(resultCode);
				((Click_Btn_And_Screenshort_Img) this.getApplication())
						.setIntent(data);

				Intent svc = new Intent(getApplicationContext(), Screenshort_Img_Setting_App.class);
				// startService keeps the service alive on its own. bindService then registers this
				// activity for callbacks, and unbinding later does not stop it.
				startService(svc);

				bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
				// Sends the whole task to the background right after starting capture, so the user
				// returns to other apps.
				moveTaskToBack(true);


			}
		}else if(requestCode == OVERLAY_PERMISSION_REQUEST){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					// Once overlay permission is granted, the capture prompt is requested again
					// after 1000 ms, using the capture request code so the result takes the branch
					// above. A screen recreated while the user was in settings has no manager yet.
					projectionManager = (MediaProjectionManager) getApplication()
							.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent captureIntent = projectionManager.createScreenCaptureIntent();
							startActivityForResult(captureIntent, Start_Application_Activity.this.requestCode);
						}
					},1000);
				} else {
					// If the user comes back from settings without granting the permission, the
					// toggle and the saved flag are left unchanged, and only this message is
					// shown.
					Toast.makeText(this, "Please accept overlay permission", Toast.LENGTH_SHORT).show();
				}
			}
		}
		// This check runs after the branches above, not in place of them. A result for request
		// code 10 that came back OK closes this activity.
		if(requestCode == 10)
			if(resultCode==RESULT_OK)
				finish();
	}
}
