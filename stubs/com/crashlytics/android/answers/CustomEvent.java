// Stand-in for the Answers analytics SDK's named event (no analytics service here).
package com.crashlytics.android.answers;

public class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
