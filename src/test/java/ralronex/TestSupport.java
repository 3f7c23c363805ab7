package ralronex;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

/** Shared by the tests: runs code on the event thread and reaches the games' private state. */
final class TestSupport {

    interface Body { void run() throws Exception; }

    private TestSupport() {}

    /**
     * The game timers tick on the event thread, so a body run there is never interleaved with a
     * gravity step.
     */
    static void onEdt(Body body) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try { body.run(); }
                catch (Exception e) { throw new IllegalStateException(e); }
            });
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof IllegalStateException && cause.getCause() != null ? cause.getCause() : cause;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String field) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    static void set(Object owner, String field, Object value) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }

    static Object call(Object owner, String method) throws ReflectiveOperationException {
        Method m = owner.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(owner);
    }

    static void press(KeyListener panel, int keyCode) {
        panel.keyPressed(new KeyEvent((Component) panel, KeyEvent.KEY_PRESSED, 0, 0, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }
}
