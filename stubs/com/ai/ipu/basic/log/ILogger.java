/* Stand-in for the logger of the maker's ipu-basic library, which no registry serves. */
package com.ai.ipu.basic.log;

public interface ILogger {

    void error(String message);

}
