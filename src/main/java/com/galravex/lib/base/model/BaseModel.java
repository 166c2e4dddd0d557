package com.galravex.lib.base.model;

public abstract class BaseModel {
    /** Releases what the model holds. */
    public abstract void onDestroy();
}
