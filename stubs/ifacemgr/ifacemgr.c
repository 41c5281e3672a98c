/*
 * Stand-in for libifacemgr, the native device-information library of
 * ObviZa.IFUtils (built by stubs/ifacemgr/build.sh into home/lib). It answers
 * from this machine: the interfaces and their IPv4 addresses (getifaddrs), the
 * wireless mode and ESSID through the Linux wireless-extensions ioctls, the
 * power supply from /sys/class/power_supply, and the interface that the
 * kernel's routing picks for an address.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <dirent.h>
#include <ifaddrs.h>
#include <net/if.h>          /* before linux/wireless.h, which would bring linux/if.h */
#include <linux/wireless.h>
#include <netinet/in.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <unistd.h>

/* the modes and the slots of getACInfo that IFUtils names */
#define ADHOC 1
#define INFRABASED 2
#define INFRABASED_WIRED 3
#define ACLINE_STATUS 3
#define BATTERY_PERC 6
#define BATTERY_TIME 7
#define USING_MINUTES 8
#define AC_SLOTS 9

#define MAX_IFS 64

/* Names and IPv4 addresses of the interfaces that have one; returns their number. */
static int ipv4_ifs(char names[][IFNAMSIZ], char addrs[][INET_ADDRSTRLEN])
{
    struct ifaddrs *list, *ifa;
    int n = 0;

    if (getifaddrs(&list) != 0)
        return 0;
    for (ifa = list; ifa != NULL && n < MAX_IFS; ifa = ifa->ifa_next) {
        if (ifa->ifa_addr == NULL || ifa->ifa_addr->sa_family != AF_INET)
            continue;
        snprintf(names[n], IFNAMSIZ, "%s", ifa->ifa_name);
        inet_ntop(AF_INET, &((struct sockaddr_in *) ifa->ifa_addr)->sin_addr,
                  addrs[n], INET_ADDRSTRLEN);
        n++;
    }
    freeifaddrs(list);
    return n;
}

/* Mode of the interface; essid (IW_ESSID_MAX_SIZE + 1 bytes) is left empty unless it is wireless. */
static int wireless_info(const char *name, char *essid)
{
    struct iwreq req;
    int mode = INFRABASED_WIRED;
    int s = socket(AF_INET, SOCK_DGRAM, 0);

    memset(essid, 0, IW_ESSID_MAX_SIZE + 1);
    if (s < 0)
        return mode;
    memset(&req, 0, sizeof req);
    snprintf(req.ifr_name, IFNAMSIZ, "%s", name);
    if (ioctl(s, SIOCGIWNAME, &req) == 0) {
        mode = INFRABASED;
        if (ioctl(s, SIOCGIWMODE, &req) == 0 && req.u.mode == IW_MODE_ADHOC)
            mode = ADHOC;
        req.u.essid.pointer = essid;
        req.u.essid.length = IW_ESSID_MAX_SIZE;
        ioctl(s, SIOCGIWESSID, &req);
    }
    close(s);
    return mode;
}

JNIEXPORT jobjectArray JNICALL Java_ObviZa_IFUtils_getIFAddrs(JNIEnv *env, jobject self)
{
    char names[MAX_IFS][IFNAMSIZ], addrs[MAX_IFS][INET_ADDRSTRLEN];
    int i, n = ipv4_ifs(names, addrs);
    jobjectArray result = (*env)->NewObjectArray(env, n,
            (*env)->FindClass(env, "java/lang/String"), NULL);

    for (i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, addrs[i]));
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_ObviZa_IFUtils_getNetworkIFInfo(JNIEnv *env, jobject self)
{
    char names[MAX_IFS][IFNAMSIZ], addrs[MAX_IFS][INET_ADDRSTRLEN];
    char essid[IW_ESSID_MAX_SIZE + 1];
    int i, mode, n = ipv4_ifs(names, addrs);
    jclass descr = (*env)->FindClass(env, "ObviZa/NetworkIFDescr");
    jmethodID init = (*env)->GetMethodID(env, descr, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;)V");
    jobjectArray result = (*env)->NewObjectArray(env, n, descr, NULL);

    for (i = 0; i < n; i++) {
        mode = wireless_info(names[i], essid);
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewObject(env, descr, init,
                (*env)->NewStringUTF(env, names[i]), (*env)->NewStringUTF(env, addrs[i]),
                mode, (*env)->NewStringUTF(env, essid)));
    }
    return result;
}

/* First line of /sys/class/power_supply/<supply>/<file> into buf; 0 when there is none. */
static int read_supply(const char *supply, const char *file, char *buf, int size)
{
    char path[512];
    FILE *f;
    int ok;

    snprintf(path, sizeof path, "/sys/class/power_supply/%s/%s", supply, file);
    if ((f = fopen(path, "r")) == NULL)
        return 0;
    ok = fgets(buf, size, f) != NULL;
    fclose(f);
    buf[strcspn(buf, "\n")] = 0;
    return ok;
}

/* The nine slots, -1 where the machine does not tell. */
JNIEXPORT jintArray JNICALL Java_ObviZa_IFUtils_getACInfo(JNIEnv *env, jobject self)
{
    jint info[AC_SLOTS];
    char buf[64];
    DIR *dir = opendir("/sys/class/power_supply");
    struct dirent *e;
    jintArray result = (*env)->NewIntArray(env, AC_SLOTS);
    int i;

    for (i = 0; i < AC_SLOTS; i++)
        info[i] = -1;
    while (dir != NULL && (e = readdir(dir)) != NULL) {
        if (e->d_name[0] == '.' || !read_supply(e->d_name, "type", buf, sizeof buf))
            continue;
        if (strcmp(buf, "Mains") == 0 && read_supply(e->d_name, "online", buf, sizeof buf))
            info[ACLINE_STATUS] = atoi(buf);
        if (strcmp(buf, "Battery") == 0) {
            if (read_supply(e->d_name, "capacity", buf, sizeof buf))
                info[BATTERY_PERC] = atoi(buf);
            if (read_supply(e->d_name, "time_to_empty_now", buf, sizeof buf)) {
                info[BATTERY_TIME] = atoi(buf) / 60;
                info[USING_MINUTES] = 1;
            }
        }
    }
    if (dir != NULL)
        closedir(dir);
    (*env)->SetIntArrayRegion(env, result, 0, AC_SLOTS, info);
    return result;
}

JNIEXPORT void JNICALL Java_ObviZa_IFUtils_iwconfig2(JNIEnv *env, jobject self)
{
    struct if_nameindex *ifs = if_nameindex(), *i;
    char essid[IW_ESSID_MAX_SIZE + 1];
    int mode;

    for (i = ifs; i != NULL && i->if_name != NULL; i++) {
        mode = wireless_info(i->if_name, essid);
        if (mode == INFRABASED_WIRED)
            printf("%s\tno wireless extensions.\n", i->if_name);
        else
            printf("%s\tESSID:\"%s\"  Mode:%s\n", i->if_name, essid,
                   mode == ADHOC ? "Ad-Hoc" : "Managed");
    }
    fflush(stdout);
    if (ifs != NULL)
        if_freenameindex(ifs);
}

/* Index of the interface whose address the kernel picks as source towards destAddr; -1 when there is no route. */
JNIEXPORT jint JNICALL Java_ObviZa_IFUtils_iproute(JNIEnv *env, jobject self, jstring destAddr)
{
    char names[MAX_IFS][IFNAMSIZ], addrs[MAX_IFS][INET_ADDRSTRLEN], src[INET_ADDRSTRLEN];
    struct sockaddr_in to, local;
    socklen_t len = sizeof local;
    const char *dest = (*env)->GetStringUTFChars(env, destAddr, NULL);
    int i, n, s, index = -1;

    memset(&to, 0, sizeof to);
    to.sin_family = AF_INET;
    to.sin_port = htons(9);
    if (inet_pton(AF_INET, dest, &to.sin_addr) == 1 && (s = socket(AF_INET, SOCK_DGRAM, 0)) >= 0) {
        if (connect(s, (struct sockaddr *) &to, sizeof to) == 0
                && getsockname(s, (struct sockaddr *) &local, &len) == 0) {
            inet_ntop(AF_INET, &local.sin_addr, src, sizeof src);
            n = ipv4_ifs(names, addrs);
            for (i = 0; i < n && index == -1; i++)
                if (strcmp(addrs[i], src) == 0)
                    index = if_nametoindex(names[i]);
        }
        close(s);
    }
    (*env)->ReleaseStringUTFChars(env, destAddr, dest);
    return index;
}
