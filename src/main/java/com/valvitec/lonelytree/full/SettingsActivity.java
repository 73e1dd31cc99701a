/*
 * Builds the wallpaper's settings screens and hands the stored settings to the native library. In
 * onCreate, the intent action picks what to do. Store and feedback actions start another activity
 * and close this one. Reset asks for confirmation and then clears the preference file. The other
 * actions each add one XML preference group and wire its checkboxes so that summaries and the
 * enabled state of sliders follow the checked state. With no action, a header list is shown, from
 * a legacy XML on old platform versions or from onBuildHeaders otherwise, and SettingsFragment
 * repeats the same dispatch using its "settings" argument. Both paths share the static slider
 * fields and the named private preference file, which setSharedPreferences reads with defaults and
 * pushes to native code in ten grouped calls.
 */
package com.valvitec.lonelytree.full;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
	/**
	 * Name of the private preference file. onCreate in both the activity and the fragment switches
	 * its PreferenceManager to this name, so every screen reads and writes the same keys that
	 * setSharedPreferences later reads.
	 */
	public final static String SHARED_PREFS_NAME = "lonelytree_pref";
	
	/**
	 * The native library is loaded once, when the class is first used, so the JNI calls in
	 * onCreate and setSharedPreferences can resolve.
	 */
	static 
	{
      System.loadLibrary("LonelyTree");
	}
    
    /**
     * Slider shared by the graphics, portrait and landscape handlers of both the activity and the
     * fragment. Each of those handlers overwrites it. The checkbox listeners read this static
     * field when they fire, not a captured copy, so they act on whichever slider was assigned most
     * recently.
     */
    static SeekBarPreference mSeekBar;
    /**
     * The four light-color sliders are assigned in HandleTree and are enabled or disabled together
     * with the christmas_lights checkbox.
     */
    static SeekBarPreference mSeekBarWhite;
    static SeekBarPreference mSeekBarRed;
    static SeekBarPreference mSeekBarGreen;
    static SeekBarPreference mSeekBarBlue;
    /**
     * The brightness sliders are assigned in HandleDayNight. The fixed slider is enabled exactly
     * when daynight_auto is off, and min and max exactly when it is on.
     */
    static SeekBarPreference mSeekBarDayNightFixed;
    static SeekBarPreference mSeekBarDayNightMin;
    static SeekBarPreference mSeekBarDayNightMax;
   
    
	/**
	 * Reads every wallpaper setting from prefs and forwards them to native code in ten grouped
	 * calls, one per topic, in a fixed order from graphics through landscape layout. Each getter's
	 * second argument is used when the key is absent. After a reset clears the file, every setting
	 * therefore falls back to these numbers, e.g. snowflakes becomes 2048 and ground_leaves 1024.
	 * The keys must match those in the settings XML resources. A key stored with another type
	 * makes getInt or getBoolean throw ClassCastException, and prefs must be non-null.
	 */
	public static void setSharedPreferences(SharedPreferences prefs) 
	{
		boolean scrollWithHomescreen = prefs.getBoolean("scroll_with_homescreen", true);
		int scrollWithHomescreenMultiplier = prefs.getInt("scroll_with_homescreen_slider", 50);
		boolean nightMode = prefs.getBoolean("night_mode", false);
		boolean highresTexturesForced = prefs.getBoolean("force_highres_textures", false);
		// The last argument is a fixed 30 that comes from no stored key.
		JNI.setPreferencesGraphics(scrollWithHomescreen, scrollWithHomescreenMultiplier, nightMode, highresTexturesForced, 30);
		
		boolean snowdriftsOnOff = prefs.getBoolean("snowdrifts_on_off", true);
		int numSnowflakes = prefs.getInt("snowflakes", 2048);
		int snowflakesSize = prefs.getInt("snowflakes_size", 100);
		int pointSnowflakesSize = prefs.getInt("point_snowflakes_size", 100);
		int snowflakesGravityMultiplier = prefs.getInt("snowflakes_gravity_multiplier", 100);
		JNI.setPreferencesWinter(snowdriftsOnOff, numSnowflakes, snowflakesSize, pointSnowflakesSize, snowflakesGravityMultiplier);
		
		boolean springRainOnOff = prefs.getBoolean("spring_rain_on_off", true);
		boolean springFlowerOnOff = prefs.getBoolean("spring_flower_on_off", true);
		int springRainStreaks = prefs.getInt("spring_rain_streaks", 128);
		int springRainStreaksWidth = prefs.getInt("spring_rain_streaks_width", 50);
		int springRainDrops = prefs.getInt("spring_rain_drops", 64);
		int springRainDropsSize = prefs.getInt("spring_rain_drops_size", 50);
		JNI.setPreferencesSpring(springRainOnOff, springFlowerOnOff, springRainStreaks, springRainStreaksWidth, springRainDrops, springRainDropsSize);
		
		int leavesWindMultiplier = prefs.getInt("leaves_wind_multiplier", 100);
		int grassWindMultiplier = prefs.getInt("grass_wind_multiplier", 100);
		int shortGrassQuantity = prefs.getInt("short_grass_quantity", 100);
		int longGrassQuantity = prefs.getInt("long_grass_quantity", 100);
		JNI.setPreferencesSummer(leavesWindMultiplier, grassWindMultiplier, shortGrassQuantity, longGrassQuantity);
		
		int leavesWindMultiplierFall = prefs.getInt("leaves_wind_multiplier_fall", 100);
		int fallingLeaves = prefs.getInt("falling_leaves", 100);
		int groundLeaves = prefs.getInt("ground_leaves", 1024);
		int pileLeaves = prefs.getInt("pile_leaves", 100);
		JNI.setPreferencesFall(leavesWindMultiplierFall, fallingLeaves, groundLeaves, pileLeaves);
		
		// The wind range defaults to a symmetric span from -50 to 50. Both values are passed as
		// stored, with no ordering check between min and max.
		int windMin = prefs.getInt("wind_min",  -50);
		int windMax = prefs.getInt("wind_max",   50);
		int windCloudsMultiplier = prefs.getInt("wind_clouds_multiplier", 100);
		int windSnowflakesMultiplier = prefs.getInt("wind_snowflakes_multiplier", 100);
		int windTreeMultiplier = prefs.getInt("wind_tree_multiplier", 100);
		int windBushesMultiplier = prefs.getInt("wind_bushes_multiplier", 100);
		JNI.setPreferencesWind(windMin, windMax, windCloudsMultiplier, windSnowflakesMultiplier, windTreeMultiplier, windBushesMultiplier);
		
		boolean autoBrightness = prefs.getBoolean("daynight_auto", false);
		int fixedBrightness = prefs.getInt("daynight_fixed", 100);
		int autoBrightnessMax = prefs.getInt("daynight_auto_max", 100);
		// Auto brightness defaults to a range of 40 to 100. Note that the native call takes max
		// before min, which is the reverse of the order in which they are read here.
		int autoBrightnessMin = prefs.getInt("daynight_auto_min", 40);
		JNI.setPreferencesDayNight(autoBrightness, fixedBrightness, autoBrightnessMax, autoBrightnessMin);
		
		boolean hideTree = prefs.getBoolean("hide_tree", false);
		boolean christmasLights = prefs.getBoolean("christmas_lights", false);
		int lightsWhite = prefs.getInt("lights_white", 100);
		int lightsRed = prefs.getInt("lights_red", 100);
		int lightsGreen = prefs.getInt("lights_green", 100);
		int lightsBlue = prefs.getInt("lights_blue", 100);
		JNI.setPreferencesTree(hideTree, christmasLights, lightsWhite, lightsRed, lightsGreen, lightsBlue);
		
		// Portrait and landscape defaults differ. For example, the tree aligns with the top by
		// default in portrait (true) but not in landscape (false), and the landscape base defaults
		// to a horizontal offset of -10 where portrait uses 0.
		boolean portraitTreeAlignWithTop = prefs.getBoolean("portrait_tree_align_top", true);
		int portraitTreeHeight = prefs.getInt("portrait_tree_height", 65);
		int portraitTreeWidth = prefs.getInt("portrait_tree_width", 120);
		int portraitBaseVerticalPosition = prefs.getInt("portrait_base_vertical_position", 15);
		int portraitBaseHorizontalPosition = prefs.getInt("portrait_base_horizontal_position", 0);
		JNI.setPreferencesPortrait(portraitTreeAlignWithTop, portraitTreeHeight, portraitTreeWidth, portraitBaseVerticalPosition, portraitBaseHorizontalPosition);

		boolean landscapeTreeAlignWithTop = prefs.getBoolean("landscape_tree_align_top", false);
		int landscapeTreeHeight = prefs.getInt("landscape_tree_height", 75);
		int landscapeTreeWidth = prefs.getInt("landscape_tree_width", 60);
		int landscapeBaseVerticalPosition = prefs.getInt("landscape_base_vertical_position", 15);
		int landscapeBaseHorizontalPosition = prefs.getInt("landscape_base_horizontal_position", -10);
		JNI.setPreferencesLandscape(landscapeTreeAlignWithTop, landscapeTreeHeight, landscapeTreeWidth, landscapeBaseVerticalPosition, landscapeBaseHorizontalPosition);
	}
	
	/**
	 * Set to this activity in HandleReset so that the dialog's anonymous click listener can pass
	 * it to Toast as the context.
	 */
	Activity mActivity = null;
	
	/**
	 * Only SettingsFragment may be loaded from a header. The platform calls this on versions that
	 * check fragment names. Any other name is rejected, and so is null, because equals on the
	 * non-null class name returns false for null.
	 */
	protected boolean isValidFragment(String fragmentName) 
	{
        return SettingsFragment.class.getName().equals(fragmentName);
    }
    
    /**
     * Opens a store page through the market: scheme, then finishes so the settings activity does
     * not remain behind it. If no installed app handles that scheme, startActivity throws
     * ActivityNotFoundException before finish runs.
     */
    private void HandleTryCityLights()
    {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.valvitec.citylights.full&referrer=utm_source%3Dlonelytree%26utm_medium%3Dsettingsactivity"));
		startActivity(intent);
		finish();
    }
    
    /**
     * Follows the same view-intent-then-finish pattern as HandleTryCityLights, for a different
     * store page.
     */
    private void HandleBuyFullVersion()
    {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.valvitec.lonelytree.full"));
		startActivity(intent);
		finish();
    }

    private void HandleBuyWinterVersion()
    {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.valvitec.lonelytreewinter.full"));
		startActivity(intent);
		finish();
    }
    
    /**
     * Adds the graphics group and keeps two checkboxes in step with their summaries.
     * scroll_with_homescreen also enables its slider only while checked, while
     * force_highres_textures only switches its summary text.
     */
    private void HandleGraphics()
    {
	        addPreferencesFromResource(R.xml.settings_graphics);
        	        
	        mSeekBar = (SeekBarPreference) findPreference("scroll_with_homescreen_slider");
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("scroll_with_homescreen");
			
			// The initial summary and slider state come from the stored check state. The listener
			// below keeps them in step as the user toggles.
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_on));
	        	mSeekBar.setEnabled(true);
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_off));
	        	mSeekBar.setEnabled(false);
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				// newValue is the value about to be stored, so it is read instead of isChecked,
				// which still reports the old state at this point. Returning true lets the change
				// be persisted; false would discard it.
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					// For a CheckBoxPreference the pending value is always a Boolean, so this cast
					// holds.
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_on));
			        	mSeekBar.setEnabled(true);
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_off));
			        	mSeekBar.setEnabled(false);
			        }
				    
				    return true; 
				}
			});
			
			checkbox = (CheckBoxPreference) findPreference("force_highres_textures");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.highres_textures_on));
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.highres_textures_off));
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.highres_textures_on));
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.highres_textures_off));
			        }
				    
				    return true; 
				}
			});

    }
    
    /**
     * Only adds the wind group; none of its preferences get linked summaries or enable rules here.
     */
    private void HandleWind()
    {
    	addPreferencesFromResource(R.xml.settings_wind);
    }
    
    /**
     * Each of the three season checkboxes gets the generic on/off summary. It is set now from the
     * stored state and updated from newValue on every toggle.
     */
    private void HandleSeason()
    {
        addPreferencesFromResource(R.xml.settings_season);
        CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("snowdrifts_on_off");
		
		if (checkbox.isChecked())
		{
        	checkbox.setSummary(getString(R.string.on));
		}
		else
		{
        	checkbox.setSummary(getString(R.string.off));
        }
		
		checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
		        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
	        	
				if(((Boolean)newValue).booleanValue())
				{
		        	checkbox.setSummary(getString(R.string.on));
				}
				else
				{
		        	checkbox.setSummary(getString(R.string.off));
		        }
			    
			    return true; 
			}
		});
		
        checkbox = (CheckBoxPreference) findPreference("spring_rain_on_off");
		
		if (checkbox.isChecked())
		{
        	checkbox.setSummary(getString(R.string.on));
		}
		else
		{
        	checkbox.setSummary(getString(R.string.off));
        }
		
		checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
		        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
	        	
				if(((Boolean)newValue).booleanValue())
				{
		        	checkbox.setSummary(getString(R.string.on));
				}
				else
				{
		        	checkbox.setSummary(getString(R.string.off));
		        }
			    
			    return true; 
			}
		});
	    
        checkbox = (CheckBoxPreference) findPreference("spring_flower_on_off");
		
		if (checkbox.isChecked())
		{
        	checkbox.setSummary(getString(R.string.on));
		}
		else
		{
        	checkbox.setSummary(getString(R.string.off));
        }
		
		checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
		        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
	        	
				if(((Boolean)newValue).booleanValue())
				{
		        	checkbox.setSummary(getString(R.string.on));
				}
				else
				{
		        	checkbox.setSummary(getString(R.string.off));
		        }
			    
			    return true; 
			}
		});
    }
    
    /**
     * Links daynight_auto to three sliders. When checked, min and max are enabled and fixed is
     * disabled; when unchecked, the reverse applies. Either way, exactly one brightness mode is
     * editable. The checkbox's own summary is left as defined in XML.
     */
    private void HandleDayNight()
    {
	       addPreferencesFromResource(R.xml.settings_daynight);
	        
	        mSeekBarDayNightFixed = (SeekBarPreference) findPreference("daynight_fixed");
	        mSeekBarDayNightMax = (SeekBarPreference) findPreference("daynight_auto_max");
	        mSeekBarDayNightMin = (SeekBarPreference) findPreference("daynight_auto_min");
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("daynight_auto");
			
			if (checkbox.isChecked())
			{
				mSeekBarDayNightFixed.setEnabled(false);
				mSeekBarDayNightMin.setEnabled(true);
				mSeekBarDayNightMax.setEnabled(true);
			}
			else
			{
				mSeekBarDayNightFixed.setEnabled(true);
				mSeekBarDayNightMin.setEnabled(false);
				mSeekBarDayNightMax.setEnabled(false);
	        }
	        
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        // The cast preference is not used here; only newValue drives the slider
			        // states.
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
						mSeekBarDayNightFixed.setEnabled(false);
						mSeekBarDayNightMin.setEnabled(true);
						mSeekBarDayNightMax.setEnabled(true);
					}
					else
					{
						mSeekBarDayNightFixed.setEnabled(true);
						mSeekBarDayNightMin.setEnabled(false);
						mSeekBarDayNightMax.setEnabled(false);
			        }
				    
				    return true; 
				}
			});
    }
    
	/**
	 * The hide_tree summary is inverted relative to its state: checked shows the tree_off text and
	 * unchecked shows tree_on. christmas_lights enables or disables all four color sliders
	 * together, so they never disagree with each other.
	 */
	private void HandleTree()
	{
		addPreferencesFromResource(R.xml.settings_tree);
        
        // The sliders must be looked up before the christmas_lights block below, because both the
        // initial state and the listener call setEnabled on them.
        mSeekBarWhite = (SeekBarPreference) findPreference("lights_white");
        mSeekBarRed = (SeekBarPreference) findPreference("lights_red");
        mSeekBarGreen = (SeekBarPreference) findPreference("lights_green");
        mSeekBarBlue = (SeekBarPreference) findPreference("lights_blue");
		CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("hide_tree");
		
		if (checkbox.isChecked())
		{
        	checkbox.setSummary(getString(R.string.tree_off));
		}
		else
		{
        	checkbox.setSummary(getString(R.string.tree_on));
        }
        
		checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
		        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
	        	
				if(((Boolean)newValue).booleanValue())
				{
		        	checkbox.setSummary(getString(R.string.tree_off));
				}
				else
				{
		        	checkbox.setSummary(getString(R.string.tree_on));
		        }
			    
			    return true; 
			}
		});
		
		checkbox = (CheckBoxPreference) findPreference("christmas_lights");
		
		if (checkbox.isChecked())
		{
        	checkbox.setSummary(getString(R.string.christmas_lights_on));
        	mSeekBarWhite.setEnabled(true);
        	mSeekBarRed.setEnabled(true);
        	mSeekBarGreen.setEnabled(true);
        	mSeekBarBlue.setEnabled(true);
		}
		else
		{
        	checkbox.setSummary(getString(R.string.christmas_lights_off));
        	mSeekBarWhite.setEnabled(false);
        	mSeekBarRed.setEnabled(false);
        	mSeekBarGreen.setEnabled(false);
        	mSeekBarBlue.setEnabled(false);
        }
		
		checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
		        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
	        	
				if(((Boolean)newValue).booleanValue())
				{
                	checkbox.setSummary(getString(R.string.christmas_lights_on));
                	mSeekBarWhite.setEnabled(true);
                	mSeekBarRed.setEnabled(true);
                	mSeekBarGreen.setEnabled(true);
                	mSeekBarBlue.setEnabled(true);
				}
				else
				{
                	checkbox.setSummary(getString(R.string.christmas_lights_off));
                	mSeekBarWhite.setEnabled(false);
                	mSeekBarRed.setEnabled(false);
                	mSeekBarGreen.setEnabled(false);
                	mSeekBarBlue.setEnabled(false);
		        }
			    
			    return true; 
			}
		});
	}
	
	/**
	 * The height slider is enabled only while portrait_tree_align_top is unchecked. For example,
	 * checking the box greys out portrait_tree_height and switches the summary to the
	 * tree_align_top_on text.
	 */
	private void HandleLayoutPortrait()
	{
        addPreferencesFromResource(R.xml.settings_layout_portrait);
        
        mSeekBar = (SeekBarPreference) findPreference("portrait_tree_height");
        CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("portrait_tree_align_top");
		
		if (checkbox.isChecked())
		{
        	checkbox.setSummary(getString(R.string.tree_align_top_on));
	        mSeekBar.setEnabled(false);
		}
		else
		{
        	checkbox.setSummary(getString(R.string.tree_align_top_off));
	        mSeekBar.setEnabled(true);
        }
        
		checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
		        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
	        	
				if(((Boolean)newValue).booleanValue())
				{
		        	checkbox.setSummary(getString(R.string.tree_align_top_on));
			        mSeekBar.setEnabled(false);
				}
				else
				{
		        	checkbox.setSummary(getString(R.string.tree_align_top_off));
			        mSeekBar.setEnabled(true);
		        }
			    
			    return true; 
			}
		});
		
	}
	
	/**
	 * Applies the same rule as the portrait screen to the landscape keys. It also reassigns the
	 * shared mSeekBar to landscape_tree_height.
	 */
	private void HandleLayoutLandscape()
	{
        addPreferencesFromResource(R.xml.settings_layout_landscape);
        
        mSeekBar = (SeekBarPreference) findPreference("landscape_tree_height");
        CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("landscape_tree_align_top");
		
		if (checkbox.isChecked())
		{
        	checkbox.setSummary(getString(R.string.tree_align_top_on));
	        mSeekBar.setEnabled(false);
		}
		else
		{
        	checkbox.setSummary(getString(R.string.tree_align_top_off));
	        mSeekBar.setEnabled(true);
        }
        
		checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
		        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
	        	
				if(((Boolean)newValue).booleanValue())
				{
		        	checkbox.setSummary(getString(R.string.tree_align_top_on));
			        mSeekBar.setEnabled(false);
				}
				else
				{
		        	checkbox.setSummary(getString(R.string.tree_align_top_off));
			        mSeekBar.setEnabled(true);
		        }
			    
			    return true; 
			}
		});
		
	}

	/**
	 * Asks for confirmation before clearing the whole preference file. Both buttons finish the
	 * activity, so the screen closes either way and the user lands back where it was opened from.
	 */
	private void HandleReset()
	{
        mActivity = this;
		new AlertDialog.Builder(SettingsActivity.this)
	    .setTitle(getString(R.string.reset_preferences_title))
	    .setMessage(getString(R.string.reset_preferences_confirm))
	    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
        	    // commit writes synchronously, so the file is already empty when the toast shows
        	    // and the activity finishes. Every later read then gets the defaults, such as
        	    // those in setSharedPreferences.
        	    getPreferenceManager().getSharedPreferences().edit().clear().commit();
        	    
				Toast.makeText(mActivity, getString(R.string.reset_preferences_done), Toast.LENGTH_SHORT).show();
	        
	        	finish();
	        }})
	    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	finish();
	        }}).show();
	}
    
    /**
     * Sends a plain-text email intent through a chooser so the user picks the mail app. The
     * subject includes "Demo " when the native library reports a demo build. The activity then
     * finishes.
     */
    private void HandleFeedback()
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Lonely Tree " + (JNI.isDemoVersion() ? "Demo " : " ") + "Feedback");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
		finish();
    }

    /**
     * Selects the preference file, then dispatches on the intent action. Each Handle method either
     * builds one screen in this activity or starts another activity and finishes this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

    	// Copies the native build flags into static JNI fields before any screen is built.
    	JNI.mDebugBuild = JNI.isDebugBuild();
    	JNI.mDemoVersion = JNI.isDemoVersion();
        
		// The file name and mode are set before any preferences are added, so those preferences
		// load and store their values in this file rather than the default one.
		if (getPreferenceManager() != null) 
        { 
			getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
			getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
        }
		
		// An action that matches none of the cases below leaves the activity with no preferences
		// added.
		String action = getIntent().getAction();
		
		if (action != null)
		{
			if (action.equals("try_city_lights"))
			{
				HandleTryCityLights();
			}
			else if (action.equals("buy_full_version"))
			{
				HandleBuyFullVersion();
			}
			else if (action.equals("buy_winter_version"))
			{
				HandleBuyWinterVersion();
			}
			else if (action.equals("graphics"))
			{
				HandleGraphics();
			}
			else if (action.equals("wind"))
			{
				HandleWind();
			}
			else if (action.equals("season"))
			{
				HandleSeason();
			}
			else if (action.equals("daynight"))
			{
				HandleDayNight();
			}
			else if (action.equals("tree"))
			{
				HandleTree();
			}
			else if (action.equals("layout_portrait"))
			{
				HandleLayoutPortrait();
			}
			else if (action.equals("layout_landscape"))
			{
				HandleLayoutLandscape();
			}
			else if (action.equals("reset"))
			{
				HandleReset();
			}
			else if (action.equals("feedback"))
			{
				HandleFeedback();
			}
		}
        else
        {
    		// Before Honeycomb there are no headers or fragments, so the legacy XML is added as a
    		// plain preference list. On newer versions nothing is added here, and the header list
    		// comes from onBuildHeaders.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
    		{
    			addPreferencesFromResource(R.xml.preference_headers_legacy);
    		}
    	}
	}
	
	/**
	 * The platform calls this on versions that show headers, and it fills target from the header
	 * XML. A header that names a fragment must name SettingsFragment to pass isValidFragment.
	 */
	@Override
	public void onBuildHeaders(List<Header> target)
	{
		loadHeadersFromResource(R.xml.preference_headers, target);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Fragment version of the same screens, used from the header list. Each handler mirrors the
	 * activity's, but ends by finishing the host through getActivity(). It also writes the same
	 * static slider fields as the activity.
	 */
	public static class SettingsFragment extends PreferenceFragment 
	{
	    /**
	     * Starts the store intent from the fragment, then finishes the host activity so the
	     * settings screen closes behind it.
	     */
	    private void HandleTryCityLights()
	    {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.valvitec.citylights.full&referrer=utm_source%3Dlonelytree%26utm_medium%3Dsettingsactivity"));
			startActivity(intent);
			getActivity().finish();
	    }
	    
	    private void HandleBuyFullVersion()
	    {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.valvitec.lonelytree.full"));
			startActivity(intent);
			getActivity().finish();
	    }

	    private void HandleBuyWinterVersion()
	    {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.valvitec.lonelytreewinter.full"));
			startActivity(intent);
			getActivity().finish();
	    }
	    
	    /**
	     * Same graphics wiring as the activity version; the listeners read the static mSeekBar
	     * when they fire.
	     */
	    private void HandleGraphics()
	    {
		    addPreferencesFromResource(R.xml.settings_graphics);
	    	        
	        mSeekBar = (SeekBarPreference) findPreference("scroll_with_homescreen_slider");
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("scroll_with_homescreen");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_on));
	        	mSeekBar.setEnabled(true);
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_off));
	        	mSeekBar.setEnabled(false);
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					// Uses newValue rather than isChecked, because the stored value has not
					// changed yet when this listener runs.
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_on));
			        	mSeekBar.setEnabled(true);
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.scroll_with_homescreen_off));
			        	mSeekBar.setEnabled(false);
			        }
				    
				    return true; 
				}
			});
			
			checkbox = (CheckBoxPreference) findPreference("force_highres_textures");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.highres_textures_on));
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.highres_textures_off));
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.highres_textures_on));
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.highres_textures_off));
			        }
				    
				    return true; 
				}
			});
	    }
	    
	    private void HandleWind()
	    {
	    	addPreferencesFromResource(R.xml.settings_wind);
	    }
	    
	    /**
	     * Applies the same on/off summaries to the three season checkboxes, initialised from
	     * stored state and updated on toggle.
	     */
	    private void HandleSeason()
	    {
	        addPreferencesFromResource(R.xml.settings_season);
	        CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("snowdrifts_on_off");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.on));
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.off));
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.on));
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.off));
			        }
				    
				    return true; 
				}
			});
			
	        checkbox = (CheckBoxPreference) findPreference("spring_rain_on_off");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.on));
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.off));
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.on));
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.off));
			        }
				    
				    return true; 
				}
			});
		    
	        checkbox = (CheckBoxPreference) findPreference("spring_flower_on_off");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.on));
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.off));
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.on));
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.off));
			        }
				    
				    return true; 
				}
			});
	    }
	    
	    /**
	     * Assigns the three static brightness sliders and keeps exactly one mode editable, as in
	     * the activity version.
	     */
	    private void HandleDayNight()
	    {
		       addPreferencesFromResource(R.xml.settings_daynight);
		        
		        mSeekBarDayNightFixed = (SeekBarPreference) findPreference("daynight_fixed");
		        mSeekBarDayNightMax = (SeekBarPreference) findPreference("daynight_auto_max");
		        mSeekBarDayNightMin = (SeekBarPreference) findPreference("daynight_auto_min");
				CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("daynight_auto");
				
				if (checkbox.isChecked())
				{
					mSeekBarDayNightFixed.setEnabled(false);
					mSeekBarDayNightMin.setEnabled(true);
					mSeekBarDayNightMax.setEnabled(true);
				}
				else
				{
					mSeekBarDayNightFixed.setEnabled(true);
					mSeekBarDayNightMin.setEnabled(false);
					mSeekBarDayNightMax.setEnabled(false);
		        }
		        
				checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
				{
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
				        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
			        	
						if(((Boolean)newValue).booleanValue())
						{
							mSeekBarDayNightFixed.setEnabled(false);
							mSeekBarDayNightMin.setEnabled(true);
							mSeekBarDayNightMax.setEnabled(true);
						}
						else
						{
							mSeekBarDayNightFixed.setEnabled(true);
							mSeekBarDayNightMin.setEnabled(false);
							mSeekBarDayNightMax.setEnabled(false);
				        }
					    
					    return true; 
					}
				});
	    }
	    
		/**
		 * Same tree rules as the activity: inverted hide_tree summary and the four color sliders
		 * following christmas_lights.
		 */
		private void HandleTree()
		{
			addPreferencesFromResource(R.xml.settings_tree);
	        
	        mSeekBarWhite = (SeekBarPreference) findPreference("lights_white");
	        mSeekBarRed = (SeekBarPreference) findPreference("lights_red");
	        mSeekBarGreen = (SeekBarPreference) findPreference("lights_green");
	        mSeekBarBlue = (SeekBarPreference) findPreference("lights_blue");
			CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("hide_tree");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.tree_off));
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.tree_on));
	        }
	        
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.tree_off));
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.tree_on));
			        }
				    
				    return true; 
				}
			});
			
			checkbox = (CheckBoxPreference) findPreference("christmas_lights");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.christmas_lights_on));
	        	mSeekBarWhite.setEnabled(true);
	        	mSeekBarRed.setEnabled(true);
	        	mSeekBarGreen.setEnabled(true);
	        	mSeekBarBlue.setEnabled(true);
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.christmas_lights_off));
	        	mSeekBarWhite.setEnabled(false);
	        	mSeekBarRed.setEnabled(false);
	        	mSeekBarGreen.setEnabled(false);
	        	mSeekBarBlue.setEnabled(false);
	        }
			
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
	                	checkbox.setSummary(getString(R.string.christmas_lights_on));
	                	mSeekBarWhite.setEnabled(true);
	                	mSeekBarRed.setEnabled(true);
	                	mSeekBarGreen.setEnabled(true);
	                	mSeekBarBlue.setEnabled(true);
					}
					else
					{
	                	checkbox.setSummary(getString(R.string.christmas_lights_off));
	                	mSeekBarWhite.setEnabled(false);
	                	mSeekBarRed.setEnabled(false);
	                	mSeekBarGreen.setEnabled(false);
	                	mSeekBarBlue.setEnabled(false);
			        }
				    
				    return true; 
				}
			});
		}
		
		/**
		 * Reassigns the shared mSeekBar to portrait_tree_height and enables it only while top
		 * alignment is unchecked.
		 */
		private void HandleLayoutPortrait()
		{
	        addPreferencesFromResource(R.xml.settings_layout_portrait);
	        
	        mSeekBar = (SeekBarPreference) findPreference("portrait_tree_height");
	        CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("portrait_tree_align_top");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.tree_align_top_on));
		        mSeekBar.setEnabled(false);
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.tree_align_top_off));
		        mSeekBar.setEnabled(true);
	        }
	        
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.tree_align_top_on));
				        mSeekBar.setEnabled(false);
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.tree_align_top_off));
				        mSeekBar.setEnabled(true);
			        }
				    
				    return true; 
				}
			});
			
		}
		
		/**
		 * Reassigns the shared mSeekBar to landscape_tree_height with the same enable rule as
		 * portrait.
		 */
		private void HandleLayoutLandscape()
		{
	        addPreferencesFromResource(R.xml.settings_layout_landscape);
	        
	        mSeekBar = (SeekBarPreference) findPreference("landscape_tree_height");
	        CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("landscape_tree_align_top");
			
			if (checkbox.isChecked())
			{
	        	checkbox.setSummary(getString(R.string.tree_align_top_on));
		        mSeekBar.setEnabled(false);
			}
			else
			{
	        	checkbox.setSummary(getString(R.string.tree_align_top_off));
		        mSeekBar.setEnabled(true);
	        }
	        
			checkbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
			        CheckBoxPreference checkbox = (CheckBoxPreference)preference;
		        	
					if(((Boolean)newValue).booleanValue())
					{
			        	checkbox.setSummary(getString(R.string.tree_align_top_on));
				        mSeekBar.setEnabled(false);
					}
					else
					{
			        	checkbox.setSummary(getString(R.string.tree_align_top_off));
				        mSeekBar.setEnabled(true);
			        }
				    
				    return true; 
				}
			});
			
		}
	
		/**
		 * Builds the dialog on the host activity. Both buttons finish that activity, and the
		 * positive button first clears the whole file.
		 */
		private void HandleReset()
		{
			new AlertDialog.Builder(getActivity())
		    .setTitle(getString(R.string.reset_preferences_title))
		    .setMessage(getString(R.string.reset_preferences_confirm))
		    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
	        	    // Synchronous clear of the file this fragment's manager was switched to, the
	        	    // same file the activity uses.
	        	    getPreferenceManager().getSharedPreferences().edit().clear().commit();
	        	    
					Toast.makeText(getActivity(), getString(R.string.reset_preferences_done), Toast.LENGTH_SHORT).show();
		        
		        	getActivity().finish();
		        }})
		    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) 
		        {
		        	getActivity().finish();
		        }}).show();
		}
	    
	    /**
	     * Same chooser-based email intent as the activity, finishing the host afterwards.
	     */
	    private void HandleFeedback()
	    {
	        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        emailIntent.setType("text/plain");
	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@studio.example"});
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Lonely Tree " + (JNI.isDemoVersion() ? "Demo " : " ") + "Feedback");
	        startActivity(Intent.createChooser(emailIntent, "Send email..."));
			getActivity().finish();
	    }

	    /**
	     * The fragment must be created with an arguments bundle, and the action is that bundle's
	     * "settings" string. The comparisons call equals on the constants, so a missing or unknown
	     * string matches nothing and leaves the screen empty.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        
			// Set before any preferences are added, so this fragment's preferences bind to the
			// shared named file.
			getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
			getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
	 
	        String action = getArguments().getString("settings");

	        if("try_city_lights".equals(action))
	        {
				HandleTryCityLights();
	        }
	        else if("buy_full_version".equals(action))
	        {
				HandleBuyFullVersion();
	        }
	        else if("buy_winter_version".equals(action))
	        {
				HandleBuyWinterVersion();
	        }
	        else if("graphics".equals(action))
	        {
				HandleGraphics();
	        }
	        else if("wind".equals(action))
	        {
				HandleWind();
	        }
	        else if("season".equals(action))
	        {
				HandleSeason();
	        }
	        else if("daynight".equals(action))
	        {
				HandleDayNight();
	        }
	        else if("tree".equals(action))
	        {
				HandleTree();
	        }
	        else if("layout_portrait".equals(action))
	        {
				HandleLayoutPortrait();
	        }
	        else if("layout_landscape".equals(action))
	        {
				HandleLayoutLandscape();
	        }
	        else if("reset".equals(action))
	        {
				HandleReset();
	        }
	        else if("feedback".equals(action))
	        {
				HandleFeedback();
	        }
	    }
	}
    
	/**
	 * Empty body, so change notifications delivered here have no effect. Settings reach native
	 * code only through setSharedPreferences.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
	}
}
