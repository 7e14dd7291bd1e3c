// Stand-in for the Facebook SDK's callback manager (a sign-in service that is not part of this
// project): turns the result of a screen it was told was started into the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {
    public static final String EXTRA_ERROR = "com.facebook.extra.ERROR";

    private final Map<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();
    private final Set<Integer> started = new HashSet<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback,
            Function<Intent, T> toResult) {
        handlers.put(requestCode, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else {
                T result;
                try {
                    result = toResult.apply(data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    public void started(int requestCode) {
        started.add(requestCode);
    }

    // Each started screen is answered once; other request codes and repeats are ignored.
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> handler = handlers.get(requestCode);
        if (handler == null || !started.remove(requestCode)) {
            return false;
        }
        handler.accept(resultCode, data);
        return true;
    }
}
