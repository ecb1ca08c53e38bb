/*
 * Sends one RequestInfo on whichever thread runs it; the core starts it on a new thread for each
 * report.
 */
package cc.mirivan.android.interstitial;

import android.content.Context;

final class InfoSendTask implements Runnable {
  private RequestInfo requestInfo;
  private Context context;

  public InfoSendTask(RequestInfo requestInfo, Context context)
  {
    this.requestInfo = requestInfo;
    this.context = context;
  }

  @Override
  public final void run() {
    new RequestInfoSender().send(requestInfo, context);
  }
}
