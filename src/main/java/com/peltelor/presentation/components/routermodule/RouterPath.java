/*
 * String constants for ARouter group names and the two proxy service paths.
 */
package com.peltelor.presentation.components.routermodule;

public class RouterPath {
    //group with module
    public static final String presentationModule = "presentation";
    public static final String easychatModule = "easychat";
    public static final String presentationProxyPath = "/proxy/presentation";
    public static final String easychatProxyPath = "/proxy/easychat";
}
