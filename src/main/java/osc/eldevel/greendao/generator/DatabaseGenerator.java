/*
 * Turns an XML database description into greenDAO Java sources. The XML is converted to a JSON
 * object whose root attributes give the schema version and package. Each table element becomes an
 * entity and each column becomes a property, and DaoGenerator then writes the schema under
 * outputDir. XML attributes show up as keys prefixed with @. An unknown column type throws before
 * anything is written, while a failure inside generation is only printed.
 */
package osc.eldevel.greendao.generator;

import com.eldevel.generator.utils.Log;

import java.util.Collections;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.PropertyType;
import org.greenrobot.greendao.generator.Schema;

public class DatabaseGenerator {

    private static final String TAG = "CodeGen.DatabaseGenerator";

    public static void doGen(String path, String outputDir) {
        XMLSerializer ss = new XMLSerializer();
        // With type hints off, json-lib does not read the column attribute named type as a hint,
        // so it stays a plain @type entry.
        ss.setTypeHintsEnabled(false);
        ss.setTypeHintsCompatibility(false);
        // The root element's own name is not a key, so its attributes are read straight off this
        // object.
        JSONObject jsonObj = (JSONObject) ss.read(FileOperation.read(path));

        Log.i(TAG, "jsonObj : %s", jsonObj.toString());

        Schema schema = new Schema(jsonObj.getInt("@version"), jsonObj.getString("@package"));

        // "table" and "column" may each be a single object or an array.
        for (Object table : asList(jsonObj.get("table"))) {
            JSONObject tableObj = (JSONObject) table;
            Entity entity = schema.addEntity(tableObj.getString("@name"));
            for (Object column : asList(tableObj.get("column"))) {
                JSONObject columnObj = (JSONObject) column;
                String type = columnObj.getString("@type");
                // The type is mapped before the property is added, so an unknown type aborts the
                // whole run.
                Property.PropertyBuilder builder = entity.addProperty(toPropertyType(type),
                        columnObj.getString("@name"));
                // A primitive type name gives a not-null property, a boxed one a nullable one.
                if (type.matches("short|int|long|float|double|boolean")) {
                    builder.notNull();
                }
                // optBoolean gives false when the attribute is absent, so only primaryKey="true"
                // marks the key.
                if (columnObj.optBoolean("@primaryKey")) {
                    builder.primaryKey();
                }
            }
        }

        // Generation errors are printed and swallowed, so the caller cannot tell a failed run from
        // a good one.
        try {
            new DaoGenerator().generateAll(schema, outputDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One child element arrives as a JSONObject and several arrive as a JSONArray, which is
     * already a List. For example, two tables give the array itself, and one table gives a
     * one-element list.
     */
    private static List<?> asList(Object obj) {
        return obj instanceof JSONArray ? (JSONArray) obj : Collections.singletonList(obj);
    }

    /**
     * Primitive and boxed spellings map to the same type, for example int and Integer both give
     * Int. Nullability is decided by the caller.
     */
    private static PropertyType toPropertyType(String type) {
        switch (type) {
            case "byte[]":
                return PropertyType.ByteArray;
            case "short":
            case "Short":
                return PropertyType.Short;
            case "int":
            case "Integer":
                return PropertyType.Int;
            case "long":
            case "Long":
                return PropertyType.Long;
            case "float":
            case "Float":
                return PropertyType.Float;
            case "double":
            case "Double":
                return PropertyType.Double;
            case "boolean":
            case "Boolean":
                return PropertyType.Boolean;
            case "String":
                return PropertyType.String;
            default:
                throw new IllegalArgumentException("unknown column type : " + type);
        }
    }
}
