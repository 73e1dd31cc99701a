/*
 * Drives SettingsActivity through Robolectric the way a person would. It opens the header list,
 * clicks the header whose "settings" fragment argument names a screen, and then clicks rows in
 * that screen's ListView. The tests check summaries and enabled states that follow check boxes,
 * the SeekBarPreference offset, the reset dialog, and the intents started for feedback and store
 * links. Stored values go through the preferences helper in LiveWallpaperServiceTest. mActivity
 * and mList hold the screen opened last, so click, string and reset act on that one.
 */
package com.valvitec.lonelytree.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	/**
	 * Set by open or startWithAction; each call replaces both fields.
	 */
	private SettingsActivity mActivity;
	private ListView mList;

	/** Opens the settings as the wallpaper picker does and clicks the header of the action. */
	private PreferenceFragment open(String action)
	{
		// setup runs the lifecycle through resume, so the header list is built before its adapter
		// is read.
		mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListAdapter headers = mActivity.getListAdapter();
		for (int i = 0; i < headers.getCount(); i++)
		{
			Header header = (Header) headers.getItem(i);
			// Headers are matched by their "settings" argument and not by title, so the test does
			// not depend on the language, and every matching header is clicked.
			if (action.equals(header.fragmentArguments.getString("settings")))
			{
				mActivity.onHeaderClick(header, i);
			}
		}
		// The fragment transaction is posted to the main looper; idling runs it so the fragment
		// exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment fragment = (PreferenceFragment) mActivity.getFragmentManager().getFragments().get(0);
		mList = fragment.getView().findViewById(android.R.id.list);
		return fragment;
	}

	/** Clicks the preference's row in the shown list, as a person does. */
	private void click(Preference preference)
	{
		ListAdapter adapter = mList.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Rows are matched by identity, since the adapter holds the same Preference objects
			// that findPreference returns.
			if (adapter.getItem(i) == preference)
			{
				// performItemClick goes through the list's item click handling, which is what
				// toggles a check box and stores the new value.
				mList.performItemClick(null, i, i);
			}
		}
	}

	private String string(int id)
	{
		return mActivity.getString(id);
	}

	@Test
	public void headersListTheScreensAndOpenTheFragment()
	{
		PreferenceFragment fragment = open("wind");
		// The count fixes the header list, so adding or removing a header means changing this
		// number.
		assertEquals(12, mActivity.getListAdapter().getCount());
		assertTrue(fragment instanceof SettingsActivity.SettingsFragment);
		assertTrue(fragment.findPreference("wind_min") instanceof SeekBarPreference);
		assertTrue(fragment.findPreference("wind_bushes_multiplier") instanceof SeekBarPreference);
	}

	@Test
	public void graphicsSummariesAndSliderFollowTheBoxes()
	{
		PreferenceFragment fragment = open("graphics");
		CheckBoxPreference scroll = (CheckBoxPreference) fragment.findPreference("scroll_with_homescreen");
		Preference slider = fragment.findPreference("scroll_with_homescreen_slider");
		CheckBoxPreference highres = (CheckBoxPreference) fragment.findPreference("force_highres_textures");
		assertEquals(string(R.string.scroll_with_homescreen_on), scroll.getSummary());
		// The defaults have scrolling on with its slider enabled and high-resolution textures off.
		assertTrue(slider.isEnabled());
		assertEquals(string(R.string.highres_textures_off), highres.getSummary());

		click(scroll);
		click(highres);
		assertEquals(string(R.string.scroll_with_homescreen_off), scroll.getSummary());
		assertFalse(slider.isEnabled());
		assertEquals(string(R.string.highres_textures_on), highres.getSummary());
		// getBoolean defaults to true here, so this check passes only if the click really stored
		// false.
		assertFalse(LiveWallpaperServiceTest.preferences().getBoolean("scroll_with_homescreen", true));
	}

	@Test
	public void seasonBoxesShowOnOrOff()
	{
		// The snowdrift box is stored off first, so its summary shows the stored value, while the
		// two spring boxes keep their defaults.
		LiveWallpaperServiceTest.preferences().edit().putBoolean("snowdrifts_on_off", false).commit();
		PreferenceFragment fragment = open("season");
		assertEquals(string(R.string.off), fragment.findPreference("snowdrifts_on_off").getSummary());
		assertEquals(string(R.string.on), fragment.findPreference("spring_rain_on_off").getSummary());
		assertEquals(string(R.string.on), fragment.findPreference("spring_flower_on_off").getSummary());

		click(fragment.findPreference("snowdrifts_on_off"));
		click(fragment.findPreference("spring_rain_on_off"));
		click(fragment.findPreference("spring_flower_on_off"));
		assertEquals(string(R.string.on), fragment.findPreference("snowdrifts_on_off").getSummary());
		assertEquals(string(R.string.off), fragment.findPreference("spring_rain_on_off").getSummary());
		assertEquals(string(R.string.off), fragment.findPreference("spring_flower_on_off").getSummary());
	}

	@Test
	public void dayNightAutoSwitchesBetweenRangeAndFixed()
	{
		PreferenceFragment fragment = open("daynight");
		Preference fixed = fragment.findPreference("daynight_fixed");
		Preference max = fragment.findPreference("daynight_auto_max");
		Preference min = fragment.findPreference("daynight_auto_min");
		// With auto off, only the fixed brightness can be changed; each click on auto swaps which
		// sliders are enabled.
		assertTrue(fixed.isEnabled() && !max.isEnabled() && !min.isEnabled());
		click(fragment.findPreference("daynight_auto"));
		assertTrue(!fixed.isEnabled() && max.isEnabled() && min.isEnabled());
		click(fragment.findPreference("daynight_auto"));
		assertTrue(fixed.isEnabled() && !max.isEnabled() && !min.isEnabled());
	}

	/** The tree screen's rules, on the fragment or on the activity's own screen. */
	private void checkTree(PreferenceScreen screen)
	{
		Preference hideTree = screen.findPreference("hide_tree");
		Preference lights = screen.findPreference("christmas_lights");
		Preference[] colours = { screen.findPreference("lights_white"), screen.findPreference("lights_red"),
			screen.findPreference("lights_green"), screen.findPreference("lights_blue") };
		// The callers store hide_tree true, which reads as tree_off, and the four colour sliders
		// stay disabled while the lights are off.
		assertEquals(string(R.string.tree_off), hideTree.getSummary());
		assertEquals(string(R.string.christmas_lights_off), lights.getSummary());
		for (Preference colour : colours)
		{
			assertFalse(colour.isEnabled());
		}
		// After both clicks the tree shows and the lights are on, so all four colours become
		// editable.
		click(hideTree);
		click(lights);
		assertEquals(string(R.string.tree_on), hideTree.getSummary());
		assertEquals(string(R.string.christmas_lights_on), lights.getSummary());
		for (Preference colour : colours)
		{
			assertTrue(colour.isEnabled());
		}
	}

	@Test
	public void treeBoxesShowTheTreeAndEnableTheLights()
	{
		LiveWallpaperServiceTest.preferences().edit().putBoolean("hide_tree", true).commit();
		checkTree(open("tree").getPreferenceScreen());
	}

	@Test
	public void alignTopDisablesTheHeightSlider()
	{
		PreferenceFragment fragment = open("layout_portrait");
		assertEquals(string(R.string.tree_align_top_on), fragment.findPreference("portrait_tree_align_top").getSummary());
		// Portrait aligns to the top by default and landscape does not; the height slider is
		// enabled only while align top is off.
		assertFalse(fragment.findPreference("portrait_tree_height").isEnabled());
		click(fragment.findPreference("portrait_tree_align_top"));
		assertTrue(fragment.findPreference("portrait_tree_height").isEnabled());

		fragment = open("layout_landscape");
		assertEquals(string(R.string.tree_align_top_off), fragment.findPreference("landscape_tree_align_top").getSummary());
		assertTrue(fragment.findPreference("landscape_tree_height").isEnabled());
		click(fragment.findPreference("landscape_tree_align_top"));
		assertFalse(fragment.findPreference("landscape_tree_height").isEnabled());
	}

	@Test
	public void sliderStoresANegativeValueThatTheWallpaperSends()
	{
		PreferenceFragment fragment = open("layout_landscape");
		// A null convertView builds a fresh row, so onBindView attaches this preference's listener
		// to the SeekBar.
		View row = fragment.findPreference("landscape_base_horizontal_position").getView(null, mList);
		SeekBar seekBar = row.findViewById(R.id.seekbar);
		// Progress is the stored value minus min: the default -10 with min -50 gives 40.
		assertEquals(40, seekBar.getProgress());
		// Calling the listener with fromUser true is what a drag does, and progress 20 then stores
		// -50 + 20 = -30.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20, true);
		assertEquals(-30, LiveWallpaperServiceTest.preferences().getInt("landscape_base_horizontal_position", 0));

		WallpaperService.Engine engine = LiveWallpaperServiceTest.createEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1920, 1080);
		// The log is cleared after resizing, so only the calls made on becoming visible are
		// searched for the stored -30.
		LiveWallpaperServiceTest.renderer();
		engine.onVisibilityChanged(true);
		assertTrue(LiveWallpaperServiceTest.renderer().contains("setPreferencesLandscape false 75 60 15 -30"));
	}

	private void reset(boolean yes)
	{
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(string(R.string.reset_preferences_confirm), shadowOf(dialog).getMessage().toString());
		// The message is checked first, so a different dialog fails the test instead of being
		// clicked; either button finishes the activity once the looper runs the click.
		dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void resetAsksThenClearsOrKeeps()
	{
		LiveWallpaperServiceTest.preferences().edit().putInt("wind_max", 80).commit();
		open("reset");
		reset(false);
		assertEquals(80, LiveWallpaperServiceTest.preferences().getInt("wind_max", 0));

		open("reset");
		reset(true);
		// Reset clears the whole file, not just the keys this test stored.
		assertTrue(LiveWallpaperServiceTest.preferences().getAll().isEmpty());
		assertEquals(string(R.string.reset_preferences_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackOffersAMailChooser()
	{
		open("feedback");
		// The feedback header starts a chooser that wraps an ACTION_SEND mail and finishes the
		// activity without showing a screen.
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Lonely Tree Demo Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void storeLinksOpenTheirMarketPages()
	{
		String[][] links = {
			{ "try_city_lights", "market://details?id=com.valvitec.citylights.full&referrer=utm_source%3Dlonelytree%26utm_medium%3Dsettingsactivity" },
			{ "buy_full_version", "market://details?id=com.valvitec.lonelytree.full" },
			{ "buy_winter_version", "market://details?id=com.valvitec.lonelytreewinter.full" } };
		for (String[] link : links)
		{
			// Each store header starts one ACTION_VIEW intent with exactly the listed URI and then
			// finishes the activity; only the try_city_lights link carries referrer parameters.
			open(link[0]);
			Intent intent = shadowOf(mActivity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(link[1], intent.getDataString());
			assertTrue(mActivity.isFinishing());
		}
	}

	private SettingsActivity startWithAction(String action)
	{
		Intent intent = new Intent(action).setClass(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		// The action names the screen directly, and EXTRA_NO_HEADERS skips the header list, so the
		// activity builds that screen on itself and not in a fragment.
		intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		mActivity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Rows then live in the activity's own ListView, so click searches there.
		mList = mActivity.getListView();
		return mActivity;
	}

	@Test
	public void activityBuildsItsOwnTreeAndResetScreens()
	{
		LiveWallpaperServiceTest.preferences().edit().putBoolean("hide_tree", true).commit();
		// The tree screen built on the activity must follow the same summary and enable rules as
		// the fragment version.
		checkTree(startWithAction("tree").getPreferenceScreen());

		startWithAction("reset");
		reset(true);
		assertTrue(LiveWallpaperServiceTest.preferences().getAll().isEmpty());
	}
}
