/*
 * Stand-in for androidx.work.NetworkType (androidx.work:work-runtime): the network a work request
 * needs; the app asks for none.
 */
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED
}
