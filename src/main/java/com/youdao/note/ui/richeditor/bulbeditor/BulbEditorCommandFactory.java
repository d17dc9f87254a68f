/*
 * Builds the JSON command objects for the rich-text editor. Each object has the form {"name":
 * command, "args": {...}}, or just {"name": command} for commands without arguments. The public
 * style methods accept a boolean, int or String value and all go through createArgs and a private
 * builder, so every style command has the same args layout. A JSONException is printed and
 * swallowed, so callers always get an object back, possibly without args.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

import org.json.JSONException;
import org.json.JSONObject;

public class BulbEditorCommandFactory {
    /**
     * Values placed under the top-level "name" key by createCommand; each public factory method
     * uses exactly one of them.
     */
    private final static String CMD_APPLY_INLINE_STYLE = "applyInlineStyle";
    private final static String CMD_APPLY_BLOCK_STYLE = "applyBlockStyle";
    private final static String CMD_INSERT_IMAGE = "insertImage";
    private final static String CMD_INSERT_HORIZONTALRULE = "insertHorizontalRule";
    private final static String CMD_INSERT_ORDEREDLIST = "insertOrderedList";
    private final static String CMD_INSERT_UNORDEREDLIST = "insertUnorderedList";
    private final static String CMD_INDENT = "indent";
    private final static String CMD_OUTDENT = "outdent";
    private final static String CMD_UNDO = "undo";
    private final static String CMD_REDO = "redo";

    /**
     * The three overloads differ only in the JSON type of "value". createArgs takes Object, so
     * booleans, ints and Strings are stored as their JSON equivalents, e.g. ("bold", true) gives
     * {"name":"applyInlineStyle","args":{"name":"bold","value":true}}.
     */
    public static JSONObject createApplyInlineStyleCommand(final String name, final boolean value) {
        return createApplyInlineStyleCommand(createArgs(name, value));
    }

    public static JSONObject createApplyInlineStyleCommand(final String name, final int value) {
        return createApplyInlineStyleCommand(createArgs(name, value));
    }

    public static JSONObject createApplyInlineStyleCommand(final String name, final String value) {
        return createApplyInlineStyleCommand(createArgs(name, value));
    }

    /**
     * Attaches the prepared args under "args"; if that put fails, the command still carries its
     * name and is returned without args.
     */
    private static JSONObject createApplyInlineStyleCommand(final JSONObject args) {
        JSONObject cmd = createCommand(CMD_APPLY_INLINE_STYLE);
        try {
            cmd.put("args", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmd;
    }

    /**
     * Same structure as the inline style methods with the command name applyBlockStyle, e.g.
     * ("align", "left") gives {"name":"applyBlockStyle","args":{"name":"align","value":"left"}}.
     */
    public static JSONObject createApplyBlockStyleCommand(final String name, final boolean value) {
        return createApplyBlockStyleCommand(createArgs(name, value));
    }

    public static JSONObject createApplyBlockStyleCommand(final String name, final int value) {
        return createApplyBlockStyleCommand(createArgs(name, value));
    }

    public static JSONObject createApplyBlockStyleCommand(final String name, final String value) {
        return createApplyBlockStyleCommand(createArgs(name, value));
    }

    private static JSONObject createApplyBlockStyleCommand(final JSONObject args) {
        JSONObject cmd = createCommand(CMD_APPLY_BLOCK_STYLE);
        try {
            cmd.put("args", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmd;
    }

    /**
     * Builds the shared {"name", "value"} argument object; with org.json a null value removes the
     * key, so a null String leaves "value" out.
     */
    private static JSONObject createArgs(final String name, final Object value) {
        JSONObject args = new JSONObject();
        try {
            args.put("name", name);
            args.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args;
    }
    
    /**
     * The args object is attached only after both src and id are put, so a failure returns a
     * command holding only its name.
     */
    public static JSONObject createInsertImageCommand(final String src, final String id) {
    	JSONObject cmd = createCommand(CMD_INSERT_IMAGE);
        JSONObject args = new JSONObject();
        try {
        	args.put("src", src);
			args.put("id", id);
			cmd.put("args", args);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return cmd;
    }
    
    public static JSONObject createInsertHorizontalRuleCommand() {
    	return createCommand(CMD_INSERT_HORIZONTALRULE);
    }
    
    public static JSONObject createInsertOrderedListCommand() {
    	return createCommand(CMD_INSERT_ORDEREDLIST);
    }
    
    public static JSONObject createInsertUnorderedListCommand() {
    	return createCommand(CMD_INSERT_UNORDEREDLIST);
    }
    
    public static JSONObject createIndentComamnd() {
    	return createCommand(CMD_INDENT);
    }
    
    public static JSONObject createOutdentComamnd() {
    	return createCommand(CMD_OUTDENT);
    }
    
    public static JSONObject createUndoCommand() {
    	return createCommand(CMD_UNDO);
    }
    
    public static JSONObject createRedoCommand() {
    	return createCommand(CMD_REDO);
    }
    
    /**
     * Base of every command: a fresh object holding only "name", to which callers add "args" when
     * needed.
     */
    private static JSONObject createCommand(final String name) {
        JSONObject cmd = new JSONObject();
        try {
            try {
                cmd.put("name", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return cmd;
    }
}
