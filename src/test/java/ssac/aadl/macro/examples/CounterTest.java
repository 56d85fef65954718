/*
 * Tests Counter's run entry point, error reports, exchange-algebra helpers over exalge2 values,
 * BigDecimal helpers, console output, XSLT transformation and command execution. Before each test
 * System.out and System.err are redirected into byte buffers, and they are restored afterwards, so
 * assertions can compare the printed text. Captured text has CRLF turned into LF first, so the
 * expected strings use plain newlines. The XML test builds its files in a temporary folder that
 * JUnit removes after each test. The exec test needs Unix commands such as sh, echo, pwd and ls.
 */
package ssac.aadl.macro.examples;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import exalge2.ExAlgeSet;
import exalge2.ExBase;
import exalge2.Exalge;
import exalge2.TransMatrix;
import exalge2.TransTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CounterTest {

    /**
     * Message the test expects when "abc" is parsed as a number; it appears twice in the expected
     * error report.
     */
    private static final String NOT_A_NUMBER = "Character a is neither a decimal digit number, decimal point, nor \"e\" notation exponential mark.";

    /**
     * JUnit 4 builds a new test instance per test method, so each test gets its own Counter and
     * empty capture buffers.
     */
    private final Counter counter = new Counter();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * Hold the real console streams between capture and restore.
     */
    private PrintStream stdout;
    private PrintStream stderr;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Autoflush is on so text reaches the buffers at once and assertions see it without an
     * explicit flush.
     */
    @Before
    public void capture() {
        stdout = System.out;
        stderr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    /**
     * Without this, later tests and JUnit's own output would keep writing into this test's
     * buffers.
     */
    @After
    public void restore() {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    /**
     * Line separators are normalised so expectations hold on platforms that print CRLF.
     */
    private String out() {
        return out.toString().replace("\r\n", "\n");
    }

    private String err() {
        return err.toString().replace("\r\n", "\n");
    }

    /**
     * Unit, time and subject are fixed, so bases built here differ only by name and hat and
     * compare equal when both match.
     */
    private static ExBase base(String name, boolean hat) {
        return new ExBase(name, hat, "yen", "2026", "firm");
    }

    private static BigDecimal dec(String text) {
        return new BigDecimal(text);
    }

    @Test
    public void counterRunLogsEachLoopAndReturnsTheExitCode() throws Exception {
        // Arguments are name, exit code, loop count: ("demo", "3", "2") logs two numbered loop
        // lines and returns 3.
        assertEquals(3, counter.aadlRun("demo", "3", "2"));
        String[] lines = out().split("\n");
        assertEquals(4, lines.length);
        assertEquals("start 'demo' counter : loop(2) exit-code(3)", lines[0]);
        // Each loop line starts with a timestamp in the form yyyy/MM/dd HH:mm:ss.SSS, so only its
        // shape is matched.
        assertTrue(lines[1].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[demo\\] #1"));
        assertTrue(lines[2].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[demo\\] #2"));
        assertEquals("end 'demo' return : 3", lines[3]);

        out.reset();
        // Loop counts 0 and 1001 are both refused with -1 and an ERROR line, after the start line
        // is printed.
        assertEquals(-1, counter.aadlRun("demo", "1", "0"));
        assertEquals(-1, counter.aadlRun("demo", "1", "1001"));
        assertEquals("start 'demo' counter : loop(0) exit-code(1)\nERROR [demo] illegal loop count : 0\n"
                + "start 'demo' counter : loop(1001) exit-code(1)\nERROR [demo] illegal loop count : 1001\n", out());

        // Runs Counter's main in a child JVM on the same class path, with only two of the three
        // arguments it needs.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Counter.class.getName(), "demo", "1").start();
        String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The insufficient-argument message is read from the child's standard output, and the
        // child must exit with status 255.
        assertEquals(255, process.waitFor());
        assertEquals("Program argument is insufficient.\nNeed 3 arguments.\n", printed.replace("\r\n", "\n"));
    }

    @Test
    public void errorReportNamesTheAadlLineAndTheCause() {
        assertEquals(-1, counter.aadlRun("demo", "abc", "3"));
        assertEquals(-1, counter.aadlRun("demo", "1", "abc"));
        // "1.5" is accepted far enough to print the end line, then fails with an
        // ArithmeticException on rounding and returns -1.
        assertEquals(-1, counter.aadlRun("demo", "1.5", "1"));
        assertTrue(out().endsWith("end 'demo' return : 1.5\n"));
        assertEquals("Error[line:25] : " + NOT_A_NUMBER + "(java.lang.NumberFormatException)\n"
                + "Error[line:26] : " + NOT_A_NUMBER + "(java.lang.NumberFormatException)\n"
                + "Error[line:41] : Rounding necessary(java.lang.ArithmeticException)\n", err());

        err.reset();
        // The expected output shows three cases: a plain RuntimeException wrapper is reported with
        // its cause's message and class; another wrapper keeps its own message and class; and an
        // exception with no message prints only its class name. Line -1 is given when the
        // exception does not come from the reported code.
        counter.aadlErrorReport(new RuntimeException(new IllegalStateException("inner")));
        counter.aadlErrorReport(new IllegalArgumentException(new IllegalStateException("inner")));
        counter.aadlErrorReport(new IllegalStateException());
        assertEquals("Error[line:-1] : inner(java.lang.IllegalStateException)\n"
                + "Error[line:-1] : java.lang.IllegalStateException: inner(java.lang.IllegalArgumentException)\n"
                + "Error[line:-1] : java.lang.IllegalStateException\n", err());
    }

    @Test
    public void exalgeInspection() {
        ExBase cash = new ExBase("cash", false, "yen", "2026", "firm");
        ExBase goods = base("goods", true);
        Exalge one = new Exalge(cash, dec("10"));
        Exalge two = counter.sum(Arrays.asList(new Exalge(goods, dec("1")), one));

        assertFalse(counter.isEmpty(one));
        // isEmpty is checked for an Exalge, including the empty sum, and for plain collections.
        assertTrue(counter.isEmpty(counter.sum(Collections.<Exalge>emptyList())));
        assertTrue(counter.isEmpty(Collections.emptyList()));
        assertFalse(counter.isEmpty(Arrays.asList(1)));
        assertTrue(counter.isNoHat(cash));
        assertFalse(counter.isHat(cash));
        assertTrue(counter.isHat(goods));
        assertFalse(counter.isNoHat(goods));
        assertEquals("cash", counter.getNameKey(cash));
        assertEquals("yen", counter.getUnitKey(cash));
        assertEquals("2026", counter.getTimeKey(cash));
        assertEquals("firm", counter.getSubjectKey(cash));
        // Bases follow the order in which the terms were summed: goods first, then cash.
        assertEquals(Arrays.asList(goods, cash), Arrays.asList(counter.getBases(two).toArray()));

        ExAlgeSet set = new ExAlgeSet();
        set.add(one);
        set.add(two);
        // The set's bases are the union in member order: one contributes cash, then two adds
        // goods.
        assertEquals(Arrays.asList(cash, goods), Arrays.asList(counter.getBases(set).toArray()));
    }

    @Test
    public void exalgeAlgebra() {
        ExBase cash = base("cash", false);
        ExBase goods = base("goods", false);
        Exalge value = counter.sum(Arrays.asList(new Exalge(cash, dec("30")), new Exalge(goods, dec("10")),
                new Exalge(cash, dec("10"))));

        assertEquals(dec("40"), value.getValue(cash));
        // cash sums to 30 + 10 = 40 and goods is 10, so the norm, the sum of values, is 50.
        assertEquals(dec("50"), counter.norm(value));
        assertEquals(BigDecimal.ZERO, counter.norm(counter.sum(Collections.<Exalge>emptyList())));

        // The inverse moves each term to the hatted base, so hatted cash holds 40 and plain cash
        // reads as zero.
        Exalge inverse = counter.inverse(value);
        assertEquals(dec("40"), inverse.getValue(base("cash", true)));
        assertEquals(BigDecimal.ZERO, inverse.getValue(cash));

        Exalge normal = counter.normalize(value);
        // compareTo is used because division may give a value of a different scale, which
        // BigDecimal.equals would reject; 40 / 50 = 0.8.
        assertEquals(0, dec("0.8").compareTo(normal.getValue(cash)));
        assertEquals(0, BigDecimal.ONE.compareTo(counter.norm(normal)));
    }

    @Test
    public void transfersMoveAndShareSourceTerms() {
        ExBase cash = base("cash", false);
        ExBase goods = base("goods", false);
        ExBase deposit = base("deposit", false);
        Exalge stock = counter.sum(Arrays.asList(new Exalge(cash, dec("120")), new Exalge(goods, dec("50"))));

        TransTable table = new TransTable();
        table.put(cash, goods, dec("0.5"));
        table.put(cash, deposit, dec("0.5"));
        // Each rate takes 120 × 0.5 = 60 from cash. goods keeps its own 50 and gains 60, giving
        // 110, deposit gets 60, and cash disappears. goods is listed first because cash's
        // destinations are added before goods' own term.
        Exalge moved = counter.aggreTransfer(stock, table);
        assertEquals(Arrays.asList(goods, deposit), Arrays.asList(moved.getBases().toArray()));
        assertEquals(0, dec("110").compareTo(moved.getValue(goods)));
        assertEquals(0, dec("60").compareTo(moved.getValue(deposit)));

        TransMatrix matrix = new TransMatrix();
        matrix.put(cash, goods, dec("1"));
        matrix.put(cash, deposit, dec("3"));
        // Weights 1 and 3 total 4, so cash's 120 splits into 30 and 90. goods becomes 50 + 30 =
        // 80, deposit 90, and nothing stays on cash.
        Exalge shared = counter.divideTransfer(stock, matrix);
        assertEquals(0, dec("80").compareTo(shared.getValue(goods)));
        assertEquals(0, dec("90").compareTo(shared.getValue(deposit)));
        assertEquals(BigDecimal.ZERO, shared.getValue(cash));
    }

    @Test
    public void decimalFunctions() {
        assertEquals(dec("3.75"), counter.sumDecimals(Arrays.asList(dec("1.5"), dec("2.25"))));
        assertEquals(BigDecimal.ZERO, counter.sumDecimals(Collections.<BigDecimal>emptyList()));
        // The scale 2.9 is expected to act as 2, and 2.345 rounds up to 2.35.
        assertEquals(dec("2.35"), counter.setDecimalScale(dec("2.345"), dec("2.9")));
        // A negative scale rounds to the left of the point: -2 keeps hundreds, so 1234 becomes 12
        // × 10³ written 1.2E+3.
        assertEquals(dec("1.2E+3"), counter.setDecimalScale(dec("1234"), dec("-2")));
        assertEquals(dec("2"), counter.getDecimalScale(dec("1.50")));
        // The exponent 3.7 is expected to act as 3, giving 2³ = 8; a negative exponent must throw.
        assertEquals(dec("8"), counter.pow(dec("2"), dec("3.7")));
        assertThrows(ArithmeticException.class, () -> counter.pow(dec("2"), dec("-1")));
        assertEquals(dec("4.0"), counter.sqrt(dec("16")));
        assertThrows(NumberFormatException.class, () -> counter.sqrt(dec("-1")));
        assertEquals(dec("1.5"), counter.abs(dec("-1.5")));
        // The values are numerically equal, and equals checks scale, so this confirms that the
        // first argument is the one returned.
        assertEquals(dec("2.0"), counter.min(dec("2.0"), dec("2.00")));
        assertEquals(dec("3"), counter.max(dec("3"), dec("-4")));
        assertEquals(dec("-1"), counter.ceil(dec("-1.5")));
        assertEquals(dec("-2"), counter.floor(dec("-1.5")));
        assertTrue(counter.isDecimal("1e3"));
        assertFalse(counter.isDecimal("1x"));
        assertFalse(counter.isDecimal(null));
        // setScale(0) turns the exponent form of 1e3 into the scale of 1000, so that equals can
        // match.
        assertEquals(dec("1000"), counter.toDecimal("1e3").setScale(0));
        assertThrows(NumberFormatException.class, () -> counter.toDecimal("abc"));
    }

    @Test
    public void output() {
        assertTrue(counter.print("a"));
        assertTrue(counter.println(1));
        assertTrue(counter.print(null));
        // print and println both return true; println ends its line, print does not, and null
        // prints as "null".
        assertEquals("a1\nnull", out());
        assertEquals("null", counter.toString(null));
        assertEquals("12", counter.toString(12));
    }

    @Test
    public void xmlTransformWritesTheOutputAndReportsFailures() throws Exception {
        File xml = folder.newFile("in.xml");
        Files.writeString(xml.toPath(), "<a>hello</a>");
        File xsl = folder.newFile("copy.xsl");
        Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:output method=\"text\"/><xsl:template match=\"/a\">[<xsl:value-of select=\".\"/>]</xsl:template>"
                + "</xsl:stylesheet>");
        File result = new File(folder.getRoot(), "out.txt");

        // With the last argument true, the test expects progress lines that show bare file names,
        // and the transformed text written to the destination.
        counter.xmlTransform(xml.getPath(), xsl.getPath(), result.getPath(), true);
        assertEquals("[hello]", Files.readString(result.toPath()));
        assertEquals("<<< XML transformation >>>\n[Source] \"in.xml\"\n[Stylesheet] \"copy.xsl\"\n"
                + "[Destination] \"out.txt\"\n...completed!\n", out());

        out.reset();
        // xsl:value-of without its required select attribute makes the stylesheet fail to compile;
        // that failure must arrive as a RuntimeException whose cause is a TransformerException.
        File bad = folder.newFile("bad.xsl");
        Files.writeString(bad.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:template match=\"/\"><xsl:value-of/></xsl:template></xsl:stylesheet>");
        RuntimeException failure = assertThrows(RuntimeException.class,
                () -> counter.xmlTransform(xml.getPath(), bad.getPath(), result.getPath(), true));
        assertTrue(failure.getCause() instanceof TransformerException);
        assertTrue(out().endsWith("...failed!\n"));
        assertTrue(err().contains("FATAL ERROR:  '" + bad.toURI() + ": line 1: Required attribute 'select' is missing.'"));

        err.reset();
        // With the flag false, the same failure still throws but nothing is written to standard
        // error.
        assertThrows(RuntimeException.class, () -> counter.xmlTransform(xml.getPath(), bad.getPath(), result.getPath(), false));
        assertEquals("", err());
    }

    /**
     * A command string and a list of arguments are both accepted, and an optional second argument
     * sets the working directory. The child's stdout and stderr are passed on to the captured
     * streams, and its exit code is returned.
     */
    @Test
    public void execRunsCommandsAndPassesTheirOutputOn() throws Exception {
        assertEquals(0, counter.exec("echo hello"));
        assertEquals(3, counter.exec(Arrays.asList("sh", "-c", "echo fail >&2; exit 3")));
        // pwd prints the canonical path, which may differ from getPath when the temporary folder
        // sits behind a symbolic link.
        assertEquals(0, counter.exec("pwd", folder.getRoot().getPath()));
        assertEquals(0, counter.exec(Arrays.asList("ls"), folder.getRoot().getPath()));
        assertEquals("hello\n" + folder.getRoot().getCanonicalPath() + "\n", out());
        assertEquals("fail\n", err());

        out.reset();
        // Twenty runs check that each command's output has been passed on in full before exec
        // returns.
        for (int i = 0; i < 20; i++) {
            assertEquals(0, counter.exec("echo line"));
        }
        assertEquals("line\n".repeat(20), out());

        // Empty or blank commands, and an empty argument list, are refused before any process
        // starts.
        assertThrows(IllegalArgumentException.class, () -> counter.exec(""));
        assertThrows(IllegalArgumentException.class, () -> counter.exec("   "));
        assertThrows(IllegalArgumentException.class, () -> counter.exec(Collections.<String>emptyList()));
        // A command that cannot be started must surface as exactly RuntimeException, not a
        // subclass.
        RuntimeException notFound = assertThrows(RuntimeException.class, () -> counter.exec("no-such-command-here"));
        assertEquals(RuntimeException.class, notFound.getClass());
    }

    @Test
    public void createLinkedHashMapKeepsKeyOrder() {
        // The duplicate key "b" keeps its first position but takes the later value 3; arrays of
        // different lengths are refused.
        Map<String, Integer> map = counter.createLinkedHashMap(new String[] {"b", "a", "b"}, new Integer[] {1, 2, 3});
        assertArrayEquals(new String[] {"b", "a"}, map.keySet().toArray());
        assertEquals(Integer.valueOf(3), map.get("b"));
        assertThrows(IllegalArgumentException.class, () -> counter.createLinkedHashMap(new String[] {"a"}, new Integer[0]));
    }
}
