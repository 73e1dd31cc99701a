/*
 * Checks what LiveWallpaperService and its engine send to the native renderer by reading the log
 * lines under the tag "Renderer", each a call name followed by its arguments. The renderer helper
 * clears the log after each read, so an assertion sees only the calls made since the previous
 * read. Home apps are installed before the service starts, because the flags sent with setLocale
 * depend on which launchers exist and which is the default. SettingsActivityTest reuses
 * preferences, createEngine and renderer.
 */
package com.valvitec.lonelytree.full;

import static org.junit.Assert.assertEquals;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest
{
	/** What the renderer stand-in was told since the log was last cleared. */
	static List<String> renderer()
	{
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Renderer"))
		{
			lines.add(item.msg);
		}
		// Clearing here lets tests assert calls in groups; a second read right after returns an
		// empty list.
		ShadowLog.clear();
		return lines;
	}

	static SharedPreferences preferences()
	{
		// This is the same file the service reads, under the name it exposes, so values put here
		// before the engine starts reach the renderer.
		return RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Starts the service with a plain default home app and creates an engine, as the host does. */
	static WallpaperService.Engine createEngine()
	{
		Start.installHome("com.example.home.Launcher", "Home");
		WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
		// onCreateEngine only builds the engine; onCreate registers it, and its registerID line is
		// the last one logged.
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	private static String setLocale(Locale locale)
	{
		Locale.setDefault(locale);
		Robolectric.setupService(LiveWallpaperService.class);
		List<String> lines = renderer();
		// Each setupService starts a new service that sends setLocale; taking the last line
		// ignores anything logged before it.
		return lines.get(lines.size() - 1);
	}

	@Test
	public void serviceStartSendsLocaleAndLauncherFlags()
	{
		Locale before = Locale.getDefault();
		Start.installHome("com.example.home.Launcher", "Home");
		// The two Chinese cases expect different ids, 11 and 10, so the service must tell the
		// variants apart and not go by language alone.
		assertEquals("setLocale 3 false false", setLocale(Locale.FRENCH));
		assertEquals("setLocale 11 false false", setLocale(Locale.TRADITIONAL_CHINESE));
		assertEquals("setLocale 10 false false", setLocale(Locale.SIMPLIFIED_CHINESE));
		assertEquals("setLocale 0 false false", setLocale(Locale.GERMAN));
		// The default locale is process-wide, so it is put back for later tests.
		Locale.setDefault(before);
	}

	@Test
	public void senseLauncherInstalledSetsSenseUI()
	{
		Start.installHome("com.example.home.Launcher", "Home");
		// This second home app is not the default, since it is installed after the plain one, yet
		// its package alone turns senseUI on.
		Start.installHome("com.htc.launcher.Launcher", "HTC Home");
		assertEquals("setLocale 0 true false", setLocale(Locale.ENGLISH));
	}

	@Test
	public void defaultHomeLabelTurnsScrollingSimulationOn()
	{
		Start.installHome("com.example.home.Launcher", "TouchWiz home");
		// Here the default home's label, not its package, is what turns on the third flag.
		assertEquals("setLocale 0 false true", setLocale(Locale.ENGLISH));
	}

	@Test
	public void engineFollowsSurfaceVisibilityAndPreferences()
	{
		preferences().edit().putBoolean("night_mode", true).putInt("wind_max", 80).commit();
		WallpaperService.Engine engine = createEngine();
		List<String> lines = renderer();
		// The engine's id is whatever registerID reported, so it is cut from that line instead of
		// being assumed.
		String id = lines.get(lines.size() - 1).substring("registerID ".length());

		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		// Surface creation and resizing are forwarded at once, while the preference groups and the
		// combined surface call wait until the engine turns visible.
		engine.onVisibilityChanged(true);
		// The two stored keys appear in place: night_mode true as the third Graphics value and
		// wind_max 80 as the second Wind value; every other number is a default.
		assertEquals(Arrays.asList(
			"setSurface " + id + " surface",
			"setSurfaceSize " + id + " 1080 1920",
			"setPreferencesGraphics true 50 true false 30",
			"setPreferencesWind 0 80 100 100 100 100",
			"setPreferencesSnow 2048 100 100 true",
			"setPreferencesDayNight false 100 100 40",
			"setPreferencesTree false false 100 100 100 100",
			"setPreferencesPortrait true 65 120 15 0",
			"setPreferencesLandscape false 75 60 15 -10",
			"setSurfaceAndSurfaceSize " + id + " surface 1080 1920",
			"setUnpaused " + id), renderer());

		preferences().edit().putBoolean("night_mode", false).commit();
		// While the engine is visible, a stored change is pushed at once, and the Graphics group
		// is the first line.
		assertEquals("setPreferencesGraphics true 50 false false 30", renderer().get(0));

		engine.onVisibilityChanged(false);
		// Once the engine is hidden, this change produces no call; only the pause, the null
		// surface and unregisterID follow.
		preferences().edit().putBoolean("night_mode", true).commit();
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		assertEquals(Arrays.asList("setPaused " + id, "setSurface " + id + " null", "unregisterID " + id), renderer());
	}

	@Test
	public void engineForwardsTouchesTapsAndOffsets()
	{
		WallpaperService.Engine engine = createEngine();
		renderer();
		// The down event sends nothing; the moves then send 30 for 100 to 130 and -10 for 130 to
		// 120.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 50, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 50, 0));
		engine.onCommand(WallpaperManager.COMMAND_TAP, 40, 60, 0, null, false);
		// Only taps are forwarded; the drop command yields no line.
		engine.onCommand(WallpaperManager.COMMAND_DROP, 40, 60, 0, null, false);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -540, 0);
		assertEquals(Arrays.asList("moveX 30", "moveX -10", "onTap 40 60", "onOffsetsChanged 0.5 0 0.25 0 -540 0"), renderer());
	}

	@Test
	public void settingsActivitySendsTheSeasons()
	{
		preferences().edit().putInt("snowflakes_gravity_multiplier", 150).putInt("spring_rain_streaks", 200).putInt("falling_leaves", 30).commit();
		SettingsActivity.setSharedPreferences(preferences());
		List<String> lines = renderer();
		assertEquals("setPreferencesWinter true 2048 100 100 150", lines.get(1));
		assertEquals("setPreferencesSpring true true 200 50 64 50", lines.get(2));
		assertEquals("setPreferencesSummer 100 100 100 100", lines.get(3));
		assertEquals("setPreferencesFall 100 30 1024 100", lines.get(4));
	}
}
