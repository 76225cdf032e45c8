/*
 * Looks a key up in this map and its defaults and decrypts a value in ENC(...) form with
 * textEncryptor before returning it; other values come back unchanged.
 */
package velmetec.security.jasypt;

import java.util.Properties;

import org.jasypt.properties.PropertyValueEncryptionUtils;
import org.jasypt.util.text.TextEncryptor;

/**
 * Properties over the given defaults whose ENC(...) values are given decrypted with textEncryptor.
 */
public class EncryptableProperties extends Properties {

    private static final long serialVersionUID = 1L;

    protected TextEncryptor textEncryptor;

    public EncryptableProperties(Properties defaults) {
        super(defaults);
    }

    @Override
    public String getProperty(String key) {
        // super.getProperty also searches the defaults passed to the constructor.
        String value = super.getProperty(key);
        if (PropertyValueEncryptionUtils.isEncryptedValue(value)) {
            return PropertyValueEncryptionUtils.decrypt(value, textEncryptor);
        }
        return value;
    }
}
