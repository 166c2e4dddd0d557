package com.galravex.lib.base.presenter;

import com.galravex.lib.base.view.IBaseMvpView;

public interface IBaseMvpPresenter<V extends IBaseMvpView> {
    void attachView(V view);

    void detachView();

    /** Runs before the screen sets its content view. */
    void initBeforeView();

    /** Runs after the screen has bound its views. */
    void initAfterView();
}
