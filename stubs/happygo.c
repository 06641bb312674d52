/*
 * Stand-in for the native library "happygo", the Go engine that HappyView speaks GTP to. That
 * library is outside code that can't be had here, so this stand-in hands every command on to GNU Go
 * (Debian's gnugo), started in GTP mode. The engine's path comes from the environment variable
 * GNUGO_PATH, by default /usr/games/gnugo.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

static FILE *to_engine;
static FILE *from_engine;
static pid_t engine_pid;
static pthread_mutex_t engine_lock = PTHREAD_MUTEX_INITIALIZER;

/* Starts the engine with the given komi, ending one started before. */
JNIEXPORT jstring JNICALL Java_com_fenvonix_Master_HappyView_GoInit(JNIEnv *env, jobject view,
                                                                jfloat komi)
{
    int in[2], out[2];
    char komi_text[32];
    const char *path = getenv("GNUGO_PATH");

    if (path == NULL || *path == '\0')
        path = "/usr/games/gnugo";
    pthread_mutex_lock(&engine_lock);
    if (to_engine != NULL) {
        fclose(to_engine);
        fclose(from_engine);
        waitpid(engine_pid, NULL, 0);
        to_engine = NULL;
    }
    snprintf(komi_text, sizeof komi_text, "%g", komi);
    if (pipe(in) == 0 && pipe(out) == 0 && (engine_pid = fork()) >= 0) {
        if (engine_pid == 0) {
            dup2(in[0], 0);
            dup2(out[1], 1);
            close(in[1]);
            close(out[0]);
            execl(path, path, "--mode", "gtp", "--komi", komi_text, (char *)NULL);
            _exit(127);
        }
        close(in[0]);
        close(out[1]);
        to_engine = fdopen(in[1], "w");
        from_engine = fdopen(out[0], "r");
    }
    pthread_mutex_unlock(&engine_lock);
    return (*env)->NewStringUTF(env, to_engine != NULL ? "= " : "? cannot start engine");
}

/* Sends one command line and returns the whole reply without its trailing newlines. */
JNIEXPORT jstring JNICALL Java_com_fenvonix_Master_HappyView_GoSendCmd(JNIEnv *env, jobject view,
                                                                   jstring command)
{
    const char *text = (*env)->GetStringUTFChars(env, command, NULL);
    char line[4096];
    char *reply = NULL;
    size_t length = 0;

    pthread_mutex_lock(&engine_lock);
    if (to_engine != NULL && fprintf(to_engine, "%s\n", text) > 0 && fflush(to_engine) == 0) {
        /* A reply is one or more lines ended by an empty line. */
        while (fgets(line, sizeof line, from_engine) != NULL) {
            if (line[0] == '\n' && length > 0)
                break;
            reply = realloc(reply, length + strlen(line) + 1);
            strcpy(reply + length, line);
            length += strlen(line);
        }
    }
    pthread_mutex_unlock(&engine_lock);
    (*env)->ReleaseStringUTFChars(env, command, text);
    while (length > 0 && reply[length - 1] == '\n')
        reply[--length] = '\0';
    jstring result = (*env)->NewStringUTF(env, reply != NULL ? reply : "? engine not running");
    free(reply);
    return result;
}
