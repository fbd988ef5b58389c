/* Stand-in for the SDK's native library libIEULiteSDK: JNI natives of com.zenrolor.ieulite over a text protocol to stand-in projectors. */
#include <jni.h>
