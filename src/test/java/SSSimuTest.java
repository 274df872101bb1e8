/*
 * Drives the simulator panel through its own action and item handlers to check CSV loading (from a
 * file or over HTTP), start-command picking, path-search output and clipboard copy. The helpers
 * work in sequence: load sets the CSV path, initialises the panel and presses Load; picked then
 * replays list selections in the given order; search sets the repeat limit and three checkboxes
 * before pressing Clear and Search. Every test reads sample.csv from the working directory.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SSSimuTest {
    static SSSimuApp load(String csv) {                                 // SSSimuWin と同じ手順で作って Load
        SSSimuApp a = new SSSimuApp();
        a.setCsvFile(csv);
        a.init();
        press(a, "Load");
        return a;
    }
    static void press(SSSimuApp a, String cmd) { a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, cmd)); }
    /**
     * AWT List.select and deselect do not fire item events by themselves, so the matching
     * ItemEvent is sent by hand right after the list state changes; the handler can then read the
     * updated selection.
     */
    static void pick(SSSimuApp a, int idx, boolean on) {                // リスト項目の選択／選択解除
        if (on) a.fCmdPicker.select(idx); else a.fCmdPicker.deselect(idx);
        a.itemStateChanged(new ItemEvent(a.fCmdPicker, ItemEvent.ITEM_STATE_CHANGED, idx, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }
    static String search(SSSimuApp a, String max, boolean translate, boolean transition, boolean pruning) {
        a.fTextFieldRepeatMax.setText(max);
        a.fCheckboxTranslate.setState(translate);
        a.fCheckboxDispTransition.setState(transition);
        a.fCheckboxDoPruning.setState(pruning);
        // Clear runs before every Search so the returned text holds only this run's output, not
        // text left by an earlier search on the same panel.
        press(a, "Clear");
        press(a, "Search");
        return a.fTextAreaResult.getText();
    }
    /**
     * Indices are picked in the order given, so picked(1, 0, 2) and picked(0, 1, 2) can leave
     * different start-command lists.
     */
    static SSSimuApp picked(int... idx) {
        SSSimuApp a = load("sample.csv");
        for (int i : idx) pick(a, i, true);
        return a;
    }
    static String[] items(Choice c) {
        String[] s = new String[c.getItemCount()];
        for (int i = 0; i < s.length; i++) s[i] = c.getItem(i);
        return s;
    }

    /**
     * Scans all frames for the one with this title that is showing, takes the panel as component 0
     * of its content pane, and disposes the window so it does not outlive the test.
     */
    @Test public void startOpensWindowWithCsvPath() {
        SSSimuWin.main(new String[] { "sample.csv" });
        for (Frame f : Frame.getFrames()) {
            if (!f.getTitle().equals("侍魂 シミュレータ") || !f.isShowing()) continue;
            SSSimuApp a = (SSSimuApp)((JFrame)f).getContentPane().getComponent(0);
            assertEquals("sample.csv", a.fTextFieldCsvURI.getText());
            f.dispose();
            return;
        }
        fail("no window");
    }

    @Test public void loadFillsCommandsAndStateChoices() {
        SSSimuApp a = load("sample.csv");
        assertArrayEquals(new String[] { "ε／何もしない", "2／しゃがむ", "8／立つ", "D／武器を捨てる", "B／武器を拾う, 立ったまま" },
                          a.fCmdPicker.getItems());
        assertEquals(2, a.fStartStatePalette.getComponentCount());
        assertArrayEquals(new String[] { "立ち", "しゃがみ" }, items((Choice)a.fStartStatePalette.getComponent(0)));
        assertArrayEquals(new String[] { "武器有", "武器無" }, items((Choice)a.fStartStatePalette.getComponent(1)));
    }

    @Test public void loadFromHttp() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address; the URL below reads
        // the chosen port back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] body = Files.readAllBytes(Paths.get("sample.csv"));
        // The declared length equals the byte count, so the whole file is sent in one fixed-length
        // response.
        server.createContext("/", x -> { x.sendResponseHeaders(200, body.length); x.getResponseBody().write(body); x.close(); });
        server.start();
        try {
            SSSimuApp a = load("http://localhost:" + server.getAddress().getPort() + "/sample.csv");
            assertEquals(5, a.fCmdPicker.getItemCount());
            assertEquals("D／武器を捨てる", a.fCmdPicker.getItem(3));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test public void pickingKeepsStartCommands() {
        SSSimuApp a = picked(1, 0, 2);                                  // しゃがむ, ε, 立つ
        // Picking index 1 a second time must not add it twice, and deselecting it afterwards must
        // remove it from the start list.
        pick(a, 1, true);
        assertArrayEquals(new String[] { "2／しゃがむ", "8／立つ" }, items(a.fChoiceStartCmd));   // ε も二重登録もなし
        pick(a, 1, false);
        assertArrayEquals(new String[] { "8／立つ" }, items(a.fChoiceStartCmd));
    }

    @Test public void searchPrintsEveryPath() {
        SSSimuApp a = picked(1, 2, 3, 4);                               // スタート: しゃがむ, 立ち／武器有
        // しゃがみ からは D, B の条件 (立ち|…) が合わない
        assertEquals("＞しゃがむ＞立つ＞武器を捨てる＞武器を拾う, 立ったまま\r\n", search(a, "1", true, false, false));
        assertEquals("＞2＞8{ 立ち }＞D{ 武器無 }＞B{ 武器有 }\r\n", search(a, "1", false, true, false));
        String all = search(a, "2", false, false, false);
        // A repeat limit of 2 yields six result lines, split on the CRLF that ends each path.
        assertEquals(6, all.split("\r\n").length);
        assertFalse(all.contains("＞2＞8＞2\r\n"));
        assertTrue(search(a, "2", false, false, true).contains("＞2＞8＞2\r\n"));   // 枝刈り: 2,8 の履歴は探索済み
        ((Choice)a.fStartStatePalette.getComponent(1)).select("武器無");                 // 武器無 からは B が先
        assertEquals("＞2＞8＞B＞D\r\n", search(a, "1", false, false, false));
        assertEquals("＞2\r\n", search(a, "0", false, false, true));                    // 枝刈りの履歴にスタートコマンドの分も入る
        // An empty limit makes the search throw NumberFormatException out of the handler; the next
        // line checks that the Search button stays enabled and the result area stays visible.
        assertThrows(NumberFormatException.class, () -> search(a, "", false, false, false));
        assertTrue(a.fButtonSearch.isEnabled() && a.fTextAreaResult.isVisible());      // 数でない上限では画面はそのまま
    }

    @Test public void emptyCommandIsLeftOutOfPaths() {
        SSSimuApp a = picked(0, 1, 2, 3, 4);
        // With ε also picked, the same path is printed four times, because ε steps never appear in
        // the text.
        assertEquals("＞2＞8＞D＞B\r\n".repeat(4), search(a, "1", false, false, false));
    }

    @Test public void clearEmptiesResult() {
        SSSimuApp a = picked(1);
        press(a, "Search");
        assertNotEquals("", a.fTextAreaResult.getText());
        press(a, "Clear");
        assertEquals("", a.fTextAreaResult.getText());
    }

    @Test public void copyPutsResultOnClipboard() throws Exception {
        SSSimuApp a = picked(1, 2);
        // Copy stays disabled until a search has produced output.
        assertFalse(a.fButtonCopy.isEnabled());
        press(a, "Search");
        assertTrue(a.fButtonCopy.isEnabled());
        press(a, "Copy");
        // Reads the system clipboard, which throws HeadlessException in a headless JVM, so this
        // test needs a display.
        assertEquals(a.fTextAreaResult.getText(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}
