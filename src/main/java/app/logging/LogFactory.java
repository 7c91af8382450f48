/*
 * Hands out loggers by LogType: Console gives a new ConsoleLogger that sends each message to
 * android.util.Log under its tag, while Null and any other value return one shared NullLogger
 * whose methods do nothing. Callers work only through the Logger interface. The formatting
 * variants (debug, info, verbose) build text with String.format and hand it to the plain variants.
 * The plain variants all funnel through one print method that filters by level and picks the
 * matching android.util.Log call.
 */
package app.logging;

import java.util.HashMap;
import java.util.Map;

public final class LogFactory
{
    /**
     * Each Console request builds a fresh ConsoleLogger, so two calls with the same tag give
     * distinct objects; a null logType throws NullPointerException from the enum switch before any
     * case is tried.
     */
    public static Logger create(String tag, LogType logType) {
        switch (logType)
        {
            case Console:
                return new ConsoleLogger(tag);
            case Null:
            default:
                return nullLogger;
        }
    }

    private static final Map<String, Logger> loggers = new HashMap<>();
    /**
     * Shared by every Null request; its tag is never printed because every method it has is empty.
     */
    private static final NullLogger nullLogger = new NullLogger("null");

    public interface Logger
    {
        void error(String msg);
        void information(String msg);
        void warning(String msg);
        void debugLog(String msg);
        void debug(String msg, Object... args);
        void info(String msg, Object... args);
        void verbose(String msg, Object... args);
    }

    public enum LogType
    {
        Console, Null
    }

    abstract static class BaseLogger implements Logger
    {
        String tag;
        /**
         * Lowest android.util.Log priority that print lets through; it starts at VERBOSE, the
         * lowest of the priorities print handles.
         */
        int level;

        BaseLogger(String tag)
        {
            this.tag = tag;
            this.level = android.util.Log.VERBOSE;
        }

        public int getLevel()
        {
            return level;
        }
    }

    static class ConsoleLogger extends BaseLogger
    {
        ConsoleLogger(String tag)
        {
            super(tag);
        }

        private void print(int level, String message)
        {
            // With level at VERBOSE every handled priority passes, e.g. DEBUG (3) >= VERBOSE (2);
            // ASSERT passes the test too but its case writes nothing, and a priority with no case
            // is dropped silently.
            if (getLevel() <= level)
                switch (level)
                {
                    case android.util.Log.INFO:
                        android.util.Log.i(tag, message);
                        break;
                    case android.util.Log.WARN:
                        android.util.Log.w(tag, message);
                        break;
                    case android.util.Log.ERROR:
                        android.util.Log.e(tag, message);
                        break;
                    case android.util.Log.DEBUG:
                        android.util.Log.d(tag, message);
                        break;
                    case android.util.Log.VERBOSE:
                        android.util.Log.v(tag, message);
                        break;
                    case android.util.Log.ASSERT:
                        break;
                }
        }

        @Override
        public void error(String msg)
        {
            print(android.util.Log.ERROR, msg);
        }

        @Override
        public void information(String msg)
        {
            print(android.util.Log.INFO, msg);
        }

        @Override
        public void warning(String msg)
        {
            print(android.util.Log.WARN, msg);
        }

        @Override
        public void debugLog(String msg)
        {
            print(android.util.Log.DEBUG, msg);
        }

        @Override
        public void debug(String msg, Object... args)
        {
            // String.format throws if msg has a specifier without a matching argument, so a
            // literal percent sign has to be written as %%.
            final String f = String.format(msg, args);
            debugLog(f);
        }

        /**
         * Not part of Logger, so only code holding a ConsoleLogger, such as verbose below, can
         * reach it.
         */
        public void verboseLog(String msg)
        {
            print(android.util.Log.VERBOSE, msg);
        }

        @Override
        public void info(String msg, Object... args)
        {
            final String f = String.format(msg, args);
            information(f);
        }

        @Override
        public void verbose(String msg, Object... args)
        {
            final String f = String.format(msg, args);
            verboseLog(f);
        }
    }

    /**
     * The formatting variants are empty here too, so callers pay for no String.format work when
     * logging is off.
     */
    static class NullLogger extends BaseLogger
    {
        NullLogger(String tag)
        {
            super(tag);
        }

        @Override
        public void error(String msg)
        {

        }

        @Override
        public void information(String msg)
        {

        }

        @Override
        public void warning(String msg)
        {

        }

        @Override
        public void debugLog(String msg)
        {

        }

        @Override
        public void debug(String msg, Object... args)
        {

        }

        @Override
        public void info(String msg, Object... args)
        {

        }

        @Override
        public void verbose(String msg, Object... args)
        {

        }
    }
}
