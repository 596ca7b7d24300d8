/*
 * Stand-in for the Axon engine: the JNI library "axonengine" that implements every native method of
 * the Java tree. It runs no game. Each call appends one line "<Class>.<method>(<args>)" to the file
 * named by the environment variable AXON_ENGINE_LOG, or to stdout when it is unset. Strings are
 * written as they are, byte arrays as their length, int/float arrays as their elements.
 * nativeGetTimeSinceStartup returns the milliseconds since the library was loaded; the other
 * getters return 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static long long ms_now(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static long long start_ms;
__attribute__((constructor)) static void on_load(void) { start_ms = ms_now(); }

/*
 * Writes one line for a call. method is the JNI form of the name ("_1" for each '_'); fmt has one
 * letter per argument: i int, j long, f float, d double, z boolean, s String, b byte[], I int[],
 * F float[], o Object.
 */
static void logcall(JNIEnv *env, const char *cls, const char *method, const char *fmt, ...) {
	char line[4096];
	size_t n = 0;
#define PUT(...) (n += snprintf(line + n, n < sizeof line ? sizeof line - n : 0, __VA_ARGS__))
	PUT("%s.", cls);
	for (const char *p = method; *p; p++) {
		PUT("%c", *p);
		if (p[0] == '_' && p[1] == '1') p++;
	}
	PUT("(");
	va_list ap;
	va_start(ap, fmt);
	for (const char *f = fmt; *f; f++) {
		if (f != fmt) PUT(", ");
		switch (*f) {
		case 'i': case 'z': {
			int v = va_arg(ap, int);
			if (*f == 'z') PUT("%s", v ? "true" : "false"); else PUT("%d", v);
			break;
		}
		case 'j': PUT("%lld", (long long)va_arg(ap, jlong)); break;
		case 'f': case 'd': PUT("%g", va_arg(ap, double)); break;
		case 's': {
			jstring s = va_arg(ap, jstring);
			const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
			PUT("%s", c ? c : "null");
			if (c) (*env)->ReleaseStringUTFChars(env, s, c);
			break;
		}
		case 'b': {
			jarray a = va_arg(ap, jarray);
			if (a) PUT("%d", (int)(*env)->GetArrayLength(env, a)); else PUT("null");
			break;
		}
		case 'I': case 'F': {
			jarray a = va_arg(ap, jarray);
			if (!a) { PUT("null"); break; }
			jsize len = (*env)->GetArrayLength(env, a);
			PUT("[");
			for (jsize k = 0; k < len; k++) {
				if (*f == 'I') { jint v; (*env)->GetIntArrayRegion(env, a, k, 1, &v); PUT(k ? ", %d" : "%d", (int)v); }
				else { jfloat v; (*env)->GetFloatArrayRegion(env, a, k, 1, &v); PUT(k ? ", %g" : "%g", (double)v); }
			}
			PUT("]");
			break;
		}
		case 'o': PUT("%s", va_arg(ap, jobject) ? "object" : "null"); break;
		}
	}
	va_end(ap);
	PUT(")\n");
#undef PUT
	const char *path = getenv("AXON_ENGINE_LOG");
	FILE *out = path && *path ? fopen(path, "a") : stdout;
	if (!out) return;
	fputs(line, out);
	fflush(out);
	if (out != stdout) fclose(out);
}

/* F(<Class>, <method>, "<fmt>", (<parameters>), <arguments>): a void native that logs its call.
 * GETTER(<Class>, <method>, <type>, <value>): a native without parameters that logs and returns
 * value; F0 is one returning nothing. */
#define ARGS(...) __VA_ARGS__
#define GETTER(k, m, type, value) GETTER_(k, #k, m, type, value)
#define GETTER_(k, name, m, type, value) \
	JNIEXPORT type JNICALL Java_##k##_##m(JNIEnv *env, jclass cls) { logcall(env, name, #m, ""); return value; }
#define F(k, m, fmt, params, ...) F_(k, #k, m, fmt, params, __VA_ARGS__)
#define F_(k, name, m, fmt, params, ...) \
	JNIEXPORT void JNICALL Java_##k##_##m(JNIEnv *env, jclass cls, ARGS params) { logcall(env, name, #m, fmt, __VA_ARGS__); }
#define F0(k, m) GETTER_(k, #k, m, void, )

/* Each class name stands for its JNI package path; the log line keeps the plain name. */
#define AxonSurfaceView com_garneto_axonlib_base_AxonSurfaceView
#define AxonSdkHelper com_garneto_axonlib_sdk_AxonSdkHelper
#define AxonSystemHelper com_garneto_axonlib_jni_AxonSystemHelper
#define AxonSensorHelper com_garneto_axonlib_jni_AxonSensorHelper
#define AxonMapHelper com_garneto_axonlib_jni_AxonMapHelper
#define AxonVideoViewHelper com_garneto_axonlib_jni_AxonVideoViewHelper
#define AxonImageHelper com_garneto_axonlib_jni_AxonImageHelper
#define AxonShareHelper com_garneto_axonlib_jni_AxonShareHelper
#define AxonVoiceHelper com_garneto_axonlib_jni_AxonVoiceHelper

/* base.AxonSurfaceView */
F0(AxonSurfaceView, nativeRender)
F(AxonSurfaceView, nativeInit, "ii", (jint width, jint height), width, height)
F(AxonSurfaceView, nativeSupportES3, "z", (jboolean isVersion3), isVersion3)
F(AxonSurfaceView, nativeTouchesBegin, "iff", (jint id, jfloat x, jfloat y), id, x, y)
F(AxonSurfaceView, nativeTouchesEnd, "iff", (jint id, jfloat x, jfloat y), id, x, y)
F(AxonSurfaceView, nativeTouchesCancel, "IFF", (jintArray ids, jfloatArray xs, jfloatArray ys), ids, xs, ys)
F(AxonSurfaceView, nativeTouchesMove, "IFF", (jintArray ids, jfloatArray xs, jfloatArray ys), ids, xs, ys)
F(AxonSurfaceView, nativeOnPause, "z", (jboolean isLockScreen), isLockScreen)
F0(AxonSurfaceView, nativeOnResume)
F0(AxonSurfaceView, nativeOnDestroy)
F0(AxonSurfaceView, nativeOnBackPress)
F(AxonSurfaceView, nativeCallLua, "sss", (jstring cmd, jstring json, jstring callBack), cmd, json, callBack)
F(AxonSurfaceView, nativeProfilerAddTime, "j", (jlong uiTime), uiTime)
F(AxonSurfaceView, nativeSetApkPath, "s", (jstring path), path)
F(AxonSurfaceView, nativeInitAssetManager, "o", (jobject assetManager), assetManager)

GETTER(AxonSurfaceView, nativeGetTimeSinceStartup, jlong, ms_now() - start_ms)

/* sdk.AxonSdkHelper */
F(AxonSdkHelper, sdkCallback_1nativeInitSuccess, "s", (jstring configInfo), configInfo)
F0(AxonSdkHelper, sdkCallback_1nativeInitFail)
F(AxonSdkHelper, sdkCallback_1nativeLoginSuccess, "ss", (jstring userId, jstring token), userId, token)
F0(AxonSdkHelper, sdkCallback_1nativeLoginFail)
F(AxonSdkHelper, sdkCallback_1nativeLogout, "i", (jint loginNo), loginNo)
F0(AxonSdkHelper, sdkCallback_1nativePaySuccess)
F0(AxonSdkHelper, sdkCallback_1nativePayFail)
F0(AxonSdkHelper, sdkCallback_1nativeChargeSuccess)
F0(AxonSdkHelper, sdkCallback_1nativeChargeFail)
F(AxonSdkHelper, sdkCallback_1nativeSubmitExtendData, "i", (jint result), result)

/* jni.AxonSystemHelper */
F0(AxonSystemHelper, nativeCloseTextInput)
F(AxonSystemHelper, nativeSetEditTextDialogResult, "b", (jbyteArray bytes), bytes)
F(AxonSystemHelper, nativeChangeEditTextDialog, "b", (jbyteArray bytes), bytes)
GETTER(AxonSystemHelper, nativeCheckEmulator, jint, 0)
F(AxonSystemHelper, nativeNotifyNetworkStateChange, "ii", (jint status, jint signalStrength), status, signalStrength)
F(AxonSystemHelper, nativeNotifyBatteryStateChange, "i", (jint status), status)

/* jni.AxonSensorHelper, AxonMapHelper, AxonVideoViewHelper, AxonImageHelper, AxonShareHelper */
F(AxonSensorHelper, nativeSensorResultCallback, "iffff", (jint type, jfloat w, jfloat x, jfloat y, jfloat z), type, w, x, y, z)
F(AxonMapHelper, nativeLBSMoveCallback, "iidd", (jint moveType, jint finger, jdouble l, jdouble r), moveType, finger, l, r)
F(AxonMapHelper, nativeLBSZoomCallback, "ii", (jint resCode, jint zoomLevel), resCode, zoomLevel)
F(AxonMapHelper, nativeLBSRotateCallback, "if", (jint resCode, jfloat bearing), resCode, bearing)
F(AxonMapHelper, nativeLBSLocationCallback, "idd", (jint resCode, jdouble lat, jdouble lgt), resCode, lat, lgt)
F(AxonVideoViewHelper, nativeVideoCallback, "s", (jstring state), state)
F(AxonImageHelper, nativeCropImageCallback, "is", (jint resCode, jstring path), resCode, path)
F(AxonImageHelper, nativeScreenshotCallback, "is", (jint resCode, jstring path), resCode, path)
F(AxonShareHelper, nativeSharedResultCallback, "ss", (jstring platform, jstring result), platform, result)

/* jni.AxonVoiceHelper */
F(AxonVoiceHelper, nativeRecordCallback, "issis", (jint ret, jstring fid, jstring path, jint time, jstring cause), ret, fid, path, time, cause)
F(AxonVoiceHelper, nativeUploadCallback, "issi", (jint ret, jstring fid, jstring path, jint time), ret, fid, path, time)
F(AxonVoiceHelper, nativeDownloadCallback, "iss", (jint ret, jstring fid, jstring path), ret, fid, path)
F(AxonVoiceHelper, nativeLoginCallback, "i", (jint ret), ret)
F(AxonVoiceHelper, nativePlayCallback, "i", (jint ret), ret)
F(AxonVoiceHelper, nativePermissonRequestCallback, "i", (jint ret), ret)
