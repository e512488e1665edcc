/*
 * Stand-in for the native audio engine behind vn.tormeto.app.vietkaraoke.recorder.RecorderExample
 * (the real library is a device's audio engine and can't be had). It has no microphone: with
 * recording on, StartAudio opens a 16-bit PCM mono WAV at recRawFile + ".wav" and StopAudio fills
 * it with silence for the time the recording ran, then closes it. The effect setters keep their
 * values, which tests read back through RecordEngineProbe.effect.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

#define RATE 44100

static FILE *wav;
static int running;
static struct timespec started;
static float echo, reverb, mic = 1.0f, eq[3];

static void put16(FILE *f, uint16_t v) { fputc(v & 0xff, f); fputc(v >> 8, f); }
static void put32(FILE *f, uint32_t v) { put16(f, v & 0xffff); put16(f, v >> 16); }

static void header(FILE *f, uint32_t bytes) {
    fwrite("RIFF", 1, 4, f); put32(f, 36 + bytes); fwrite("WAVEfmt ", 1, 8, f);
    put32(f, 16); put16(f, 1); put16(f, 1); put32(f, RATE); put32(f, RATE * 2); put16(f, 2); put16(f, 16);
    fwrite("data", 1, 4, f); put32(f, bytes);
}

#define FN(name) Java_vn_tormeto_app_vietkaraoke_recorder_RecorderExample_##name

JNIEXPORT void JNICALL FN(SetEcho)(JNIEnv *env, jclass c, jfloat v) { echo = v; }
JNIEXPORT void JNICALL FN(SetReverb)(JNIEnv *env, jclass c, jfloat v) { reverb = v; }
JNIEXPORT void JNICALL FN(SetBrandEQ)(JNIEnv *env, jclass c, jint band, jfloat v) { if (band >= 0 && band < 3) eq[band] = v; }
JNIEXPORT void JNICALL FN(SetMicVolume)(JNIEnv *env, jclass c, jfloat v) { mic = v; }
JNIEXPORT void JNICALL FN(SetAudioBackground)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL FN(SetAudioForeground)(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL FN(StartAudio)(JNIEnv *env, jclass c, jint mode, jint delay, jboolean filter,
        jboolean record, jstring bg, jstring raw) {
    if (wav) { fclose(wav); wav = NULL; }
    running = 1;
    clock_gettime(CLOCK_MONOTONIC, &started);
    if (record && raw) {
        const char *p = (*env)->GetStringUTFChars(env, raw, NULL);
        char path[4096];
        snprintf(path, sizeof path, "%s.wav", p);
        (*env)->ReleaseStringUTFChars(env, raw, p);
        wav = fopen(path, "wb");
        if (wav) header(wav, 0);
    }
}

JNIEXPORT jboolean JNICALL FN(StopAudio)(JNIEnv *env, jclass c) {
    int was = running;
    running = 0;
    if (wav) {
        struct timespec now;
        clock_gettime(CLOCK_MONOTONIC, &now);
        double secs = (now.tv_sec - started.tv_sec) + (now.tv_nsec - started.tv_nsec) / 1e9;
        uint32_t samples = (uint32_t) (secs * RATE);
        static const char zero[4096];
        for (uint32_t left = samples * 2; left > 0;) {
            uint32_t n = left < sizeof zero ? left : sizeof zero;
            fwrite(zero, 1, n, wav);
            left -= n;
        }
        fseek(wav, 0, SEEK_SET);
        header(wav, samples * 2);
        fclose(wav);
        wav = NULL;
    }
    return was ? JNI_TRUE : JNI_FALSE;
}

/* Lets tests read back what the effect setters kept (src/test: recorder.RecordEngineProbe.effect):
 * 0 mic volume, 1 reverb, 2 echo, 3..5 EQ bands 0..2. */
JNIEXPORT jfloat JNICALL Java_vn_tormeto_app_vietkaraoke_recorder_RecordEngineProbe_effect(JNIEnv *env, jclass c, jint i) {
    switch (i) {
        case 0: return mic;
        case 1: return reverb;
        case 2: return echo;
        default: return i >= 3 && i < 6 ? eq[i - 3] : 0;
    }
}
