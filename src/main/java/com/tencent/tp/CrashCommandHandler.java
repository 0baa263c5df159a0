/*
 * Routes crash commands. The two thread-info commands push Java stacks to native code through
 * SetupBugtrace, and a csharp-exception report is split into cause and stack text and handed to
 * BugtraceAgent.
 */
package com.tencent.tp;

import com.tencent.tp.bugtrace.BugtraceAgent;
import com.tencent.tp.bugtrace.SetupBugtrace;

public class CrashCommandHandler extends JavaMethodBase implements ITssJavaMethod2{

	@Override
	public int sendCmd(String cmd) {
		if (null == cmd)
        {
			return -1;
        }

        // Any command that does not mention crash-reportcsharpexception returns 0, including
        // unknown commands that match neither thread-info name.
        if (!(cmd.contains("crash-reportcsharpexception")))
        {
            if (cmd.equals("crash-setallthreadinfo"))
            {
                try
                {
                	SetupBugtrace.SendAllThreadStackToNative();
                }
                catch (Exception exception)
                {
                }

            }
            else if (cmd.equals("crash-setcurrentthreadinfo"))
            {
            	SetupBugtrace.SendCurrentThreadStackToNative();
            }

			return 0;
        }
        
        int causeIndex = cmd.indexOf("cause:");
        int stackIndex = cmd.indexOf("stack:");
        // The cause is the text between "cause:" and "stack:", where 6 is the length of each
        // marker; "x cause:A stack:B" gives cause "A " and stack "B".
        String causeInfo = cmd.substring(causeIndex + 6, stackIndex);
        String stackInfo = cmd.substring(stackIndex + 6);

		BugtraceAgent.getInstance().ReportException(causeInfo, stackInfo);

		return 0;
	}

}
