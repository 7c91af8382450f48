package app.network;

import com.gartetra.consumeraswatson.model.Token;

/**
 * Callbacks from the API controller: headers to refresh before a token request, a token
 * received, and the API under maintenance.
 */
public interface AuthListener {
    void onRefreshHeaders();

    void onTokenReceived(Token token);

    void onMaintenance();
}
