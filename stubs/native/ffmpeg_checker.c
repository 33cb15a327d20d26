/* Stand-in for the app's native library "ffmpeg-checker" (loaded by NativeLoader). The Java side
 * reveals no behaviour beyond being set up, so native_setup does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_meldevex_mp3cutter_ringtonemaker_activity_NativeLoader_native_1setup(JNIEnv *env, jclass clazz, jobject context)
{
}
