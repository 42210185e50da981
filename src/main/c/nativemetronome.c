/*
 * nativemetronome: the engine behind pg.app.libmetronomeengine.Metronome_NDK, in this machine's
 * host build (plain C and JNI, for the processor it is built on).
 *
 * This machine has no audio device, so the engine plays no sound: StartAudioOutput opens nothing
 * and the loaded tracks are kept but never mixed. Everything else is real: the settings follow
 * the rules of the Java engine (AudioTrackMetronome), each setter returning whether it took the
 * value; WaitForNextBeat blocks the beat thread until the next beat is due, 60 / tempo *
 * 4 / beatLength seconds after the last one and moved by the sync delay, then advances the
 * zero-based beat and measure counters; TeardownSynthesizer, or setting up a newer engine,
 * releases a waiting thread.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_BEATS 20

struct settings {
    int tempoBpm, beatLength, beatsPerMeasure, beatPattern, volumeLevel, syncDelayMs;
    int tickTrack, accentTrack, tockTrack;
    jboolean accentBeats[MAX_BEATS], playingAccentBeats, muted, fadeoutLong;
};

/* The same starting values as AudioTrackMetronome. */
#define DEFAULTS { 120, 4, 4, 1, 50, 0, 0, 1, 2, { 0 }, 1, 0, 0 }

struct track {
    jbyte *data;
    jsize size;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed;
static struct settings cfg = DEFAULTS;
static struct track *tracks = NULL;
static int trackCount = 0;
static jobject owner = NULL;       /* the Metronome_NDK set up last; only its thread takes beats */
static int running = 0, tornDown = 0;
static int firstBeat = 1;          /* no beat yet since the start */
static int64_t startNs, lastBeatNs;
static jlong zBeat = 0, zMeasure = 0;

static int64_t nowNs(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (int64_t) ts.tv_sec * 1000000000 + ts.tv_nsec;
}

/* When the next beat is due: the start for the first one, then one beat length after the last. */
static int64_t nextBeatNs(void)
{
    int64_t due = firstBeat ? startNs
            : lastBeatNs + 240000000000LL / ((int64_t) cfg.tempoBpm * cfg.beatLength);
    return due + (int64_t) cfg.syncDelayMs * 1000000;
}

static void freeTracks(void)
{
    for (int i = 0; i < trackCount; i++)
        free(tracks[i].data);
    free(tracks);
    tracks = NULL;
    trackCount = 0;
}

/* Sets *field to val when ok and val is new, waking the beat thread so it sees the change. */
static jboolean setInt(int *field, int val, int ok)
{
    jboolean took = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (ok && val != *field) {
        *field = val;
        took = JNI_TRUE;
        pthread_cond_broadcast(&changed);
    }
    pthread_mutex_unlock(&lock);
    return took;
}

static int getInt(const int *field)
{
    pthread_mutex_lock(&lock);
    int val = *field;
    pthread_mutex_unlock(&lock);
    return val;
}

static void setFlag(jboolean *field, jboolean val)
{
    pthread_mutex_lock(&lock);
    *field = val ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
}

static jboolean getFlag(const jboolean *field)
{
    pthread_mutex_lock(&lock);
    jboolean val = *field;
    pthread_mutex_unlock(&lock);
    return val;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    /* The beat waits are measured on the monotonic clock, which a change of wall time does not move. */
    pthread_condattr_t attr;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&changed, &attr);
    pthread_condattr_destroy(&attr);
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1SetupSynthesizer(
        JNIEnv *env, jobject thiz, jint pcmBuffersPerTrack, jint sampleRate, jint numberOfTracks)
{
    pthread_mutex_lock(&lock);
    /* A new engine: fresh settings and tracks, stopped. The beat thread of an earlier one returns. */
    if (owner != NULL)
        (*env)->DeleteGlobalRef(env, owner);
    owner = (*env)->NewGlobalRef(env, thiz);
    freeTracks();
    tracks = calloc(numberOfTracks > 0 ? numberOfTracks : 1, sizeof(struct track));
    trackCount = numberOfTracks > 0 ? numberOfTracks : 0;
    cfg = (struct settings) DEFAULTS;
    running = 0;
    tornDown = 0;
    zBeat = zMeasure = 0;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1StartAudioOutput(
        JNIEnv *env, jobject thiz, jboolean useScoped)
{
    /* There is no audio device to open here. */
}

JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1SetFadeoutModeLong(
        JNIEnv *env, jobject thiz, jboolean val)
{
    setFlag(&cfg.fadeoutLong, val);
}

/* Reads the whole asset through AssetManager.open(name) into the track (advanceInSec would only
 * move where playing the track starts). An exception is printed and cleared, as the Java engine's
 * loadAsset prints it and goes on. */
JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1LoadMediaFromCompressedAsset(
        JNIEnv *env, jobject thiz, jobject mgr, jstring filename, jint trackId, jfloat advanceInSec)
{
    jmethodID open = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, mgr), "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, mgr, open, filename);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        return;
    }
    jclass inClass = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, inClass, "read", "([B)I");
    jmethodID close = (*env)->GetMethodID(env, inClass, "close", "()V");
    jbyteArray chunk = (*env)->NewByteArray(env, 4096);
    jbyte *data = NULL;
    jsize size = 0;
    jint n;

    while ((n = (*env)->CallIntMethod(env, in, read, chunk)) >= 0 && !(*env)->ExceptionCheck(env)) {
        data = realloc(data, (size_t) size + n + 1);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, data + size);
        size += n;
    }
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, in, close);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        free(data);
        return;
    }

    pthread_mutex_lock(&lock);
    if (trackId >= 0 && trackId < trackCount) {
        free(tracks[trackId].data);
        tracks[trackId].data = data;
        tracks[trackId].size = size;
        data = NULL;
    }
    pthread_mutex_unlock(&lock);
    free(data);
}

JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1TeardownSynthesizer(
        JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    tornDown = 1;
    running = 0;
    freeTracks();
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

/* A start needs a set-up synthesizer, as the Java engine needs its AudioTrack. Each start begins
 * again at beat 0 of measure 0, due at once. */
JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetRunning(
        JNIEnv *env, jobject thiz, jboolean run)
{
    jboolean took = JNI_TRUE;
    pthread_mutex_lock(&lock);
    if (!run)
        running = 0;
    else if (tracks == NULL)
        took = JNI_FALSE;
    else {
        running = 1;
        firstBeat = 1;
        startNs = nowNs();
        zBeat = zMeasure = 0;
    }
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
    return took;
}

JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetRunning(
        JNIEnv *env, jobject thiz)
{
    return getInt(&running) ? JNI_TRUE : JNI_FALSE;
}

/* Returns when the next beat is due, with the counters on it, or when the synthesizer is torn
 * down or set up for another engine. While stopped it sleeps until a start; any change of the
 * settings wakes it to recount. */
JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1WaitForNextBeat(
        JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    for (;;) {
        int mine = owner != NULL && (*env)->IsSameObject(env, thiz, owner);
        if (!mine || tornDown)
            break;
        if (!running) {
            pthread_cond_wait(&changed, &lock);
            continue;
        }
        int64_t due = nextBeatNs();
        if (nowNs() >= due) {
            if (firstBeat)
                firstBeat = 0;
            else if (++zBeat >= cfg.beatsPerMeasure) {
                zBeat = 0;
                zMeasure++;
            }
            lastBeatNs = due - (int64_t) cfg.syncDelayMs * 1000000;
            break;
        }
        struct timespec ts = { (time_t) (due / 1000000000), (long) (due % 1000000000) };
        pthread_cond_timedwait(&changed, &lock, &ts);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetCurrentZBeatNumber(
        JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    jlong val = zBeat;
    pthread_mutex_unlock(&lock);
    return val;
}

JNIEXPORT jlong JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetCurrentZMeasureNumber(
        JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    jlong val = zMeasure;
    pthread_mutex_unlock(&lock);
    return val;
}

JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetTempoBpm(
        JNIEnv *env, jobject thiz, jint val)
{
    return setInt(&cfg.tempoBpm, val, val >= 10 && val <= 500);
}

JNIEXPORT jint JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetTempoBpm(
        JNIEnv *env, jobject thiz)
{
    return getInt(&cfg.tempoBpm);
}

JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetBeatLength(
        JNIEnv *env, jobject thiz, jint val)
{
    return setInt(&cfg.beatLength, val, val == 1 || val == 2 || val == 3 || val == 4 || val == 8);
}

JNIEXPORT jint JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetBeatLength(
        JNIEnv *env, jobject thiz)
{
    return getInt(&cfg.beatLength);
}

JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetBeatsPerMeasure(
        JNIEnv *env, jobject thiz, jint val)
{
    return setInt(&cfg.beatsPerMeasure, val, val >= 1 && val <= MAX_BEATS);
}

JNIEXPORT jint JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetBeatsPerMeasure(
        JNIEnv *env, jobject thiz)
{
    return getInt(&cfg.beatsPerMeasure);
}

/* Any new pattern is taken; the Java engine plays one it does not know as four sub-ticks. */
JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetBeatPattern(
        JNIEnv *env, jobject thiz, jint val)
{
    return setInt(&cfg.beatPattern, val, 1);
}

JNIEXPORT jint JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetBeatPattern(
        JNIEnv *env, jobject thiz)
{
    return getInt(&cfg.beatPattern);
}

/* As in the Java engine, the volume is only taken once the synthesizer is set up. */
JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetVolumeLevel(
        JNIEnv *env, jobject thiz, jint val)
{
    return setInt(&cfg.volumeLevel, val, tracks != NULL && val >= 0 && val <= 100);
}

JNIEXPORT jint JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetVolumeLevel(
        JNIEnv *env, jobject thiz)
{
    return getInt(&cfg.volumeLevel);
}

JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetSyncDelayMilliSec(
        JNIEnv *env, jobject thiz, jint val)
{
    setInt(&cfg.syncDelayMs, val, 1);
}

JNIEXPORT jint JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetSyncDelayMilliSec(
        JNIEnv *env, jobject thiz)
{
    return getInt(&cfg.syncDelayMs);
}

JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetAccentBeat(
        JNIEnv *env, jobject thiz, jint beatNo, jboolean en)
{
    if (beatNo < 0 || beatNo >= MAX_BEATS)
        return JNI_FALSE;
    setFlag(&cfg.accentBeats[beatNo], en);
    return JNI_TRUE;
}

/* Entries past the given array become false, and null clears every accent. */
JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetAccentBeats(
        JNIEnv *env, jobject thiz, jbooleanArray accentBeatArray)
{
    jboolean accents[MAX_BEATS] = { 0 };
    if (accentBeatArray != NULL) {
        jsize n = (*env)->GetArrayLength(env, accentBeatArray);
        (*env)->GetBooleanArrayRegion(env, accentBeatArray, 0, n < MAX_BEATS ? n : MAX_BEATS, accents);
    }
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_BEATS; i++)
        cfg.accentBeats[i] = accents[i] ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jbooleanArray JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetAccentBeats(
        JNIEnv *env, jobject thiz)
{
    jboolean accents[MAX_BEATS];
    pthread_mutex_lock(&lock);
    memcpy(accents, cfg.accentBeats, sizeof accents);
    pthread_mutex_unlock(&lock);
    jbooleanArray array = (*env)->NewBooleanArray(env, MAX_BEATS);
    (*env)->SetBooleanArrayRegion(env, array, 0, MAX_BEATS, accents);
    return array;
}

JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetPlayingAccentBeatsEnabled(
        JNIEnv *env, jobject thiz, jboolean val)
{
    setFlag(&cfg.playingAccentBeats, val);
}

JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetPlayingAccentBeatsEnabled(
        JNIEnv *env, jobject thiz)
{
    return getFlag(&cfg.playingAccentBeats);
}

JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetMuteStatus(
        JNIEnv *env, jobject thiz, jboolean val)
{
    setFlag(&cfg.muted, val);
}

JNIEXPORT jboolean JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1GetMuteStatus(
        JNIEnv *env, jobject thiz)
{
    return getFlag(&cfg.muted);
}

/* The tick, accent and tock tracks of the sound in use. */
JNIEXPORT void JNICALL Java_pg_app_libmetronomeengine_Metronome_1NDK_NDK_1Metronome_1SetSoundTrackIds(
        JNIEnv *env, jobject thiz, jint tickTrackId, jint accentTrackId, jint tockTrackId)
{
    pthread_mutex_lock(&lock);
    cfg.tickTrack = tickTrackId;
    cfg.accentTrack = accentTrackId;
    cfg.tockTrack = tockTrackId;
    pthread_mutex_unlock(&lock);
}
