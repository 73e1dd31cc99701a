/*
 * Stand-in for libLonelyTree, the wallpaper's native OpenGL renderer, which is not rebuilt here.
 * It draws nothing: every call of JNI.java writes one line through android.util.Log, level info,
 * tag "Renderer": the method's name, then its arguments in order (booleans as true or false,
 * floats as %g, a Surface as "surface" or "null"; the Context and AssetManager left out).
 * isDebugBuild and isDemoVersion answer true: a stand-in never claims the paid build.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define FUNCTION(name) JNIEXPORT void JNICALL Java_com_valvitec_lonelytree_full_JNI_##name
#define BOOL(value) ((value) ? "true" : "false")
#define SURFACE(value) ((value) ? "surface" : "null")

static void say(JNIEnv *env, const char *format, ...)
{
	char line[512];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Renderer"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT jboolean JNICALL Java_com_valvitec_lonelytree_full_JNI_isDebugBuild(JNIEnv *env, jclass jni)
{
	say(env, "isDebugBuild");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_valvitec_lonelytree_full_JNI_isDemoVersion(JNIEnv *env, jclass jni)
{
	say(env, "isDemoVersion");
	return JNI_TRUE;
}

FUNCTION(setLocale)(JNIEnv *env, jclass jni, jint localeId, jboolean senseUI, jboolean simulateScrolling)
{
	say(env, "setLocale %d %s %s", localeId, BOOL(senseUI), BOOL(simulateScrolling));
}

FUNCTION(registerID)(JNIEnv *env, jclass jni, jint id, jobject context, jobject assets)
{
	say(env, "registerID %d", id);
}

FUNCTION(unregisterID)(JNIEnv *env, jclass jni, jint id)
{
	say(env, "unregisterID %d", id);
}

FUNCTION(setSurface)(JNIEnv *env, jclass jni, jint id, jobject surface)
{
	say(env, "setSurface %d %s", id, SURFACE(surface));
}

FUNCTION(setSurfaceSize)(JNIEnv *env, jclass jni, jint id, jint width, jint height)
{
	say(env, "setSurfaceSize %d %d %d", id, width, height);
}

FUNCTION(setSurfaceAndSurfaceSize)(JNIEnv *env, jclass jni, jint id, jobject surface, jint width, jint height)
{
	say(env, "setSurfaceAndSurfaceSize %d %s %d %d", id, SURFACE(surface), width, height);
}

FUNCTION(setPaused)(JNIEnv *env, jclass jni, jint id)
{
	say(env, "setPaused %d", id);
}

FUNCTION(setUnpaused)(JNIEnv *env, jclass jni, jint id)
{
	say(env, "setUnpaused %d", id);
}

FUNCTION(onOffsetsChanged)(JNIEnv *env, jclass jni, jfloat xOffset, jfloat yOffset, jfloat xOffsetStep, jfloat yOffsetStep, jint xPixelOffset, jint yPixelOffset)
{
	say(env, "onOffsetsChanged %g %g %g %g %d %d", xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
}

FUNCTION(moveX)(JNIEnv *env, jclass jni, jfloat distance)
{
	say(env, "moveX %g", distance);
}

FUNCTION(onTap)(JNIEnv *env, jclass jni, jint x, jint y)
{
	say(env, "onTap %d %d", x, y);
}

FUNCTION(setPreferencesGraphics)(JNIEnv *env, jclass jni, jboolean scrollWithHomescreen, jint scrollWithHomescreenMultiplier, jboolean nightMode, jboolean highresTexturesForced, jint fpsCap)
{
	say(env, "setPreferencesGraphics %s %d %s %s %d", BOOL(scrollWithHomescreen), scrollWithHomescreenMultiplier, BOOL(nightMode), BOOL(highresTexturesForced), fpsCap);
}

FUNCTION(setPreferencesWind)(JNIEnv *env, jclass jni, jint windMin, jint windMax, jint cloudsMultiplier, jint snowflakesMultiplier, jint treeMultiplier, jint bushesMultiplier)
{
	say(env, "setPreferencesWind %d %d %d %d %d %d", windMin, windMax, cloudsMultiplier, snowflakesMultiplier, treeMultiplier, bushesMultiplier);
}

FUNCTION(setPreferencesSnow)(JNIEnv *env, jclass jni, jint snowflakes, jint snowflakesSize, jint pointSnowflakesSize, jboolean snowdrifts)
{
	say(env, "setPreferencesSnow %d %d %d %s", snowflakes, snowflakesSize, pointSnowflakesSize, BOOL(snowdrifts));
}

FUNCTION(setPreferencesWinter)(JNIEnv *env, jclass jni, jboolean snowdrifts, jint snowflakes, jint snowflakesSize, jint pointSnowflakesSize, jint gravityMultiplier)
{
	say(env, "setPreferencesWinter %s %d %d %d %d", BOOL(snowdrifts), snowflakes, snowflakesSize, pointSnowflakesSize, gravityMultiplier);
}

FUNCTION(setPreferencesSpring)(JNIEnv *env, jclass jni, jboolean rain, jboolean flowers, jint rainStreaks, jint rainStreaksWidth, jint rainDrops, jint rainDropsSize)
{
	say(env, "setPreferencesSpring %s %s %d %d %d %d", BOOL(rain), BOOL(flowers), rainStreaks, rainStreaksWidth, rainDrops, rainDropsSize);
}

FUNCTION(setPreferencesSummer)(JNIEnv *env, jclass jni, jint leavesWindMultiplier, jint grassWindMultiplier, jint shortGrassQuantity, jint longGrassQuantity)
{
	say(env, "setPreferencesSummer %d %d %d %d", leavesWindMultiplier, grassWindMultiplier, shortGrassQuantity, longGrassQuantity);
}

FUNCTION(setPreferencesFall)(JNIEnv *env, jclass jni, jint leavesWindMultiplier, jint fallingLeaves, jint groundLeaves, jint pileLeaves)
{
	say(env, "setPreferencesFall %d %d %d %d", leavesWindMultiplier, fallingLeaves, groundLeaves, pileLeaves);
}

FUNCTION(setPreferencesDayNight)(JNIEnv *env, jclass jni, jboolean automatic, jint fixedBrightness, jint autoMax, jint autoMin)
{
	say(env, "setPreferencesDayNight %s %d %d %d", BOOL(automatic), fixedBrightness, autoMax, autoMin);
}

FUNCTION(setPreferencesTree)(JNIEnv *env, jclass jni, jboolean hideTree, jboolean christmasLights, jint white, jint red, jint green, jint blue)
{
	say(env, "setPreferencesTree %s %s %d %d %d %d", BOOL(hideTree), BOOL(christmasLights), white, red, green, blue);
}

FUNCTION(setPreferencesPortrait)(JNIEnv *env, jclass jni, jboolean treeAlignTop, jint treeHeight, jint treeWidth, jint baseVerticalPosition, jint baseHorizontalPosition)
{
	say(env, "setPreferencesPortrait %s %d %d %d %d", BOOL(treeAlignTop), treeHeight, treeWidth, baseVerticalPosition, baseHorizontalPosition);
}

FUNCTION(setPreferencesLandscape)(JNIEnv *env, jclass jni, jboolean treeAlignTop, jint treeHeight, jint treeWidth, jint baseVerticalPosition, jint baseHorizontalPosition)
{
	say(env, "setPreferencesLandscape %s %d %d %d %d", BOOL(treeAlignTop), treeHeight, treeWidth, baseVerticalPosition, baseHorizontalPosition);
}
