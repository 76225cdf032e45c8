/*
 * Checks that EncPropertiesFactoryBean gives back values written as ENC(...) decrypted with
 * jasypt's BasicTextEncryptor, and passes plain values through unchanged.
 */
package velmetec.security.jasypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Properties;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.jupiter.api.Test;

class EncPropertiesFactoryBeanTest {

    @Test
    void encValuesAreGivenDecrypted() throws Exception {
        BasicTextEncryptor encryptor = new BasicTextEncryptor();
        encryptor.setPassword("<ENCRYPTION_PASSWORD>");
        Properties properties = new Properties();
        // The value is wrapped in the ENC( ) marker around the encryptor's output.
        properties.setProperty("db.password", "ENC(" + encryptor.encrypt("secret") + ")");
        properties.setProperty("db.user", "app");

        EncPropertiesFactoryBean factory = new EncPropertiesFactoryBean();
        factory.setProperties(properties);
        factory.afterPropertiesSet();
        Properties result = factory.getObject();

        assertEquals("secret", result.getProperty("db.password"));
        assertEquals("app", result.getProperty("db.user"));
        // A key that is absent falls back to the default given to getProperty.
        assertEquals("none", new BasicTextEncryptableProperties(properties).getProperty("db.missing", "none"));
    }
}
