/*
 * Keeps the screen's view between attachView and detachView; getView is null before attach and
 * after detach, which isViewAttached checks. The two init hooks do nothing unless overridden.
 */
package com.galravex.lib.base.presenter;

import com.galravex.lib.base.view.IBaseMvpView;

public class BaseMvpPresenter<V extends IBaseMvpView> implements IBaseMvpPresenter<V> {

    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void initBeforeView() {
    }

    @Override
    public void initAfterView() {
    }

    protected V getView() {
        return view;
    }

    protected boolean isViewAttached() {
        return view != null;
    }
}
