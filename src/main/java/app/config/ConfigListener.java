/*
 * Callbacks raised as configuration loading moves through its stages.
 */
package app.config;

public interface ConfigListener {
    void onFinished();

    void onLocalLoaded();
}
