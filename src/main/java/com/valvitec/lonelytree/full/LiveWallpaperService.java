/*
 * Runs an Android live wallpaper whose scene is drawn by a native library, which this class loads
 * and drives through the static methods of JNI. At service creation, the launcher and locale are
 * checked and the results passed to native code once. Each WallpaperEngine then registers a random
 * identifier with native code and forwards surface creation, resizing and destruction under that
 * identifier. It also forwards pause and resume, touch drags, taps and home-screen offsets. Stored
 * preferences are pushed to native code through setSharedPreferences whenever an engine becomes
 * visible, and again on every change while it stays visible.
 */
package com.valvitec.lonelytree.full;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class LiveWallpaperService extends WallpaperService
{
    /**
     * Name of the preferences file that every engine opens in private mode; setSharedPreferences
     * reads its keys.
     */
    public static final String SHARED_PREFS_NAME = "lonelytree_pref";

    public void onCreate() {
        super.onCreate();
        // These flags are filled from native code before anything else, so the steps below and
        // later engines see them already set.
        JNI.mDebugBuild = JNI.isDebugBuild();
        JNI.mDemoVersion = JNI.isDemoVersion();

        boolean senseUI = false;
        PackageManager mPackageManager = getPackageManager();
        Intent lIntent = new Intent( Intent.ACTION_MAIN );
        lIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> lList = mPackageManager.queryIntentActivities(lIntent, PackageManager.MATCH_DEFAULT_ONLY);	
		// Scans every activity that answers the home intent; one match by class name is enough, so
		// the loop stops at the first.
		for (ResolveInfo resolveInfo : lList) {
			if ( resolveInfo.activityInfo != null ) {
				if ( LiveWallpaperService.SENSE_UI_LAUNCHER_NAME.equals( resolveInfo.activityInfo.name ) ) {
					Log.d( "SenseUI detected\n" );
					senseUI = true;
					break;
				}				
			}
		}

		boolean simulateScrolling = false;

		lIntent = new Intent( Intent.ACTION_MAIN );
		lIntent.addCategory(Intent.CATEGORY_HOME);
		lIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	// Unlike the scan above, this asks for the single activity that would handle the home
    	// intent by default, and its application label is tested.
    	ResolveInfo defaultHome = mPackageManager.resolveActivity(lIntent, 0);
    	String launcherName = mPackageManager.getApplicationLabel(defaultHome.activityInfo.applicationInfo).toString();  
    	
    	// Either substring in the launcher's visible label turns on simulated scrolling; any other
    	// label leaves it false.
    	if (launcherName.contains( "TouchWiz" ) || launcherName.contains( "Sense" )) {
			simulateScrolling = true;
    	}
    	
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.d("locale: " + language + " country: " + country);
        // Stays 0 for any language not listed below, so native code always receives some
        // identifier.
        int locale_id = 0;
        if ( language.equals( "fr" ) ) {
			locale_id = 3; // French
        } else if ( language.equals( "ja" ) ) {
			locale_id = 5; // Japanese
        } else if ( language.equals( "ko" ) ) {
			locale_id = 6; // Korean
        } else if ( language.equals( "ru" ) ) {
			locale_id = 8; // Russian
        } else if ( language.equals( "tr" ) ) {
			locale_id = 9; // Turkish
        } else if ( language.equals( "zh" ) ) {
        	// Chinese is split by country: "CN" or "SG" give 10, and every other country,
        	// including an empty one, gives 11.
        	if ( country.equals( "CN" ) || country.equals( "SG" ) ) {
    			locale_id = 10; // Chinese (Simplified)        		
        	} else {
    			locale_id = 11;	// Chinese (Traditional)        		
        	}
		}
		        
		// Locale, launcher and scrolling results reach native code in a single call, made once per
		// service creation.
		JNI.setLocale( locale_id, senseUI, simulateScrolling );
	}
    
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine();
	}

    /**
     * Reads every key, falling back to the defaults shown when a key is absent, and sends them in
     * seven grouped native calls. Each group is sent on every call, so one changed key still
     * resends all of them.
     */
    public static void setSharedPreferences( SharedPreferences preferences ) {

    	// graphics
        boolean scroll_with_homescreen = preferences.getBoolean("scroll_with_homescreen", true);
        int scroll_with_homescreen_slider = preferences.getInt("scroll_with_homescreen_slider", 50);
        boolean night_mode = preferences.getBoolean("night_mode", false);
        boolean force_highres_textures = preferences.getBoolean("force_highres_textures", false);
        int fps_cap_slider = preferences.getInt("fps_cap_slider", 30);
        JNI.setPreferencesGraphics( scroll_with_homescreen, scroll_with_homescreen_slider, night_mode, force_highres_textures, fps_cap_slider );
    	
    	// wind
        int wind_min = preferences.getInt("wind_min", 0);
        int wind_max = preferences.getInt("wind_max", 50);
        int wind_clouds_multiplier = preferences.getInt("wind_clouds_multiplier", 100);
        int wind_snowflakes_multiplier = preferences.getInt("wind_snowflakes_multiplier", 100);
        int wind_tree_multiplier = preferences.getInt("wind_tree_multiplier", 100);
        int wind_bushes_multiplier = preferences.getInt("wind_bushes_multiplier", 100);
        JNI.setPreferencesWind( wind_min, wind_max, wind_clouds_multiplier, wind_snowflakes_multiplier, wind_tree_multiplier, wind_bushes_multiplier );

        // snow
        int snowflakes_number = preferences.getInt("snowflakes", 2048);
        int snowflakes_size = preferences.getInt("snowflakes_size", 100);
		int point_snowflakes_size = preferences.getInt("point_snowflakes_size", 100);
        boolean snowdrifts_on_off = preferences.getBoolean("snowdrifts_on_off", true);
        JNI.setPreferencesSnow( snowflakes_number, snowflakes_size, point_snowflakes_size, snowdrifts_on_off );

    	// day and night
        boolean daynight_auto = preferences.getBoolean("daynight_auto", false);
        int daynight_fixed = preferences.getInt("daynight_fixed", 100);
        // Stored keys "daynight_auto_max" and "daynight_auto_min" differ from the local variable
        // names; keep the stored keys if renaming.
        int daynight_auto_highest_brightness = preferences.getInt("daynight_auto_max", 100);
        int daynight_auto_lowest_brightness = preferences.getInt("daynight_auto_min", 40);
        JNI.setPreferencesDayNight( daynight_auto, daynight_fixed, daynight_auto_highest_brightness, daynight_auto_lowest_brightness );

    	// Christmas tree customization
        boolean hide_tree = preferences.getBoolean("hide_tree", false );
        boolean christmas_lights = preferences.getBoolean("christmas_lights", false );
        int lights_white = preferences.getInt("lights_white", 100 );
        int lights_red = preferences.getInt("lights_red", 100 );
        int lights_green = preferences.getInt("lights_green", 100 );
        int lights_blue = preferences.getInt("lights_blue", 100 );
        JNI.setPreferencesTree( hide_tree, christmas_lights, lights_white, lights_red, lights_green, lights_blue );

    	// Portrait orientation customization
        boolean portrait_tree_align_top = preferences.getBoolean("portrait_tree_align_top", true );
        int portrait_tree_height = preferences.getInt("portrait_tree_height", 65 );
        int portrait_tree_width = preferences.getInt("portrait_tree_width", 120 );
        int portrait_base_vertical_position = preferences.getInt("portrait_base_vertical_position", 15 );
        int portrait_base_horizontal_position = preferences.getInt("portrait_base_horizontal_position", 0 );
        JNI.setPreferencesPortrait( portrait_tree_align_top, portrait_tree_height, portrait_tree_width, portrait_base_vertical_position, portrait_base_horizontal_position );

    	// Landscape orientation customization
        boolean landscape_tree_align_top = preferences.getBoolean("landscape_tree_align_top", false );
        int landscape_tree_height = preferences.getInt("landscape_tree_height", 75 );
        int landscape_tree_width = preferences.getInt("landscape_tree_width", 60 );
        int landscape_base_vertical_position = preferences.getInt("landscape_base_vertical_position", 15 );
        int landscape_base_horizontal_position = preferences.getInt("landscape_base_horizontal_position", -10 );
        JNI.setPreferencesLandscape( landscape_tree_align_top, landscape_tree_height, landscape_tree_width, landscape_base_vertical_position, landscape_base_horizontal_position );
    }
	
	static {
		// Runs when the class is first initialized, so the native library is loaded before any JNI
		// method is reached from this class.
		System.loadLibrary( "LonelyTree" );
	}
	private static final String SENSE_UI_LAUNCHER_NAME = "com.htc.launcher.Launcher";

	/**
	 * One engine per wallpaper instance. Per-engine native calls carry mID so native code can tell
	 * engines apart. Offsets, drags and taps are forwarded without it.
	 */
	private final class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
	   
		/**
		 * Random value set in onCreate and passed to registerID, the surface calls, pause, resume
		 * and unregisterID.
		 */
		private int mID = 0;
		private SharedPreferences mPreferences = null;
	
	    /**
	     * Last visibility seen, so onVisibilityChanged acts only when the value actually flips.
	     */
	    private boolean mIsVisible = false;

		/**
		 * Last size from onSurfaceChanged, resent when the engine becomes visible; both stay 0
		 * until the first size change.
		 */
		private int mWidth, mHeight;
	    /**
	     * X position of the previous touch event, used to turn absolute positions into per-move
	     * deltas.
	     */
	    private float mLastX = 0;
	    
	    public void onCreate( SurfaceHolder surfaceHolder ) { 

			super.onCreate( surfaceHolder );

			// Receive touch events.
	        setTouchEventsEnabled( true );

	        Random randomGenerator = new Random();
	        mID = randomGenerator.nextInt();
	        Log.d( mID + ": onCreate() WallpaperEngine" );

	        JNI.registerID( mID, getApplicationContext(), getAssets() );
			// The listener is not registered here; onVisibilityChanged adds it only while the
			// engine is visible.
			mPreferences = getSharedPreferences( LiveWallpaperService.SHARED_PREFS_NAME, MODE_PRIVATE );
		}
	
	    public void onDestroy() {

	        // Native state for this identifier is released before the base class tears down the
	        // engine.
	        JNI.unregisterID( mID );
            mPreferences = null;

	        super.onDestroy();
	    }
	
	    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    	// The changed key is ignored and the whole preference set is resent.
	    	setSharedPreferences( sharedPreferences );
	    }

	    public void onSurfaceChanged( SurfaceHolder surfaceHolder, int format, int width, int height ) {
	        Surface surface = surfaceHolder.getSurface();
	        Log.d( mID + ": onSurfaceChanged " + format + " " + width + " " + height + " " + surfaceHolder.toString() + " " + surface.describeContents() + " " + surface.toString()  );
	        mWidth = width;
	        mHeight = height;
	        
		    JNI.setSurfaceSize( mID, width, height );
	    }
	
	    public void onSurfaceCreated( SurfaceHolder surfaceHolder ) {

	        Surface surface = surfaceHolder.getSurface();
	        Log.d( mID + ": onSurfaceCreated " + surfaceHolder.toString() + " " + surface.describeContents() + " " + surface.toString()  );
	        
		    JNI.setSurface( mID, surface );
	    }

	    public void onSurfaceDestroyed( SurfaceHolder surfaceHolder ) {
            Log.d( mID + ": onSurfaceDestroyed" );
	        // A null surface tells native code to stop using the one that is going away.
	        JNI.setSurface( mID, null );
	    }

	    public void onVisibilityChanged( boolean visible ) {

            Log.d( mID + ": onVisibilityChanged " + visible );
	        super.onVisibilityChanged( visible );
 
	        // Acts on a hidden-to-visible edge only. Repeated true calls do nothing.
	        if ( visible && !mIsVisible ) {
	        	// Became visible
				Log.d( mID + ":   Became visible" );
				// Listening starts before the full push, and the push is needed because changes
				// made while hidden were not heard.
				mPreferences.registerOnSharedPreferenceChangeListener( this );
				setSharedPreferences( mPreferences );

		        SurfaceHolder surfaceHolder = getSurfaceHolder();
				Surface surface = surfaceHolder.getSurface();
			    Log.d( mID + ": onVisibilityChanged " + mWidth + " " +  mHeight + " " + surfaceHolder.toString() + " " + surface.describeContents() + " " + surface.toString()  );
				// Surface and stored size are sent together before unpausing, so drawing resumes
				// on the current surface.
				JNI.setSurfaceAndSurfaceSize( mID, surface, mWidth, mHeight );
		        JNI.setUnpaused( mID );

	        } else if ( !visible && mIsVisible ) {
	        	// Became hidden
				Log.d( mID + ":   Became hidden" );
				// Pauses native work first, then stops listening, so preference edits made while
				// hidden wait for the next visible edge.
				JNI.setPaused( mID );
				mPreferences.unregisterOnSharedPreferenceChangeListener( this );
	        }

			// Stored after both branches, so an unchanged value leaves the stored state as it was.
			mIsVisible = visible;
	    }

		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// Offsets are forwarded unchanged and without mID, so every engine shares the same
			// native handler.
			JNI.onOffsetsChanged( xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset );
		}

	    public void onTouchEvent( MotionEvent event ) {

	    	// A press only records its start point; nothing is sent to native code.
	    	if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
	    		mLastX = event.getX();
	    	}

	    	if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
	    		// Sends the distance since the previous event. A press at 100 and then a move to
	    		// 130 sends 30; a further move to 125 sends -5.
	    		JNI.moveX( event.getX() - mLastX );
	    		mLastX = event.getX();
	    	}

	    	super.onTouchEvent( event );
		}

	    public Bundle onCommand( String action, int x, int y, int z, Bundle extras, boolean resultRequested ) {

            // Only tap commands are forwarded; every command still reaches the base class, whose
            // result is returned.
            if (action.equals(WallpaperManager.COMMAND_TAP)) {
				JNI.onTap( x, y );
			}
            
	        return super.onCommand( action, x, y, z, extras, resultRequested );
	    }
	    
		public void onDesiredSizeChanged( int desiredWidth, int desiredHeight ) {
			super.onDesiredSizeChanged( desiredWidth, desiredHeight );
	        Log.d( mID + ": onDesiredSizeChanged " + desiredWidth + " " + desiredHeight );
		}
		
		public void onSurfaceRedrawNeeded( SurfaceHolder holder ) {
			super.onSurfaceRedrawNeeded( holder );
	        Log.d( mID + ": onSurfaceRedrawNeeded" );
		}
	}
}
