// Stand-in for the Play Core library's task listener (the Play Store app is not part of this
// project): called once a task has its result.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
