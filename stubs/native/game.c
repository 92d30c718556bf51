/* Stand-in for the game's C++ side (cocos2d-x), built as libgame: the native methods of cppbridge.
 * setValue/getValue keep the game's values in a small table; each other call is kept in that table
 * under its own name, so that what reached the game can be read back with getValue. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

struct entry {
	char *key, *value;
	struct entry *next;
};

static struct entry *table;

static struct entry *find(const char *key)
{
	struct entry *e = table;
	while (e && strcmp(e->key, key))
		e = e->next;
	return e;
}

static void put(const char *key, const char *value)
{
	struct entry *e = find(key);
	if (!e) {
		e = calloc(1, sizeof *e);
		e->key = strdup(key);
		e->next = table;
		table = e;
	}
	free(e->value);
	e->value = strdup(value);
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_setValue(JNIEnv *env, jobject self, jstring key, jstring value)
{
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	const char *v = (*env)->GetStringUTFChars(env, value, NULL);
	put(k, v);
	(*env)->ReleaseStringUTFChars(env, key, k);
	(*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT jstring JNICALL Java_com_zentadex_cppbridge_cppbridge_getValue(JNIEnv *env, jobject self, jstring key)
{
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	struct entry *e = find(k);
	(*env)->ReleaseStringUTFChars(env, key, k);
	return (*env)->NewStringUTF(env, e ? e->value : "");
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_doMusic(JNIEnv *env, jobject self, jint op)
{
	char text[16];
	snprintf(text, sizeof text, "%d", op);
	put("doMusic", text);
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_gameOver(JNIEnv *env, jobject self)
{
	put("gameOver", "1");
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_requestURL(JNIEnv *env, jobject self)
{
	put("requestURL", "1");
}

JNIEXPORT void JNICALL Java_com_zentadex_cppbridge_cppbridge_PayRusult(JNIEnv *env, jobject self, jint payId, jint result)
{
	char text[32];
	snprintf(text, sizeof text, "%d,%d", payId, result);
	put("PayRusult", text);
}
