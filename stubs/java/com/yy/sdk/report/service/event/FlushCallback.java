/* Stand-in for the YY report agent SDK: told when the reported data has been flushed. */
package com.yy.sdk.report.service.event;

public interface FlushCallback {
    void onFlushEnd();
}
