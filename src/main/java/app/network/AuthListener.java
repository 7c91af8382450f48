package app.network;

import com.gartetra.consumeraswatson.model.Token;

/**
 * Callbacks for the token lifecycle: requested, received and cleared.
 */
public interface AuthListener {
    void onTokenRequested();

    void onTokenReceived(Token token);

    void onTokenCleared();
}
