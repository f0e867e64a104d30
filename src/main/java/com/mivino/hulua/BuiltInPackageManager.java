/*
 * Unpacks two zip archives bundled as raw resources into the bootstrap and runtime builtin
 * directories named by the Configuration. It skips the work when the saved version matches the
 * current one, unless force copy is set. setConfiguration must run before copyBuiltinPackage,
 * since both read the configuration field.
 */
package com.mivino.hulua;

public class BuiltInPackageManager {

    private Configuration configuration;

    void setConfiguration(Configuration config) {
        this.configuration = config;
    }

    /**
     * Any difference between the two versions triggers a copy, including an older saved version.
     * Hulua.init saves the version only after native init succeeds, so after a failed start the
     * versions still differ and the next init copies again.
     */
    private boolean needCopyBuiltinPackage() {
        if (configuration.isForceCopy()) {
            LogUtil.logInfo("BuiltInPackageManager: force copy builtin package");
            return true;
        }
        final VersionManager versionManager = VersionManager.getInstance();
        int curVersion = versionManager.getVersion();
        int installedVersion = versionManager.loadSavedVersion();
        LogUtil.logInfo("BuiltInPackageManager: curVersion: " + curVersion + ", installedVersion: " + installedVersion);
        return curVersion != installedVersion;
    }

    void copyBuiltinPackage() throws HuluaException {
        if (!needCopyBuiltinPackage()) {
            LogUtil.logInfo("BuiltInPackageManager: looks like no need copy builtin package");
            return;
        }

        // unzip closes each resource stream itself. If the first archive fails, the second is not
        // attempted, and files already extracted stay on disk.
        if (!IOUtil.unzip(configuration.getContext().getResources().openRawResource(R.raw.hulua_builtin_package), configuration.getBootstrapDir())) {
            throw new HuluaException(HuluaExceptionType.INVALID_BUILTIN_PACKAGE, "copy builtIn package fail !!!");
        }
        LogUtil.logInfo("BuiltInPackageManager: Copy builtin package success to " + configuration.getBootstrapDir());

        if (!IOUtil.unzip(configuration.getContext().getResources().openRawResource(R.raw.hulua_runtime_builtin_package), configuration.getRuntimeBuiltinDir())) {
            throw new HuluaException(HuluaExceptionType.INVALID_BUILTIN_PACKAGE, "copy runtime builtIn package fail !!!");
        }
        LogUtil.logInfo("BuiltInPackageManager: Copy runtime builtin package success to " + configuration.getRuntimeBuiltinDir());
    }

    void release() throws HuluaException {

    }
}
