/*
 * Empty ARouter IProvider type for the presentation module's proxy service.
 */
package com.peltelor.presentation.components.routermodule.proxy;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface PresentationProxy extends IProvider {
}
