package com.valnonor.sdk.domain;

/**
 * Handed to ChargeView; nothing calls it.
 */
public interface OnChargerListener {
}
