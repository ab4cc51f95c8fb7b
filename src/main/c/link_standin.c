/*
 * STAND-IN for Ableton Link. The real Link SDK (a C++ peer-to-peer tempo session over the local
 * network) is not part of this build, so there is never a peer: the session holds no one and
 * enabling it joins nothing. Only the two calls MainServiceJniBridge declares are answered.
 */
#include <jni.h>

static int linkEnabled;

JNIEXPORT jint JNICALL Java_com_fendebex_pulse_services_MainServiceJniBridge_nativeNumPeersConnectedToLinkSession(JNIEnv *env,
                                                                                                                jclass c) {
    (void) env; (void) c;
    return 0;
}

JNIEXPORT void JNICALL Java_com_fendebex_pulse_services_MainServiceJniBridge_nativeEnableAbletonLink(JNIEnv *env, jclass c,
                                                                                                   jboolean connect) {
    (void) env; (void) c;
    linkEnabled = connect;
}
