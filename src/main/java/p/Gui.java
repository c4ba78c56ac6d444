/*
 * Builds a small window for choosing a UTF-8 text file and converting it. BROWSE opens a chooser
 * that lists only .txt files and passes the choice to Sys.getFile, which keeps it for the
 * conversion. The chosen path then appears in a read-only field. DO proceeds only once an input
 * file is set: it opens a save chooser, hands the result to Sys.writeP, and reports the file that
 * Sys.getOutputFile returns, or a failure message when that is null. Both buttons share one
 * listener, which tells them apart by the event source.
 */
package p;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Pくんのレイアウト
 */
public class Gui extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    JTextField path;
    JButton browse, make;
    /**
     * Input file picked with BROWSE; DO refuses to run while it is null. It is the same object
     * Sys.getFile stores in its own field, which writeP reads.
     */
    static File file1;

    // フィルター
    static FileFilter ff = new FileNameExtensionFilter("TXTファイル", "txt");

    /**
     * 読み込んだり書き込んだりする画面
     * 
     * @param title
     */
    public Gui(String title) {

        super(title);

        // 見た目を整える
        setSize(450, 150);
        // A null argument centres the window on the screen.
        setLocationRelativeTo(null);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        try {
            // Switches to the platform look and feel. updateComponentTreeUI restyles the frame
            // that super already built, and components created later pick up the new look
            // directly. On failure only a stack trace is printed and the default look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        }

        catch (ClassNotFoundException | InstantiationException
                | IllegalAccessException | UnsupportedLookAndFeelException e) {
            e.printStackTrace();

        }

        // パネルの作成
        JPanel pP = new JPanel();

        // テキストフィールドの設定
        path = new JTextField(30);
        path.setEditable(false);

        // ブラウズボタンの設置
        JPanel bP = new JPanel();
        browse = new JButton("BROWSE");
        bP.add(browse);

        // パスのほうにボタン周りを設定
        pP.add(path, BorderLayout.WEST);
        pP.add(browse, BorderLayout.EAST);

        // イベント設定
        browse.addActionListener(this);

        /*
         * 下段の設定
         */

        JPanel bottomP = new JPanel(new GridLayout(1, 2));
        JPanel southP = new JPanel();

        JLabel l = new JLabel("※UTF8方式での入出力のみ対応。");
        make = new JButton("DO");

        southP.add(make, BorderLayout.EAST);
        bottomP.add(l, BorderLayout.WEST);
        bottomP.add(southP, BorderLayout.EAST);

        // MAKEボタンのイベント設定
        make.addActionListener(this);

        JPanel mainP = new JPanel(new GridLayout(2, 1));
        mainP.add(pP);
        mainP.add(bottomP);
        Container con = getContentPane();
        con.add(mainP, BorderLayout.CENTER);

        // 部品を載せてから表示する
        setVisible(true);
    }

    /**
     * ボタンを押された後のアクションを発生させる
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because this listener is registered only on the browse and make buttons.
        JButton btn = (JButton) e.getSource();

        // BROWSEボタンが押されたとき
        if (btn.equals(browse)) {

            // ファイル選択画面呼び出し
            JFileChooser jf = makeChooser();
            int ret = jf.showOpenDialog(this);

            // 選択されたとき
            String set;
            if (ret == JFileChooser.APPROVE_OPTION) {
                file1 = Sys.getFile(ret, jf);
                set = file1.getAbsolutePath();
            } else {
                set = "Files not Selected";
            }

            // Pathに名前復元
            path.setEditable(true);
            path.setText(set);
            path.setEditable(false);

        }

        // MAKEが押されたとき、導入ファイルをもとに保存させる
        if (btn.equals(make)) {

            // 保存をさせる
            JFileChooser jf = makeChooser();
            
            // 導入ファイルがある状態
            if (file1 != null) {
                int ret = jf.showSaveDialog(this);
                // writeP does nothing unless ret is APPROVE_OPTION, so a cancelled save dialog
                // writes no file and the check below shows no message.
                Sys.writeP(ret, jf);
                // 保存先が選ばれたとき
                if (ret == JFileChooser.APPROVE_OPTION) {
                    // A null output file here means writeP caught an IOException.
                    if (Sys.getOutputFile() != null) {
                        // 完了通知
                        JOptionPane.showMessageDialog(
                                this,
                                new JLabel(Sys.getOutputFile().getAbsolutePath()
                                        + "に出力しました。"));
                    } else {
                        // 失敗通知
                        JOptionPane.showMessageDialog(this, "出力に失敗しました");
                    }
                }
            } else {
                // 警告
                JOptionPane.showMessageDialog(this, "入力ファイルを指定してください");
            }
        }
    }

    // ファイルチューザーを作る
    JFileChooser makeChooser() {
        // ファイル選択画面
        JFileChooser jf = new JFileChooser();
        // Only the .txt filter is offered, with no all-files option. The filter limits what is
        // listed but not what can be typed, so a save name without .txt is possible, and writeP
        // adds the suffix afterwards.
        jf.setAcceptAllFileFilterUsed(false);
        jf.addChoosableFileFilter(ff);
        return jf;
    }

}
