/*
 * The native metronome engine behind MainServiceJniBridge (library "pulseengine").
 *
 * One engine thread runs a beat clock in buffers of framesPerBuffer frames: it mixes the click
 * sounds handed over by nativeSetFloatBuffer into float stereo PCM, writes it to the AudioTrack
 * that nativeCreateEngine made and calls the bridge back when a grid slot falls (broadcastTick,
 * the per-bar check, count-in, MIDI clock out, phase, Pulse sync). Tempo is in beats per minute,
 * a beat is split into the tactons of its subdivision (the table of MetronomeConstants), accent
 * 0..2 plays sound slot accent + 1 and accent 3 is silent. Ableton Link lives in link_standin.c.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAXBEATS 16
#define NDVC 16
#define DVC_TONE 4
#define MAXVOICES 16

typedef struct { float *data; int frames, channels; float rate; } Sound;
typedef struct { const Sound *s; double pos, step; float gain; } Voice;
enum { EV_TICK, EV_BAR, EV_CLOCK, EV_PHASE, EV_SYNC, EV_START, EV_STOP, EV_COUNTIN };
typedef struct { int type, accent, duration, bar, beat, delay, down; float f; } Event;

/* sound of a subdivision: tactons per beat and which of them sound (msb first) */
static const struct { int id, n, pattern; } SUBDIV[] = {
    {0, 0, 0}, {1, 1, 128}, {2, 2, 192}, {3, 2, 64}, {4, 3, 224}, {5, 3, 96}, {7, 3, 192}, {6, 3, 160},
    {8, 4, 240}, {9, 4, 80}, {11, 4, 176}, {13, 4, 192}, {14, 4, 208}, {10, 4, 224}, {12, 4, 144}, {15, 3, 64}};

static JavaVM *vm;
static jobject bridge, track, bytebuf;
static jmethodID mTick, mBar, mPlay, mPreroll, mCountIn, mBpm, mTapTimer, mPhase, mClock, mSync, mWrite, mRewind,
    mRelease, mStart, mStop;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static pthread_t thread;
static int running, rate = 44100, framesPerBuf = 512, sysLatency, userLatency;
static float *mix;

/* rhythm */
static float bpm = 120;
static int numerator = 4, denominator = 4, accents[MAXBEATS] = {1}, subdivs[MAXBEATS] = {1, 1, 1, 1};
static float gain[4] = {1, 1, 1, 1};
static int muted;
/* sounds: slots 1..3 and the 16 spoken counts (DVC) */
static Sound slot[4], dvc[NDVC];
static int slotTone[4];
static Voice voices[MAXVOICES];
/* transport and clock: beat counts beats since play, the grid points at the next slot */
static int playing, preroll, startPending, countInOn, countInBars = 1, countInVoice = 1, countInLeft;
static double beat, beatStart, nextGrid, nextClock;
static int gBar, gBeat, gSlot, phaseAdjusting;
static long framesSincePhase, framesSinceSync;
static float syncInterval = 0.5f;
/* tap tempo and MIDI */
static double taps[5];
static int nTaps, tapTimerActive;
static float tapLatency;
static int midiIn, midiOut, midiClockNumber;
static double midiLastTs, midiIntervals[48];
static int nMidi;

static double nowMs(clockid_t c) {
    struct timespec t;
    clock_gettime(c, &t);
    return t.tv_sec * 1000.0 + t.tv_nsec / 1e6;
}

static void subdivOf(int beatIx, int *n, int *pattern) {
    int id = beatIx < MAXBEATS ? subdivs[beatIx] : 1;
    *n = 0; *pattern = 0;
    for (size_t i = 0; i < sizeof SUBDIV / sizeof *SUBDIV; i++)
        if (SUBDIV[i].id == id) { *n = SUBDIV[i].n; *pattern = SUBDIV[i].pattern; }
    if (*n == 0) *n = 1; /* a break keeps one silent slot per beat */
}

static void advanceGrid(void) {
    int n, p;
    subdivOf(gBeat, &n, &p);
    if (++gSlot >= n) {
        gSlot = 0;
        beatStart += 1;
        if (++gBeat >= numerator) { gBeat = 0; gBar++; }
        subdivOf(gBeat, &n, &p);
    }
    nextGrid = beatStart + (double) gSlot / n;
}

/* start of the bar that is playing: from its last beat's tick on, the grid points at the next bar */
static double playingBarStart(void) { return beatStart - gBeat - (beat < beatStart - gBeat ? numerator : 0); }

/* points the grid at the first slot at or after beatInBar of the current bar */
static void seek(double beatInBar) {
    double barStart = playingBarStart();
    int n, p;
    gBeat = (int) floor(beatInBar);
    if (gBeat >= numerator) gBeat = numerator - 1;
    subdivOf(gBeat, &n, &p);
    beatStart = barStart + gBeat;
    beat = barStart + beatInBar;
    gSlot = (int) ceil((beatInBar - gBeat) * n - 1e-9);
    nextGrid = beatStart + (double) gSlot / n;
    if (gSlot >= n) { gSlot = n - 1; advanceGrid(); }
}

static void startVoice(const Sound *s, float g) {
    if (!s || !s->data || s->frames <= 0) return;
    for (int i = 0; i < MAXVOICES; i++)
        if (!voices[i].s) {
            voices[i] = (Voice) {s, 0, s->rate > 0 ? s->rate / rate : 1, g};
            return;
        }
}

static void mixInto(float *out, int n) {
    for (int v = 0; v < MAXVOICES; v++) {
        Voice *vo = &voices[v];
        if (!vo->s) continue;
        for (int i = 0; i < n && vo->s; i++) {
            int f = (int) vo->pos;
            if (f >= vo->s->frames) { vo->s = NULL; break; }
            const float *d = vo->s->data + (size_t) f * vo->s->channels;
            float l = d[0], r = vo->s->channels > 1 ? d[1] : d[0];
            if (!muted) { out[2 * i] += l * vo->gain; out[2 * i + 1] += r * vo->gain; }
            vo->pos += vo->step;
        }
    }
}

static void startPlaying(void) {
    playing = 1; preroll = 0;
    beat = beatStart = nextGrid = nextClock = 0;
    gBar = gBeat = gSlot = 0;
    framesSincePhase = framesSinceSync = 0;
    countInLeft = countInOn ? countInBars : 0;
}

/* the tick at the grid slot the clock has reached; called with the lock held */
static Event takeGridSlot(int delayMs) {
    int n, pattern, acc;
    subdivOf(gBeat, &n, &pattern);
    int sounds = (pattern >> (7 - gSlot)) & 1;
    acc = gSlot == 0 ? (gBeat < MAXBEATS ? accents[gBeat] : 0) : 2;
    if (!sounds || (gSlot > 0 && accents[gBeat] == 3)) acc = 3;
    if (acc < 0 || acc > 3) acc = 0;
    if (acc < 3) {
        /* the voice (DVC) speaks the beat number: as the slot's tone, or in count-in bars */
        int isDvc = slotTone[acc + 1] == DVC_TONE;
        const Sound *s = isDvc ? NULL : &slot[acc + 1];
        if ((isDvc || (countInLeft > 0 && countInVoice)) && gSlot == 0 && dvc[gBeat].data) s = &dvc[gBeat];
        startVoice(s, gain[acc + 1]);
    }
    Event e = {EV_TICK, acc, (int) (60000.0 / bpm / n), gBar, gBeat, delayMs, gBeat == 0 && gSlot == 0, 0};
    phaseAdjusting = 0;
    advanceGrid();
    return e;
}

/* calls the bridge for one event with the lock released; returns the per-bar answer */
static int dispatch(JNIEnv *env, Event e) {
    int keep = 1;
    pthread_mutex_unlock(&mu);
    if (bridge && env) {
        switch (e.type) {
        case EV_TICK:
            (*env)->CallVoidMethod(env, bridge, mTick, e.accent, e.duration, e.bar, e.beat, e.delay, (jboolean) e.down);
            break;
        case EV_BAR: keep = (*env)->CallBooleanMethod(env, bridge, mBar); break;
        case EV_COUNTIN: (*env)->CallVoidMethod(env, bridge, mCountIn, (jboolean) e.accent); break;
        case EV_CLOCK: (*env)->CallVoidMethod(env, bridge, mClock, (jdouble) e.delay); break;
        case EV_PHASE: (*env)->CallVoidMethod(env, bridge, mPhase, e.f); break;
        case EV_SYNC: (*env)->CallVoidMethod(env, bridge, mSync); break;
        case EV_START:
            (*env)->CallVoidMethod(env, bridge, mPreroll, JNI_FALSE);
            (*env)->CallVoidMethod(env, bridge, mPlay, JNI_TRUE, JNI_TRUE);
            break;
        case EV_STOP: (*env)->CallVoidMethod(env, bridge, mStop); break;
        }
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    pthread_mutex_lock(&mu);
    return keep;
}

static int anyVoice(void) {
    for (int i = 0; i < MAXVOICES; i++) if (voices[i].s) return 1;
    return 0;
}

/* renders one buffer, calling back as grid slots fall; called with the lock held */
static void renderBuffer(JNIEnv *env) {
    int pos = 0, barChecked = 0;
    memset(mix, 0, sizeof(float) * 2 * framesPerBuf);
    while (pos < framesPerBuf && running) {
        if (preroll && startPending) {
            startPlaying();
            startPending = 0;
            dispatch(env, (Event) {EV_START});
            if (countInLeft > 0) dispatch(env, (Event) {EV_COUNTIN, 1});
        }
        int n = framesPerBuf - pos;
        double bpf = bpm / 60.0 / rate;
        if (playing) {
            int until = (int) ceil((nextGrid - beat) / bpf - 1e-6);
            if (midiOut) { int c = (int) ceil((nextClock - beat) / bpf - 1e-6); if (c < until) until = c; }
            if (until < n) n = until < 0 ? 0 : until;
        }
        mixInto(mix + 2 * pos, n);
        pos += n;
        if (!playing) continue;
        beat += n * bpf;
        framesSincePhase += n;
        framesSinceSync += n;
        int delay = sysLatency + userLatency + (int) (pos * 1000.0 / rate);
        if (delay < 0) delay = 0;
        if (midiOut && beat >= nextClock - 1e-9) {
            nextClock += 1.0 / 24;
            dispatch(env, (Event) {EV_CLOCK, .delay = delay});
        } else if (beat >= nextGrid - 1e-9) {
            if (gBeat == 0 && gSlot == 0 && gBar > 0 && !barChecked) {
                barChecked = 1;
                if (!dispatch(env, (Event) {EV_BAR})) {
                    playing = 0;
                    dispatch(env, (Event) {EV_STOP});
                    continue;
                }
                if (countInLeft > 0 && --countInLeft == 0) dispatch(env, (Event) {EV_COUNTIN, 0});
                if (!playing) continue;
            }
            barChecked = 0;
            dispatch(env, takeGridSlot(delay));
        }
        if (playing && framesSincePhase >= rate / 20) {
            framesSincePhase = 0;
            dispatch(env, (Event) {EV_PHASE, .f = (float) (beat - floor(beat))});
        }
        if (playing && syncInterval > 0 && framesSinceSync >= syncInterval * rate) {
            framesSinceSync = 0;
            dispatch(env, (Event) {EV_SYNC});
        }
    }
}

static void *engineLoop(void *arg) {
    JNIEnv *env = NULL;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "PulseEngine", NULL};
    (void) arg;
    if (vm) (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args);
    double next = nowMs(CLOCK_MONOTONIC);
    pthread_mutex_lock(&mu);
    while (running) {
        if (!playing && !preroll && !anyVoice()) {
            pthread_cond_wait(&cv, &mu);
            next = nowMs(CLOCK_MONOTONIC);
            continue;
        }
        renderBuffer(env);
        jobject t = track && env ? (*env)->NewLocalRef(env, track) : NULL;
        pthread_mutex_unlock(&mu);
        if (t) {
            (*env)->CallObjectMethod(env, bytebuf, mRewind);
            (*env)->CallIntMethod(env, t, mWrite, bytebuf, (jint) (framesPerBuf * 2 * sizeof(float)), 0);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, t);
        }
        next += 1000.0 * framesPerBuf / rate;
        double now = nowMs(CLOCK_MONOTONIC);
        if (next < now - 200) next = now; /* fell far behind: don't rush to catch up */
        if (next > now) {
            struct timespec ts = {(time_t) (next / 1000), (long) (fmod(next, 1000) * 1e6)};
            clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &ts, NULL);
        }
        pthread_mutex_lock(&mu);
    }
    pthread_mutex_unlock(&mu);
    if (vm && env) (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void freeSound(Sound *s) { free(s->data); *s = (Sound) {0}; }

static void stopThread(void) {
    pthread_mutex_lock(&mu);
    int was = running;
    running = 0;
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
    if (was) pthread_join(thread, NULL);
}

static void startThread(void) {
    pthread_mutex_lock(&mu);
    int was = running;
    running = 1;
    pthread_mutex_unlock(&mu);
    if (!was) pthread_create(&thread, NULL, engineLoop, NULL);
}

static void wake(void) { pthread_cond_broadcast(&cv); }

/* ---- JNI: MainServiceJniBridge ---- */
#define BRIDGE(ret, name) JNIEXPORT ret JNICALL Java_com_fendebex_pulse_services_MainServiceJniBridge_##name

static void shutdownEngine(JNIEnv *env) {
    stopThread();
    pthread_mutex_lock(&mu);
    playing = preroll = startPending = 0;
    memset(voices, 0, sizeof voices);
    for (int i = 0; i < 4; i++) { freeSound(&slot[i]); slotTone[i] = 0; }
    for (int i = 0; i < NDVC; i++) freeSound(&dvc[i]);
    jobject t = track, b = bridge, bb = bytebuf;
    track = bridge = bytebuf = NULL;
    free(mix);
    mix = NULL;
    pthread_mutex_unlock(&mu);
    if (t) {
        (*env)->CallVoidMethod(env, t, mRelease);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        (*env)->DeleteGlobalRef(env, t);
    }
    if (b) (*env)->DeleteGlobalRef(env, b);
    if (bb) (*env)->DeleteGlobalRef(env, bb);
}

BRIDGE(jobject, nativeCreateEngine)(JNIEnv *env, jobject thiz, jint apiLevel, jint sampleRate, jint samplesPerBuf,
                                    jint systemLatencyMs, jint userLatencyMs, jboolean restrictBeatVisuals, jintArray cores) {
    (void) apiLevel; (void) restrictBeatVisuals; (void) cores;
    shutdownEngine(env);
    (*env)->GetJavaVM(env, &vm);
    jclass bc = (*env)->GetObjectClass(env, thiz);
    mTick = (*env)->GetMethodID(env, bc, "broadcastTick", "(IIIIIZ)V");
    mBar = (*env)->GetMethodID(env, bc, "incrementBarAndCheckSongDuration", "()Z");
    mPlay = (*env)->GetMethodID(env, bc, "playCallback", "(ZZ)V");
    mPreroll = (*env)->GetMethodID(env, bc, "prerollCallback", "(Z)V");
    mCountIn = (*env)->GetMethodID(env, bc, "countInSBPCallback", "(Z)V");
    mBpm = (*env)->GetMethodID(env, bc, "bpmCallback", "(FZ)V");
    mTapTimer = (*env)->GetMethodID(env, bc, "tapTimerCallback", "(F)V");
    mPhase = (*env)->GetMethodID(env, bc, "phaseUpdate", "(F)V");
    mClock = (*env)->GetMethodID(env, bc, "triggerMidiClockMessage", "(D)V");
    mSync = (*env)->GetMethodID(env, bc, "sendClassicSyncMessageToAll", "()V");
    mStop = (*env)->GetMethodID(env, bc, "setMetronomeStopFromJNI", "()V");
    if ((*env)->ExceptionCheck(env)) return NULL;

    int r = sampleRate > 0 ? sampleRate : 44100, f = samplesPerBuf > 0 ? samplesPerBuf : 512;
    jclass ac = (*env)->FindClass(env, "android/media/AudioTrack");
    jclass bufc = (*env)->FindClass(env, "java/nio/Buffer");
    if (!ac || !bufc) return NULL;
    mWrite = (*env)->GetMethodID(env, ac, "write", "(Ljava/nio/ByteBuffer;II)I");
    mRelease = (*env)->GetMethodID(env, ac, "release", "()V");
    mStart = (*env)->GetMethodID(env, ac, "play", "()V");
    mRewind = (*env)->GetMethodID(env, bufc, "rewind", "()Ljava/nio/Buffer;");
    jmethodID minBuf = (*env)->GetStaticMethodID(env, ac, "getMinBufferSize", "(III)I");
    jmethodID ctor = (*env)->GetMethodID(env, ac, "<init>", "(IIIIII)V");
    if ((*env)->ExceptionCheck(env)) return NULL;
    /* STREAM_MUSIC, CHANNEL_OUT_STEREO, ENCODING_PCM_FLOAT, MODE_STREAM */
    int size = (*env)->CallStaticIntMethod(env, ac, minBuf, r, 12, 4);
    if (size < f * 2 * (int) sizeof(float) * 2) size = f * 2 * (int) sizeof(float) * 2;
    jobject t = (*env)->NewObject(env, ac, ctor, 3, r, 12, 4, size, 1);
    if (!t || (*env)->ExceptionCheck(env)) return NULL;
    (*env)->CallVoidMethod(env, t, mStart);
    if ((*env)->ExceptionCheck(env)) return NULL;

    pthread_mutex_lock(&mu);
    rate = r;
    framesPerBuf = f;
    sysLatency = systemLatencyMs;
    userLatency = userLatencyMs;
    mix = calloc((size_t) f * 2, sizeof(float));
    bridge = (*env)->NewGlobalRef(env, thiz);
    track = (*env)->NewGlobalRef(env, t);
    bytebuf = (*env)->NewGlobalRef(env, (*env)->NewDirectByteBuffer(env, mix, (jlong) f * 2 * sizeof(float)));
    pthread_mutex_unlock(&mu);
    return t;
}

/* starts the engine thread, which from then on calls the bridge back */
BRIDGE(jboolean, nativeBootMetronomeCallback)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    if (!track) return JNI_FALSE;
    startThread();
    return JNI_TRUE;
}

BRIDGE(void, nativeShutdown)(JNIEnv *env, jclass c) { (void) c; shutdownEngine(env); }

BRIDGE(jint, nativePlay)(JNIEnv *env, jclass c, jboolean play) {
    (void) c;
    int countIn = 0;
    pthread_mutex_lock(&mu);
    if (play && !playing) {
        startPlaying();
        countIn = countInLeft > 0;
    } else if (!play) {
        playing = preroll = startPending = 0;
    }
    wake();
    pthread_mutex_unlock(&mu);
    if (countIn && bridge) (*env)->CallVoidMethod(env, bridge, mCountIn, JNI_TRUE);
    return play ? 1 : 0;
}

/* waits for the start point: with MIDI clock input the first clock, else the next buffer */
BRIDGE(void, nativePreroll)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    playing = 0;
    preroll = 1;
    startPending = !midiIn;
    wake();
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativePrelisten)(JNIEnv *env, jobject thiz, jint s, jboolean dvcChanged) {
    (void) env; (void) thiz; (void) dvcChanged;
    pthread_mutex_lock(&mu);
    if (s >= 1 && s <= 3) startVoice(slotTone[s] == DVC_TONE ? &dvc[0] : &slot[s], gain[s]);
    wake();
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetFloatBuffer)(JNIEnv *env, jclass c, jfloatArray arr, jfloat sampleRate, jint s, jint toneId,
                                   jint channels, jint dvcIdx) {
    (void) c;
    if (s < 1 || s > 3) return;
    Sound n = {0}, old;
    if (arr && channels > 0) {
        jsize len = (*env)->GetArrayLength(env, arr);
        n = (Sound) {malloc(sizeof(float) * (len > 0 ? len : 1)), len / channels, channels, sampleRate};
        (*env)->GetFloatArrayRegion(env, arr, 0, len, n.data);
    }
    pthread_mutex_lock(&mu);
    slotTone[s] = toneId;
    Sound *target = toneId == DVC_TONE ? (dvcIdx >= 0 && dvcIdx < NDVC ? &dvc[dvcIdx] : NULL) : &slot[s];
    if (target && (n.data || toneId != DVC_TONE)) {
        old = *target;
        for (int i = 0; i < MAXVOICES; i++) if (voices[i].s == target) voices[i].s = NULL;
        *target = n;
        n = old;
    }
    pthread_mutex_unlock(&mu);
    free(n.data);
}

BRIDGE(void, nativeInitSBTickAudioStructureForDVCOnAppStart)(JNIEnv *env, jclass c, jint s, jint toneId) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    memset(voices, 0, sizeof voices);
    for (int i = 0; i < NDVC; i++) freeSound(&dvc[i]);
    if (s >= 1 && s <= 3) slotTone[s] = toneId;
    pthread_mutex_unlock(&mu);
}

BRIDGE(jboolean, nativeIsDVCLoadedInMemory)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    int all = 1;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < NDVC; i++) if (!dvc[i].data) all = 0;
    pthread_mutex_unlock(&mu);
    return (jboolean) all;
}

static void setNumerator(int n) {
    if (n < 1) n = 1;
    if (n > MAXBEATS) n = MAXBEATS;
    numerator = n; /* a shorter bar wraps after the beat that is playing */
}

BRIDGE(void, nativeSetRhythm)(JNIEnv *env, jclass c, jfloat b, jint num, jintArray acc, jintArray sub) {
    (void) c;
    jint a[MAXBEATS] = {0}, s[MAXBEATS] = {0};
    jsize na = acc ? (*env)->GetArrayLength(env, acc) : 0, ns = sub ? (*env)->GetArrayLength(env, sub) : 0;
    if (na > MAXBEATS) na = MAXBEATS;
    if (ns > MAXBEATS) ns = MAXBEATS;
    if (na) (*env)->GetIntArrayRegion(env, acc, 0, na, a);
    if (ns) (*env)->GetIntArrayRegion(env, sub, 0, ns, s);
    pthread_mutex_lock(&mu);
    if (b > 0) bpm = b;
    for (int i = 0; i < MAXBEATS; i++) { accents[i] = a[i]; subdivs[i] = s[i]; }
    setNumerator(num);
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetBPM)(JNIEnv *env, jclass c, jfloat b) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    if (b > 0) bpm = b;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetNumerator)(JNIEnv *env, jclass c, jint n) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    setNumerator(n);
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetDenominator)(JNIEnv *env, jclass c, jint d) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    if (d > 0) denominator = d;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetSubdivision)(JNIEnv *env, jclass c, jint id) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < numerator; i++) subdivs[i] = id;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetAccent)(JNIEnv *env, jclass c, jint beatIx, jint accent) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    if (beatIx >= 0 && beatIx < MAXBEATS) accents[beatIx] = accent;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetAccentVolume)(JNIEnv *env, jclass c, jint accent, jfloat volume) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    if (accent >= 0 && accent < 3) gain[accent + 1] = volume < 0 ? 0 : volume;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetMute)(JNIEnv *env, jclass c, jboolean m) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    muted = m;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeAdjustUserSelectedLatency)(JNIEnv *env, jclass c, jint ms) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    userLatency = ms;
    pthread_mutex_unlock(&mu);
}

BRIDGE(jboolean, nativeGetMetronomeState)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    return (jboolean) playing;
}

/* phase within the current beat, 0..1 */
BRIDGE(jdouble, nativeGetMetronomePhase)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    double p = playing ? beat - floor(beat) : 0;
    pthread_mutex_unlock(&mu);
    return p;
}

/* position in beats within the current bar, e.g. 2.5 is half way through the third beat */
BRIDGE(jdouble, nativeGetBeatTime)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    double b = playing ? beat - playingBarStart() : 0;
    pthread_mutex_unlock(&mu);
    return b;
}

/* position within the current bar in bars, 0..1 (the unit of CorrectedTimestamp) */
BRIDGE(jfloat, nativeGetTimestamp)(JNIEnv *env, jclass c) {
    return (jfloat) (Java_com_fendebex_pulse_services_MainServiceJniBridge_nativeGetBeatTime(env, c) / numerator);
}

/* song position from MIDI: a bar fraction (0..1, or a percentage) the clock jumps to */
BRIDGE(void, nativeSetMetronomePhaseFromSPP)(JNIEnv *env, jclass c, jfloat phase) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    double p = phase > 1 ? phase / 100.0 : phase;
    if (p < 0) p = 0;
    seek(fmod(p, 1.0) * numerator);
    phaseAdjusting = 1;
    pthread_mutex_unlock(&mu);
}

BRIDGE(jboolean, nativeIsMetronomePhaseAdjusting)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    return (jboolean) phaseAdjusting;
}

BRIDGE(void, nativeSetCountInEnabled)(JNIEnv *env, jclass c, jboolean on) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    countInOn = on;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetCountInBars)(JNIEnv *env, jclass c, jint bars) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    if (bars >= 0) countInBars = bars;
    pthread_mutex_unlock(&mu);
}

BRIDGE(jint, nativeGetCountInBars)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    return countInBars;
}

BRIDGE(void, nativeSetCountInVoiceEnabled)(JNIEnv *env, jclass c, jboolean on) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    countInVoice = on;
    pthread_mutex_unlock(&mu);
}

/* seconds between Pulse sync messages while playing */
BRIDGE(void, nativeSetSBPSyncInterval)(JNIEnv *env, jclass c, jfloat seconds) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    syncInterval = seconds;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetSBPTapLatency)(JNIEnv *env, jclass c, jfloat ms) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    tapLatency = ms;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeUpdateTapTimerState)(JNIEnv *env, jclass c, jboolean active) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    tapTimerActive = active;
    if (!active) nTaps = 0;
    pthread_mutex_unlock(&mu);
}

BRIDGE(jboolean, nativeIsTapTimerActive)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    return (jboolean) tapTimerActive;
}

/*
 * A tap at wall-clock time ms; source 0 is a Pulse (its latency is taken off), 1 the screen. Two
 * taps or more within 2 s of each other give the tempo of their mean interval (20..400 bpm, one
 * decimal); while playing, the beat is moved onto the tap.
 */
BRIDGE(void, nativeTap)(JNIEnv *env, jclass c, jdouble timeMs, jint source) {
    (void) c;
    float newBpm = 0;
    int timer;
    pthread_mutex_lock(&mu);
    double t = timeMs - (source == 0 ? tapLatency : 0);
    if (nTaps > 0 && (t - taps[nTaps - 1] > 2000 || t <= taps[nTaps - 1])) nTaps = 0;
    if (nTaps == 5) { memmove(taps, taps + 1, 4 * sizeof *taps); nTaps = 4; }
    taps[nTaps++] = t;
    if (nTaps >= 2) {
        double mean = (taps[nTaps - 1] - taps[0]) / (nTaps - 1);
        newBpm = (float) (round(600000.0 / mean) / 10.0);
        if (newBpm < 20) newBpm = 20;
        if (newBpm > 400) newBpm = 400;
        bpm = newBpm;
        if (playing) {
            double age = (nowMs(CLOCK_REALTIME) - t) * newBpm / 60000.0;
            seek(floor(beat - playingBarStart()) + (age - floor(age)));
        }
    }
    timer = tapTimerActive;
    pthread_mutex_unlock(&mu);
    if (newBpm > 0 && bridge) {
        (*env)->CallVoidMethod(env, bridge, mBpm, newBpm, JNI_FALSE);
        if (timer && !(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, bridge, mTapTimer, newBpm);
    }
}

BRIDGE(void, nativeSetMidiClockInputSyncEnabled)(JNIEnv *env, jclass c, jboolean on) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    midiIn = on;
    nMidi = 0;
    midiLastTs = 0;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeSetMidiClockOutputSyncEnabled)(JNIEnv *env, jclass c, jboolean on) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    midiOut = on;
    nextClock = beat;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeClearMidiSyncQueues)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    nMidi = 0;
    midiLastTs = 0;
    pthread_mutex_unlock(&mu);
}

BRIDGE(void, nativeResetMidiClockStreamBeatNumber)(JNIEnv *env, jclass c) {
    (void) env; (void) c;
    pthread_mutex_lock(&mu);
    midiClockNumber = 0;
    pthread_mutex_unlock(&mu);
}

/* ---- the same engine seen from the other classes that declare its calls ---- */

/*
 * An incoming MIDI clock (24 a beat, wall-clock ms). With clock input on, the first clock ends a
 * preroll, and every beat's worth of clocks sets the tempo from the mean of the last 48 intervals.
 */
JNIEXPORT void JNICALL Java_com_fendebex_pulse_utilities_midi_SBMidiFramer_nativeMidiClockMessageReceived(JNIEnv *env,
                                                                                                        jclass c, jdouble ts) {
    (void) c;
    float newBpm = 0;
    pthread_mutex_lock(&mu);
    if (midiIn) {
        if (midiLastTs > 0 && ts > midiLastTs && ts - midiLastTs < 1000) {
            if (nMidi == 48) { memmove(midiIntervals, midiIntervals + 1, 47 * sizeof(double)); nMidi = 47; }
            midiIntervals[nMidi++] = ts - midiLastTs;
        }
        midiLastTs = ts;
        if (preroll) { startPending = 1; wake(); }
        if (++midiClockNumber % 24 == 0 && nMidi >= 24) {
            double sum = 0;
            for (int i = 0; i < nMidi; i++) sum += midiIntervals[i];
            float b = (float) (round(600000.0 / (sum / nMidi * 24)) / 10.0);
            if (fabsf(b - bpm) >= 0.1f && b >= 20 && b <= 999) bpm = newBpm = b;
        }
    }
    pthread_mutex_unlock(&mu);
    if (newBpm > 0 && bridge) (*env)->CallVoidMethod(env, bridge, mBpm, newBpm, JNI_TRUE);
}

JNIEXPORT jboolean JNICALL Java_com_fendebex_pulse_ui_metronome_MetronomeBaseFragment_nativeGetMetronomeState(JNIEnv *env,
                                                                                                           jclass c) {
    return Java_com_fendebex_pulse_services_MainServiceJniBridge_nativeGetMetronomeState(env, c);
}

JNIEXPORT void JNICALL Java_com_fendebex_pulse_ui_metronome_MetronomeBaseFragment_nativeTap(JNIEnv *env, jclass c,
                                                                                          jdouble t, jint source) {
    Java_com_fendebex_pulse_services_MainServiceJniBridge_nativeTap(env, c, t, source);
}

JNIEXPORT void JNICALL Java_com_fendebex_pulse_ui_metronome_MetronomeBaseFragment_nativeUpdateTapTimerState(JNIEnv *env,
                                                                                                         jclass c,
                                                                                                         jboolean on) {
    Java_com_fendebex_pulse_services_MainServiceJniBridge_nativeUpdateTapTimerState(env, c, on);
}
