/*
 * Properties subclass built over the given defaults that installs a jasypt BasicTextEncryptor,
 * keyed with the password field, as its textEncryptor.
 */
package velmetec.security.jasypt;

import java.util.Properties;

import org.jasypt.commons.CommonUtils;
import org.jasypt.util.text.BasicTextEncryptor;

public class BasicTextEncryptableProperties extends EncryptableProperties {
    private static final String ENCRYPTED_VALUE_PREFIX = "ENC(";
    private static final String ENCRYPTED_VALUE_SUFFIX = ")";
    private String password = "<ENCRYPTION_PASSWORD>";

    private final Integer ident;

    public BasicTextEncryptableProperties(Properties defaults) {
        super(defaults);
        // Each instance draws its own random ident from jasypt's CommonUtils.
        this.ident = CommonUtils.nextRandomInt();
        // The password is set right after the encryptor is created, before anything can use it.
        this.textEncryptor = new BasicTextEncryptor();
        ((BasicTextEncryptor)this.textEncryptor).setPassword(password);
    }

    public static void main(String[] args) {

    }
}
