// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.rxutils;

import android.widget.Toast;

import cn.sinata.xldutils.application.BaseApplication;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * A plain subscriber owned by a RequestHelper (disposed with it): each value goes to onNext, a
 * failure shows its message as a toast.
 */
public abstract class ResultSubscriber<T> extends DisposableSubscriber<T> {

    public ResultSubscriber(RequestHelper helper) {
        if (helper != null) {
            helper.request(this);
        }
    }

    @Override
    public void onError(Throwable t) {
        String msg = t.getMessage() == null ? t.toString() : t.getMessage();
        if (BaseApplication.Companion.getInstance() != null) {
            Toast.makeText(BaseApplication.Companion.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onComplete() {
    }
}
