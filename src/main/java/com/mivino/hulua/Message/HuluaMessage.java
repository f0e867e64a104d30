/*
 * Wraps a native message held by a long handle. push methods append typed fields, pop methods read
 * the next field of a received message, and dispatch sends the message. The static send helpers
 * create a message, let a MessageFillter push the payload, then send it synchronously or not. On
 * the receiving side, EngineMessageProcessor sets the handle and pops the id before passing the
 * message on, so the remaining pops must follow the order and types the sender pushed.
 */
package com.mivino.hulua.Message;

public class HuluaMessage {

    /**
     * The id used by the sendMessage overloads that take no type.
     */
    private static final int DEFAULT_MESSAGE_ID = 21;
    /**
     * A Java-side copy of the id; setting it does not change the native message.
     */
    private int messageId = 0;
    private long handle;

    /**
     * Package-private, so outside code gets instances only from the listener callbacks or a
     * fillter.
     */
    HuluaMessage() {}

    public void setMessageId(int mid) {
        messageId = mid;
    }

    public void reset() {
        messageId = 0;
        // After reset, push and pop pass a handle of 0 to native code until setHandle is called
        // again.
        handle = 0;
    }

    public void discard() {
        // Reads the id and throws it away.
        popMessageId();
    }

    public int getMessageId() {
        return messageId;
    }

    public void setHandle(long h) {
        handle = h;
    }

    private static long makeMessage(int messageId) {
        return nativeMakeNativeMessage(messageId);
    }

    public static void sendMessage(MessageFillter fillter) {
        sendMessage(false, fillter);
    }

    /**
     * The one-argument overload sends asynchronously.
     */
    public static void sendMessage(boolean sync, MessageFillter fillter) {
        sendMessageOfTypeWithFlag(DEFAULT_MESSAGE_ID, sync, fillter);
    }

    public static void sendMessageOfType(int type, MessageFillter fillter) {
        sendMessageOfTypeWithFlag(type, false, fillter);
    }

    public static void sendMessageOfTypeWithFlag(int type, boolean sync, MessageFillter fillter) {
        HuluaMessage message = new HuluaMessage();
        message.setMessageId(type);
        // Steps run in a fixed order: set the id, create the native message, let the fillter push
        // fields, then send. A null fillter sends a message with no payload.
        message.setHandle(HuluaMessage.makeMessage(type));
        if (fillter != null) {
            fillter.fill(message);
        }
        message.dispatch(sync);
    }

    public static void sendMessageWithInts(MessageFillter fillter, int msgid, int touchCount) {
        sendFlaggedMessageWithInts(false, fillter, msgid, touchCount);
    }

    public static void sendFlaggedMessageWithInts(boolean sync, MessageFillter fillter, int msgid, int touchCount) {
        HuluaMessage message = new HuluaMessage();
        message.setMessageId(HuluaMessageId.MESSAGE_ID_200);
        message.setHandle(HuluaMessage.makeMessage(HuluaMessageId.MESSAGE_ID_200));
        // These five header fields are pushed before the fillter runs, so any fields the fillter
        // pushes come after them.
        message.pushString(HuluaMessageId.MESSAGE_STRING_DOT);
        message.pushInt32(HuluaMessageId.MESSAGE_INT_MINUS_ONE);
        message.pushInt32(HuluaMessageId.MESSAGE_200_VALUE_2);
        message.pushInt32(msgid);
        message.pushInt32(touchCount);

        if (fillter != null) {
            fillter.fill(message);
        }
        message.dispatch(sync);
    }

    private static native long nativeMakeNativeMessage(int messageId);

    public void pushInt8(int i) {
        nativePushInt8(handle, i);
    }

    private native void nativePushInt8(long handle, int i);

    public void pushInt16(int i) {
        nativePushInt16(handle, i);
    }

    private native void nativePushInt16(long handle, int i);

    public void pushInt32(int i) {
        nativePushInt32(handle, i);
    }

    private native void nativePushInt32(long handle, int i);

    public void pushInt64(long i) {
        nativePushInt64(handle, i);
    }

    private native void nativePushInt64(long handle, long i);

    public void pushFloat(float f) {
        nativePushFloat(handle, f);
    }

    private native void nativePushFloat(long handle, float f);

    public void pushDouble(double d) {
        nativePushDouble(handle, d);
    }

    private native void nativePushDouble(long handle, double d);

    public void pushString(String s) {
        if (s == null) {
            // A null string is sent as an empty string.
            s = new String();
        }
        nativePushString(handle, s);
    }

    private native void nativePushString(long handle, String s);

    //set sync per message
    private void dispatch(boolean sync) {
        nativeSend(handle, sync);
    }

    private native void nativeSend(long handle, boolean sync);

    public int popMessageId() {
        return nativePopMessageId(handle);
    }

    private native int nativePopMessageId(long handle);

    /**
     * Moves the read cursor back to the first field after the id, so the next pop reads the
     * message from its start again.
     */
    public void rewind() {
        nativeRewind(handle);
    }

    private native void nativeRewind(long handle);

    public int popInt8() {
        return nativePopInt8(handle);
    }

    /**
     * The native result is a short and is widened to int.
     */
    private native short nativePopInt8(long handle);

    public int popInt16() {
        return nativePopInt16(handle);
    }

    private native short nativePopInt16(long handle);

    public int popInt32() {
        return nativePopInt32(handle);
    }

    private native int nativePopInt32(long handle);

    public long popInt64() {
        return nativePopInt64(handle);
    }

    private native long nativePopInt64(long handle);

    public int popUint8() {
        return nativePopUint8(handle);
    }

    private native short nativePopUint8(long handle);

    public int popUint16() {
        return nativePopUint16(handle);
    }

    private native int nativePopUint16(long handle);

    /**
     * Returned as a long so values above Integer.MAX_VALUE stay positive; 4294967295 would
     * otherwise wrap to -1.
     */
    public long popUint32() {
        return nativePopUint32(handle);
    }

    private native long nativePopUint32(long handle);

    public float popFloat() {
        return nativePopFloat(handle);
    }

    private native float nativePopFloat(long handle);

    public double popDouble() {
        return nativePopDouble(handle);
    }

    private native double nativePopDouble(long handle);

    public String popString() {
        return nativePopString(handle);
    }

    private native String nativePopString(long handle);

    public interface MessageFillter {
        /**
         * Called with the new message before it is sent; push the payload fields here.
         */
        void fill(HuluaMessage message);
    }

}
