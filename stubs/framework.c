/*
 * Stand-in for the game's native engine, libframework.so. The engine is not rebuilt here: each
 * native method that the Java side declares only writes one line through android.util.Log, tag
 * "framework", with its name and arguments, and does nothing else.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>

static jclass g_cLog = NULL;
static jmethodID g_mLogD = NULL;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	/* Cached here: FindClass from another thread could find a Log of another class loader. */
	g_cLog = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
	g_mLogD = (*env)->GetStaticMethodID(env, g_cLog, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	return JNI_VERSION_1_6;
}

static void Log(JNIEnv *env, const char *format, ...)
{
	char text[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof(text), format, args);
	va_end(args);
	jstring tag = (*env)->NewStringUTF(env, "framework");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, g_cLog, g_mLogD, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
}

/* A string's characters, or "null" for a null string; hand them back with Release. */
static const char *Chars(JNIEnv *env, jstring value)
{
	return value == NULL ? "null" : (*env)->GetStringUTFChars(env, value, NULL);
}

static void Release(JNIEnv *env, jstring value, const char *chars)
{
	if (value != NULL)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void LogString(JNIEnv *env, const char *name, jstring value)
{
	const char *chars = Chars(env, value);
	Log(env, "%s(%s)", name, chars);
	Release(env, value, chars);
}

#define GAME_APP(name) \
	JNIEXPORT void JNICALL Java_com_fenvimex_davinciquest_GameApp_##name(JNIEnv *env, jclass cls) { Log(env, #name "()"); }

GAME_APP(Create)
GAME_APP(Init)
GAME_APP(Prepare)
GAME_APP(Step)
GAME_APP(HandleInput)
GAME_APP(Draw)
GAME_APP(Pause)
GAME_APP(Resume)
GAME_APP(Shutdown)

JNIEXPORT void JNICALL Java_com_fenvimex_davinciquest_APKPathManager_SetAPKPath(JNIEnv *env, jclass cls, jstring path)
{
	LogString(env, "SetAPKPath", path);
}

JNIEXPORT void JNICALL Java_com_fenvimex_framework_GameRenderer_SetScreenDimensions(JNIEnv *env, jclass cls, jint width, jint height)
{
	Log(env, "SetScreenDimensions(%d, %d)", width, height);
}

#define TOUCH(name) \
	JNIEXPORT void JNICALL Java_com_fenvimex_framework_InputHandler_##name(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint id) \
	{ Log(env, #name "(%.1f, %.1f, %d)", x, y, id); }

TOUCH(TouchDown)
TOUCH(TouchMove)
TOUCH(TouchUp)

#define PHONE_UTIL(name) \
	JNIEXPORT void JNICALL Java_com_fenvimex_framework_PhoneUtil_##name(JNIEnv *env, jclass cls, jstring value) \
	{ LogString(env, #name, value); }

PHONE_UTIL(SetPhoneUniqueID)
PHONE_UTIL(SetTelephonyID)
PHONE_UTIL(SetGMT)
PHONE_UTIL(SetOSVersion)
PHONE_UTIL(SetModel)
PHONE_UTIL(SetLanguage)

JNIEXPORT void JNICALL Java_com_fenvimex_framework_ResourceLoader_SetReadData(JNIEnv *env, jclass cls, jbyteArray data, jint size)
{
	Log(env, "SetReadData(%d)", size);
}

JNIEXPORT void JNICALL Java_com_fenvimex_framework_StoreManager_AndroidMarketPurchaseResponseCallback(JNIEnv *env, jclass cls, jboolean success, jstring itemId)
{
	const char *chars = Chars(env, itemId);
	Log(env, "AndroidMarketPurchaseResponseCallback(%s, %s)", success ? "true" : "false", chars);
	Release(env, itemId, chars);
}

JNIEXPORT void JNICALL Java_com_fenvimex_framework_StoreManager_TapjoyResponseCallback(JNIEnv *env, jclass cls, jint points)
{
	Log(env, "TapjoyResponseCallback(%d)", points);
}

JNIEXPORT void JNICALL Java_com_fenvimex_framework_TextureManager_loadComplete(JNIEnv *env, jclass cls, jstring path, jint textureId)
{
	const char *chars = Chars(env, path);
	Log(env, "loadComplete(%s, %d)", chars, textureId);
	Release(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_fenvimex_ntwitter_TwitterMgr_TwitterCallback(JNIEnv *env, jclass cls, jint callback, jint param, jboolean success)
{
	Log(env, "TwitterCallback(%d, %d, %s)", callback, param, success ? "true" : "false");
}
