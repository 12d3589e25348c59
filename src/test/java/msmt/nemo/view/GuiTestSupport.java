package msmt.nemo.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import msmt.model.Scenario;
import msmt.prefs.BasicInfo;

import org.jdesktop.application.Application;

/**
 * Starts the program once per test run, as its main does, with data/ as the data directory and a
 * temporary project directory, and drives its windows: runs code on the event thread, waits for
 * dialogs, answers option panes and presses buttons. The build keeps the tests' preferences apart
 * from the user's.
 */
public final class GuiTestSupport {
    private static MammalView view;
    private static File projectDir;

    private GuiTestSupport() {
    }

    /** @return the main view of the running program, started on first use */
    public static synchronized MammalView start() throws Exception {
        if (view == null) {
            BasicInfo info = new BasicInfo();
            info.setDataDir(new File("data").getAbsolutePath());
            projectDir = Files.createTempDirectory("nemo-project").toFile();
            info.setProjectDir(projectDir);
            EventQueue.invokeAndWait(() -> Application.launch(MammalApp.class, new String[0]));
            long end = System.currentTimeMillis() + 20000;
            while (view == null && System.currentTimeMillis() < end) {
                view = edt(() -> (MammalView) MammalApp.getApplication().getMainView());
                Thread.sleep(100);
            }
            edt(() -> null);
        }
        return view;
    }

    /** @return the temporary project directory */
    public static File projectDir() {
        return projectDir;
    }

    /** @return the scenario the main view holds */
    public static Scenario scene() throws Exception {
        return edt(() -> (Scenario) field(view, "scene"));
    }

    /** Runs the code on the event thread and returns its result. */
    public static <T> T edt(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Runs the code later on the event thread, for code that opens a modal dialog. */
    public static void later(Runnable code) {
        EventQueue.invokeLater(code);
    }

    /** @return the first showing window of the type, waiting up to ten seconds */
    public static <T extends Window> T waitFor(Class<T> type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            T found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing() && (type != JDialog.class || pane(w) != null)) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /**
     * Waits for an option pane, answers it and returns its message.
     *
     * @param answer the option chosen, e.g. JOptionPane.YES_OPTION or OK_OPTION
     */
    public static String answer(int answer) throws Exception {
        JDialog dlg = waitFor(JDialog.class);
        return edt(() -> {
            JOptionPane p = pane(dlg);
            String text = String.valueOf(p.getMessage());
            p.setValue(answer);
            dlg.setVisible(false);
            return text;
        });
    }

    private static JOptionPane pane(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container) {
                JOptionPane p = pane((Container) child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Presses the button with the text, on the event thread, after the current events. */
    public static void press(Container c, String text) {
        later(() -> find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** @return the first component of the type in the container that passes the test */
    public static <T extends Component> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, test);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** @return the value of a private field */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** @return the main view holding a new scenario with an event name, analyst and one-hour duration typed in */
    public static MammalView fresh() throws Exception {
        MammalView v = start();
        edt(() -> {
            v.newScenario();
            return null;
        });
        edt(() -> {
            ((JTextField) field(v, "eventName")).setText("Exercise");
            ((JTextField) field(v, "analystName")).setText("Tester");
            ((JTextField) field(v, "duration")).setText("01:00:00");
            return null;
        });
        edt(() -> null);
        return v;
    }

    /** Closes every dialog still showing and starts a new scenario, as the next test expects. */
    public static void leaveAsFound() throws Exception {
        while (true) {
            Window open = edt(() -> {
                Window last = null;
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing()) {
                        last = w;
                    }
                }
                return last;
            });
            if (open == null) {
                break;
            }
            edt(() -> {
                open.dispose();
                return null;
            });
            Thread.sleep(50);
        }
        edt(() -> {
            view.newScenario();
            return null;
        });
        edt(() -> null);
    }

    /** Waits until the condition, checked on the event thread, holds. */
    public static void until(Callable<Boolean> test) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!edt(test)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the showing file chooser, selects the files in it and approves them. */
    public static void choose(File... files) throws Exception {
        Callable<JFileChooser> showing = () -> {
            for (Window w : Window.getWindows()) {
                JFileChooser c = w.isShowing() ? find(w, JFileChooser.class, x -> true) : null;
                if (c != null) {
                    return c;
                }
            }
            return null;
        };
        until(() -> showing.call() != null);
        edt(() -> {
            JFileChooser c = showing.call();
            if (c.isMultiSelectionEnabled()) {
                c.setSelectedFiles(files);
            } else {
                c.setSelectedFile(files[0]);
            }
            c.approveSelection();
            return null;
        });
        edt(() -> null);
    }

}
