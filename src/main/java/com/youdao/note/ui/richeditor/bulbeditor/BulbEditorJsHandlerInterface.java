/*
 * Links each incoming message name to the BaseJsHandler subclass that processes it. Each constant
 * stores its name, which here always equals the constant's own identifier, together with the
 * handler class. getHandler() returns the class unconditionally. getHandler(String) returns the
 * class only when the given name matches this constant, so a caller can test constants until one
 * answers.
 */
package com.youdao.note.ui.richeditor.bulbeditor;

public enum BulbEditorJsHandlerInterface {
    ready ("ready", ReadyHandler.class),
    editorStateChange ("editorStateChange", EditorStateChangeHandler.class),
    commandExec("commandExec", CommandExecHandler.class),
    setClipboardData("setClipboardData", SetClipboardDataHandler.class),
    getClipboardData("getClipboardData", GetClipboardDataHandler.class),
    removeResource("removeResource", RemoveResourceHandler.class),
    insertResource("insertResource", InsertResourceHandler.class),
    requestAttachmentImage("requestAttachmentImage", RequestAttachmentImageHandler.class),
    editorTouchStart("editorTouchStart", EditorTouchStartHandler.class),
    clickImage("clickImage", ClickImageHandler.class),
    clickAttachment("clickAttachment", ClickAttachmentHandler.class),
    clickTable("clickTable", ClickTableHandler.class),
    onCellSelected("onCellSelected", CellSelectedHandler.class),
    onLeaveTable("onLeaveTable", LeaveTableHandler.class);
    
    private String mName = null;
    private Class<? extends BaseJsHandler> mHandlerClass = null;
    
    private BulbEditorJsHandlerInterface(String name, Class<? extends BaseJsHandler> clazz) {
        mName = name;
        mHandlerClass = clazz;
    }
    
    public String getName() {
        return mName;
    }
    
    public Class<? extends BaseJsHandler> getHandler() {
        return mHandlerClass;
    }
    
    /**
     * The comparison is case-sensitive, and since mName is never null here, a null argument simply
     * yields null.
     */
    public Class<? extends BaseJsHandler> getHandler(String name) {
        return mName.equals(name) ? mHandlerClass : null; 
    }
}
