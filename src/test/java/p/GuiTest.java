/*
 * Drives the real window opened by Sys.main and answers its file choosers and message dialogs from
 * the test thread. Each test gets a fresh window in start, and close disposes every window
 * afterwards. The helpers press buttons on the event thread, poll with await and find until the
 * expected dialog is showing, then answer it through invokeAndWait.
 */
package p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sys.mainから起動した本物の画面を操作し、ダイアログにはテストから答える
 */
public class GuiTest {

    /**
     * Each test gets its own directory, which is removed after the test, so written files never
     * carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Gui gui;

    @Before
    public void start() throws Exception {
        // 前のテストで選んだ入力を持ち越さない
        Gui.file1 = null;
        Sys.main(new String[0]);
        // Keeps the last showing frame, and the cast assumes it is a Gui; if none is showing, gui
        // stays null and every test fails.
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing()) {
                gui = (Gui) f;
            }
        }
    }

    @After
    public void close() {
        // Disposing leftover dialogs too keeps a later find from picking up a stale chooser or
        // message.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void 起動直後に部品が表示される() {
        assertEquals("Pくん", gui.getTitle());
        for (JComponent c : new JComponent[] { gui.path, gui.browse, gui.make }) {
            assertTrue(c.isShowing() && c.getWidth() > 0 && c.getHeight() > 0);
        }
        assertFalse(gui.path.isEditable());
    }

    @Test
    public void BROWSEで選んだパスか未選択を表示する() throws Exception {
        File in = tmp.newFile("in.txt");
        choose(gui.browse, in);
        assertEquals(in.getAbsolutePath(), gui.path.getText());

        // Cancelling the chooser replaces the earlier path with the placeholder text.
        choose(gui.browse, null);
        assertEquals("Files not Selected", gui.path.getText());
    }

    @Test
    public void 入力なしのDOは警告だけ出す() throws Exception {
        press(gui.make);
        assertEquals("入力ファイルを指定してください", answer());
        // Checked right after the warning closes: no chooser is showing, so DO stopped before
        // asking where to write.
        assertNull(find(JFileChooser.class));
    }

    @Test
    public void DOで変換しtxtを付けて書き出す() throws Exception {
        File in = tmp.newFile("in.txt");
        Files.write(in.toPath(), ("「こんにちは」\n地の文――続き\n「あ――い――う」\n終わり――\n")
                .getBytes(StandardCharsets.UTF_8));
        choose(gui.browse, in);

        // 接尾辞のない名前には.txtが付く
        File out = new File(tmp.getRoot(), "out");
        choose(gui.make, out);
        File written = new File(tmp.getRoot(), "out.txt");
        assertEquals(written.getAbsolutePath() + "に出力しました。", answer());
        // Only the suffixed name is created, not the name that was typed.
        assertFalse(out.exists());
        // Expected output: each input line becomes a paragraph, lines beginning with 「 here get
        // class conv, and each ―― is wrapped in a span, so 地の文――続き becomes <p>地の文 + dash + 続き</p>;
        // lines are joined with the platform separator and no trailing one.
        String dash = "<span class=\"dash\">――</span>";
        assertEquals(String.join(System.lineSeparator(),
                "<p class=\"conv\">「こんにちは」</p>",
                "<p>地の文" + dash + "続き</p>",
                "<p class=\"conv\">「あ" + dash + "い" + dash + "う」</p>",
                "<p>終わり" + dash + "</p>"),
                new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));

        // .txtで終わる名前はそのまま
        File kept = new File(tmp.getRoot(), "kept.txt");
        choose(gui.make, kept);
        assertEquals(kept.getAbsolutePath() + "に出力しました。", answer());
        assertFalse(new File(tmp.getRoot(), "kept.txt.txt").exists());

        // 書き出せなければ失敗を知らせる
        choose(gui.make, new File(tmp.getRoot(), "none/out"));
        // The none directory does not exist, so the write fails.
        assertEquals("出力に失敗しました", answer());
    }

    // ボタンを押し、開いたファイルチューザーでfileを選ぶ(nullなら取り消す)
    void choose(JButton button, File file) throws Exception {
        press(button);
        // The chooser opens asynchronously after press, so it is polled for.
        JFileChooser jf = await(() -> find(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            if (file == null) {
                jf.cancelSelection();
            } else {
                jf.setSelectedFile(file);
                jf.approveSelection();
            }
        });
        // ボタンの処理が終わる(または次のダイアログが出る)まで待つ
        SwingUtilities.invokeAndWait(() -> {
        });
    }

    // モーダルダイアログで止まってもよいようにイベントスレッドで押す
    void press(JButton button) {
        // invokeLater instead of invokeAndWait, because doClick can block inside a modal dialog
        // and invokeAndWait would then hang the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    // 出たメッセージを読んで閉じる
    String answer() throws Exception {
        JOptionPane op = await(() -> find(JOptionPane.class));
        Object message = op.getMessage();
        // Setting the value closes the option pane's dialog; a JLabel message yields its text, and
        // any other message yields toString.
        SwingUtilities.invokeAndWait(() -> op.setValue(JOptionPane.OK_OPTION));
        return message instanceof JLabel ? ((JLabel) message).getText() : message.toString();
    }

    // 表示中のウィンドウからtypeの部品を探す
    static <T> T find(Class<T> type) {
        // Returns the first match in depth-first order across showing windows, or null when none
        // matches.
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                T found = find(type, w);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(Class<T> type, Component c) {
        // The component itself is checked before its children, so an outer match wins.
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // nullでない値が返るまで待つ
    static <T> T await(Callable<T> probe) throws Exception {
        // 200 tries with 50 ms sleeps give about ten seconds before the AssertionError, and an
        // exception from the probe stops the wait at once.
        for (int i = 0; i < 200; i++) {
            T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
