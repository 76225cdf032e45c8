/*
 * Holds a salt string and an iteration count, set only through the constructors and read through
 * getters, alongside the fixed name "_passwordSalt".
 */
package renlanor.security.web.authentication.encryption.salt;

public class PasswordSalt {

    private String name = "_passwordSalt";

    private String salt;
    private int iterationCount = 0;

    public PasswordSalt(String salt) {
        // The iteration count defaults to 0.
        this(salt, 0);
    }

    public PasswordSalt(String salt, int iterationCount) {
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    public String getName() {
        return name;
    }

    public String getSalt() {
        return salt;
    }

    public int getIterationCount() {
        return iterationCount;
    }
}
