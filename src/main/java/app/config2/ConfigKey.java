/*
 * Configuration entry names; each constant's name() is its lookup key.
 */
package app.config2;

public enum ConfigKey {
    BaseUrl,
    APIBaseURL,
    ConfigurationURL,
    OAuthBaseURL,

    ApiKey,
    ApiSecret,
    LoadGhostHomePage,
    DoNotRetryUnauthorizedEndpoints
}
