// Stand-in for the support library's lifecycle events, under the obfuscated name the code calls.
package androidx.lifecycle;

public enum u3158gc4_2 {
    ON_PAUSE, ON_STOP
}
