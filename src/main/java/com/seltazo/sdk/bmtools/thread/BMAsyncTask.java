/*
 * Adds nothing to Android's AsyncTask; subclasses implement its callbacks themselves.
 */
package com.seltazo.sdk.bmtools.thread;

import android.os.AsyncTask;

public abstract class BMAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

}
