// Stand-in for the game's native engine library: the code behind every native method of
// com.tencent.gles.GLThread, com.tencent.wtlogin.WTLoginInterface, com.tencent.jni.Audio and
// com.tencent.jni.MultiTalk. It is not the engine. Under Robolectric, which instruments those
// packages (src/test/resources/robolectric.properties), the shadows beside this file answer the
// native calls and record each one here, so that a run can print what the engine was told.
package nativeengine;

import java.util.ArrayList;
import java.util.List;

public final class NativeEngine {
    /** One call into the engine: the native method's name and its arguments. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(show(args[i]));
            }
            return sb.append(')').toString();
        }

        private static String show(Object arg) {
            if (arg instanceof byte[]) {
                byte[] bytes = (byte[]) arg;
                StringBuilder hex = new StringBuilder("byte[" + bytes.length + "]");
                for (int i = 0; i < Math.min(bytes.length, 16); i++) {
                    hex.append(i == 0 ? " " : "").append(String.format("%02x", bytes[i]));
                }
                return hex.append(bytes.length > 16 ? ".." : "").toString();
            }
            if (arg instanceof String[]) return String.join("|", (String[]) arg);
            return arg instanceof String ? "\"" + arg + "\"" : String.valueOf(arg);
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    /** The JNIInterface that GLThread.ufoInit handed to the engine, or null before that. */
    static Object jniInterface;

    private NativeEngine() {
    }

    static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    /** Every call so far, oldest first. */
    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The newest call of that name, or null. */
    public static synchronized Call last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) return calls.get(i);
        }
        return null;
    }

    public static synchronized void clear() {
        calls.clear();
        jniInterface = null;
    }
}
