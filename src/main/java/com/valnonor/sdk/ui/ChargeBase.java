/*
 * Abstract base: subclasses implement submitCharge and may use the public context field.
 */
package com.valnonor.sdk.ui;

import android.content.Context;

/**
 * 各扣款流程的基类
 */
public abstract class ChargeBase {
    public Context context;

    public abstract void submitCharge();
}
