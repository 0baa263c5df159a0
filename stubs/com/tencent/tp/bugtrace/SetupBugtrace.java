// Stand-in for the crash reporter's thread-stack hand-over (Bugtrace), which would pass the stacks to
// its native side: not the reporter, only the members the game calls. Each call takes the stacks and
// keeps the latest in allThreadStacks / currentThreadStack so a run can read them back.
package com.tencent.tp.bugtrace;

import java.util.Map;

public class SetupBugtrace {
    public static volatile Map<Thread, StackTraceElement[]> allThreadStacks;
    public static volatile StackTraceElement[] currentThreadStack;

    public static void SendAllThreadStackToNative() {
        allThreadStacks = Thread.getAllStackTraces();
    }

    public static void SendCurrentThreadStackToNative() {
        currentThreadStack = Thread.currentThread().getStackTrace();
    }
}
