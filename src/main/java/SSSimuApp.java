/*
 * Simulates a state machine that is described by a CSV table, and lists every command sequence the
 * search can reach. Load reads the table into SimulationData. Row 0 is a header of state-column
 * names and every later row is a command. Load then rebuilds the multi-select command list, builds
 * one state Choice per "/"-separated header group, and clears the start-command Choice. Search
 * reads the chosen start command, branch commands and starting states and gives a fresh
 * SearchConfig to the shared Simulator, which grows a SearchNode tree depth-first. A
 * TextDisplayVisitor then appends one line per leaf to the result area. Load must run before
 * commands are selected or a search starts, because it creates the start-command table that both
 * steps read.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import jp.ac.wakhok.tomoharu.csv.CSVLine;
import jp.ac.wakhok.tomoharu.csv.CSVTokenizer;

/**
 * The applet listens to its own widgets: item events from the command list feed the start-command
 * Choice, and button clicks are told apart by their label in actionPerformed.
 */
public class SSSimuApp extends JApplet implements ItemListener, ActionListener, ClipboardOwner {
    /**
     * The desktop launcher calls this before init; a non-null value here makes init skip the
     * applet-parameter lookup.
     */
    public void setCsvFile(String s) { fCsvFile = s; }                                                                  // setCsvFile
    public void init() {
        try {
            UIManager.LookAndFeelInfo l[] = UIManager.getInstalledLookAndFeels();
            // Takes the first installed look and feel whose class name contains lowercase
            // "windows"; if none matches the default stays, and any failure is only printed.
            for (int i = 0; i < l.length; i++)
                if (l[i].getClassName().indexOf("windows") != -1) {
                    UIManager.setLookAndFeel(l[i].getClassName());
                    break;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));          // コントールパネル

        fCmdPicker = new CmdPicker(this);                                                       // コマンド選択
        fCmdPicker.addItemListener(this);
        Container p1 = new Panel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
        // The controls column sits on the left, and the glue pushes the command list to the right
        // edge.
        Container b = Box.createHorizontalBox();
        b.add(p1);
        b.add(Box.createGlue());
        b.add(fCmdPicker);
        getContentPane().add(b);

        Container p11 = new Panel();
        // Path priority: a value set through setCsvFile, else the csvuri applet parameter, else an
        // empty string; nothing is loaded until Load is pressed.
        if (fCsvFile == null) {
            fCsvFile = getParameter("csvuri");
            if (fCsvFile == null) {
                fCsvFile = "";
            }
        }
        fTextFieldCsvURI = new TextField(fCsvFile, 32);                                         // 入力ＣＳＶ
        fButtonGetCsv = new Button("Load");
        fButtonGetCsv.addActionListener(this);
        p11.add(new Label("CSV ファイル: "));
        p11.add(fTextFieldCsvURI);
        p11.add(fButtonGetCsv);
        p1.add(p11);

        fStartStatePalette = new StartStatePalette(this);                                       // スタート状態

        p1.add(fStartStatePalette);

        Container p12 = new Panel();
        fCheckboxDoPruning = new Checkbox("枝刈り", false);                                     // 枝刈り
        fCheckboxTranslate = new Checkbox("翻訳", true);                                        // 翻訳
        fCheckboxDispTransition = new Checkbox("遷移表示", false);                                        // 遷移表示
        // Parsed again on each Search; it caps how often one command may occur on a single path,
        // as checked by checkSearched.
        fTextFieldRepeatMax = new TextField("1", 4);                                            // 繰り返し回数
        p12.add(fCheckboxDoPruning);
        p12.add(fCheckboxTranslate);
        p12.add(fCheckboxDispTransition);
        p12.add(new Label("遷移数制限: "));
        p12.add(fTextFieldRepeatMax);
        p1.add(p12);

        Container p13 = new Panel();                                                            // スタートコマンドの選択
        fChoiceStartCmd = new Choice();
        p13.add(new Label("スタートコマンド: "));
        p13.add(fChoiceStartCmd);
        p1.add(p13);

        Container p14 = new Panel();                                                            // 検索実行ボタン
        fButtonClear  = new Button("Clear");
        fButtonSearch = new Button("Search");
        fButtonCopy   = new Button("Copy");
        // Stays disabled until the first search completes.
        fButtonCopy.setEnabled(false);

        p14.add(fButtonClear);
        p14.add(fButtonSearch);
        p14.add(fButtonCopy);

        // A button's action command defaults to its label, which is the text actionPerformed
        // compares against.
        fButtonClear .addActionListener(this);
        fButtonSearch.addActionListener(this);
        fButtonCopy  .addActionListener(this);
        p1 .add(p14);

        // Search results are appended here, so earlier output remains until Clear is pressed.
        fTextAreaResult = new TextArea(8, 40);                                                  // 検索結果表示
        getContentPane().add(fTextAreaResult);
        validate();
        setVisible(true);
    }                                                                                                                   // メインウィンドウ初期化

    /**
     * Each call replaces the whole model: the table, the command list, the state Choices, the
     * start-command table and the start-command Choice.
     */
    public void load(String fn) {
        fSimulationData.load(fn);                                                                                       // ＣＳＶ読み込み
        fCmdPicker.setCmds(fSimulationData);                                                                            // コマンド選択リストを初期化
        fStartStatePalette.createUI(fSimulationData.getHeader());                                                        // スタートシミュレーションパターンの選択肢
        // A fresh table ensures labels from a previous file can't map to row numbers of the new
        // one.
        fHashStartCmd = new Hashtable();                                                                                // スタートコマンドの履歴管理用ハッシュテーブル
        fChoiceStartCmd.removeAll();
    }

    public void itemStateChanged(ItemEvent ie) {                                                                        // ユーザが項目を選択した
        // For java.awt.List the item is the Integer position in the list, and position 0 shows CSV
        // row 1 because setCmds starts at row 1, hence idx+1 below.
        int idx = (int)ie.getItem();                                                                                    // 選択されたのはどの項目か
        String cmd = fSimulationData.getCmd(idx+1);
        // The key is built the same way as the list entry text, so one label names the same row in
        // the list, the Choice and the table.
        String s = cmd + "／" + fSimulationData.getCmdTranslation(idx+1);
        if (ie.getStateChange() == ItemEvent.SELECTED) {                                                                // コマンドのリスト項目が選択された
            // Rows whose command is "ε" are never offered as start commands, and a repeated
            // selection is ignored so each label appears only once in the Choice.
            if (cmd.equals("ε") || fHashStartCmd.containsKey(s)) {                                                      // ε または コマンドがすでに選択済みなら何もしない
            }
            else {
                fHashStartCmd.put(s, new Integer(idx+1));                                                               // コマンド記号から配列の添字へのマッピング
                fChoiceStartCmd.add(s);
                validate();
            }
        }
        else
        if (ie.getStateChange() == ItemEvent.DESELECTED) {                                                              // コマンドのリスト項目が選択解除された
            // The Choice entry is removed only when the label was in the table, so deselecting an
            // "ε" row changes nothing.
            if (fHashStartCmd.remove(s) != null) {
                fChoiceStartCmd.remove(s);
            }
        }
    }
    /**
     * Multi-select list of CSV rows 1 to size-1; its selected positions become the branch commands
     * a search may apply after the start command.
     */
    public static class CmdPicker extends List {                                                                        // 枝分かれする可能性のあるコマンドを選択する
        List fCmdList;
        public CmdPicker(SSSimuApp a) {
            // Shows 10 visible rows and allows multiple selection.
            super(10, true);
        }

        public void setCmds(SimulationData simdata) {                                                                   // パターンを取り込む

            // The list is hidden while its entries are replaced and shown again afterwards;
            // removeAll also drops any earlier selection.
            setVisible(false);
            removeAll();
            // Row 0 is the header, so the loop starts at 1, and the entry at position p always
            // stands for row p+1.
            for (int i = 1; i < simdata.size(); i++) {                                                                  // コマンドをパターンから読み込む
                add(simdata.getCmd(i) + "／" + simdata.getCmdTranslation(i));
            }
            setVisible(true);
        }
    }                                                                                                                   // 枝分かれコマンドの選択用リストの作成

    public void actionPerformed(ActionEvent ae) {                                                                       // ボタンが押された
        if (ae.getActionCommand().equals("Load")) {                                                                     // CSVファイルの変更
            load(fTextFieldCsvURI.getText());
        }
        else
        if (ae.getActionCommand().equals("Clear")) {                                                                    // 結果のクリア
            fTextAreaResult.setText("");
        }
        else
        if (ae.getActionCommand().equals("Copy")) {                                                                     // クリップボードにコピー
            Toolkit tk = getToolkit();
            Clipboard cb = tk.getSystemClipboard();
            // The applet registers as clipboard owner; its lostOwnership does nothing.
            cb.setContents(new StringSelection(fTextAreaResult.getText()), this);
        }
        else
        if (ae.getActionCommand().equals("Search")) {                                                                   // 実行
            // Maps the selected Choice label to its CSV row number; a label with no mapping ends
            // the handler before any widget is touched.
            Integer istartcmd = (Integer)fHashStartCmd.get(fChoiceStartCmd.getSelectedItem());                          // スタートコマンドを読み取る
            if (istartcmd == null) return;
            // A non-numeric limit throws here, before any button is disabled.
            int nRepeatMax = Integer.parseInt(fTextFieldRepeatMax.getText());                                           // 枝分かれコマンドの繰り返し回数の上限
            // Clear and Search are disabled and the result area is hidden while the tree is built;
            // all are restored after output is written.
            fButtonClear.setEnabled(false);
            fButtonSearch.setEnabled(false);
            fTextAreaResult.setVisible(false);

            int cmdIndex = istartcmd.intValue();                                                                        // スタートコマンドの添字
            int[] icmds = fCmdPicker.getSelectedIndexes();                                                              // 枝分かれコマンドを読み取る
            // Converts list positions into CSV row numbers, e.g. positions {0, 2} become rows {1,
            // 3}.
            for (int i = 0; i < icmds.length; i++) icmds[i]++;
            boolean bdopruning = fCheckboxDoPruning.getState();                                                         // 枝刈りの実行ON/OFF
            // Holds one state per palette Choice, in palette order; this order is the position
            // order of every node's states array.
            String []states = new String[fStartStatePalette.getComponentCount()];
            for (int i = 0; i < fStartStatePalette.getComponentCount(); i++) {
                states[i] = ((Choice)fStartStatePalette.getComponents()[i]).getSelectedItem();
            }
            // A new config also makes the Simulator rebuild its column map and, with pruning on,
            // start an empty set of finished histories.
            fSimulator.setSearchConfig(new SearchConfig(fSimulationData, nRepeatMax, icmds, bdopruning));

            // The root has null states and cmdidx 0 and is never printed; the start command's node
            // is its only possible child.
            SearchNode startNode = new SearchNode();
            // The states array is handed over: search stores it in the start node and then updates
            // it in place.
            fSimulator.search(states, cmdIndex, startNode);

            boolean bTranslate = fCheckboxTranslate.getState();
            boolean bDispTransition = fCheckboxDispTransition.getState();
            // Output is appended after any text already in the area.
            startNode.accept(new TextDisplayVisitor(fSimulationData, fTextAreaResult, bTranslate, bDispTransition));
            fButtonClear.setEnabled(true);
            fButtonSearch.setEnabled(true);
            fButtonCopy.setEnabled(true);
            fTextAreaResult.setVisible(true);
            return;
        }
    }                                                                                                                   // ボタンが押された


    /**
     * Holds only Choice components, one per header group; actionPerformed reads each one's
     * selection as a starting state.
     */
    public static class StartStatePalette extends Panel {                                                               // 内部データ状態を表す
        public StartStatePalette(SSSimuApp a) {
            super();
        }
        /**
         * Example: header items "", "", "Stand", "Crouch", "/", "Calm", "Angry" give two Choices,
         * {Stand, Crouch} and {Calm, Angry}; a header whose first non-empty item is "/" leaves the
         * first Choice empty.
         */
        public void createUI(CSVLine header) {                                                                          // ヘッダの状態名を "/" 区切りごとの選択肢に分ける
            setVisible(false);
            removeAll();
            Choice c = new Choice();
            add(c);
            Enumeration e = header.elements();
            while (e.hasMoreElements()) {
                String h = (String)e.nextElement();
                if (h.length() == 0) continue;
                if (h.equals("/")) {
                    c = new Choice();
                    add(c);
                    continue;
                }
                c.add(h);
            }
            validate();
            setVisible(true);
        }
    }

    /**
     * Each non-root node stands for one executed command; states holds the values after that
     * command, because search stores the array before delta changes it.
     */
    public class SearchNode {                                                                                           // 検索結果ツリーのノード
        public SearchNode    parent;                                                                                    // 親ノード
        public Vector        children;                                                                                  // 子ノード
        public String []     states;                                                                                    // 実行後のデータ状態
        public int           cmdidx;                                                                                    // 実行したコマンド
        public SearchNode() { parent = null; states = null; cmdidx = 0; children = new Vector(); }
        public SearchNode(SearchNode p, String []s, int ci) { parent = p; states = s; cmdidx = ci; children = new Vector(); }
        /**
         * Only dispatches to the visitor; descending into children is the visitor's job.
         */
        public void accept(SearchNodeVisitor nv) {
            nv.visit(this);
        }
    }                                                                                                                   // 結果のツリー

    /**
     * Base visitor whose visit does nothing.
     */
    public class SearchNodeVisitor {
        public void visit(SearchNode n) {
        }
    }
    /**
     * Prints one line per leaf, showing the command path from the start command down to that leaf.
     */
    public class TextDisplayVisitor extends SearchNodeVisitor {
        SimulationData fSimulationData;
        TextArea fTextArea;
        boolean fTranslate;
        boolean fDispTransition;
        public TextDisplayVisitor(SimulationData s, TextArea t, boolean b, boolean c) {
            super();
            fSimulationData = s;
            fTextArea = t;
            fTranslate = b;
            fDispTransition = c;
        }
        /**
         * Lists the after-values at positions that changed, e.g. before {Stand, Calm} and after
         * {Crouch, Calm} give "{ Crouch }"; with no change, or before is null (the root), the
         * result is "". Both arrays come from clones of one array, so their lengths match.
         */
        protected String diffStates(String before[], String after[]) {
            boolean bRet = false;
            String trans = "{ ";
            if (before == null) return "";
            for (int i = 0; i < before.length; i++) {
                if (!before[i].equals(after[i])) {
                    bRet = true;
                    trans += after[i] + " ";
                }
            }
            if (bRet) return trans + "}";
            else      return "";
        }
        /**
         * Recurses up to the root first, so the text reads from the start command onward. The root
         * adds "", and every other node adds "＞" plus its command, except a node for CSV row 1,
         * which adds no command text. Example: root, then row 4 "A", then row 6 "B" gives "＞A＞B".
         */
        protected String appendCmd(SearchNode n) {
            if (n.parent != null) {
                if (fDispTransition) {
                    // With transitions shown, each step is followed by its changed states; the
                    // start node never shows a change because its parent, the root, has null
                    // states.
                    if (n.cmdidx == 1) return appendCmd(n.parent) + diffStates(n.parent.states, n.states);
                    else               return appendCmd(n.parent) + "＞" +
                                              fSimulationData.getCmd(n.cmdidx) + diffStates(n.parent.states, n.states);
                }
                else {
                    if (n.cmdidx == 1) return appendCmd(n.parent);
                    else               return appendCmd(n.parent) + "＞" + fSimulationData.getCmd(n.cmdidx);
                }
            }
            else return "";
        }
        /**
         * Same path building as appendCmd, but it uses the translation column (column 1) instead
         * of the command column.
         */
        protected String appendCmdTranslation(SearchNode n) {
            if (n.parent != null) {
                if (fDispTransition) {
                    if (n.cmdidx == 1)  return appendCmdTranslation(n.parent) + diffStates(n.parent.states, n.states);
                    else                return appendCmdTranslation(n.parent) + "＞" +
                                             fSimulationData.getCmdTranslation(n.cmdidx) + diffStates(n.parent.states, n.states);
                }
                else {
                    if (n.cmdidx == 1)  return appendCmdTranslation(n.parent);
                    else                return appendCmdTranslation(n.parent) + "＞" + fSimulationData.getCmdTranslation(n.cmdidx);
                }
            }
            else return "";
        }
        /**
         * Walks the children depth-first in the order they were added; only leaves print, so a
         * root with no children (the start command's condition failed) prints nothing, and each
         * line ends with CRLF.
         */
        public void visit(SearchNode n) {
            if (n.children.size() > 0) {
                Enumeration e = n.children.elements();
                while (e.hasMoreElements()) {
                    SearchNode ne = (SearchNode)e.nextElement();
                    ne.accept(this);
                }
            }
            else {
                if (n.parent != null) {
                    if (fTranslate) fTextArea.append(appendCmdTranslation(n));
                    else            fTextArea.append(appendCmd(n));
                    fTextArea.append("\r\n");
                }
            }
        }
    }                                                                                                                   // 結果のツリーを表示するビジター

    /**
     * Per-search settings; the selected indices are CSV row numbers, not list positions.
     */
    public class SearchConfig {
        SimulationData fSimulationData;
        int fRepeatMax;
        int[] fSelectedIndices;
        boolean fDoPruning;
        public SearchConfig(SimulationData d, int i, int[] il, boolean b) {
            fSimulationData = d;
            fRepeatMax = i;
            fSelectedIndices = il;
            fDoPruning = b;
        }
        SimulationData getSimulationData() { return fSimulationData; }
        int getRepeatMax() { return fRepeatMax; }
        int[] getSelectedIndices() { return fSelectedIndices; }
        boolean getDoPruning() { return fDoPruning; }
        void setSimulationData(SimulationData s) { fSimulationData = s; }
        void setRepeatMax(int i) { fRepeatMax = i; }
        void setSelectedIndices(int i[]) { fSelectedIndices = i; }
        void setDoPruning(boolean b) { fDoPruning = b; }
    }

    /**
     * One instance is reused across searches; setSearchConfig must run before search because it
     * creates the column map and the pruning set.
     */
    public class Simulator {
        SearchConfig fSearchConfig;                                                                                     // 検索設定
        Hashtable    fStatesColumnMapper;                                                                               // 状態名と状態カラムの対応付け
        HashSet      fPruning;                                                                                          // コマンド履歴の枝刈り用

        /**
         * Checks run in order: condition, repeat cap, pruning. A node is created only when all
         * pass, and the node's children are then tried with every selected branch command.
         */
        public void search(String[] stateset, int cmdIndex, SearchNode parent) {                                        // ツリーを検索する
            if (!canExecute(stateset, cmdIndex)) return;                                                                // 条件で実行できなければリターン
            if (checkSearched(cmdIndex, parent)) return;                                                                // 実行回数確認

            if (fSearchConfig.getDoPruning()) {                                                                         // 枝刈り
                // Tests the parent's history. If a node with the same history already finished,
                // this parent gets no children and so ends up printed as a leaf.
                if (fPruning.contains(getHistory(parent))) return;                                                      // 過去の実行パス
            }

            // The node keeps the stateset reference, and delta then changes it in place, so
            // node.states holds the state after the command.
            SearchNode node = new SearchNode(parent, stateset, cmdIndex);                                               // 実行ノード作成
            parent.children.add(node);

            delta(stateset, cmdIndex);
            for (int i = 0; i < fSearchConfig.getSelectedIndices().length; i++) {
                // Each child gets its own clone, so siblings all start from this node's
                // after-state and can't overwrite each other's values.
                search(stateset.clone(), fSearchConfig.getSelectedIndices()[i], node);                                  // 実行
            }
            if (fSearchConfig.getDoPruning()) {                                                                         // 枝刈り
                // A history is recorded only after all children are explored, so the set holds
                // only finished subtrees.
                fPruning.add(getHistory(node));                                                                         // 過去へ記録
            }
        }
        /**
         * The condition is column 2 of the command row. Example: "Stand|Angry" needs both Stand
         * and Angry among the current states; "Stand" needs any one state equal to Stand; an empty
         * condition always passes.
         */
        public boolean canExecute(String[] stateset, int cmdIndex) {                                                    // 実行に必要な状態が合うかどうか
            String cond = fSearchConfig.getSimulationData().get(cmdIndex).getItem(2);
            if (cond.length() == 0)       return true;                                                                  // 条件の指定がなければ実行成功
            else if (cond.indexOf("|") != -1) {
                StringTokenizer st = new StringTokenizer(cond, "|");
                while (st.hasMoreTokens()) {
                    boolean bFound = false;
                    String token = st.nextToken();                                                                      // 状態カラム名ごとに実行成否を判断
                    for (int i = 0; i < stateset.length; i++) {
                        if (stateset[i].equals(token)) {
                            bFound = true;
                            break;
                        }
                    }
                    if (!bFound) return false;
                }
                return true;
            }
            else {                                                                                                      // 条件があってそれが一致
                for (int i = 0; i < stateset.length; i++) {
                    if (stateset[i].equals(cond)) {
                        return true;
                    }
                }
                return false;
            }
        }

        public boolean checkSearched(int cmdIndex, SearchNode parent) {                                                 // 検索回数のチェック
            // A root parent means this is the start command, which is always allowed, even with a
            // limit of 0.
            if (parent.parent == null) return false;
            int nSearch = 0;
            // Counts this command on the path from parent upward, excluding the root. Example:
            // with limit 2 and path row 4, row 6, row 6, trying row 6 again counts 2, so it is
            // blocked.
            for (SearchNode p = parent; p.parent != null; p = p.parent) {
                if (cmdIndex == p.cmdidx)
                    nSearch++;                                                                                          // 実行回数をカウント
            }
            if (nSearch >= fSearchConfig.getRepeatMax()) return true;
            else                        return false;
        }

        /**
         * Builds a pruning key from the command rows on the path from lastparent up to the root,
         * joined as "n," strings.
         */
        public String getHistory(SearchNode lastparent) {                                                               // 実行済のコマンド履歴をツリーをさかのぼって作る
            // Path length stays within this size: the start node plus each selected command at
            // most repeatMax times, as enforced by checkSearched.
            int[] nums = new int[fSearchConfig.getSelectedIndices().length * fSearchConfig.getRepeatMax() + 1];         // 実行したコマンドIDの配列
            int i = 0;
            for (SearchNode p = lastparent; p.parent != null; p = p.parent) {
                nums[i] = p.cmdidx;
                i++;
            }
            // The end index is exclusive, so the last entry, the node just below the root, stays
            // in place. Example: collected 7, 3, 5 become 3, 7, 5, giving "3,7,5,".
            if (i > 0) Arrays.sort(nums, 0, i-1);                                                                       // ソートして履歴を作る

            String history = "";
            for (int j = 0; j < i; j++) {
                history += String.valueOf(nums[j]);
                history += ",";
            }
            return history;
        }
        public void evalSideEffect(String s) {                                                                          // 式を評価して副作用を持たせる（空のフック）
        }
        /**
         * Example: a state Stand whose header column is 3, applied with a row whose column 3 holds
         * Crouch, becomes Crouch; an empty cell there keeps Stand.
         */
        public void delta(String[] stateset, int cmdIndex) {                                                            // 状態遷移関数
            for (int i = 0; i < stateset.length; i++) {                                                                 // 複数の状態変数を一気に変更する
                CSVLine line = fSearchConfig.getSimulationData().get(cmdIndex);
                // The lookup uses the current state value, so each state's next value comes from
                // the column named after that value.
                int icol = ((Integer)fStatesColumnMapper.get(stateset[i])).intValue();                                  // 状態名から状態カラムの添字を取り出す
                // The cell just right of the state column goes to the hook, which does nothing
                // here.
                evalSideEffect(line.getItem(icol+1));                                                                   // ※ここでプログラマが副作用を持たせられる
                if (line.getItem(icol).length() > 0) {
                    stateset[i] = line.getItem(icol);
                }
            }
        }
        /**
         * Resets all per-search state from the given config.
         */
        public void setSearchConfig(SearchConfig config) {                                                              // シミュレーターを設定する
            fSearchConfig = config;
            fStatesColumnMapper  = new Hashtable();                                                                     // 状態カラムの名称と対応するカラムの添字のマッピング

            if (fSearchConfig.getDoPruning()) {
                // The set is created only here and is read only behind getDoPruning checks.
                fPruning = new HashSet();                                                                               // 枝刈りする場合のみ作る
            }

            CSVLine header = fSearchConfig.getSimulationData().getHeader();                                             // データ状態のヘッダ部分を読み込む
            for (int i = 0; i < header.size(); i++) {
                String col = header.getItem(i);                                                                         // ヘッダ行を読む
                // Empty cells and "/" separators get no mapping; when a name repeats, the later
                // column wins.
                if (col.length() > 0 && !col.equals("/")) {                                                             // 空白でない項目を読み込む
                    fStatesColumnMapper.put(col, new Integer(i));                                                       // 状態カラムの名称と対応するカラムの添字のマッピング
                }
            }
        }
    }                                                                                                                   // シミュレーター

    public class SimulationData {                                                                                       // シミュレーションデータを保持する
        Vector fCsvLines;
        Vector fCmds;                                                                                                   // コマンド
        Vector fCmdsTranslation;                                                                                        // コマンドの日本語訳

        /**
         * All vectors are replaced first, so a failed load leaves empty data rather than the
         * previous file.
         */
        public void load(String csvUri) {                                                                               // パターンを読み込む
            fCsvLines        = new Vector();
            fCmds            = new Vector();
            fCmdsTranslation = new Vector();
            BufferedReader in = null;
            if (csvUri.startsWith("http://")) {
                try {
                    URL url = new URL(csvUri);
                    in = new BufferedReader(new InputStreamReader(url.openStream()));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in == null) {
                try {
                    in = new BufferedReader(new FileReader(csvUri));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (in == null) return;
            }
            String csvLine = null;
            try {
                // One CSVLine per physical line; on a read error, the lines read so far are kept.
                while ((csvLine = in.readLine()) != null) {
                    CSVTokenizer tokenizer = new CSVTokenizer(csvLine);
                    CSVLine line = new CSVLine();
                    line.addItem(tokenizer);
                    fCsvLines.add(line);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // fCmds and fCmdsTranslation collect columns 0 and 1 of each row with a non-empty
            // column 0, the header included; the accessors below read fCsvLines by row instead.
            Enumeration e = fCsvLines.elements();
            while (e.hasMoreElements()) {
                CSVLine line = (CSVLine)e.nextElement();
                String c = line.getItem(0);
                if (!c.equals("")) {
                    fCmds.add(c);
                    fCmdsTranslation.add(line.getItem(1));                                      // コマンドの日本語訳を保存
                }
            }
        }                                                                                                               // パターンを読み込む

        /**
         * The count includes the header row.
         */
        public int size() {
            return fCsvLines.size();
        }

        public CSVLine get(int i) {
            return (CSVLine)fCsvLines.get(i);
        }

        /**
         * Indexed by CSV row, so row 0 is the header.
         */
        public String getCmd(int i) {
            return ((CSVLine)fCsvLines.get(i)).getItem(0);
        }

        public String getCmdTranslation(int i) {
            return ((CSVLine)fCsvLines.get(i)).getItem(1);
        }

        public String getCmdCondition(int i) {
            return ((CSVLine)fCsvLines.get(i)).getItem(2);
        }

        public CSVLine getHeader() {
            return (CSVLine)fCsvLines.get(0);
        }
    }

    /**
     * Path set by setCsvFile; init fills it when still null.
     */
    String fCsvFile;
    TextField  fTextFieldCsvURI;                                                                                        // ＣＳＶのファイル名
    Button     fButtonGetCsv;                                                                                           // 読み込みボタン

    CmdPicker  fCmdPicker;                                                                                              // 枝分かれコマンドの選択
    StartStatePalette fStartStatePalette;                                                                               // 内部データ状態の選択肢

    Checkbox   fCheckboxDoPruning;                                                                                      // 枝刈りのON／OFFの選択
    Checkbox   fCheckboxTranslate;                                                                                      // 翻訳表示のON／OFFの選択
    Checkbox   fCheckboxDispTransition;                                                                                      // 遷移表示のON／OFFの選択
    TextField  fTextFieldRepeatMax;                                                                                     // 繰り返し上限回数の指定
    Choice     fChoiceStartCmd;
    Button     fButtonClear;                                                                                            // 結果のクリア
    Button     fButtonSearch;                                                                                           // 実行
    Button     fButtonCopy;                                                                                             // クリップボードにコピー
    TextArea   fTextAreaResult;                                                                                         // 検索結果表示
    JProgressBar fProgressBar;

    SimulationData fSimulationData = new SimulationData();

    /**
     * Maps start-command labels to CSV row numbers; it is null until the first load.
     */
    Hashtable  fHashStartCmd;

    /**
     * Shared by every search; each Search resets it through setSearchConfig.
     */
    Simulator  fSimulator = new Simulator();                                                                            // シミュレータ

    /**
     * Required by ClipboardOwner; nothing happens when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
