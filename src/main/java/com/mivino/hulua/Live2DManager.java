/*
 * Drives engine-side models by integer id, keeping no model state in Java. createModel takes a
 * positive id from a local counter and sends the model config. Every later call sends one
 * HuluaMessage carrying that id plus the fields for that operation. The id check only tests
 * positivity, so an id that was never created, or was already released, still passes and is sent.
 * The order of pushes in each filler is the layout the receiver reads, so reordering or dropping a
 * push changes meaning on the other side.
 */
package com.mivino.hulua;

import android.text.TextUtils;

import com.mivino.hulua.Message.HuluaMessage;
import com.mivino.hulua.Message.HuluaMessageId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Live2DManager {
    /**
     * Starts at 1 so that 0 and negative ids, which isValidId rejects, are never handed out.
     */
    private int nextId = 1;

    public Live2DManager() {
    }

    /**
     * Returns the current value and advances the counter. When the increment passes
     * Integer.MAX_VALUE it turns negative and is reset to 1, so the call that returns MAX_VALUE
     * leaves 1 as the next id.
     */
    private int allocateId() {
        int id = nextId;
        ++nextId;
        if (nextId <= 0) {
            nextId = 1;
        }
        return id;
    }

    /**
     * The id is allocated before sending so the message and the return value agree. It is returned
     * without waiting for any reply, so a returned id does not show that the engine created the
     * model.
     */
    public int createModel(final String modelConfig) {
        final int id = allocateId();
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_270, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushString(modelConfig);
            }
        });

        LogUtil.logInfo("Live2DManager: create model: alloc id: " + id);
        return id;
    }

    /**
     * Released ids are not given back to the allocator; the counter simply keeps going.
     */
    public void releaseModel(final int id) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: releaseModel: " + id + " is not valid !!!");
            return;
        }

        LogUtil.logInfo("Live2DManager: release model: id: " + id);

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_287, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
            }
        });
    }

    /**
     * Sends one motion with the caller's priority, queueIndex 0 and no looping.
     */
    public void startMotion(int id, String motion, int motionpriority) {
        List<String> motions = new ArrayList<>();
        motions.add(motion);
        startMotion(id, 1, motions, 0, 0, motionpriority);
    }

    /**
     * Defaults are queueIndex 1, no looping and priority 1.
     */
    public void startMotion(int id, String motion) {
        List<String> motions = new ArrayList<>();
        motions.add(motion);
        startMotion(id, 1, motions, 1, 0, 1);
    }

    /**
     * motionCount is fixed at 1, so only the first entry of the copied list is written, and an
     * empty list makes get(0) throw inside the filler.
     */
    public void startMotion(int id, List<String> motions, int isLooper) {
        startMotion(id, 1, new ArrayList<>(motions), 1, isLooper, 1);
    }

    /**
     * Layout: id, motionCount, then motionCount strings, then queueIndex, isLooper and priority.
     * motionCount must not exceed motions.size(), or get(i) throws while filling.
     */
    public void startMotion(final int id, final int motionCount, final List<String> motions, final int queueIndex, final int isLooper, final int motionpriority) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: startMotion: " + id + " is not valid !!!");
            return;
        }

        // Logs the whole list even when motionCount is smaller than its size.
        LogUtil.logInfo("Live2DManager: id: " + id + "; motion Count: " + motionCount + "; motions = " + motions.toString() + "; queueIndex = " + queueIndex + "; isLooper = " + isLooper);

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_276, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(motionCount);
                for (int i = 0; i < motionCount; ++i) {
                    msg.pushString(motions.get(i));
                }
                msg.pushInt32(queueIndex);
                msg.pushInt32(isLooper);
                msg.pushInt32(motionpriority);
            }
        });
    }

    public void setActions(final int id, final String actions) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: setActions: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_282, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushString(actions);
            }
        });
    }

    /**
     * Shares message 283 with hideText. The VALUE_1 flag tells the receiver that a text and a
     * float delay follow.
     */
    public void showText(final int id, final String text, final float delay) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: showText: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_283, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(HuluaMessageId.MESSAGE_283_VALUE_1);
                msg.pushString(text);
                msg.pushFloat(delay);
            }
        });
    }

    public void hideText(final int id) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: hideText: " + id + " is not valid !!!");
            return;
        }

        // Same message id as showText, but the VALUE_0 flag is sent with no text or delay after
        // it.
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_283, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(HuluaMessageId.MESSAGE_283_VALUE_0);
            }
        });
    }

    public void setBackground(final int id, final String background) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: setBackground: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_284, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushString(background);
            }
        });
    }

    /**
     * The value passed as alpha is sent as a plain int after the id.
     */
    public void setMode(final int id, final int alpha) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: setMode: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_285, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(alpha);
            }
        });
    }

    public void setStyle(final int id, final int isLandscape) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: setStyle: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_286, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(isLandscape);
            }
        });
    }

    public void setParameter(final int id, final String parameter, final float value) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: setParameter: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_281, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushString(parameter);
                msg.pushFloat(value);
            }
        });
    }

    public void stopMotion(final int id) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: stopMotion: " + id + " is not valid !!!");
            return;
        }

        // Message 277 with VALUE_0 stops one group; this overload always names group 0.
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_277, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(HuluaMessageId.MESSAGE_277_VALUE_0);
                msg.pushInt32(0);
            }
        });
    }

    public void stopMotion(final int id, final int Group) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: stopMotion: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_277, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(HuluaMessageId.MESSAGE_277_VALUE_0);
                // Same layout as the one-argument form, but with the caller's group in the last
                // field.
                msg.pushInt32(Group);
            }
        });
    }

    public void stopAllMotion(final int id) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: stopAllMotion: " + id + " is not valid !!!");
            return;
        }
        // VALUE_1 selects stopping every motion, so no group field follows.
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_277, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(HuluaMessageId.MESSAGE_277_VALUE_1);
            }
        });
    }

    public void setExpression(final int id, final String expression) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: setExpression: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_278, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushString(expression);
            }
        });
    }

    public void replaceTexture(final int id, final String component, final String imagePath) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: replaceTexture: " + id + " is not valid !!!");
            return;
        }

        // The literal 1 is a pair count, so the layout matches replaceTextures and the receiver
        // reads both the same way.
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_279, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(1);
                msg.pushString(component);
                msg.pushString(imagePath);
            }
        });
    }

    public void replaceTextures(final int id, final Map<String, String> textures) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: replaceTextures: " + id + " is not valid !!!");
            return;
        }

        // An empty map returns before any send, so a count of 0 never reaches the engine.
        if (textures.isEmpty()) {
            LogUtil.logWarn("Live2DManager: replaceTextures: " + id + " textures is empty !!!");
            return;
        }

        // Pairs are written as component, then image path, in the map's iteration order, and count
        // must equal the number of pairs written.
        final int count = textures.size();
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_279, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(count);

                for (Map.Entry<String, String> texture : textures.entrySet()) {
                    msg.pushString(texture.getKey());
                    msg.pushString(texture.getValue());
                }
            }
        });
    }

    public void removeTexture(final int id, final String component) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: removeTexture: " + id + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_280, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                // Same count-then-strings layout as removeTextures, with a count of 1.
                msg.pushInt32(1);
                msg.pushString(component);
            }
        });
    }

    public void removeTextures(final int id, final List<String> componentIds) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: removeTextures: " + id + " is not valid !!!");
            return;
        }

        // As with replaceTextures, an empty list sends nothing.
        if (componentIds.isEmpty()) {
            LogUtil.logWarn("Live2DManager: removeTextures: " + id + " componentIds is empty !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_280, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(componentIds.size());

                for (String cid : componentIds) {
                    msg.pushString(cid);
                }
            }
        });
    }


    public void showModel(final int id, final boolean isShow) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: showModel: " + id + " is not valid !!!");
            return;
        }

        LogUtil.logInfo("Live2DManager: show model id: " + id + "; isshow: " + isShow);
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_288, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                // The boolean is mapped to the message's own flag values rather than pushed as 1
                // or 0 directly.
                msg.pushInt32(isShow ? HuluaMessageId.MESSAGE_288_VALUE_1 : HuluaMessageId.MESSAGE_288_VALUE_0);
            }
        });
    }

    /**
     * This method makes no id check, and the first field pushed is the literal 0 whatever id is
     * given. Only enabling (enable == 1) requires a non-empty action, so a disable sends action as
     * given, even if empty.
     */
    public void enableTouchTrace(final int id, final int enable, final String action) {
        if (enable == 1 && TextUtils.isEmpty(action)) {
            LogUtil.logError("Live2DManager: enbaleTouchTrace: " + action + " is not valid !!!");
            return;
        }

        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_289, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(0);
                msg.pushInt32(enable);
                msg.pushString(action);
            }
        });
    }

    public void setAvatarModelSlot(final int id, final int slot) {
        if (!isValidId(id)) {
            LogUtil.logError("Live2DManager: setAvatarModelSlot: " + id + " is not valid !!!");
            return;
        }

        LogUtil.logInfo("Live2DManager: id: " + id + "; type: " + slot);

        // Slot goes out as a raw int after the id, with no range check here.
        HuluaMessage.sendMessageOfType(HuluaMessageId.MESSAGE_ID_290, new HuluaMessage.MessageFillter() {
            @Override
            public void fill(HuluaMessage msg) {
                msg.pushInt32(id);
                msg.pushInt32(slot);
            }
        });
    }

    void reset() {

    }

    /**
     * Positivity is the only rule; nothing tracks which ids are live.
     */
    private boolean isValidId(int id) {
        return id > 0;
    }
}
