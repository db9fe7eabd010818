// Stand-in for Crashlytics, the crash-report kit passed to Fabric.with in
// SecretTextApplication.onCreate: it is not served here. An empty class.
package com.crashlytics.android;

public class Crashlytics {
}
