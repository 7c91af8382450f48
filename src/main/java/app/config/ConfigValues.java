/*
 * Encrypts and decrypts config values whose keys mark them as sensitive, using a '#' wrapper to
 * tell stored ciphertext from plain text. encryptPlainValues rewrites plain sensitive strings in
 * place so they can be saved. readValue strips the wrapper and decrypts, so callers get plain text
 * back. Non-string values and values under other keys pass through unchanged.
 */
package app.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.ui.CredentialCipher;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConfigValues {
    public static final ConfigValues instance;

    public static final <T> T readValue(ConfigData configData, String key, String encryptedKey) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(encryptedKey, "encryptedKey");
        Object value = configData == null ? null : configData.getValue(key);
        // Plain strings under sensitive keys are returned as stored, as are values under all other
        // keys.
        if (instance.isSensitiveKey(key) && (value instanceof String) && instance.isEncrypted((String) value)) {
            // Encrypted values are stored wrapped in '#' markers
            value = CredentialCipher.decrypt(StringsKt.removeSuffix(StringsKt.removePrefix((String) value, "#"), "#"), encryptedKey);
        }
        return (T) value;
    }

    /**
     * Returns true if at least one value was encrypted, which tells callers to save.
     */
    public static final boolean encryptPlainValues(ConfigData configData, String encryptedKey) {
        Intrinsics.checkNotNullParameter(encryptedKey, "encryptedKey");
        boolean changed = false;
        if (!(configData == null || configData.getConfig() == null)) {
            HashMap<String, Object> config = configData.getConfig();
            Set<String> keySet = config == null ? null : config.keySet();
            if (keySet != null) {
                Iterator<String> it = keySet.iterator();
                while (it.hasNext()) {
                    ConfigValues configValues = instance;
                    String next = it.next();
                    Intrinsics.checkNotNullExpressionValue(next, "key");
                    if (configValues.isSensitiveKey(next)) {
                        HashMap<String, Object> config2 = configData.getConfig();
                        Object obj = config2 == null ? null : config2.get(next);
                        if ((obj instanceof String) && !configValues.isEncrypted((String) obj)) {
                            String secretEncrypted = CredentialCipher.encrypt((String) obj, encryptedKey);
                            HashMap<String, Object> config3 = configData.getConfig();
                            if (config3 != null) {
                                // put on a key that already exists does not change the key set, so
                                // the loop can keep iterating safely.
                                config3.put(next, "#" + secretEncrypted + '#');
                            }
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    private final boolean isSensitiveKey(String key) {
        // Case-insensitive substring match, so "ApiKey", "clientSECRET" and "Monkey" all count.
        if (StringsKt.contains(key, "key", true) || StringsKt.contains(key, "secret", true)) {
            return true;
        }
        return false;
    }

    private final boolean isEncrypted(String value) {
        // A lone "#" also passes, since it both starts and ends with '#'.
        return StringsKt.startsWith(value, "#", false) && StringsKt.endsWith(value, "#", false);
    }

    private ConfigValues() {
    }

    static {
        ConfigValues configValues = new ConfigValues();
        instance = configValues;
    }
}
