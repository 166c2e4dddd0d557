package com.galravex.lib.base.view;

import android.os.Bundle;

import com.galravex.lib.base.presenter.IBaseMvpPresenter;

/**
 * An MVP screen: creates its presenter, attaches itself, then runs
 * initBeforeView, setView, init and initAfterView; detaches on destroy.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseMvpActivity<P extends IBaseMvpPresenter> extends BaseActivity implements IBaseMvpView {

    protected P mPresenter;

    protected abstract P createPresenter();

    /** Sets the content view. */
    protected abstract void setView();

    /** Binds the views. */
    protected abstract void init();

    public Bundle getData() {
        return getIntent().getExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        mPresenter.attachView(this);
        mPresenter.initBeforeView();
        setView();
        init();
        mPresenter.initAfterView();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) mPresenter.detachView();
        super.onDestroy();
    }
}
