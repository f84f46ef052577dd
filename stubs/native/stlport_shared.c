/*
 * Stand-in for libstlport_shared, the STLport C++ runtime that Java2CCrypt
 * loads before libseltazo on Android. It cannot be had here and libseltazo
 * (plain C) needs nothing from it, so this library is empty: it only lets
 * System.loadLibrary("stlport_shared") succeed.
 */
