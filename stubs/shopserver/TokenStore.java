// Stand-in for the shop's REST back end (not the real server): the OAuth2 token store of the
// shopserver stand-in. It issues, checks and revokes bearer and refresh tokens in memory.
package shopserver;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class TokenStore {

    /** An issued token. customer is null for an anonymous (client_credentials) token. */
    record Token(String value, String customer, long expiresAtMillis) {
        boolean expired(long now) {
            return now >= expiresAtMillis;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> refreshTokens = new ConcurrentHashMap<>();
    private final long accessSeconds;
    private final long refreshSeconds;

    TokenStore(long accessSeconds, long refreshSeconds) {
        this.accessSeconds = accessSeconds;
        this.refreshSeconds = refreshSeconds;
    }

    long accessSeconds() {
        return accessSeconds;
    }

    Token issueAccess(String customer) {
        Token token = new Token(newValue(), customer, System.currentTimeMillis() + accessSeconds * 1000);
        accessTokens.put(token.value(), token);
        return token;
    }

    Token issueRefresh(String customer) {
        Token token = new Token(newValue(), customer, System.currentTimeMillis() + refreshSeconds * 1000);
        refreshTokens.put(token.value(), token);
        return token;
    }

    /** The valid access token with this value, or null if it is unknown or expired. */
    Token access(String value) {
        return valid(accessTokens, value);
    }

    /** Takes a refresh token out of the store (each one is used once), or null if invalid. */
    Token useRefresh(String value) {
        Token token = valid(refreshTokens, value);
        if (token != null) {
            refreshTokens.remove(value);
        }
        return token;
    }

    /** Revokes every access and refresh token of a customer (logout, password change). */
    void revokeCustomer(String customer) {
        accessTokens.values().removeIf(t -> customer.equals(t.customer()));
        refreshTokens.values().removeIf(t -> customer.equals(t.customer()));
    }

    /** Moves a customer's tokens to a new uid (e-mail change). */
    void renameCustomer(String oldUid, String newUid) {
        accessTokens.replaceAll((k, t) -> oldUid.equals(t.customer()) ? new Token(t.value(), newUid, t.expiresAtMillis()) : t);
        refreshTokens.replaceAll((k, t) -> oldUid.equals(t.customer()) ? new Token(t.value(), newUid, t.expiresAtMillis()) : t);
    }

    /** For tests: makes a token expire now. */
    void expire(String value) {
        Token token = accessTokens.get(value);
        if (token != null) {
            accessTokens.put(value, new Token(value, token.customer(), System.currentTimeMillis() - 1));
        }
    }

    private Token valid(Map<String, Token> tokens, String value) {
        if (value == null) {
            return null;
        }
        Token token = tokens.get(value);
        if (token == null) {
            return null;
        }
        if (token.expired(System.currentTimeMillis())) {
            tokens.remove(value);
            return null;
        }
        return token;
    }

    private String newValue() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }
}
