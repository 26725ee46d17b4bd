// Stand-in for the leak-watching library the app's fragments report to: it watches nothing.
package com.leaks.watch;

public interface ActivityCallbacks {

    void watch(Object watchedReference);
}
