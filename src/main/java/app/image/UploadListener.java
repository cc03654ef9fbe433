package app.image;

import io.reactivex.rxjava3.disposables.Disposable;

/** Hears how an upload task T goes: started, progress, result R or failure. */
public interface UploadListener<T, R> {
    void onSuccess(T task, R data);

    void onFailure(T task, Throwable throwable);

    default void onUploadProgress(T task, float progress) {
    }

    default void onUploadSubscribe(Disposable disposable, T task) {
    }
}
