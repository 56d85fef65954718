package ssac.aadl.macro.examples;

import com.sun.org.apache.xalan.internal.xsltc.compiler.util.ErrorMsg;

import exalge2.ExAlgeSet;
import exalge2.ExBase;
import exalge2.ExBaseSet;
import exalge2.Exalge;
import exalge2.TransMatrix;
import exalge2.TransTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * AADL実行マクロパッケージを利用したサンプルプログラム
 * <br>AADL実行マクロパッケージの利用(利用可能メソッド)を例示する
 */
public class Counter {

    //--------------------------------------------------------------------------------
    //AADLプログラムの実行メソッド

    /**
     * AADLプログラム実行を制御する
     * @param toolName ツール名
     * @param exitCodeText サンプル(終了コード)
     * @param loopText サンプル(繰り返し回数)
     * @return 終了コード
     */
    public int aadlRun(String toolName, String exitCodeText, String loopText) {
        try {
            println("start '"+toolName+"' counter : loop("+loopText+") exit-code("+exitCodeText+")");

            // Non-numeric or null text throws here. The catch below then reports the error
            // with its aadl line and returns -1, which main turns into exit status 255.
            // Either conversion may be the one that fails.
            BigDecimal exitCode = toDecimal(exitCodeText);
            BigDecimal loop = toDecimal(loopText);

            // compareTo ignores scale, so "1000.0" and "1e3" are accepted. The valid range is
            // greater than 0 and at most 1000.
            if (loop.compareTo(BigDecimal.ZERO) <= 0 || loop.compareTo(new BigDecimal("1000")) > 0) {
                println("ERROR ["+toolName+"] illegal loop count : "+loop);
                return -1;
            }

            LocalLog log = new LocalLog();
            // intValue drops the fraction, so "2.5" runs twice and "0.5" passes the range check
            // yet runs zero times.
            int limit = loop.intValue();
            for (int count=0; count<limit; count++) {
                log.log(toolName, "#"+(count+1));
                try {
                    // 100 ms per iteration bounds the run at about 100 seconds for 1000 loops. An
                    // interrupt only shortens that one sleep and the loop goes on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    //Do nothing!!
                }
            }

            // This is printed before the exact conversion below, so the end line appears even when
            // that conversion then fails.
            println("end '"+toolName+"' return : "+exitCode);
            // intValueExact throws ArithmeticException for a nonzero fraction or a value outside
            // int range, for example "1.5". The catch then turns that into -1.
            return exitCode.intValueExact();
        } catch(Throwable e) {
            //Error report!!
            aadlErrorReport(e);
            return -1;
        }

    }



    //--------------------------------------------------------------------------------
    //静的ルート

    /**
     * Entry point of this program.
     * @param args arguments of this program.
     */
    public static void main(String[] args) {

        if (args.length < 3) {
            System.out.println("Program argument is insufficient.");
            System.out.println("Need 3 arguments.");
            System.exit(-1);
        }

        // aadlRun catches every Throwable, so the exit status is always its return value.
        // Arguments after the third are ignored.
        System.exit(new Counter().aadlRun(args[0], args[1], args[2]));

    }


//--------------------------------------------------------------------------------
//個数

    /**
     * return true if exalge is empty, otherwise false
     * @param aalge exalge
     * @return true if exalge is empty, otherwise false
     */
    protected Boolean isEmpty(Exalge aalge) {
        return aalge.isEmpty();
    }

    /**
     * return true of collection is empty, otherwise false.<br>
     * AADL関数：任意のコレクション要素の空判定(真偽)
     * @param collection 任意のコレクション
     * @return 空の場合は真(true)、空でない場合は偽(false)
     */
    protected Boolean isEmpty(Collection<?> collection) {
        return collection.isEmpty();
    }

//--------------------------------------------------------------------------------
//項目

    /**
     * return true if ExBase is no HAT, otherwise false.
     * ExBaseがNo Hatの場合、trueとする。
     * Hatの場合、falseとする。
     * @param base ExBase定数(aadl項目)
     * @return No Hatの場合はtrue、No Hatでない場合はfalse
     */
    protected Boolean isNoHat(ExBase base) {
        return base.isNoHat();
    }

    /**
     * return true if ExBase is HAT, otherwise return false.
     * ExBaseがHatの場合、trueとする。
     * Hatでない場合(No Hatの場合)、falseとする。
     * @param base ExBase定数(aadl項目)
     * @return Hatの場合(Hatであれば任意のものでよい)はtrue、Hatでない場合はfalse
     */
    protected Boolean isHat(ExBase base) {
        return base.isHat();
    }

    /**
     * extract name from aadl Item.
     * @param base ExBase定数(aadl項目)
     * @return name部
     */
    protected String getNameKey(ExBase base) {
        return base.getNameKey();
    }

    /**
     * extract unit from aadl Item.
     * @param base ExBase定数(aadl項目)
     * @return unit部
     */
    protected String getUnitKey(ExBase base) {
        return base.getUnitKey();
    }

    /**
     * extract time from aadl Item.
     * @param base ExBase定数(aadl項目)
     * @return time部
     */
    protected String getTimeKey(ExBase base) {
        return base.getTimeKey();
    }

    /**
     * extract subject from aadl Item.
     * @param base ExBase定数(aadl項目)
     * @return Subject部
     */
    protected String getSubjectKey(ExBase base) {
        return base.getSubjectKey();
    }


    /**
     * return ExBase set from Exalge<br>
     * AADL関数：Exalgeの項目単位分割
     * @param aalge Exalge複合定数(aadl項目群)
     * @return ExBase定数群(aadl項目群)
     */
    protected ExBaseSet getBases(Exalge aalge) {
        return aalge.getBases();
    }

    /**
     * return ExBase set from ExAlgeSet<br>
     * AADL関数：Exalge複合集合の項目単位分割
     * @param aales ExAlgeSet複合集合
     * @return ExBase定数(aadl項目)
     */
    protected ExBaseSet getBases(ExAlgeSet aales) {
        return aales.getBases();
    }

//--------------------------------------------------------------------------------
//標準集計・導出

    /**
     * return inversed Exalge<br>
     * AADL関数：Exalgeの逆元数
     * @param aalge Exalge(aadlベクトル)
     * @return  inversed Exalge
     */
    protected Exalge inverse(Exalge aalge) {
        return aalge.inverse();
    }

    /**
     * return the consequent Exalge excluding the norm<br>
     * AADL関数：Exalgeの規格化
     * @param aalge Exalge(aadlベクトル)
     * @return  normalized Exalge
     */
    protected Exalge normalize(Exalge aalge) {
        return aalge.normalization();
    }

    /**
     * return the norm<br>
     * AADL関数：Exalgeの基底連結要素の和(ノルム)
     * @param aalge Exalge(aadlベクトル)
     * @return  ノルム値
     */
    protected BigDecimal norm(Exalge aalge) {
        return aalge.norm();
    }

    /**
     * return total Exalge<br>
     * AADL関数：Exalge群の合計
     * @param aalges Exalge集合(集計地点のaadlベクトル群)
     * @return  合計Exalge(統合aadlベクトル)
     */
    protected Exalge sum(Collection<? extends Exalge> aalges) {
        return Exalge.sum(aalges);
    }

    /**
     * return total BigDecimal<br>
     * AADL関数：任意のBigDecimal群の合計
     * @param list BigDecimal数値群(任意の評価対象値群)
     * @return  合計評価値(値の合計)
     */
    protected BigDecimal sumDecimals(Collection<? extends BigDecimal> list) {
        // An empty collection yields ZERO, and a null element throws. The result scale is the
        // largest addend scale: for example, 1.5 + 2.25 gives 3.75.
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal decimal : list) {
            sum = sum.add(decimal);
        }

        return sum;
    }

//--------------------------------------------------------------------------------
//推移系

    /**
     * return transferred Exalge<br>
     * AADL関数：Exalgeに対する推移集計
     * @param aalge Exalge(期首在庫)
     * @param matrix 推移表(推移元項目に対する推移先項目の推移率)
     * @return 推移結果Exalge(aalge*Δaalge)
     */
    protected Exalge aggreTransfer(Exalge aalge, TransTable matrix) {
        return aalge.aggreTransfer(matrix);
    }

    /**
     * return transferred Exalge<br>
     * AADL関数：Exalgeに対する除算推移
     * @param aalge Exalge(期首在庫)
     * @param matrix TransMatrix(推移表)
     * @return 推移結果Exalge
     */
    protected Exalge divideTransfer(Exalge aalge, TransMatrix matrix) {
        return aalge.divideTransfer(matrix);
    }

//--------------------------------------------------------------------------------
//演算

    /**
     * return new BigDecimal as "setScale(decimal)".<br>
     * AADL演算式利用メソッド：BigDecimalの任意桁数化
     * @param decimal BigDecimal(評価対象値)
     * @param scale BigDecimal(桁数指定)
     * @return 小数桁数が変更された値
     */
    protected BigDecimal setDecimalScale(BigDecimal decimal, BigDecimal scale) {
        // A fractional scale is truncated. HALF_UP turns 2.345 at scale 2 into 2.35. A negative
        // scale rounds left of the point, so 1234 at scale -2 becomes 1.2E+3.
        return decimal.setScale(scale.intValue(), RoundingMode.HALF_UP);
    }

    /**
     * return decimal scale.<br>
     * AADL演算式利用メソッド：BigDecimalの小数桁数取得
     * @param decimal BigDecimal(評価対象値)
     * @return 小数桁数
     */
    protected BigDecimal getDecimalScale(BigDecimal decimal) {
        // Scale can be negative or exceed the significant digits: 1.50 gives 2, and 1.2E+3 gives
        // -2.
        return new BigDecimal(decimal.scale());
    }


    //--------------------

    /**
     * return pow(?) result.<br>
     * AADL演算式利用メソッド：BigDecimalのべき乗
     * @param decimal BigDecimal(評価対象値)
     * @param expr BigDecimal(べき乗式)
     * @return べき乗結果
     */
    protected BigDecimal pow(BigDecimal decimal, BigDecimal expr) {
        // The exponent's fraction is dropped, so 2 with 3.7 gives 8. BigDecimal.pow throws
        // ArithmeticException for a negative exponent.
        return decimal.pow(expr.intValue());
    }

    /**
     * return sqrt(?) result.<br>
     * AADL演算式利用メソッド：BigDecimalの平方根
     * @param decimal BigDecimal(評価対象値)
     * @return 平方根結果
     */
    protected BigDecimal sqrt(BigDecimal decimal) {
        // This goes through double, so only about 15 to 17 significant digits survive. A negative
        // input gives NaN, and BigDecimal.valueOf then throws NumberFormatException.
        return BigDecimal.valueOf(Math.sqrt(decimal.doubleValue()));
    }

    /**
     * return abs(?) result.<br>
     * AADL演算式利用メソッド：BigDecimalの絶対値
     * @param decimal BigDecimal(評価対象値)
     * @return 絶対値
     */
    protected BigDecimal abs(BigDecimal decimal) {
        return decimal.abs();
    }

    /**
     * return min BigDecimal.<br>
     * AADL演算式利用メソッド：BigDecimalの最小値抽出
     * @param decimal BigDecimal(評価対象値)
     * @param other BigDecimal(比較対象値)
     * @return 最小値
     */
    protected BigDecimal min(BigDecimal decimal, BigDecimal other) {
        // When both compare equal, the first argument is returned with its own scale, so 2.0
        // against 2.00 gives 2.0. The same holds for max.
        return decimal.min(other);
    }

    /**
     * return max BigDecimal.<br>
     * AADL演算式利用メソッド：BigDecimalの最大値抽出
     * @param decimal BigDecimal(評価対象値)
     * @param other BigDecimal(比較対象値)
     * @return 最大値
     */
    protected BigDecimal max(BigDecimal decimal, BigDecimal other) {
        return decimal.max(other);
    }


    /**
     * return ceil(?) result.
     * @param decimal BigDecimal(評価対象値)
     * @return 切り上げ後の値
     */
    protected BigDecimal ceil(BigDecimal decimal) {
        // The result has scale 0: -1.5 becomes -1, while floor below gives -2.
        return decimal.setScale(0, RoundingMode.CEILING);
    }

    /**
     * return floor(?) result.
     * @param decimal BigDecimal(評価対象値)
     * @return 切り捨て後の値
     */
    protected BigDecimal floor(BigDecimal decimal) {
        return decimal.setScale(0, RoundingMode.FLOOR);
    }


    /**
     * return true if a specified text is recognized as decimal value.<br>
     * AADL演算式利用メソッド：BigDecimalの数値判定(真偽)
     * @param text タイプユーザーデータ(数値系)
     * @return 有効な数値の場合は真(true)、そうでない場合は偽(false)
     */
    protected Boolean isDecimal(String text) {
        // Throwable is caught, so null text yields false rather than an exception. Exponent forms
        // such as "1e3" count as decimal.
        try {
            new BigDecimal(text);
            return true;
        } catch(Throwable e) {
            return false;
        }
    }

    /**
     * return new BigDecimal(?).<br>
     * AADL演算式利用メソッド：タイプユーザーデータ(数値系)からのBigDecimal生成
     * @param text タイプユーザーデータ(数値系)
     * @return BigDecimal
     */
    protected BigDecimal toDecimal(String text) {
        return new BigDecimal(text);
    }

    /**
     * return toString.
     * @param obj 入力値
     * @return 文字列表現
     */
    protected String toString(Object obj) {
        return ((obj != null) ? obj.toString() : "null");
    }

    /**
     * print an object.
     * @param obj 任意のオブジェクト
     * @return stdout出力の正否
     */
    protected Boolean print(Object obj) {
        try {
            // PrintStream does not throw IOException, so the catch only sees unchecked exceptions.
            System.out.print(obj);
            System.out.flush();
            return true;
        } catch(Exception e) {
            return false;
        }
    }


    /**
     * print an object with return(CR).<br>
     * AADL関数：任意のオブジェクト出力(改行付き)
     * @param obj 任意のオブジェクト
     * @return stdout出力の正否
     */
    protected Boolean println(Object obj) {
        try {
            System.out.println(obj);
            System.out.flush();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

//--------------------------------------------------------------------------------
//特殊

    /**
     * execute XSLT file with XML file.<br>
     * AADL関数：XSLTファイルによるXML変換(JAXP利用)
     * @param sourceXML 変換元XMLファイル名
     * @param templateXSL 変換マクロファイル名(XSL)
     * @param outXML 出力XMLファイル名
     * @param isVerbose 変換状況の表示有無
     */
    protected void xmlTransform(String sourceXML, String templateXSL, String outXML, Boolean isVerbose) {
        (new XsltTransformer(sourceXML, templateXSL, outXML, isVerbose)).transform();
    }


    /**
     * XSLT XML Transformer
     */
    static class XsltTransformer implements ErrorListener {

        /**
         * transformation XML file
         */
        private final File _fileXML;

        /**
         * XSL file
         */
        private final File _fileXSL;

        /**
         * output XML file
         */
        private final File _fileOUT;

        /**
         * true if verbose mode, otherwise false
         */
        private final boolean _verbose;


        /**
         * Constructor
         * @param sourceXML transformation XML file
         * @param templateXSL macro file
         * @param outXML output XML file
         * @param isVerbose true if verbose mode, otherwise false
         */
        public XsltTransformer(String sourceXML, String templateXSL, String outXML, boolean isVerbose) {
            this._fileXML = new File(sourceXML);
            this._fileXSL = new File(templateXSL);
            this._fileOUT = new File(outXML);
            this._verbose = isVerbose;
        }


        /**
         * do transform
         */
        public void transform() {
            if (_verbose) {
                System.out.println("<<< XML transformation >>>");
                System.out.print("[Source] \"");
                System.out.print(_fileXML.getName());
                System.out.println("\"");
                System.out.print("[Stylesheet] \"");
                System.out.print(_fileXSL.getName());
                System.out.println("\"");
                System.out.print("[Destination] \"");
                System.out.print(_fileOUT.getName());
                System.out.println("\"");
            }

            try {
                StreamSource styleSource = new StreamSource(_fileXSL);
                StreamSource xmlSource = new StreamSource(_fileXML);
                StreamResult outResult = new StreamResult(_fileOUT);

                TransformerFactory factory = TransformerFactory.newInstance();
                // Problems reported while the stylesheet is compiled reach this object. error and
                // fatalError rethrow and abort it, while warning only prints.
                factory.setErrorListener(this);
                Transformer transformer = factory.newTransformer(styleSource);

                transformer.transform(xmlSource, outResult);

                if (_verbose) {
                    System.out.println("...completed!");
                }
            } catch(Exception e) {
                if (_verbose) {
                    System.out.println("...failed!");
                }
                // This is a plain RuntimeException so that aadlErrorReport unwraps it and reports
                // the underlying cause.
                throw new RuntimeException(e);
            }
        }


        /**
         * error listener（Overriding methods）
         * @param ex TransformerException
         * @throws javax.xml.transform.TransformerException
         */
        public void error(TransformerException ex) throws TransformerException {
            if (_verbose) {
                Throwable cause = ex.getException();
                // The message is only printed in verbose mode, but the exception is rethrown
                // either way. In quiet mode the failure surfaces only through transform's
                // exception.
                ErrorMsg errorMsg = (cause != null) ? new ErrorMsg("ERROR_PLUS_WRAPPED_MSG", ex.getMessageAndLocation(), cause.getMessage()) : new ErrorMsg("ERROR_MSG", ex.getMessageAndLocation());
                System.err.println(errorMsg);
            }
            throw ex;
        }


        /**
         * error listener（Overriding methods）
         * @param ex TransformerException
         * @throws javax.xml.transform.TransformerException
         */
        public void fatalError(TransformerException ex) throws TransformerException {
            if (_verbose) {
                Throwable cause = ex.getException();
                ErrorMsg errorMsg = (cause != null) ? new ErrorMsg("FATAL_ERR_PLUS_WRAPPED_MSG", ex.getMessageAndLocation(), cause.getMessage()) : new ErrorMsg("FATAL_ERR_MSG", ex.getMessageAndLocation());
                System.err.println(errorMsg);
            }
            throw ex;
        }


        /**
         * error listener（Overriding methods）
         * @param ex TransformerException
         * @throws javax.xml.transform.TransformerException
         */
        public void warning(TransformerException ex) throws TransformerException {
            // Warnings never throw, so processing continues after them.
            if (_verbose) {
                Throwable cause = ex.getException();
                ErrorMsg errorMsg = (cause != null) ? new ErrorMsg("WARNING_PLUS_WRAPPED_MSG", ex.getMessageAndLocation(), cause.getMessage()) : new ErrorMsg("WARNING_MSG", ex.getMessageAndLocation());
                System.err.println(errorMsg);
            }
        }

    }

//--------------------------------------------------------------------------------
//共通

    /**
     * execute command with default working directory
     * @param command command string
     * @return exit value of command
     */
    protected int exec(String command) {
        return exec(command, null);
    }

    /**
     * execute command with working directory
     * @param command command string
     * @param workDir working directory
     * @return exit value of command
     */
    protected int exec(String command, String workDir) {
        // An all-whitespace command passes this check but yields an empty token list, which the
        // list overload then rejects.
        if (command.length() < 1) {
            throw new IllegalArgumentException("Empty command");
        }

        // The split is on whitespace only, and quotes are not honoured: echo "a b" gives the three
        // tokens echo, "a and b".
        StringTokenizer token = new StringTokenizer(command);
        String[] comStrs = new String[token.countTokens()];
        int i = 0;
        while (token.hasMoreTokens()) {
            comStrs[i] = token.nextToken();
            i++;
        }

        return exec(Arrays.asList(comStrs), workDir);
    }

    /**
     * execute command with default working directory
     * @param cmdList command list
     * @return exit value of command
     */
    protected int exec(List<String> cmdList) {
        return exec(cmdList, null);
    }

    /**
     * execute command with working directory
     * @param cmdList command list
     * @param workDir working directory
     * @return exit value of command
     */
    protected int exec(List<String> cmdList, String workDir) {
        if (cmdList.isEmpty()) {
            throw new IllegalArgumentException("Empty commands");
        }

        ProcessBuilder pb = new ProcessBuilder(cmdList);
        // A null or empty workDir leaves the child in the current working directory.
        if (workDir != null && workDir.length() > 0) {
            pb.directory(new File(workDir));
        }

        Process process = null;
        try {
            // A start failure is wrapped in a plain RuntimeException, which the error report
            // unwraps.
            process = pb.start();
        } catch (IOException e) {
            //cannot startup!!
            throw new RuntimeException(e);
        }

        // The child's stdout and stderr are drained on their own threads, started before waitFor,
        // so the child cannot stall on a full pipe while this thread waits.
        ProcessStreamHandler outHandler = new ProcessStreamHandler(process.getInputStream(), System.out);
        outHandler.start();

        ProcessStreamHandler errHandler = new ProcessStreamHandler(process.getErrorStream(), System.err);
        errHandler.start();

        try {
            // Both drains are joined so no output is lost when the streams close. An interrupt is ignored.
            process.waitFor(); outHandler.join(); errHandler.join();
        } catch (InterruptedException e) {
            //do nothing!!
        }
        process.destroy();

        //ストリームを閉じる
        try {
            process.getInputStream().close();
        } catch (IOException e) {
            //do nothing!!
        }
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            //do nothing!!
        }
        try {
            process.getErrorStream().close();
        } catch (IOException e) {
            //do nothing!!
        }

        return process.exitValue();
    }


    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------


    /**
     * multithread handler for process stream i/o
     */
    static class ProcessStreamHandler extends Thread {

        private final static int DEFAULT_BUFFER_SIZE = 8192;

        private final InputStream inStream;
        private final PrintStream outStream;

        public ProcessStreamHandler(InputStream inStream, PrintStream outStream) {
            this.inStream = inStream;
            this.outStream = outStream;
        }

        /**
         * run multithread handler
         */
        @Override
        public void run() {
            byte[] buf = new byte[DEFAULT_BUFFER_SIZE];

            if (outStream != null) {
                try {
                    int len;
                    // read blocks until at least one byte arrives or returns -1 at end of stream.
                    // Bytes are copied raw, with no charset conversion.
                    while ((len = inStream.read(buf)) >= 0) {
                        outStream.write(buf, 0, len);
                    }
                } catch(IOException e) {
                    //do nothing!!
                }

            } else {
                // With no target the stream is still drained, so the child is never blocked on
                // output nobody reads.
                try {
                    while (inStream.read(buf) >= 0)
                        ;
                } catch(IOException e) {
                    //do nothing!!
                }

            }
        }

    }

//--------------------------------------------------------------------------------
//生成

    /**
     * create LinkedHashMap.
     * @param <K> キー型
     * @param <V> 値型
     * @param keys キー文字列
     * @param vals 値文字列
     * @return HashMap
     */
    protected <K, V> Map<K, V> createLinkedHashMap(K[] keys, V[] vals) {
        // The arrays must be the same length. A duplicate key keeps its first position in
        // iteration order but takes the later value.
        if (keys.length != vals.length) {
            throw new IllegalArgumentException("keys.length not equal values.length");
        }

        Map<K, V> map = new LinkedHashMap<K, V>();
        for (int i=0; i<keys.length; i++) {
            map.put(keys[i], vals[i]);
        }

        return map;
    }


//--------------------------------------------------------------------------------
//デバッグログ

    /**
     * Local logging class.
     */
    static class LocalLog {

        private final SimpleDateFormat sdf;
        private final StringBuilder sb;

        public LocalLog() {
            // SimpleDateFormat and the shared builder are not synchronized, so an instance belongs
            // to one thread.
            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
            sb = new StringBuilder();
        }

        public void log(String category, String msg) {
            // The builder is reused across calls, so it is cleared before each line.
            sb.setLength(0);
            sb.append(sdf.format(new Date()));
            sb.append(" [");
            sb.append(category);
            sb.append("] ");
            sb.append(msg);

            System.out.println(sb.toString());
        }

    }


//--------------------------------------------------------------------------------
//エラー処理

    /**
     * setup error line number mapping.
     */
    static final int[][] _aadl$lno;
    static {
        // The second dimension must equal the number of index slots the initializer fills,
        // currently 0 to 92. Any slot left unset stays 0 and breaks row 0's ascending order for
        // the binary search.
        _aadl$lno = new int[2][93];
        _aadl$lnoInitializer1();
    }

    //マクロ言語の行(実際の行番号:デバッグ出力)とaadl言語の行(aadlソースコードの行番) のマップをセットアップ
    //行番号マップの数列は、昇順でなければならない
    static final void _aadl$lnoInitializer1() {
        // Row 0 holds line numbers of this source file and row 1 the matching aadl lines. Adding
        // or removing a line above a mapped statement shifts it off its entry. Row 1 need not be
        // ascending: for example, 62 maps to 26 and then 63 maps to 24.
        _aadl$lno[0][  0] =  1; _aadl$lno[1][  0] =  9;
        _aadl$lno[0][  1] =  2; _aadl$lno[1][  1] = 10;
        _aadl$lno[0][  2] =  3; _aadl$lno[1][  2] = 11;
        _aadl$lno[0][  3] =  4; _aadl$lno[1][  3] = 12;
        _aadl$lno[0][  4] =  6; _aadl$lno[1][  4] = 15;
        _aadl$lno[0][  5] =  9; _aadl$lno[1][  5] = 16;
        _aadl$lno[0][  6] = 10; _aadl$lno[1][  6] = 16;
        _aadl$lno[0][  7] = 11; _aadl$lno[1][  7] = 16;
        _aadl$lno[0][  8] = 12; _aadl$lno[1][  8] = 16;
        _aadl$lno[0][  9] = 13; _aadl$lno[1][  9] = 16;
        _aadl$lno[0][ 10] = 14; _aadl$lno[1][ 10] = 16;
        _aadl$lno[0][ 11] = 15; _aadl$lno[1][ 11] = 16;
        _aadl$lno[0][ 12] = 16; _aadl$lno[1][ 12] = 16;
        _aadl$lno[0][ 13] = 17; _aadl$lno[1][ 13] = 16;
        _aadl$lno[0][ 14] = 18; _aadl$lno[1][ 14] = 16;
        _aadl$lno[0][ 15] = 19; _aadl$lno[1][ 15] = 16;
        _aadl$lno[0][ 16] = 20; _aadl$lno[1][ 16] = 16;
        _aadl$lno[0][ 17] = 21; _aadl$lno[1][ 17] = 16;
        _aadl$lno[0][ 18] = 22; _aadl$lno[1][ 18] = 16;
        _aadl$lno[0][ 19] = 23; _aadl$lno[1][ 19] = 19;
        _aadl$lno[0][ 20] = 24; _aadl$lno[1][ 20] = 19;
        _aadl$lno[0][ 21] = 25; _aadl$lno[1][ 21] = 19;
        _aadl$lno[0][ 22] = 26; _aadl$lno[1][ 22] = 19;
        _aadl$lno[0][ 23] = 27; _aadl$lno[1][ 23] = 20;
        _aadl$lno[0][ 24] = 28; _aadl$lno[1][ 24] = 20;
        _aadl$lno[0][ 25] = 29; _aadl$lno[1][ 25] = 20;
        _aadl$lno[0][ 26] = 30; _aadl$lno[1][ 26] = 20;
        _aadl$lno[0][ 27] = 31; _aadl$lno[1][ 27] = 20;
        _aadl$lno[0][ 28] = 32; _aadl$lno[1][ 28] = 21;
        _aadl$lno[0][ 29] = 33; _aadl$lno[1][ 29] = 21;
        _aadl$lno[0][ 30] = 34; _aadl$lno[1][ 30] = 21;
        _aadl$lno[0][ 31] = 35; _aadl$lno[1][ 31] = 21;
        _aadl$lno[0][ 32] = 36; _aadl$lno[1][ 32] = 21;
        _aadl$lno[0][ 33] = 37; _aadl$lno[1][ 33] = 24;
        _aadl$lno[0][ 34] = 38; _aadl$lno[1][ 34] = 24;
        _aadl$lno[0][ 35] = 39; _aadl$lno[1][ 35] = 24;
        _aadl$lno[0][ 36] = 40; _aadl$lno[1][ 36] = 24;
        _aadl$lno[0][ 37] = 41; _aadl$lno[1][ 37] = 24;
        _aadl$lno[0][ 38] = 42; _aadl$lno[1][ 38] = 24;
        _aadl$lno[0][ 39] = 43; _aadl$lno[1][ 39] = 24;
        _aadl$lno[0][ 40] = 44; _aadl$lno[1][ 40] = 24;
        _aadl$lno[0][ 41] = 45; _aadl$lno[1][ 41] = 24;
        _aadl$lno[0][ 42] = 46; _aadl$lno[1][ 42] = 24;
        _aadl$lno[0][ 43] = 47; _aadl$lno[1][ 43] = 24;
        _aadl$lno[0][ 44] = 48; _aadl$lno[1][ 44] = 24;
        _aadl$lno[0][ 45] = 49; _aadl$lno[1][ 45] = 25;
        _aadl$lno[0][ 46] = 50; _aadl$lno[1][ 46] = 25;
        _aadl$lno[0][ 47] = 51; _aadl$lno[1][ 47] = 25;
        _aadl$lno[0][ 48] = 52; _aadl$lno[1][ 48] = 25;
        _aadl$lno[0][ 49] = 53; _aadl$lno[1][ 49] = 25;
        _aadl$lno[0][ 50] = 54; _aadl$lno[1][ 50] = 25;
        _aadl$lno[0][ 51] = 55; _aadl$lno[1][ 51] = 25;
        _aadl$lno[0][ 52] = 57; _aadl$lno[1][ 52] = 25;
        _aadl$lno[0][ 53] = 58; _aadl$lno[1][ 53] = 26;
        _aadl$lno[0][ 54] = 59; _aadl$lno[1][ 54] = 26;
        _aadl$lno[0][ 55] = 62; _aadl$lno[1][ 55] = 26;
        _aadl$lno[0][ 56] = 63; _aadl$lno[1][ 56] = 24;
        _aadl$lno[0][ 57] = 64; _aadl$lno[1][ 57] = 24;
        _aadl$lno[0][ 58] = 65; _aadl$lno[1][ 58] = 30;
        _aadl$lno[0][ 59] = 66; _aadl$lno[1][ 59] = 31;
        _aadl$lno[0][ 60] = 67; _aadl$lno[1][ 60] = 32;
        _aadl$lno[0][ 61] = 70; _aadl$lno[1][ 61] = 33;
        _aadl$lno[0][ 62] = 71; _aadl$lno[1][ 62] = 34;
        _aadl$lno[0][ 63] = 72; _aadl$lno[1][ 63] = 35;
        _aadl$lno[0][ 64] = 73; _aadl$lno[1][ 64] = 36;
        _aadl$lno[0][ 65] = 76; _aadl$lno[1][ 65] = 37;
        _aadl$lno[0][ 66] = 77; _aadl$lno[1][ 66] = 38;
        _aadl$lno[0][ 67] = 78; _aadl$lno[1][ 67] = 39;
        _aadl$lno[0][ 68] = 79; _aadl$lno[1][ 68] = 41;
        _aadl$lno[0][ 69] = 80; _aadl$lno[1][ 69] = 41;
        _aadl$lno[0][ 70] = 81; _aadl$lno[1][ 70] = 41;
        _aadl$lno[0][ 71] = 84; _aadl$lno[1][ 71] = 41;
        _aadl$lno[0][ 72] = 87; _aadl$lno[1][ 72] = 41;
        _aadl$lno[0][ 73] = 88; _aadl$lno[1][ 73] = 41;
        _aadl$lno[0][ 74] = 89; _aadl$lno[1][ 74] = 41;
        _aadl$lno[0][ 75] = 90; _aadl$lno[1][ 75] = 41;
        _aadl$lno[0][ 76] = 91; _aadl$lno[1][ 76] = 42;
        _aadl$lno[0][ 77] = 92; _aadl$lno[1][ 77] = 42;
        // Lines 93 to 467 of this file have no entry, so frames on those lines return a negative
        // value and are skipped by the error report.
        _aadl$lno[0][ 78] = 468; _aadl$lno[1][ 78] =  45;
        _aadl$lno[0][ 79] = 469; _aadl$lno[1][ 79] =  46;
        _aadl$lno[0][ 80] = 470; _aadl$lno[1][ 80] =  47;
        _aadl$lno[0][ 81] = 471; _aadl$lno[1][ 81] =  48;
        _aadl$lno[0][ 82] = 472; _aadl$lno[1][ 82] =  49;
        _aadl$lno[0][ 83] = 473; _aadl$lno[1][ 83] =  50;
        _aadl$lno[0][ 84] = 474; _aadl$lno[1][ 84] =  51;
        _aadl$lno[0][ 85] = 475; _aadl$lno[1][ 85] =  52;
        _aadl$lno[0][ 86] = 476; _aadl$lno[1][ 86] =  53;
        _aadl$lno[0][ 87] = 477; _aadl$lno[1][ 87] =  54;
        _aadl$lno[0][ 88] = 478; _aadl$lno[1][ 88] =  55;
        _aadl$lno[0][ 89] = 479; _aadl$lno[1][ 89] =  56;
        _aadl$lno[0][ 90] = 480; _aadl$lno[1][ 90] =  57;
        _aadl$lno[0][ 91] = 481; _aadl$lno[1][ 91] =  58;
        _aadl$lno[0][ 92] = 482; _aadl$lno[1][ 92] =  59;
    }


    /**
     * return aadl line number from mapped java line number.<br>
     * no mapped line: return negative value.
     * @param javaLine java言語の実際の行位置
     * @return aadl言語のプログラム行位置
     */
    protected final int _aadl$getAADLLineNumber(int javaLine) {
        // Binary search is only valid because row 0 is sorted. On a miss it returns minus the
        // insertion point minus one, which is always negative, so callers treat any negative
        // result as "no mapping".
        int idx = Arrays.binarySearch(_aadl$lno[0], javaLine);
        if (idx >= 0) {
            return _aadl$lno[1][idx];
        } else {
            return idx;
        }
    }

//--------------------------------------------------------------------------------

    /**
     * print an error message with the mapped aadl line number to stderr.
     * @param e 原因例外
     */
    public final void aadlErrorReport(Throwable e) {
        int line = -1;
        Throwable ex = null;
        // Only a plain RuntimeException is unwrapped, matching how transform() and exec() wrap
        // their checked exceptions. Subclasses such as IllegalArgumentException are reported as
        // themselves.
        if (e.getClass().equals(RuntimeException.class) && e.getCause() != null) {
            ex = e.getCause();
        } else {
            ex = e;
        }

        StackTraceElement[] ste = ex.getStackTrace();
        final String ownClassName = this.getClass().getName();
        // The first frame of this exact class whose line is mapped wins. Nested classes have
        // different names, such as Counter$XsltTransformer, so their frames never match. For
        // example, a parse failure inside toDecimal at line 444 is unmapped, so the next frame at
        // line 57 gives aadl line 25. If nothing maps, line stays -1.
        for (StackTraceElement pos : ste) {
            if (pos.getClassName().equals(ownClassName)) {
                int aadlLine = _aadl$getAADLLineNumber(pos.getLineNumber());
                if (aadlLine >= 0) {
                    line = aadlLine;
                    break;
                }
            }
        }

        String msg;
        final String className = ex.getClass().getName();
        final String message = ex.getLocalizedMessage();

        if (message != null) {
            // Example output: "Error[line:25] : <message>(java.lang.NumberFormatException)"; the
            // class name alone is printed when there is no message.
            msg = String.format("Error[line:%d] : %s(%s)", line, message, className);
        } else {
            msg = String.format("Error[line:%d] : %s", line, className);
        }

        System.err.println(msg);
    }

//--------------------------------------------------------------------------------

}
