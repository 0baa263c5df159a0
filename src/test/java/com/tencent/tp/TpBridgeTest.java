/*
 * Exercises the tp bridge classes on the plain JVM. NativeBridge forwards each call to
 * TssNativeMethodImp, whose static calls list and result fields record and steer what happens;
 * CrashCommandHandler turns command strings into reports on BugtraceAgent and stacks on
 * SetupBugtrace; BugtraceConfig parses INI text; and ReflectionHelper, ReflectUtil, TaskRecord
 * serialization and LogUtil.packInt are each checked on small inputs. The TssNativeMethodImp state
 * is static and shared, so the tests clear the list first and reset matchRate and rootkitRunning
 * to 0 when done.
 */
package com.tencent.tp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.tp.bugtrace.BugtraceAgent;
import com.tencent.tp.bugtrace.SetupBugtrace;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class TpBridgeTest {

    @Test
    public void nativeBridgeCallsReachTheLoadedLibrary() throws Exception {
        // The log and canned results are static, so they are cleared and set before the calls.
        TssNativeMethodImp.calls.clear();
        TssNativeMethodImp.matchRate = 42;
        TssNativeMethodImp.rootkitRunning = 1;
        assertEquals(42, NativeBridge.getMatchRate(7));
        assertEquals(1, NativeBridge.isRootkitRunning());
        NativeBridge.setRootkitTipState(3);
        NativeBridge.reportRuntimeInfo("info");
        NativeBridge.sendStringToServer("hello");
        NativeBridge.loadConfig("cfg");
        // Each bridge method adds one entry in call order, under the implementation's own method
        // names.
        assertEquals(Arrays.asList("hasMatchRate(7)", "isRookitRunning", "setrootkittipstate(3)",
                "onRuntimeInfo(info)", "sendStringToSvr(hello)", "loadConfig(cfg)"), TssNativeMethodImp.calls);
        TssNativeMethodImp.matchRate = 0;
        TssNativeMethodImp.rootkitRunning = 0;
    }

    @Test
    public void nativeBridgeIsANoOpWhenNoLibraryLoads() throws Exception {
        // Fresh copies of the com.tencent.tp classes, from a loader that cannot find the library.
        ClassLoader hiding = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Everything outside the tp package comes from the parent, so JUnit and JDK types
                // stay shared with this test.
                if (!name.startsWith("com.tencent.tp.")) return super.loadClass(name, resolve);
                if (name.endsWith(".TssNativeMethodImp")) throw new ClassNotFoundException(name);
                // Locking and checking findLoadedClass first keeps each name defined once, since
                // defining a class twice in one loader throws LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> c = findLoadedClass(name);
                    if (c != null) return c;
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] b = in.readAllBytes();
                        return defineClass(name, b, 0, b.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
        TssNativeMethodImp.calls.clear();
        // A matchRate of 5 would show if any call reached the real implementation; getting 0 shows
        // none did.
        TssNativeMethodImp.matchRate = 5;
        Class<?> bridge = hiding.loadClass("com.tencent.tp.NativeBridge");
        // The methods are looked up by reflection because the copied NativeBridge is a different
        // class from the one this test compiles against.
        assertEquals(0, bridge.getMethod("getMatchRate", int.class).invoke(null, 7));
        assertEquals(0, bridge.getMethod("isToastEnabled").invoke(null));
        bridge.getMethod("forceExit").invoke(null);
        bridge.getMethod("sendStringToServer", String.class).invoke(null, "x");
        // calls belongs to the parent-loaded TssNativeMethodImp, so an empty list means nothing
        // was forwarded.
        assertTrue(TssNativeMethodImp.calls.isEmpty());
        TssNativeMethodImp.matchRate = 0;
    }

    @Test
    public void crashCommandsReportAndDumpStacks() {
        CrashCommandHandler handler = new CrashCommandHandler();
        BugtraceAgent.getInstance().reports.clear();
        SetupBugtrace.allThreadStacks = null;
        SetupBugtrace.currentThreadStack = null;

        // A null command gives -1; an unknown crash command gives 0 and, as the next checks show,
        // records nothing.
        assertEquals(-1, handler.sendCmd(null));
        assertEquals(0, handler.sendCmd("crash-unknown"));
        assertTrue(BugtraceAgent.getInstance().reports.isEmpty());
        assertNull(SetupBugtrace.allThreadStacks);
        assertNull(SetupBugtrace.currentThreadStack);

        // Text between "cause:" and "stack:" becomes the cause and the rest the stack, giving
        // {"NullRef at Foo", "Foo.Bar()\nFoo.Main()"}.
        assertEquals(0, handler.sendCmd("crash-reportcsharpexception cause:NullRef at Foostack:Foo.Bar()\nFoo.Main()"));
        assertEquals(1, BugtraceAgent.getInstance().reports.size());
        assertArrayEquals(new String[] {"NullRef at Foo", "Foo.Bar()\nFoo.Main()"}, BugtraceAgent.getInstance().reports.get(0));

        assertEquals(0, handler.sendCmd("crash-setallthreadinfo"));
        assertTrue(SetupBugtrace.allThreadStacks.containsKey(Thread.currentThread()));
        assertEquals(0, handler.sendCmd("crash-setcurrentthreadinfo"));
        // The current stack is captured inside sendCmd, so its own frame appears in the text.
        assertTrue(Arrays.toString(SetupBugtrace.currentThreadStack).contains("CrashCommandHandler.sendCmd"));
    }

    /**
     * The command starts as "earlier" so tests can see whether Cmd replaced it; parseConfig must
     * return true for version 1 and false for any other.
     */
    private static BugtraceConfig config(int version, String ini) throws Exception {
        BugtraceConfig config = new BugtraceConfig();
        config.version = version;
        config.data = ini.getBytes("UTF-8");
        config.command = "earlier";
        assertEquals(version == 1, config.parseConfig());
        return config;
    }

    @Test
    public void bugtraceConfigReadsVersionOneIni() throws Exception {
        // Comment lines, CRLF endings and spaces around '=' are all accepted.
        BugtraceConfig on = config(1, "; comment\r\n[Info]\r\nEnableBugtrace = 1\r\nCmd=crash-setallthreadinfo\r\n");
        assertTrue(on.isBugtraceEnabled());
        assertEquals("crash-setallthreadinfo", on.command);

        // Keys under [Other] are ignored, and with no Cmd under [Info] the earlier command stays.
        BugtraceConfig off = config(1, "[Other]\nCmd=x\n[Info]\nEnableBugtrace=0\n");
        assertFalse(off.isBugtraceEnabled());
        assertEquals("earlier", off.command);

        // Without an EnableBugtrace key the config counts as enabled.
        assertTrue(config(1, "[Info]\nCmd=y\n").isBugtraceEnabled());

        // Version 2 is refused: not enabled, and the command is left alone.
        BugtraceConfig refused = config(2, "[Info]\nEnableBugtrace=1\nCmd=z\n");
        assertFalse(refused.isBugtraceEnabled());
        assertEquals("earlier", refused.command);
    }

    @Test
    public void reflectionHelperLoadsBySlashOrDotName() {
        assertSame(TaskRecord.class, ReflectionHelper.loadClass2("com/tencent/tp/TaskRecord"));
        assertSame(TaskRecord.class, ReflectionHelper.loadClass2("com.tencent.tp.TaskRecord"));
        // An unknown name and a null name both give null rather than throwing.
        assertNull(ReflectionHelper.loadClass2("com.tencent.tp.Missing"));
        assertNull(ReflectionHelper.loadClass2(null));
        TaskRecord record = new TaskRecord("n", "p", 1, 2, "u", "m", false, TaskRecord.TYPE_ONE);
        assertEquals("n", ReflectionHelper.invokeMethod(record, "com/tencent/tp/TaskRecord", "getName", new Class[0], new Object[0]));
        // An unknown method also gives null.
        assertNull(ReflectionHelper.invokeMethod(record, "com/tencent/tp/TaskRecord", "nothing", new Class[0], new Object[0]));
    }

    public static class Target {
        /**
         * Private fields, so the ReflectUtil calls below must read and write past access checks.
         */
        private static int count = 1;
        private String name = "a";

        public String greet(String who) {
            return name + " greets " + who;
        }

        public static int twice(int n) {
            return 2 * n;
        }
    }

    @Test
    public void reflectUtilReadsAndSetsFieldsAndCallsMethods() throws Exception {
        String cls = Target.class.getName();
        Target target = new Target();
        assertEquals("a", ReflectUtil.getFieldValue(cls, target, "name"));
        ReflectUtil.setFieldValue(cls, "name", target, "b");
        assertEquals("b greets c", ReflectUtil.invokeMethod(cls, "greet", target, new Class[] {String.class}, new Object[] {"c"}));
        ReflectUtil.setStaticFieldValue(cls, "count", 5);
        assertEquals(5, ReflectUtil.getStaticFieldValue(cls, "count"));
        assertEquals(8, ReflectUtil.invokeStaticMethod(cls, "twice", new Class[] {int.class}, new Object[] {4}));
    }

    @Test
    public void taskRecordSurvivesSerialization() throws Exception {
        TaskRecord record = new TaskRecord("n", "p", 3, 4, "u", "m", true, TaskRecord.TYPE_TWO);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(record);
        }
        TaskRecord back = (TaskRecord) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // All eight constructor values come back; offset and size return as long, hence 3L and 4L.
        assertEquals(Arrays.asList("n", "p", 3L, 4L, "u", "m", true, TaskRecord.TYPE_TWO),
                Arrays.asList(back.getName(), back.getPath(), back.getOffset(), back.getSize(), back.getUrl(),
                        back.getMd5(), back.compressed, back.getType()));
    }

    @Test
    public void packIntPutsByteFourHighest() {
        // packInt(a, b, c, d) puts d in the highest byte, then a, b and c: 1, 2, 3, 4 give
        // 0x04010203.
        assertEquals(0x04010203, LogUtil.packInt(1, 2, 3, 4));
        // Only the low 8 bits of each argument count: 0x112, 0x134, 0x156, 0x1FF give 0x12, 0x34,
        // 0x56, 0xFF, so 0xFF123456.
        assertEquals(0xFF123456, LogUtil.packInt(0x112, 0x134, 0x156, 0x1FF));
    }
}
