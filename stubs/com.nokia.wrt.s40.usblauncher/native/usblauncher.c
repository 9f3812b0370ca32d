/*
 * Stands in for the native USBLauncher library of com.nokia.wrt.s40 (a Windows DLL that listed
 * the phones connected over USB with their serial ports and installed a MIDlet on a phone; no
 * source or binary of it exists): the two JNI functions com.nokia.wrt.s40.deploy.S40DeployUtil
 * declares, for the phone stand-ins of stubs/usb-phone.
 *
 * A connected phone is a file <devices>/<name>.device: line 1 is the device string reported
 * ("<name> USB (<serial port>) VID_xxxx&PID_xxxx"), line 2 the folder of the phone's installed
 * applications. <devices> is the system property com.nokia.wrt.s40.usbDevices, by default
 * <java.io.tmpdir>/usb-devices.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LINE 1024

/* The devices folder into buf; 0 when the system properties cannot be read. */
static int devices_dir(JNIEnv *env, char *buf, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = system ? (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    const char *keys[] = { "com.nokia.wrt.s40.usbDevices", "java.io.tmpdir" };
    int k;
    if (!get) {
        return 0;
    }
    for (k = 0; k < 2; k++) {
        jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                (*env)->NewStringUTF(env, keys[k]));
        if (value) {
            const char *text = (*env)->GetStringUTFChars(env, value, NULL);
            snprintf(buf, size, k == 0 ? "%s" : "%s/usb-devices", text);
            (*env)->ReleaseStringUTFChars(env, value, text);
            return 1;
        }
    }
    return 0;
}

/* Reads the two lines of a .device file; 0 when it has no device line. */
static int read_device(const char *path, char *device, char *apps) {
    FILE *f = fopen(path, "r");
    int ok = 0;
    if (!f) {
        return 0;
    }
    apps[0] = 0;
    if (fgets(device, LINE, f)) {
        device[strcspn(device, "\r\n")] = 0;
        ok = device[0] != 0;
        if (fgets(apps, LINE, f)) {
            apps[strcspn(apps, "\r\n")] = 0;
        }
    }
    fclose(f);
    return ok;
}

/* The .device files of the devices folder, sorted by name; *count of them. */
static struct dirent **list_devices(const char *dir, int *count) {
    struct dirent **names = NULL;
    int n = scandir(dir, &names, NULL, alphasort), i, kept = 0;
    for (i = 0; i < n; i++) {
        size_t len = strlen(names[i]->d_name);
        if (len > 7 && strcmp(names[i]->d_name + len - 7, ".device") == 0) {
            names[kept++] = names[i];
        } else {
            free(names[i]);
        }
    }
    *count = kept;
    return names;
}

static int copy_file(const char *from, const char *dir) {
    const char *base = strrchr(from, '/');
    char to[2 * LINE];
    char buf[8192];
    size_t n;
    FILE *in, *out;
    snprintf(to, sizeof to, "%s/%s", dir, base ? base + 1 : from);
    in = fopen(from, "rb");
    if (!in) {
        return 0;
    }
    out = fopen(to, "wb");
    if (!out) {
        fclose(in);
        return 0;
    }
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            break;
        }
    }
    fclose(in);
    return fclose(out) == 0 && n == 0;
}

/* String[] getSerialPortDevices(): the device strings of the connected phones. */
JNIEXPORT jobjectArray JNICALL Java_com_nokia_wrt_s40_deploy_S40DeployUtil_getSerialPortDevices(JNIEnv *env, jobject self) {
    char dir[LINE], path[2 * LINE], device[LINE], apps[LINE];
    int count = 0, i, found = 0;
    struct dirent **names = devices_dir(env, dir, sizeof dir) ? list_devices(dir, &count) : NULL;
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < count; i++) {
        snprintf(path, sizeof path, "%s/%s", dir, names[i]->d_name);
        if (result && read_device(path, device, apps)) {
            (*env)->SetObjectArrayElement(env, result, found++, (*env)->NewStringUTF(env, device));
        }
        free(names[i]);
    }
    free(names);
    /* unreadable files leave empty entries, which the caller skips */
    for (i = found; result && i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, ""));
    }
    return result;
}

/*
 * int installMidlet(String deviceId, String jadPath, String jarPath): copies the JAD and the JAR
 * into the applications folder of the phone whose device string holds deviceId
 * (VID_xxxx&PID_xxxx). 0 when installed, 1 when no such phone is connected, 2 when copying failed.
 */
JNIEXPORT jint JNICALL Java_com_nokia_wrt_s40_deploy_S40DeployUtil_installMidlet(JNIEnv *env, jobject self,
        jstring deviceId, jstring jadPath, jstring jarPath) {
    char dir[LINE], path[2 * LINE], device[LINE], apps[LINE];
    const char *id, *jad, *jar;
    int count = 0, i, result = 1;
    struct dirent **names;
    if (!deviceId || !jadPath || !jarPath || !devices_dir(env, dir, sizeof dir)) {
        return 1;
    }
    id = (*env)->GetStringUTFChars(env, deviceId, NULL);
    jad = (*env)->GetStringUTFChars(env, jadPath, NULL);
    jar = (*env)->GetStringUTFChars(env, jarPath, NULL);
    names = list_devices(dir, &count);
    for (i = 0; i < count; i++) {
        snprintf(path, sizeof path, "%s/%s", dir, names[i]->d_name);
        if (result == 1 && id[0] && read_device(path, device, apps) && strstr(device, id) && apps[0]) {
            /* the JAR first: the phone installs a suite once its JAD names a complete JAR */
            result = copy_file(jar, apps) && copy_file(jad, apps) ? 0 : 2;
        }
        free(names[i]);
    }
    free(names);
    (*env)->ReleaseStringUTFChars(env, deviceId, id);
    (*env)->ReleaseStringUTFChars(env, jadPath, jad);
    (*env)->ReleaseStringUTFChars(env, jarPath, jar);
    return result;
}
