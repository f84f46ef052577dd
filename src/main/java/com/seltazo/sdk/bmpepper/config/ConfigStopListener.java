/*
 * Declares one callback, onFinished, with no arguments or result.
 */
package com.seltazo.sdk.bmpepper.config;

public abstract interface ConfigStopListener
{
    public abstract void onFinished();
}
