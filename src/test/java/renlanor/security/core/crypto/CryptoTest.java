/*
 * Checks the crypto helpers end to end. RSA is round-tripped with generated, fixed and reloaded
 * keys, and the encoding of the public half handed to a client is checked. The lengths of the
 * random hex strings are tested too. An AES case shows that the key and IV a client derives match
 * the server generators.
 */
package renlanor.security.core.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.Test;

import renlanor.security.web.crypto.AESCipherKey;
import renlanor.security.web.crypto.RSACipherPublicKey;

class CryptoTest {

    @Test
    void rsaRoundTripWithEachKeyGenerator() {
        // Each round trip must give back the plain text and must first produce something different
        // from it.
        assertEquals("1111", roundTrip(new RSACipherUtil(), "1111"));
        assertEquals("비밀 text", roundTrip(new RSACipherUtil(new FixedRSAKeyGenerator()), "비밀 text"));

        // the four values as FixedRSAKeyGenerator.main prints them, taken back by RSAKeyGenerator
        PrintStream out = System.out;
        // FixedRSAKeyGenerator.main prints its key values to standard out; the output is caught
        // here and System.out is restored in finally so later tests still print.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            FixedRSAKeyGenerator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The printout is read as four whitespace-separated values in constructor order; the first
        // is Base64 of the modulus in hex, which must be 2048 bits long.
        String[] values = printed.toString().trim().split("\\s+");
        assertEquals(4, values.length);
        assertEquals(2048, new BigInteger(new String(Base64.decodeBase64(values[0])), 16).bitLength());
        RSAKeyGenerator generator = new RSAKeyGenerator(values[0], values[1], values[2], values[3]);
        RSACipherUtil util = new RSACipherUtil();
        util.setKeyGenerator(generator);
        assertEquals("1111", roundTrip(util, "1111"));
    }

    private static String roundTrip(RSACipherUtil util, String plain) {
        String encrypted = util.encrypt(plain);
        assertNotEquals(plain, encrypted);
        return util.decrypt(encrypted);
    }

    @Test
    void publicHalfHandedToClientRebuildsThePublicKey() {
        RSAKeyGenerator generator = new RSAKeyGenerator();
        RSACipherPublicKey client = new RSACipherPublicKey(generator.getModulus(), generator.getPublicExponent());
        RSAPublicKey key = (RSAPublicKey) generator.genPublicKey();
        assertEquals(2048, key.getModulus().bitLength());
        // The no-argument RSACipherUtil must make a 2048-bit key too; keyGenerator is reachable
        // because the test shares its package.
        assertEquals(2048, ((RSAPublicKey) new RSACipherUtil().keyGenerator.genPublicKey()).getModulus().bitLength());
        // The client receives each number as Base64 of its hex digits, so decoding the Base64 and
        // parsing the result in base 16 must give the key's own values.
        assertEquals(key.getModulus(), new BigInteger(new String(Base64.decodeBase64(client.getModulus())), 16));
        assertEquals(key.getPublicExponent(), new BigInteger(new String(Base64.decodeBase64(client.getExponent())), 16));
    }

    @Test
    void hexaDecimalOfTheAskedLength() {
        // The default is 32 lowercase hex characters; the constructor argument and setKeyLength
        // count characters, not bytes, so 100 and 8 give exactly that many.
        assertTrue(new SecureRandomHexaDecimalGenerator().genHexaDecimal().matches("[0-9a-f]{32}"));
        SecureRandomHexaDecimalGenerator generator = new SecureRandomHexaDecimalGenerator(100);
        assertTrue(generator.genHexaDecimal().matches("[0-9a-f]{100}"));
        generator.setKeyLength(8);
        assertTrue(generator.genHexaDecimal().matches("[0-9a-f]{8}"));
    }

    @Test
    void aesTextEncryptedByClientDecryptsWithGeneratedKeyAndIv() throws Exception {
        AESSecretKeyGenerator keyGenerator = new AESSecretKeyGenerator();
        AESIvParameterGenerator ivGenerator = new AESIvParameterGenerator();
        AESCipherKey client = new AESCipherKey(keyGenerator.getKey(), keyGenerator.getPassPhrase(),
                keyGenerator.getIterationCount(), ivGenerator.getIv());
        assertEquals(1000, client.getIterationCount());

        // the client derives the key from what it was handed
        PBEKeySpec spec = new PBEKeySpec(client.getPassPhrase().toCharArray(),
                Hex.decodeHex(client.getKey().toCharArray()), client.getIterationCount(), client.getKeySize() * 32);
        // PBEKeySpec takes its length in bits; the array comparison below requires this to equal
        // the server's 128 bits.
        byte[] clientKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clientKey, "AES"),
                new IvParameterSpec(Hex.decodeHex(client.getIv().toCharArray())));
        byte[] encrypted = cipher.doFinal("plain text".getBytes("UTF-8"));

        // Decrypting with the server-side generators proves both sides hold the same key and IV;
        // the last check shows that each new generator draws its own salt.
        cipher.init(Cipher.DECRYPT_MODE, keyGenerator.genKey(), ivGenerator.genSpec());
        assertEquals("plain text", new String(cipher.doFinal(encrypted), "UTF-8"));
        assertArrayEquals(clientKey, keyGenerator.genKey().getEncoded());
        assertNotEquals(keyGenerator.getKey(), new AESSecretKeyGenerator().getKey());
    }
}
