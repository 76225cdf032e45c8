/*
 * Holds an RSA public key as modulus and exponent strings, fixed at construction, together with
 * the constant name "_rsa".
 */
package renlanor.security.web.crypto;

public class RSACipherPublicKey {

    private String name = "_rsa";

    private String modulus;
    private String exponent;

    public RSACipherPublicKey(String modulus, String exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public String getName() {
        return name;
    }

    public String getModulus() {
        return modulus;
    }

    public String getExponent() {
        return exponent;
    }
}
