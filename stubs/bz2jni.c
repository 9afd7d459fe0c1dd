/*
 * Stand-in for bz2jni, the game's native core (rules and drawing), which is not part of this
 * repository and is not rebuilt. It implements the BZ2Lib natives that the Java side calls and
 * keeps only: the flags that step returns, the console line and its commands, the leaderboard
 * name, the queue of outgoing multiplayer messages and the game time that step has been given
 * (logged now and then with the step count). It logs what it is told, a line a call that
 * carries input or a result, to the file named by BZ2JNI_LOG, else to standard output.
 *
 * step's flags: 1-33 effects and music tracks, 34/35 sound and music volume (0-10), 36/37
 * leaderboard category and score (-1 when none), 38 quit, 39 multiplayer (-1 prepare, 1 host,
 * 2 join, -2 leave), 40 frame-rate cap, 41 show keyboard, 42 timing level. All but 34, 35, 40
 * and 42 are one-shot: returned by the next step only.
 *
 * Console commands: name TEXT, sound N, volume S M, submit C S, scores C, quit,
 * multi prepare|host|join|leave, keyboard, fps N, timing N, send TEXT.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FLAGS 47
#define QUEUE 16
#define TEXT 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER, logLock = PTHREAD_MUTEX_INITIALIZER;
static int flags[FLAGS] = {[34] = 10, [35] = 10, [36] = -1, [37] = -1, [40] = 60};
static int shotValue[FLAGS], shotSet[FLAGS];
static char line[TEXT];
static char name[TEXT] = "Player";
static char queue[QUEUE][TEXT];
static int queued;
static long frames, steps;
static double gameTime; /* the sum of the time that step has been given, in 60 Hz frames */
static int stepped;
static char lastTouch[TEXT], lastPad1[TEXT], lastPad2[TEXT];

static void logLine(const char *fmt, ...)
{
    const char *path = getenv("BZ2JNI_LOG");
    FILE *f = path && *path ? fopen(path, "a") : NULL;
    va_list ap;
    pthread_mutex_lock(&logLock);
    va_start(ap, fmt);
    vfprintf(f ? f : stdout, fmt, ap);
    va_end(ap);
    fputc('\n', f ? f : stdout);
    if (f)
        fclose(f);
    else
        fflush(stdout);
    pthread_mutex_unlock(&logLock);
}

/* Running counts are logged now and then: the first, then one in 60. */
static int nowAndThen(long n) { return n % 60 == 1; }

static void shot(int flag, int value)
{
    shotValue[flag] = value;
    shotSet[flag] = 1;
}

static int volume(int v) { return v < 0 ? 0 : v > 10 ? 10 : v; }

/* Runs one console line; the caller holds the lock. */
static void run(const char *cmd)
{
    static const char *multi[] = {"prepare", "host", "join", "leave"};
    static const int multiFlag[] = {-1, 1, 2, -2};
    int a, b, i;
    char word[TEXT];

    logLine("console %s", cmd);
    if (!strncmp(cmd, "name ", 5))
        snprintf(name, sizeof name, "%s", cmd + 5);
    else if (!strncmp(cmd, "send ", 5)) {
        if (queued < QUEUE)
            snprintf(queue[queued++], TEXT, "%s!!!", cmd + 5);
    } else if (sscanf(cmd, "sound %d", &a) == 1 && a >= 1 && a <= 33)
        shot(a, 1);
    else if (sscanf(cmd, "volume %d %d", &a, &b) == 2) {
        flags[34] = volume(a);
        flags[35] = volume(b);
    } else if (sscanf(cmd, "submit %d %d", &a, &b) == 2) {
        shot(36, a);
        shot(37, b);
    } else if (sscanf(cmd, "scores %d", &a) == 1) {
        shot(36, a);
        shot(37, -1);
    } else if (!strcmp(cmd, "quit"))
        shot(38, 1);
    else if (!strcmp(cmd, "keyboard"))
        shot(41, 1);
    else if (sscanf(cmd, "fps %d", &a) == 1)
        flags[40] = a;
    else if (sscanf(cmd, "timing %d", &a) == 1)
        flags[42] = a;
    else {
        if (sscanf(cmd, "multi %255s", word) == 1)
            for (i = 0; i < 4; i++)
                if (!strcmp(word, multi[i])) {
                    shot(39, multiFlag[i]);
                    return;
                }
        logLine("unknown command: %s", cmd);
    }
}

#define NATIVE(type, fn) JNIEXPORT type JNICALL Java_com_LorraLor_BlastZone2_BZ2Lib_##fn

NATIVE(void, firstInit)(JNIEnv *env, jclass c, jobject mgr, jboolean isNexus, jint totalMem)
{
    logLine("firstInit nexus=%d totalMem=%d", isNexus, totalMem);
}

NATIVE(void, init)(JNIEnv *env, jclass c, jint width, jint height)
{
    logLine("init %dx%d", width, height);
}

NATIVE(void, renderFrame)(JNIEnv *env, jclass c, jfloat dt)
{
    pthread_mutex_lock(&lock);
    if (nowAndThen(++frames))
        logLine("renderFrame %ld", frames);
    pthread_mutex_unlock(&lock);
}

NATIVE(void, explosionUpdate)(JNIEnv *env, jclass c, jfloat dt) {}

NATIVE(void, serverConnected)(JNIEnv *env, jclass c) { logLine("serverConnected"); }
NATIVE(void, clientConnected)(JNIEnv *env, jclass c) { logLine("clientConnected"); }
NATIVE(void, setDisconnect)(JNIEnv *env, jclass c) { logLine("setDisconnect"); }
NATIVE(void, onPause)(JNIEnv *env, jclass c) { logLine("onPause"); }
NATIVE(void, setTouchScreen)(JNIEnv *env, jclass c) { logLine("setTouchScreen"); }
NATIVE(void, loadEnemyScripts)(JNIEnv *env, jclass c) { logLine("loadEnemyScripts"); }
NATIVE(void, setGamepad)(JNIEnv *env, jclass c, jint count) { logLine("setGamepad %d", count); }

static void padText(JNIEnv *env, jintArray pad, char *out)
{
    jint v[18] = {0};
    int i, n = 0;
    (*env)->GetIntArrayRegion(env, pad, 0, 18, v);
    for (i = 0; i < 18; i++)
        n += snprintf(out + n, TEXT - n, i ? ",%d" : "%d", v[i]);
}

/* Logs an input that changed since the last step. */
static void changed(const char *what, char *last, const char *now)
{
    if (stepped && strcmp(last, now))
        logLine("%s%s", what, now);
    strcpy(last, now);
}

NATIVE(jintArray, step)(JNIEnv *env, jclass c, jfloat dt, jfloatArray touchX, jfloatArray touchY,
                        jbooleanArray touchActive, jintArray pad1, jintArray pad2, jfloatArray threadTimes)
{
    jfloat x[10], y[10];
    jboolean active[10];
    jint out[FLAGS];
    char touch[TEXT] = "", gp1[TEXT], gp2[TEXT];
    int i, n = 0;

    (*env)->GetFloatArrayRegion(env, touchX, 0, 10, x);
    (*env)->GetFloatArrayRegion(env, touchY, 0, 10, y);
    (*env)->GetBooleanArrayRegion(env, touchActive, 0, 10, active);
    for (i = 0; i < 10; i++)
        if (active[i])
            n += snprintf(touch + n, TEXT - n, " %d:%.0f,%.0f", i, x[i], y[i]);
    if (!n)
        strcpy(touch, " none");
    padText(env, pad1, gp1);
    padText(env, pad2, gp2);

    pthread_mutex_lock(&lock);
    changed("touch", lastTouch, touch);
    changed("gamepad1 ", lastPad1, gp1);
    changed("gamepad2 ", lastPad2, gp2);
    stepped = 1;
    gameTime += dt;
    if (nowAndThen(++steps))
        logLine("step %ld at %.1f", steps, gameTime);
    for (i = 0; i < FLAGS; i++) {
        out[i] = shotSet[i] ? shotValue[i] : flags[i];
        shotSet[i] = 0;
    }
    pthread_mutex_unlock(&lock);

    jintArray result = (*env)->NewIntArray(env, FLAGS);
    (*env)->SetIntArrayRegion(env, result, 0, FLAGS, out);
    return result;
}

NATIVE(void, createdNewSurface)(JNIEnv *env, jclass c, jintArray handles)
{
    jsize n = handles ? (*env)->GetArrayLength(env, handles) : 0;
    jint *h = n ? (*env)->GetIntArrayElements(env, handles, NULL) : NULL;
    int i, set = 0;
    for (i = 0; i < n; i++)
        set += h[i] != 0;
    if (h)
        (*env)->ReleaseIntArrayElements(env, handles, h, JNI_ABORT);
    logLine("createdNewSurface %d of %d", set, n);
}

NATIVE(jbyteArray, getMultiPacket)(JNIEnv *env, jclass c, jfloat dti)
{
    char msg[TEXT + 1] = "no";
    pthread_mutex_lock(&lock);
    if (queued) {
        snprintf(msg, sizeof msg, "%s%s", queued > 1 ? "S" : "", queue[0]);
        memmove(queue[0], queue[1], sizeof queue[0] * --queued);
    }
    pthread_mutex_unlock(&lock);
    jsize len = strlen(msg);
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *)msg);
    return result;
}

NATIVE(void, parsePacket)(JNIEnv *env, jclass c, jbyteArray packet, jint size)
{
    char msg[TEXT] = "";
    if (size > TEXT - 1)
        size = TEXT - 1;
    (*env)->GetByteArrayRegion(env, packet, 0, size, (jbyte *)msg);
    logLine("parsePacket %s", msg);
}

static void logText(JNIEnv *env, const char *what, jstring text)
{
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    char one[4 * TEXT];
    int i, n = 0;
    for (i = 0; s[i] && n < (int)sizeof one - 3; i++) {
        if (s[i] == '\n') {
            one[n++] = '\\';
            one[n++] = 'n';
        } else
            one[n++] = s[i];
    }
    one[n] = 0;
    (*env)->ReleaseStringUTFChars(env, text, s);
    logLine("%s %s", what, one);
}

NATIVE(void, LBuploadReturn)(JNIEnv *env, jclass c, jstring text) { logText(env, "LBuploadReturn", text); }
NATIVE(void, LBgetReturn)(JNIEnv *env, jclass c, jstring text) { logText(env, "LBgetReturn", text); }

NATIVE(jstring, getLBname)(JNIEnv *env, jclass c)
{
    char copy[TEXT];
    pthread_mutex_lock(&lock);
    strcpy(copy, name);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, copy);
}

NATIVE(void, sendConsoleKey)(JNIEnv *env, jclass c, jchar key)
{
    pthread_mutex_lock(&lock);
    size_t n = strlen(line);
    if (n < TEXT - 1) {
        line[n] = (char)key;
        line[n + 1] = 0;
    }
    pthread_mutex_unlock(&lock);
}

NATIVE(void, sendConsoleBackspace)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    size_t n = strlen(line);
    if (n)
        line[n - 1] = 0;
    pthread_mutex_unlock(&lock);
}

NATIVE(void, completeConsole)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    run(line);
    line[0] = 0;
    pthread_mutex_unlock(&lock);
}

NATIVE(void, closeConsole)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    line[0] = 0;
    pthread_mutex_unlock(&lock);
    logLine("closeConsole");
}

NATIVE(void, sendConsoleMessage)(JNIEnv *env, jclass c, jstring msg)
{
    const char *s = (*env)->GetStringUTFChars(env, msg, NULL);
    pthread_mutex_lock(&lock);
    run(s);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, msg, s);
}
