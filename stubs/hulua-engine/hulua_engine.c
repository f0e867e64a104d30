/*
 * Stands in for libHuluaEngine, the Hulua engine's native renderer behind com.mivino.hulua
 * (JniHelper, HuluaThread, EngineMessageProcessor, HuluaMessage, HuluaPlayHelper), which cannot
 * be had. Nothing is drawn and no render thread runs. What it does for real:
 * - messages: typed fields kept in order with a read cursor; the id is read by popMessageId.
 * - the app's messages (nativeSend) are kept in an inbox (read back through
 *   com.mivino.hulua.Message.HuluaEngineStub); models created (270), released (287) and shown or
 *   hidden (288) are tracked from them.
 * - a tap (touch begin then end of one pointer, phases 16 and 18) is answered with message 11001:
 *   int32 model id, string hit area, int32 1 when it ends inside the surface on a shown model,
 *   else 2. The answer is queued, JniHelper.JniCallbackScheduleMessageProcess is called, and
 *   nativeAcquireMessages hands it out.
 * - nativeInitHulua needs the bootstrap package unpacked (bootstrap.lua in its dir), nativeStart the
 *   runtime package (runtime.lua in the runtime builtin dir); surfaces are kept by id.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define ENGINE_VERSION 1
#define ENGINE_MIN_VERSION 1
#define INBOX_MAX 4096
#define MSG_TOUCH_RESULT 11001
#define PHASE_BEGIN 16
#define PHASE_END 18
#define PHASE_CANCEL 19

enum { F_INT, F_FLOAT, F_DOUBLE, F_STRING };

typedef struct {
    int type;
    int64_t i;
    double d;
    char *s;
} field;

typedef struct message {
    int id;
    int count, cap, cursor;
    field *fields;
    struct message *next;
} message;

typedef struct {
    message *head, *tail;
    int size;
} queue;

typedef struct {
    int id;
    int shown;
} model;

typedef struct {
    int running, paused, engine;
    int *surfaces;
    int surface_count;
} engine_thread;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int inited;
static queue inbox;  /* app -> engine */
static queue outbox; /* engine -> app, until acquired */
static model *models;
static int model_count;
static uint32_t touch_down; /* pointer ids 0..31 that began a touch */
static engine_thread *current_thread;

/* ---- messages ---- */

static message *msg_new(int id) {
    message *m = calloc(1, sizeof(message));
    if (m) m->id = id;
    return m;
}

static void msg_free(message *m) {
    int k;
    if (!m) return;
    for (k = 0; k < m->count; k++) free(m->fields[k].s);
    free(m->fields);
    free(m);
}

static field *msg_add(message *m, int type) {
    field *f;
    if (!m) return NULL;
    if (m->count == m->cap) {
        int cap = m->cap ? m->cap * 2 : 8;
        field *grown = realloc(m->fields, cap * sizeof(field));
        if (!grown) return NULL;
        m->fields = grown;
        m->cap = cap;
    }
    f = &m->fields[m->count++];
    memset(f, 0, sizeof(field));
    f->type = type;
    return f;
}

static void msg_int(message *m, int64_t v) {
    field *f = msg_add(m, F_INT);
    if (f) f->i = v;
}

static void msg_str(message *m, const char *v) {
    field *f = msg_add(m, F_STRING);
    if (f) f->s = strdup(v ? v : "");
}

/* the next field, or NULL past the end; the cursor moves on either way */
static field *msg_next(message *m) {
    if (!m || m->cursor >= m->count) return NULL;
    return &m->fields[m->cursor++];
}

static int64_t pop_int(message *m) {
    field *f = msg_next(m);
    if (!f) return 0;
    if (f->type == F_INT) return f->i;
    if (f->type == F_FLOAT || f->type == F_DOUBLE) return (int64_t) f->d;
    return 0;
}

static double pop_real(message *m) {
    field *f = msg_next(m);
    if (!f) return 0;
    if (f->type == F_INT) return (double) f->i;
    if (f->type == F_FLOAT || f->type == F_DOUBLE) return f->d;
    return 0;
}

/* field k read without moving the cursor */
static int64_t field_int(message *m, int k) {
    return (k < m->count && m->fields[k].type == F_INT) ? m->fields[k].i : 0;
}

/* ---- queues (under lock) ---- */

static void q_push(queue *q, message *m) {
    m->next = NULL;
    if (q->tail) q->tail->next = m; else q->head = m;
    q->tail = m;
    q->size++;
}

static message *q_pop(queue *q) {
    message *m = q->head;
    if (!m) return NULL;
    q->head = m->next;
    if (!q->head) q->tail = NULL;
    q->size--;
    m->next = NULL;
    return m;
}

static void q_clear(queue *q) {
    message *m;
    while ((m = q_pop(q)) != NULL) msg_free(m);
}

/* ---- engine state taken from the app's messages (under lock) ---- */

static model *find_model(int id) {
    int k;
    for (k = 0; k < model_count; k++) if (models[k].id == id) return &models[k];
    return NULL;
}

static void take_message(message *m) {
    int id = (int) field_int(m, 0);
    model *found = find_model(id);
    if (m->id == 270 && !found) {
        model *grown = realloc(models, (model_count + 1) * sizeof(model));
        if (grown) {
            models = grown;
            models[model_count].id = id;
            models[model_count].shown = 1;
            model_count++;
        }
    } else if (m->id == 287 && found) {
        *found = models[--model_count];
    } else if (m->id == 288 && found) {
        found->shown = field_int(m, 1) != 0;
    }
}

/* the last created model that is shown, or 0 */
static int shown_model(void) {
    int k;
    for (k = model_count - 1; k >= 0; k--) if (models[k].shown) return models[k].id;
    return 0;
}

static int file_exists(JNIEnv *env, jstring dir, const char *name) {
    struct stat st;
    char path[4096];
    const char *d;
    if (!dir) return 0;
    d = (*env)->GetStringUTFChars(env, dir, NULL);
    if (!d) return 0;
    snprintf(path, sizeof(path), "%s/%s", d, name);
    (*env)->ReleaseStringUTFChars(env, dir, d);
    return stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

/* ---- touches ---- */

static void schedule(JNIEnv *env, jclass jni_helper) {
    jmethodID cb = (*env)->GetStaticMethodID(env, jni_helper, "JniCallbackScheduleMessageProcess", "()V");
    if (cb) (*env)->CallStaticVoidMethod(env, jni_helper, cb);
}

/* returns 1 when an answer was queued */
static int touch(int width, int height, int phase, int pointer, float x, float y) {
    uint32_t bit = (pointer >= 0 && pointer < 32) ? (1u << pointer) : 0;
    int tap, model_id, hit;
    message *m;
    if (!inited || !current_thread || !current_thread->engine) return 0;
    if (phase == PHASE_BEGIN) {
        touch_down |= bit;
        return 0;
    }
    if (phase == PHASE_CANCEL) {
        touch_down &= ~bit;
        return 0;
    }
    if (phase != PHASE_END) return 0;
    tap = bit && (touch_down & bit);
    touch_down &= ~bit;
    if (!tap) return 0;
    model_id = shown_model();
    hit = model_id != 0 && x >= 0 && y >= 0 && x < width && y < height;
    m = msg_new(MSG_TOUCH_RESULT);
    if (!m) return 0;
    msg_int(m, model_id);
    msg_str(m, hit ? "Body" : "");
    msg_int(m, hit ? 1 : 2);
    q_push(&outbox, m);
    return 1;
}

/* ---- JniHelper ---- */

JNIEXPORT jboolean JNICALL Java_com_mivino_hulua_JniHelper_nativeInitHulua(JNIEnv *env, jclass c, jobject context,
        jstring bootstrapDir, jstring tag, jstring license) {
    int ok = file_exists(env, bootstrapDir, "bootstrap.lua");
    pthread_mutex_lock(&lock);
    if (ok) inited = 1;
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_mivino_hulua_JniHelper_nativeDestroyHulua(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    inited = 0;
    q_clear(&outbox);
    free(models);
    models = NULL;
    model_count = 0;
    touch_down = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_mivino_hulua_JniHelper_getVersion(JNIEnv *env, jclass c) {
    return ENGINE_VERSION;
}

JNIEXPORT jint JNICALL Java_com_mivino_hulua_JniHelper_getMinVersion(JNIEnv *env, jclass c) {
    return ENGINE_MIN_VERSION;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_JniHelper_activeService(JNIEnv *env, jclass c, jint service,
        jboolean active, jboolean internal) {
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_JniHelper_activeEffect(JNIEnv *env, jclass c, jstring effect,
        jboolean active, jboolean internal) {
}

/* called by HuluaInterceptor as (view width, view height, phase, pointer id, x, y) */
JNIEXPORT void JNICALL Java_com_mivino_hulua_JniHelper_sendTouchEvent(JNIEnv *env, jclass c, jint width, jint height,
        jint phase, jint pointer, jfloat x, jfloat y) {
    int answered;
    pthread_mutex_lock(&lock);
    answered = touch(width, height, phase, pointer, x, y);
    pthread_mutex_unlock(&lock);
    if (answered) schedule(env, c);
}

/* called as (view width, view height, phase, pointer count, [id, x, y] per pointer) */
JNIEXPORT void JNICALL Java_com_mivino_hulua_JniHelper_sendTouchEventArray(JNIEnv *env, jclass c, jint width,
        jint height, jint phase, jint count, jfloatArray packed) {
    int answered = 0, k, len;
    jfloat *v;
    if (!packed) return;
    len = (*env)->GetArrayLength(env, packed);
    v = (*env)->GetFloatArrayElements(env, packed, NULL);
    if (!v) return;
    pthread_mutex_lock(&lock);
    for (k = 0; k < count && k * 3 + 2 < len; k++) {
        answered |= touch(width, height, phase, (int) v[k * 3], v[k * 3 + 1], v[k * 3 + 2]);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseFloatArrayElements(env, packed, v, JNI_ABORT);
    if (answered) schedule(env, c);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_JniHelper_terminateTouchEventFlow(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    touch_down = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_JniHelper_resetScript(JNIEnv *env, jclass c, jlong script,
        jboolean report) {
}

/* ---- HuluaThread ---- */

JNIEXPORT jlong JNICALL Java_com_mivino_hulua_HuluaThread_nativeStart(JNIEnv *env, jobject self, jstring workDir,
        jstring builtInDir, jstring editorDir, jint fps, jint width, jint height, jboolean useSurfaceSize) {
    engine_thread *t;
    if (!file_exists(env, builtInDir, "runtime.lua")) return 0;
    t = calloc(1, sizeof(engine_thread));
    if (!t) return 0;
    t->running = 1;
    pthread_mutex_lock(&lock);
    current_thread = t;
    pthread_mutex_unlock(&lock);
    return (jlong) (intptr_t) t;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_HuluaThread_nativePause(JNIEnv *env, jobject self, jlong h) {
    pthread_mutex_lock(&lock);
    ((engine_thread *) (intptr_t) h)->paused = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_HuluaThread_nativeResume(JNIEnv *env, jobject self, jlong h) {
    pthread_mutex_lock(&lock);
    ((engine_thread *) (intptr_t) h)->paused = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_HuluaThread_nativeStop(JNIEnv *env, jobject self, jlong h) {
    engine_thread *t = (engine_thread *) (intptr_t) h;
    pthread_mutex_lock(&lock);
    if (current_thread == t) current_thread = NULL;
    pthread_mutex_unlock(&lock);
    free(t->surfaces);
    free(t);
}

/* one surface per id: a second create under a live id and a destroy of an unknown id change nothing */
JNIEXPORT void JNICALL Java_com_mivino_hulua_HuluaThread_nativeSurfaceCreated(JNIEnv *env, jobject self, jlong h,
        jobject surface, jint id) {
    engine_thread *t = (engine_thread *) (intptr_t) h;
    int k, *grown;
    pthread_mutex_lock(&lock);
    for (k = 0; k < t->surface_count && t->surfaces[k] != id; k++) {
    }
    if (k == t->surface_count) {
        grown = realloc(t->surfaces, (t->surface_count + 1) * sizeof(int));
        if (grown) {
            t->surfaces = grown;
            t->surfaces[t->surface_count++] = id;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_HuluaThread_nativeSurfaceDestroyed(JNIEnv *env, jobject self, jlong h,
        jobject surface, jint id) {
    engine_thread *t = (engine_thread *) (intptr_t) h;
    int k;
    pthread_mutex_lock(&lock);
    for (k = 0; k < t->surface_count; k++) {
        if (t->surfaces[k] == id) {
            t->surfaces[k] = t->surfaces[--t->surface_count];
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_HuluaThread_nativeStartEngine(JNIEnv *env, jobject self, jlong h) {
    pthread_mutex_lock(&lock);
    ((engine_thread *) (intptr_t) h)->engine = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_HuluaThread_nativeStopEngine(JNIEnv *env, jobject self, jlong h) {
    pthread_mutex_lock(&lock);
    ((engine_thread *) (intptr_t) h)->engine = 0;
    touch_down = 0;
    pthread_mutex_unlock(&lock);
}

/* ---- EngineMessageProcessor ---- */

JNIEXPORT jlongArray JNICALL Java_com_mivino_hulua_Message_EngineMessageProcessor_nativeAcquireMessages(JNIEnv *env,
        jobject self) {
    jlongArray out;
    jlong *handles;
    int n, k;
    pthread_mutex_lock(&lock);
    n = outbox.size;
    handles = malloc((n ? n : 1) * sizeof(jlong));
    for (k = 0; k < n && handles; k++) handles[k] = (jlong) (intptr_t) q_pop(&outbox);
    pthread_mutex_unlock(&lock);
    out = (*env)->NewLongArray(env, handles ? n : 0);
    if (out && handles && n) (*env)->SetLongArrayRegion(env, out, 0, n, handles);
    free(handles);
    return out;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_EngineMessageProcessor_nativeFreeMessages(JNIEnv *env,
        jobject self, jlongArray messages, jint length) {
    jlong *handles;
    int k;
    if (!messages) return;
    handles = (*env)->GetLongArrayElements(env, messages, NULL);
    if (!handles) return;
    for (k = 0; k < length; k++) msg_free((message *) (intptr_t) handles[k]);
    (*env)->ReleaseLongArrayElements(env, messages, handles, JNI_ABORT);
}

/* ---- HuluaMessage ---- */

#define MSG(h) ((message *) (intptr_t) (h))

JNIEXPORT jlong JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativeMakeNativeMessage(JNIEnv *env, jclass c,
        jint id) {
    return (jlong) (intptr_t) msg_new(id);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePushInt8(JNIEnv *env, jobject self, jlong h,
        jint v) {
    msg_int(MSG(h), (int8_t) v);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePushInt16(JNIEnv *env, jobject self, jlong h,
        jint v) {
    msg_int(MSG(h), (int16_t) v);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePushInt32(JNIEnv *env, jobject self, jlong h,
        jint v) {
    msg_int(MSG(h), (int32_t) v);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePushInt64(JNIEnv *env, jobject self, jlong h,
        jlong v) {
    msg_int(MSG(h), (int64_t) v);
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePushFloat(JNIEnv *env, jobject self, jlong h,
        jfloat v) {
    field *f = msg_add(MSG(h), F_FLOAT);
    if (f) f->d = v;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePushDouble(JNIEnv *env, jobject self, jlong h,
        jdouble v) {
    field *f = msg_add(MSG(h), F_DOUBLE);
    if (f) f->d = v;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePushString(JNIEnv *env, jobject self, jlong h,
        jstring v) {
    const char *s;
    if (!MSG(h)) return;
    s = v ? (*env)->GetStringUTFChars(env, v, NULL) : NULL;
    msg_str(MSG(h), s);
    if (s) (*env)->ReleaseStringUTFChars(env, v, s);
}

/* the engine takes the message: its state follows, and the message is kept in the inbox */
JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativeSend(JNIEnv *env, jobject self, jlong h,
        jboolean sync) {
    message *m = MSG(h);
    if (!m) return;
    m->cursor = 0;
    pthread_mutex_lock(&lock);
    take_message(m);
    q_push(&inbox, m);
    while (inbox.size > INBOX_MAX) msg_free(q_pop(&inbox));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopMessageId(JNIEnv *env, jobject self,
        jlong h) {
    if (!MSG(h)) return 0;
    MSG(h)->cursor = 0;
    return MSG(h)->id;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativeRewind(JNIEnv *env, jobject self, jlong h) {
    if (MSG(h)) MSG(h)->cursor = 0;
}

JNIEXPORT jshort JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopInt8(JNIEnv *env, jobject self, jlong h) {
    return (int8_t) pop_int(MSG(h));
}

JNIEXPORT jshort JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopInt16(JNIEnv *env, jobject self,
        jlong h) {
    return (int16_t) pop_int(MSG(h));
}

JNIEXPORT jint JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopInt32(JNIEnv *env, jobject self, jlong h) {
    return (int32_t) pop_int(MSG(h));
}

JNIEXPORT jlong JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopInt64(JNIEnv *env, jobject self, jlong h) {
    return pop_int(MSG(h));
}

JNIEXPORT jshort JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopUint8(JNIEnv *env, jobject self,
        jlong h) {
    return (uint8_t) pop_int(MSG(h));
}

JNIEXPORT jint JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopUint16(JNIEnv *env, jobject self,
        jlong h) {
    return (uint16_t) pop_int(MSG(h));
}

JNIEXPORT jlong JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopUint32(JNIEnv *env, jobject self,
        jlong h) {
    return (uint32_t) pop_int(MSG(h));
}

JNIEXPORT jfloat JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopFloat(JNIEnv *env, jobject self,
        jlong h) {
    return (jfloat) pop_real(MSG(h));
}

JNIEXPORT jdouble JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopDouble(JNIEnv *env, jobject self,
        jlong h) {
    return pop_real(MSG(h));
}

JNIEXPORT jstring JNICALL Java_com_mivino_hulua_Message_HuluaMessage_nativePopString(JNIEnv *env, jobject self,
        jlong h) {
    field *f = msg_next(MSG(h));
    return (*env)->NewStringUTF(env, (f && f->type == F_STRING) ? f->s : "");
}

/* ---- HuluaPlayHelper: a player object that takes its calls ---- */

JNIEXPORT jlong JNICALL Java_com_mivino_hulua_Play_HuluaPlayHelper_nativeInit(JNIEnv *env, jobject self,
        jlong context, jstring workDir, jstring builtInDir, jstring extraArgs) {
    return (jlong) (intptr_t) calloc(1, sizeof(engine_thread));
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Play_HuluaPlayHelper_nativeSurfaceCreated(JNIEnv *env, jobject self,
        jlong h, jobject surface, jint id) {
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Play_HuluaPlayHelper_nativeSurfaceDestroyed(JNIEnv *env, jobject self,
        jlong h, jint id) {
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Play_HuluaPlayHelper_nativeStartEngine(JNIEnv *env, jobject self,
        jlong h) {
    ((engine_thread *) (intptr_t) h)->engine = 1;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Play_HuluaPlayHelper_nativeStopEngine(JNIEnv *env, jobject self,
        jlong h) {
    ((engine_thread *) (intptr_t) h)->engine = 0;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Play_HuluaPlayHelper_nativeRelease(JNIEnv *env, jobject self, jlong h) {
    free((engine_thread *) (intptr_t) h);
}

/* ---- HuluaEngineStub: the stand-in's own window for tests ---- */

/* handles of the messages the app sent, oldest first; they stay in the inbox */
JNIEXPORT jlongArray JNICALL Java_com_mivino_hulua_Message_HuluaEngineStub_nativeSentMessages(JNIEnv *env, jclass c) {
    jlongArray out;
    message *m;
    int k = 0;
    pthread_mutex_lock(&lock);
    out = (*env)->NewLongArray(env, inbox.size);
    for (m = inbox.head; out && m; m = m->next, k++) {
        jlong handle = (jlong) (intptr_t) m;
        m->cursor = 0;
        (*env)->SetLongArrayRegion(env, out, k, 1, &handle);
    }
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT void JNICALL Java_com_mivino_hulua_Message_HuluaEngineStub_nativeClearSent(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    q_clear(&inbox);
    pthread_mutex_unlock(&lock);
}

/* ids of the surfaces the running engine thread holds */
JNIEXPORT jintArray JNICALL Java_com_mivino_hulua_Message_HuluaEngineStub_nativeSurfaceIds(JNIEnv *env, jclass c) {
    jintArray out;
    pthread_mutex_lock(&lock);
    out = (*env)->NewIntArray(env, current_thread ? current_thread->surface_count : 0);
    if (out && current_thread && current_thread->surface_count) {
        (*env)->SetIntArrayRegion(env, out, 0, current_thread->surface_count, current_thread->surfaces);
    }
    pthread_mutex_unlock(&lock);
    return out;
}
