/*
 * Carries AES settings as strings (key, pass phrase, IV) together with an iteration count and a
 * key size, under the fixed name "_aes"; values are set once in a constructor and exposed only
 * through getters.
 */
package renlanor.security.web.crypto;

public class AESCipherKey {

    private String name = "_aes";

    private String key;
    private String passPhrase;
    private int iterationCount;
    private String iv;
    private int keySize;

    public AESCipherKey(String key, String passPhrase, int iterationCount, String iv) {
        // The four-argument form passes 4 as the key size.
        this(key, passPhrase, iterationCount, iv, 4);
    }

    public AESCipherKey(String key, String passPhrase, int iterationCount, String iv, int keySize) {
        this.key = key;
        this.passPhrase = passPhrase;
        this.iterationCount = iterationCount;
        this.iv = iv;
        this.keySize = keySize;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public String getIv() {
        return iv;
    }

    public int getKeySize() {
        return keySize;
    }
}
