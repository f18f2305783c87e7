/*
 * Checks RxEventGenerator's static text helpers format, escape and unescape.
 */
package osc.eldevel.greendao.generator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RxEventGeneratorTest {

    @Test
    public void formatsAndEscapesTemplateText() {
        // Leading spaces are replaced by four per enclosing brace, with closing braces counted
        // before their own line is indented, and a final CRLF is added.
        assertEquals("a {\r\n    b {\r\n        c\r\n}}\r\nd {\r\n    e\r\n}\r\n",
                RxEventGenerator.format("a {\r\n b {\r\nc\r\n  }}\r\nd {\r\ne\r\n}"));
        assertEquals("say \\\"hi\\\"", RxEventGenerator.escape("say \"hi\""));
        // The round trip keeps the apostrophe and collapses the three line breaks into one CRLF.
        assertEquals("it's\r\nnext", RxEventGenerator.unescape(RxEventGenerator.escape("it's\r\n\n\nnext")));
    }
}
