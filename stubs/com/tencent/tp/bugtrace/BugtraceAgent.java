// Stand-in for the crash reporter's agent (Bugtrace), which would send reported exceptions to the
// crash server: not the reporter, only the members the game calls. Each report is kept in reports so a
// run can read it back.
package com.tencent.tp.bugtrace;

import java.util.ArrayList;
import java.util.List;

public class BugtraceAgent {
    private static final BugtraceAgent instance = new BugtraceAgent();

    /** Every reported exception as {cause, stack}, oldest first. */
    public final List<String[]> reports = new ArrayList<>();

    public static BugtraceAgent getInstance() {
        return instance;
    }

    public void ReportException(String cause, String stack) {
        synchronized (reports) {
            reports.add(new String[] {cause, stack});
        }
    }
}
