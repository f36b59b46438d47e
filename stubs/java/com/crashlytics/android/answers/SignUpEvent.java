// Stand-in for Crashlytics Answers' SignUpEvent, which no registry serves.
package com.crashlytics.android.answers;

public class SignUpEvent {
}
