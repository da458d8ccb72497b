// Stand-in for the maker's utility library (cn.sinata.xldutils), written from the app's callers.
package cn.sinata.xldutils.rxutils;

import android.widget.Toast;

import cn.sinata.xldutils.application.BaseApplication;
import cn.sinata.xldutils.data.ResultData;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Reads the server's envelope: code 200 goes to onSuccess, any other code and any failure of the
 * call itself (code -1) to onError, which shows msg as a toast when isShowToast() says so.
 */
public abstract class ResultDataSubscriber<T> extends DisposableSubscriber<ResultData<T>> {

    public static final int SUCCESS = 200;

    public ResultDataSubscriber(RequestHelper helper) {
        if (helper != null) {
            helper.request(this);
        }
    }

    public boolean isShowToast() {
        return true;
    }

    public abstract void onSuccess(String msg, T data);

    public void onError(int code, String msg) {
        if (isShowToast() && BaseApplication.Companion.getInstance() != null && msg != null && !msg.isEmpty()) {
            Toast.makeText(BaseApplication.Companion.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext(ResultData<T> result) {
        String msg = result.getMsg() == null ? "" : result.getMsg();
        if (result.getCode() == SUCCESS) {
            onSuccess(msg, result.getData());
        } else {
            onError(result.getCode(), msg);
        }
    }

    @Override
    public void onError(Throwable t) {
        onError(-1, t.getMessage() == null ? t.toString() : t.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
