/*
 * Frees cache by deleting files under the external cache dir and clearing the request database,
 * with a loading dialog shown while it runs. clearCache hands the database clear to ThreadOffice.
 * It then streams the listed files on that same executor, deletes each one that exists and
 * subtracts its length from cacheSize. Each step yields the formatted remaining size, but the
 * subscriber ignores it, so only completion matters. On completion the dialog shows "已清理" and
 * closes about a second later. cacheSize is only subtracted from and clamped at zero, so it must
 * hold the total beforehand for the figures to mean anything.
 */
package app.card.factory;

import android.app.Activity;
import android.app.Dialog;

import com.dubmic.basic.http.dao.RequestDatabase;
import com.dubmic.basic.utils.ThreadOffice;

import app.consult.dialog.LoadingDialog2;
import app.core.consult.prefs.FileLister;
import app.core.consult.prefs.SizeFormatter;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

/**
 * 缓存清理器
 */
public class CacheCleaner {

    /**
     * 缓存大小
     */
    public long cacheSize;

    public void clearCache(Activity activity, CompositeDisposable disposable, LoadingDialog2 loadingDialog) {
        // The dialog is shown before any work starts, and only doOnComplete closes it.
        loadingDialog.show();
        // The database clear runs on its own and is not awaited before the success message.
        ThreadOffice.getDefault().submit(() -> RequestDatabase.clear(activity));
        disposable.add(
                Observable.fromIterable(
                        new FileLister().listFiles(activity.getExternalCacheDir(), false)
                )
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadOffice.getDefault()))
                        .filter(optional -> {
                            // Empty entries and files that no longer exist are skipped.
                            if (optional.isEmpty()) {
                                return false;
                            }
                            return optional.get().exists();
                        })
                        .map(optional -> {
                            // Directories count as 0 bytes. For example, cacheSize 5000 minus a
                            // deleted 2000-byte file gives 3000. A failed delete leaves cacheSize
                            // unchanged.
                            long size = optional.get().isDirectory() ? 0 : optional.get().length();
                            if (optional.get().delete()) {
                                cacheSize -= size;
                                // Clamping keeps the shown size from going negative when more is
                                // deleted than was recorded.
                                if (cacheSize <= 0) {
                                    cacheSize = 0;
                                }
                            }
                            SizeFormatter.FormattedSize structure = SizeFormatter.format(cacheSize);
                            return structure.value + structure.unit;
                        })
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .map(CacheCleaner::passThrough)
                        .doOnComplete(() -> {
                            loadingDialog.showSuccess("已清理");
                            dismissAfterDelay(loadingDialog);
                        })
                        .subscribe(Functions.emptyConsumer(), Throwable::printStackTrace)
        );
    }

    /**
     * 原样返回格式化后的缓存大小
     */
    public static String passThrough(String size) throws Throwable {
        return size;
    }

    /**
     * 延迟隐藏加载框
     */
    private void dismissAfterDelay(Dialog dialog) {
        // Emits 0 at once and 1 after one second, then completes, so the dialog closes about one
        // second after success.
        Observable.intervalRange(0, 2, 0, 1, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (dialog == null) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });
    }
}
