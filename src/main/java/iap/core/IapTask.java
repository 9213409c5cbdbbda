/*
 * Base for billing work whose call() value reaches a ResultCallback, paired with SUCCESS_RESULT on
 * success or with the IapException's result and null on failure.
 */
package iap.core;

import com.cynovio.android.iap.IapException;

import java.util.concurrent.Callable;

import callback.ResultCallback;

public abstract class IapTask implements Callable {

    public void dispatch(ResultCallback callback) {
        try {
            callback.accept(IapErrors.SUCCESS_RESULT, call());
        } catch (IapException e) {
            callback.accept(e.getResult(), null);
        }
    }

    @Override
    abstract public Object call() throws IapException;

}
