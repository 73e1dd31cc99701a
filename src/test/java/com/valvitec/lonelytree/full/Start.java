/*
 * Runs the wallpaper from service start to a visible engine without assertions, printing
 * Robolectric's log to standard output so the renderer calls can be read. It then opens the
 * settings and prints each header title. installHome is the helper the other tests use to give the
 * package manager its home apps.
 */
package com.valvitec.lonelytree.full;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.preference.PreferenceActivity.Header;
import android.service.wallpaper.WallpaperService;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the wallpaper as the Android host does, printing the log: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/**
	 * Installs a home activity, as a phone has one; the first installed is the default home app.
	 */
	static void installHome(String className, String label)
	{
		// The package is everything before the last dot of the class name; for example,
		// com.example.home.Launcher gives com.example.home.
		ComponentName home = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
		ActivityInfo info = new ActivityInfo();
		info.packageName = home.getPackageName();
		info.name = className;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = home.getPackageName();
		// nonLocalizedLabel gives fixed label text, which is what the scrolling-simulation test
		// relies on.
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packageManager.addOrUpdateActivity(info);
		// Both the activity and its MAIN, HOME and DEFAULT filter must be registered, or a home
		// query will not find it.
		packageManager.addIntentFilterForActivity(home, filter);
	}

	@Test
	public void start() throws Exception
	{
		// Set before the engine starts so that the early registerID and setLocale lines are
		// printed too.
		ShadowLog.stream = System.out;
		WallpaperService.Engine engine = LiveWallpaperServiceTest.createEngine();
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);

		// The wallpaper picker's Settings button opens the activity with no action.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListAdapter headers = settings.getListAdapter();
		for (int i = 0; i < headers.getCount(); i++)
		{
			// Titles are resolved through the resources, since a header may hold a resource id
			// instead of text.
			System.out.println("Settings header: " + ((Header) headers.getItem(i)).getTitle(settings.getResources()));
		}
	}
}
