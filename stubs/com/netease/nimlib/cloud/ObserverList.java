// Part of the stand-in for NetEase NIM SDK (网易云信): the observers registered through one
// *Observe service call; events reach them on the main thread.
package com.netease.nimlib.cloud;

import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObserverList<T> {
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<Observer<T>>();

    public void register(Observer<T> observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void notify(final T event) {
        if (observers.isEmpty()) {
            return;
        }
        NimCloud.post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> o : observers) {
                    o.onEvent(event);
                }
            }
        });
    }
}
