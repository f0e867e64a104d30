// Stand-in for the Xiaomi push SDK (com.xiaomi.channel.commonutils.logger.LoggerInterface), which
// cannot be had here.
package com.xiaomi.channel.commonutils.logger;

/** Where the push SDK writes its log. */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
