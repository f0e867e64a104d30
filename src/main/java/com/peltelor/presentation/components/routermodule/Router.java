/*
 * Thin static wrapper over the ARouter singleton: build returns a Postcard for a path, navigate
 * looks up a provider by class, and inject fills annotated fields of an object. As with ARouter
 * itself, init must run with the Application before the other calls.
 */
package com.peltelor.presentation.components.routermodule;

import android.app.Application;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public final class Router {
    private Router() {
    }

    public static Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }

    public static <T> T navigate(Class<? extends T> clazz) {
        return ARouter.getInstance().navigation(clazz);
    }

    public static void inject(Object thiz) {
        ARouter.getInstance().inject(thiz);
    }

    public static void init(Application application) {
        ARouter.init(application);
    }
}
