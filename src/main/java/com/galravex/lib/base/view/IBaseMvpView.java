package com.galravex.lib.base.view;

/** The view side of an MVP screen. */
public interface IBaseMvpView {
}
