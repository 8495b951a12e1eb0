// Stand-in for CWAC's AsyncTaskEx, which no registry here serves: android.os.AsyncTask does that work.
package com.commonsware.cwac.task;

import android.os.AsyncTask;

public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
