// Stand-in for the Adjust SDK (not served by any registry): the SDK's log levels (4.x names, SUPRESS spelled as the SDK spells it).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
