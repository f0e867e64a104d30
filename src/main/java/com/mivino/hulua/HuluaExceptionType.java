package com.mivino.hulua;

/**
 * What went wrong when the engine was set up or used.
 */
public enum HuluaExceptionType {
    NOT_INIT,
    NATIVE_LIB_LOAD_ERROR,
    INVALID_CONFIGURATION,
    ENGINE_INIT_ERROR,
    INVALID_HULUA_THREAD_CONFIGURATION,
    INVALID_BUILTIN_PACKAGE
}
