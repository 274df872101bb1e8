/*
 * Runs the applet as a desktop program: the first argument, if given, becomes the CSV path in the
 * Load field, and the applet is initialised and started by hand inside a 640x480 window that ends
 * the program on close.
 */
import java.io.File;

import javax.swing.JFrame;

public class SSSimuWin {
    public static void main(String []args) {
        SSSimuApp a = new SSSimuApp();                   // アプレットを作成
        if (args.length < 1) {                                      // コマンドライン引数にCSVを指定

            a.setCsvFile("");
        }
        else {

            a.setCsvFile(new File(args[0]).getPath());
        }
        // setCsvFile must run before init, because init reads the applet parameter only when the
        // path is still null.
        a.init();                                                   // 初期化して実行
        a.start();

        JFrame f = new JFrame("侍魂 シミュレータ");                  // ウィンドウを作成
        f.getContentPane().add("Center", a);                        // ウィンドウにアプレットを埋め込む
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);           // ウィンドウ閉じる->終了
        f.setSize(640, 480);
        f.show();                                                   // ウィンドウを表に出す
    }
}
