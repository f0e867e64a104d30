/*
 * Holds the settings Hulua.init needs: directories, application context, force copy flag, message
 * listener and license. Values are set on Builder, copied into a new instance by build, and
 * checked by validate before use. Hulua reads the package-private fields directly.
 */
package com.mivino.hulua;

import android.content.Context;
import android.text.TextUtils;

import com.mivino.hulua.Message.HuluaMessageListener;

public class Configuration {

    private Configuration() {

    }

    String bootstrapDir;
    String runtimeBuiltinDir;
    Context context;
    boolean forceCopy;
    HuluaMessageListener messageListener;
    String effectLicense;

    public String getRuntimeBuiltinDir() {
        return runtimeBuiltinDir;
    }

    public String getBootstrapDir() {
        return bootstrapDir;
    }

    public Context getContext() {
        return context;
    }

    public boolean isForceCopy() {
        return forceCopy;
    }

    public static class Builder {

        private String bootstrapDir;
        private String runtimeBuiltinDir;
        private Context context;
        /**
         * Defaults to false, so without setForceCopy the packages are copied only when the version
         * changes.
         */
        boolean forceCopy = false;
        HuluaMessageListener messageListener;
        private String effectLicense;

        public void setBootstrapDir(String bootstrapDir) {
            this.bootstrapDir = bootstrapDir;
        }

        public void setRuntimeBuiltinDir(String runtimeBuiltinDir) {
            this.runtimeBuiltinDir = runtimeBuiltinDir;
        }


        public void setContext(Context context) {
            // Keeps the application context rather than the one passed in, so a shorter-lived
            // context given here is not held. A null argument throws NullPointerException at this
            // line.
            this.context = context.getApplicationContext();
        }

        public void setMessageListener(HuluaMessageListener messageListener) {
            this.messageListener = messageListener;
        }

        public void setLicense(String effectLicense) {
            this.effectLicense = effectLicense;
        }

        public void setForceCopy(boolean forceCopy) {
            this.forceCopy = forceCopy;
        }

        /**
         * No checks run here; a missing context or directory shows up only when validate is
         * called. The setters return void, so calls cannot be chained.
         */
        public Configuration build() {
            Configuration configuration = new Configuration();
            configuration.bootstrapDir = bootstrapDir;
            configuration.context = context;
            configuration.forceCopy = forceCopy;
            configuration.messageListener = messageListener;
            configuration.runtimeBuiltinDir = runtimeBuiltinDir;
            // A null license becomes an empty string, so validate only warns about it and native
            // init always receives a non-null value.
            configuration.effectLicense = effectLicense != null ? effectLicense : "";
            return configuration;
        }
    }

    /**
     * Each of the three null checks throws INVALID_CONFIGURATION, but an empty directory string
     * passes. A missing license is only logged.
     */
    void validate() throws HuluaException {
        if (context == null) {
            throw new HuluaException(HuluaExceptionType.INVALID_CONFIGURATION, "configuration's application context is null !!!");
        }

        if (bootstrapDir == null) {
            throw new HuluaException(HuluaExceptionType.INVALID_CONFIGURATION, "configuration's bootstrap dir is null !!!");
        }

        if (runtimeBuiltinDir == null) {
            throw new HuluaException(HuluaExceptionType.INVALID_CONFIGURATION, "configuration's runtime builtin dir is null !!!");
        }

        if(TextUtils.isEmpty(effectLicense)) {
            LogUtil.logWarn("Effect SDK license is empty, pls check your configuration");
        }
    }

}
