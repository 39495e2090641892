/* Stand-in for the logger factory of the maker's ipu-basic library: hands on to java.util.logging. */
package com.ai.ipu.basic.log;

import java.util.logging.Logger;

public class IpuLoggerFactory {
    private IpuLoggerFactory() {
    }

    public static ILogger createLogger(Class<?> clazz) {
        final Logger logger = Logger.getLogger(clazz.getName());
        return new ILogger() {
            @Override
            public void error(String message) {
                logger.severe(message);
            }
        };
    }
}
