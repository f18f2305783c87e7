/*
 * Generates one Java event class per event entry of an XML description by running a JavaScript
 * template through the JDK script engine. doGen parses the XML into JSON and loads the named
 * template and utils.js from the template library into the shared instance. It then copies the
 * root package and super attributes into each event and calls genEvent. genCode builds a script
 * from parseTemplate, the helpers and a call on the escaped template with the event JSON. It
 * evaluates that script, then unescapes and reindents the result before writing it. escape and
 * unescape must stay paired, because line breaks and single quotes travel through the script as
 * x0a and x29 markers.
 */
package osc.eldevel.greendao.generator;

import com.eldevel.generator.utils.Log;

import java.io.File;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

public class RxEventGenerator {

    private static final String TAG = "CodeGen.RxEventGenerator";

    private static RxEventGenerator sImpl;

    /**
     * Lazily creates the single shared instance with double-checked locking. The template fields
     * that doGen sets live on this instance, so every call goes through getImpl().
     */
    public static RxEventGenerator getImpl() {
        if (sImpl == null) {
            synchronized (RxEventGenerator.class) {
                if (sImpl == null) {
                    sImpl = new RxEventGenerator();
                }
            }
        }

        return sImpl;
    }

    public static void doGen(String path, String outputDir, String templateLib) {
        XMLSerializer ss = new XMLSerializer();
        ss.setTypeHintsEnabled(false);
        ss.setTypeHintsCompatibility(false);
        // Type hints are off, so XML attributes come back as '@'-prefixed keys such as '@package',
        // which the lookups below rely on.
        JSONObject jsonObj = (JSONObject) ss.read(FileOperation.read(path));

        Log.i(TAG, "jsonObj : %s", jsonObj.toString());

        final String pkg = jsonObj.optString("@package", "");
        final String superClass = jsonObj.optString("@super", "");
        final String templateName = jsonObj.optString("@template", "");

        // The code accepts 'event' as either an array or a single object and handles both the same
        // way below.
        Object eventObj = jsonObj.get("event");

        // Templates are reloaded on each doGen call and must be in place before genEvent runs,
        // since genEvent reads them from the instance.
        getImpl().mTemplate = FileOperation.read(templateLib + "/" + templateName);
        getImpl().mTransferTools = FileOperation.read(templateLib + "/TransferTools.js");
        getImpl().mUtils = FileOperation.read(templateLib + "/utils.js");

        Log.i(TAG, "pkg : %s.(%s)", pkg, new File(templateLib + "/" + templateName).getAbsolutePath());

        if (eventObj instanceof JSONArray) {
            JSONArray arr = (JSONArray) eventObj;
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                // Root attributes are copied onto each event so the template can read them; the
                // super attribute is stored under '@superClass'.
                obj.put("@package", pkg);
                obj.put("@superClass", superClass);

                getImpl().genEvent(outputDir, obj);
            }
        } else {
            JSONObject obj = (JSONObject) eventObj;
            obj.put("@package", pkg);
            obj.put("@superClass", superClass);
            getImpl().genEvent(outputDir, obj);
        }
    }

    private ScriptEngine mScriptEngine = new ScriptEngineManager().getEngineByName("javascript");
    private String mTemplate;
    private String mTransfer;
    private String mTransferTools;
    private String mUtils;

    /**
     * A ScriptException is printed and swallowed, so no file is written for this event and doGen's
     * loop moves on to the next one.
     */
    private void genEvent(String outputDir, JSONObject eventObj) {
        try {
            genCode(mScriptEngine, mTemplate, getTransfer(), mUtils, outputDir, eventObj);
        } catch (ScriptException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the parseTemplate JavaScript once and caches it. It collapses CR, tab and LF to
     * spaces and turns '<%= expr %>' into a pushed value and '<% code %>' into raw statements. It
     * evaluates the body under with(obj), so event keys work as plain names. Because line breaks
     * would become spaces, escape() has already replaced them with x0a markers.
     */
    private String getTransfer() {
        if (mTransfer == null || mTransfer.length() == 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(";function parseTemplate(str, data) {");
            builder.append("var code=str.replace(/[\\r\\t\\n]/g,\" \").split(\"<%\").join(\"\\t\").replace(/((^|%>)[^\\t]*)'/g, \"$1\\r\")");
            builder.append(".replace(/\\t=(.*?)%>/g, \"',$1,'\").split(\"\\t\").join(\"');\").split(\"%>\").join(\"p.push('\")");
            builder.append(".split(\"\\r\").join(\"\\\\'\");");
            builder.append("var fn = new Function(\"obj\", \"var p=[];with(obj){p.push('\" + code + \"');}return p.join('');\");");
            builder.append("return data != undefined ? fn.call(data, data) : fn;");
            builder.append("};");
            mTransfer = builder.toString();
        }

        return mTransfer;
    }

    /**
     * Helper script held inline. getTypeDefaultValue returns the given default unless it is
     * undefined or 'null'; otherwise it returns a literal by type. For example, 'int' gives '0',
     * 'Boolean' gives 'false' and 'String' gives 'null'.
     */
    private String getUtils() {
        return "function firstChar2UpperCase(n){if(null===n||\"string\"!=typeof n||0==n.length)return\"\";var t=n.substring(0,1).toUpperCase();return n.length>1&&(t+=n.substring(1,n.length)),t}function firstChar2LowerCase(n){if(null===n||\"string\"!=typeof n||0==n.length)return\"\";var t=n.substring(0,1).toLowerCase();return n.length>1&&(t+=n.substring(1,n.length)),t}function getTypeDefaultValue(n,t){return\"string\"!=typeof n?\"null\":void 0!==t&&\"null\"!=t?t:\"byte[]\"==n?\"null\":\"short\"==n||\"Short\"==n?\"0\":\"boolean\"==n||\"Boolean\"==n?\"false\":\"int\"==n||\"Integer\"==n?\"0\":\"float\"==n||\"Float\"==n?\"0\":\"double\"==n||\"Double\"==n?\"0\":\"long\"==n||\"Long\"==n?\"0\":\"String\"==n||\"string\"==n?\"null\":null}";
    }

    private void genCode(ScriptEngine engine, String template, String transfer, String utils, String destPath,
            JSONObject eventObj) throws ScriptException {

        // Every '@' in the JSON, values included, becomes '_', so '@name' is reachable as the
        // identifier _name inside with(obj).
        String jsonStr = eventObj.toString();
        jsonStr = jsonStr.replace("@", "_");

        // The template goes in as a double-quoted JavaScript literal, so escape() must run before
        // concatenation. Example: a line break becomes the three characters x0a.
        String script = transfer + utils + "\n" + "parseTemplate(\"" + escape(template) + "\","
                + jsonStr + ");";

        // Output goes under a package path: package 'a.b' with name 'Foo' under 'out' writes
        // 'out/a/b/FooEvent.java'. These reads still use the '@' keys on eventObj.
        String dest = destPath + "/" + eventObj.getString("@package").replace('.', '/');
        String path = dest + "/" + eventObj.getString("@name") + "Event.java";

        File destFolder = new File(dest);

        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        Log.v(TAG, "script : %s", script);

        // eval returns the text the template produced; unescape restores line breaks and quotes,
        // and format reindents it before writing.
        FileOperation.write(path, format(unescape((String) engine.eval(script))));
    }

    public static String escape(String str) {
        // Newline runs become "x0a" and single quotes become "x29". A backslash is doubled twice,
        // once for the enclosing literal and once for parseTemplate's own. A double quote gains a
        // backslash so it cannot end the enclosing literal.
        return str.replace("\\", "\\\\\\\\").replaceAll("[\r\n]+", "\\x0a").replaceAll("\"", "\\\\\"").replaceAll("'", "\\x29");
    }

    /**
     * Each run of markers plus the spaces after them becomes one CRLF. For example, 'ax0a  x0a
     * b' gives 'a', CRLF, 'b', so blank lines and template indentation are dropped for format to
     * redo.
     */
    public static String unescape(String str) {
        return str.replaceAll("(x0a[ ]*)+", "\r\n").replace("x29", "'");
    }

    /**
     * Reindents CRLF-separated lines by braces. A trimmed line ending in '{' adds four spaces for
     * the lines after it. A line starting with '}' removes four spaces before it is written, and
     * one starting with '}}' removes eight. Removing from an empty indent does nothing, so the
     * level never goes negative. For example, 'class A {', 'int x;' and '}' come out at 0, 4 and 0
     * spaces.
     */
    public static String format(String str) {
        String indent = "";
        String indentUnit = "    ";

        StringBuilder sb = new StringBuilder();

        String[] sps = str.split("\r\n");

        for (int i = 0; i < sps.length; i++) {
            String sp = sps[i].trim();

            if (sp.startsWith("}}")) {
                indent = indent.replaceFirst(indentUnit, "");
                indent = indent.replaceFirst(indentUnit, "");

            } else if (sp.startsWith("}")) {
                indent = indent.replaceFirst(indentUnit, "");
            }

            sb.append(indent);
            sb.append(sp);

            if (sp.endsWith("{")) {
                indent += indentUnit;
            }

            sb.append("\r\n");
        }

        return sb.toString();
    }
}
