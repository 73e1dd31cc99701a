/*
 * Declares the calls into the native library as static native methods, so on the Java side no
 * renderer state is held except the two cached flags. Calls that take an id address one registered
 * instance. registerID hands over a Context and an AssetManager, then the surface and pause calls
 * follow, and unregisterID ends it. The tests show the service sending setSurface, setSurfaceSize,
 * the preference groups, setSurfaceAndSurfaceSize and setUnpaused in that order, and later
 * setPaused, a null setSurface and unregisterID. Touch, offset and preference calls carry no id.
 */
package com.valvitec.lonelytree.full;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

/**
 * The Java side of the native renderer, libLonelyTree. The two flags cache isDebugBuild and
 * isDemoVersion once a service or activity has asked the library.
 */
public final class JNI
{
	/**
	 * Log.d reads mDebugBuild, so debug logging stays silent until some caller stores the
	 * library's answer here.
	 */
	public static boolean mDebugBuild, mDemoVersion;

	public static native boolean isDebugBuild();
	public static native boolean isDemoVersion();
	public static native void setLocale(int localeId, boolean senseUI, boolean simulateScrolling);

	public static native void registerID(int id, Context context, AssetManager assets);
	public static native void unregisterID(int id);
	/**
	 * The tests show a null surface passed here when the surface is destroyed, before
	 * unregisterID.
	 */
	public static native void setSurface(int id, Surface surface);
	public static native void setSurfaceSize(int id, int width, int height);
	public static native void setSurfaceAndSurfaceSize(int id, Surface surface, int width, int height);
	public static native void setPaused(int id);
	public static native void setUnpaused(int id);

	public static native void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset);
	/**
	 * Takes the horizontal distance between successive touch moves; for example, a move from x 100
	 * to x 130 sends 30.
	 */
	public static native void moveX(float distance);
	public static native void onTap(int x, int y);

	public static native void setPreferencesGraphics(boolean scrollWithHomescreen, int scrollWithHomescreenMultiplier, boolean nightMode, boolean highresTexturesForced, int fpsCap);
	public static native void setPreferencesWind(int windMin, int windMax, int cloudsMultiplier, int snowflakesMultiplier, int treeMultiplier, int bushesMultiplier);
	public static native void setPreferencesSnow(int snowflakes, int snowflakesSize, int pointSnowflakesSize, boolean snowdrifts);
	/**
	 * Takes the same snow values as setPreferencesSnow, in another order, and adds a gravity
	 * multiplier.
	 */
	public static native void setPreferencesWinter(boolean snowdrifts, int snowflakes, int snowflakesSize, int pointSnowflakesSize, int gravityMultiplier);
	public static native void setPreferencesSpring(boolean rain, boolean flowers, int rainStreaks, int rainStreaksWidth, int rainDrops, int rainDropsSize);
	public static native void setPreferencesSummer(int leavesWindMultiplier, int grassWindMultiplier, int shortGrassQuantity, int longGrassQuantity);
	public static native void setPreferencesFall(int leavesWindMultiplier, int fallingLeaves, int groundLeaves, int pileLeaves);
	public static native void setPreferencesDayNight(boolean auto, int fixedBrightness, int autoMax, int autoMin);
	public static native void setPreferencesTree(boolean hideTree, boolean christmasLights, int white, int red, int green, int blue);
	public static native void setPreferencesPortrait(boolean treeAlignTop, int treeHeight, int treeWidth, int baseVerticalPosition, int baseHorizontalPosition);
	public static native void setPreferencesLandscape(boolean treeAlignTop, int treeHeight, int treeWidth, int baseVerticalPosition, int baseHorizontalPosition);
}
