/*
 * Pairs an int type with an untyped payload, so receivers cast obj according to messageType. The
 * empty constructor leaves type 0 and obj null until the setters fill them.
 */
package com.sylario.kcqscooter.entry;

/**
 * An EventBus message: a type (MessageTypeConstant) and its payload.
 */
public class MessageInfo {
    private int messageType;
    private Object obj;

    public MessageInfo() {
    }

    public MessageInfo(int messageType, Object obj) {
        this.messageType = messageType;
        this.obj = obj;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
