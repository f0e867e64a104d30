package com.mivino.hulua;

/**
 * An engine error with its type; the message defaults to the type's name.
 */
public class HuluaException extends Exception {

    private final HuluaExceptionType type;

    public HuluaException(HuluaExceptionType type) {
        this(type, type.name());
    }

    public HuluaException(HuluaExceptionType type, String message) {
        super(message);
        this.type = type;
    }

    public HuluaExceptionType getType() {
        return type;
    }
}
