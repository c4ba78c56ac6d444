/*
 * Starts the program and performs the conversion behind the window. getFile records the chosen
 * input file. writeP reads that file as UTF-8 line by line and wraps each line in a p element,
 * marking lines that open with 「 as class conv and wrapping every ―― in a span of class dash. It
 * writes the result as UTF-8 to the chosen output file. Input and output live in static fields, so
 * getFile must run before writeP, and getOutputFile reports the last result.
 */
package p;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

public class Sys {

    /**
     * Input file, left unchanged when the open dialog was not approved.
     */
    static File file1;
    /**
     * Output file. After a rename it is replaced by the path with the .txt suffix, and it is set
     * to null after an IOException.
     */
    static File file2;

    public static void main(String[] args) {
        // GUIの起動
        new Gui("Pくん");
    }

    static File getFile(int ret, JFileChooser jf) {
        // OKだった時のみ取得
        if (ret == JFileChooser.APPROVE_OPTION) {
            try {
                file1 = jf.getSelectedFile();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returns the stored field, so after a cancelled dialog the caller gets the previous
        // choice, or null if there was none.
        return file1;
    }

    static void writeP(int ret, JFileChooser jf) {
        if (ret == JFileChooser.APPROVE_OPTION) {
            try {
                file2 = jf.getSelectedFile();
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        new FileInputStream(file1.getAbsolutePath()), "UTF8"));
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(file2.getAbsolutePath()), "UTF8"));
                // 読み込んだ行
                String words = "";
                // 該当行のカウント
                int tc = 1;
                int td = 1;
                // Example: the line 「あ――い」 becomes <p class="conv">「あ<span
                // class="dash">――</span>い」</p>.
                while ((words = br.readLine()) != null) {
                    // パターン(行頭が「なら)
                    Pattern pattern = Pattern.compile("^「");
                    Matcher matcher = pattern.matcher(words);
                    StringBuilder sb = new StringBuilder();
                    if (matcher.find()) {
                        // コンソールに出力
                        System.out.println("class;conv:::" + (tc));
                        // tc and td count matching lines only for console output; they do not
                        // affect the file.
                        tc++;
                        // StringBulderに文字列挿入
                        sb.append("<p class=\"conv\">");
                    } else {
                        sb.append("<p>");
                    }
                    String dash = "――";
                    pattern = Pattern.compile(dash);
                    matcher = pattern.matcher(words);
                    if (matcher.find()) {
                        System.out.println("class;dash:::" + (td));
                        td++;
                        // 末尾の空要素も残して分割する
                        String editTxt[] = words.split(dash, -1);
                        int i = 0;
                        // With n pieces, n-1 spans are inserted between them. For あ―― the pieces
                        // are あ and an empty string, which gives あ followed by one span, so a dash
                        // at the end of a line is kept.
                        do {
                            sb.append(editTxt[i]);
                            System.out.println(editTxt[i]);
                            System.out.println(editTxt.length);
                            // 区切りの位置にだけダッシュを挟む
                            if (i < editTxt.length - 1) {
                                sb.append("<span class=\"dash\">" + dash
                                        + "</span>");
                            }
                            i++;
                        } while (i < editTxt.length);
                    } else {
                        sb.append(words);
                    }

                    sb.append("</p>");
                    bw.write(sb.toString(), 0, sb.length());
                    // 次行にて，改行文字があるなら
                    if (br.ready()) {
                        // This is written only while the reader reports more input ready, so no
                        // line break follows the last paragraph of a file read to its end.
                        bw.newLine();

                    }
                }
                // 書き込み終わり
                bw.flush();
                bw.close();
                br.close();
                System.out.println(file2.getName());
                // TXT接尾辞確認
                Pattern pattern = Pattern.compile(".*\\.txt$");
                Matcher matcher = pattern.matcher(file2.getName());
                if (matcher.find()) {
                    System.out.println("true TXT suffix exists.");
                } else {
                    System.out.println("false, TXT suffix Not Exists");
                    // TXT接尾辞付
                    FileSystem fs = FileSystems.getDefault();
                    Path source = fs.getPath(file2.getPath());
                    Path target = fs.getPath(file2.getPath() + ".txt");
                    // If this move throws an IOException, the catch sets file2 to null, so the
                    // window reports failure even though the output without the suffix was
                    // written.
                    Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
                    // 出力ファイルは移動後のもの
                    file2 = target.toFile();
                }
                System.out.println("file2=ABSOLUTE>>" + file2.getAbsolutePath());
                System.out.println("file2=ABSTORACT>>" + file2.getPath());

            } catch (IOException e) {
                e.printStackTrace();
                // 失敗したときは出力ファイルなし
                file2 = null;
            }
        }

    }

    // 出力ファイルを返す(失敗したときはnull)
    static File getOutputFile() {
        return file2;
    }

}
