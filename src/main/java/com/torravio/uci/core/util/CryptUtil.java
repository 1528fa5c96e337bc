/*
 * Encrypts and decrypts byte arrays with JCE ciphers, registering the BouncyCastle provider first.
 * The *Method* calls take the transformation and key on each call and run processModeMethod
 * without an IV. An instance built with a key, IV, key algorithm and transformation instead runs
 * processMode through the "BC" provider. Before encrypting a string, processCommonEncrypt pads it
 * with spaces when padding is on. The pad size is a static field, so every instance shares it.
 */
package com.torravio.uci.core.util;

import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptUtil {

    private byte[] key = null;

    private byte[] IVector = null;

    private String encType = null;

    private String algorithmTransform = null;

    private static final String ENCRYPTSTR = "E";

    private static final String DECRYPTSTR = "D";

    /**
     * Only the five-argument constructor turns this on, so only strings encrypted through such an
     * instance are padded.
     */
    private boolean padding = false;

    // El tamano default es de 16 bytes
    private static int size = 16;

    private static CryptUtil instance = null;

    private CryptUtil() {

    }

    /**
     * The shared instance is created lazily under the class lock and keeps a null key, IV and
     * types, so it suits the operations that take the key per call.
     */
    public static CryptUtil getInstance() throws Exception {

        synchronized (CryptUtil.class) {
            if (instance == null) {
                instance = new CryptUtil();
            }
        }

        return instance;
    }

    /**
     * @param pMode
     * @param method
     *            Parametro de algoritmo y lo modo
     * @param key
     * @param msgInput
     * @return
     * @throws Exception
     */
    private byte[] processModeMethod(String pMode, String method, byte[] key, byte[] msgInput) throws Exception {

        // addProvider does nothing and returns -1 if the provider is already installed, so
        // repeated calls register it once.
        Security.addProvider(new BouncyCastleProvider());
        // The key algorithm is the text before the first slash, for example "AES/ECB/PKCS5Padding"
        // gives "AES".
        SecretKeySpec keySpec = new SecretKeySpec(key, method.split("/")[0]);
        Cipher cipher = Cipher.getInstance(method);

        // Any mode string other than "E" decrypts.
        cipher.init(pMode.compareTo(CryptUtil.ENCRYPTSTR) == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec);

        int ctLength;
        // getOutputSize may overestimate, for example when decrypting padded data, so the real
        // length is summed from update and doFinal and the copy trims the buffer to it.
        byte[] cipherText = new byte[cipher.getOutputSize(msgInput.length)];
        ctLength = cipher.update(msgInput, 0, msgInput.length, cipherText, 0);
        ctLength += cipher.doFinal(cipherText, ctLength);

        return Arrays.copyOf(cipherText, ctLength);
    }

    public String decryptMethodString(String method, byte[] mesageInput, byte[] key) throws Exception {

        // The String is built with the platform default charset.
        return new String(processModeMethod(CryptUtil.DECRYPTSTR, method, key, mesageInput));
    }

    public byte[] decryptMethodBytes(String method, byte[] mesageInput, byte[] key) throws Exception {

        return processModeMethod(CryptUtil.DECRYPTSTR, method, key, mesageInput);
    }

    public String encryptMethodString(String method, byte[] mesageInput, byte[] key) throws Exception {

        return new String(processModeMethod(CryptUtil.ENCRYPTSTR, method, key, mesageInput));
    }

    public byte[] encryptMethodBytes(String method, byte[] mesageInput, byte[] key) throws Exception {

        return processModeMethod(CryptUtil.ENCRYPTSTR, method, key, mesageInput);
    }

    public CryptUtil(byte[] pKey, byte[] pIVector, String pEncType, String pAlgorithmTransform) {

        // The arrays are copied, so later changes to the caller's arrays do not reach this
        // instance.
        key = Arrays.copyOf(pKey, pKey.length);
        IVector = Arrays.copyOf(pIVector, pIVector.length);
        encType = pEncType;
        algorithmTransform = pAlgorithmTransform;
        this.padding = false;
    }

    /**
     * Constructor de la clase.
     * 
     * @param pKey
     * @param pIVector
     * @param pEncType
     * @param pAlgorithmTransform
     * @param pPadSize Tamano de padding
     */
    public CryptUtil(byte[] pKey, byte[] pIVector, String pEncType, String pAlgorithmTransform, int pPadSize) {

        key = Arrays.copyOf(pKey, pKey.length);
        IVector = Arrays.copyOf(pIVector, pIVector.length);
        encType = pEncType;
        algorithmTransform = pAlgorithmTransform;
        // A non-positive size keeps the current static value, while a positive one changes the pad
        // size for every instance.
        CryptUtil.size = pPadSize > 0 ? pPadSize : CryptUtil.size;
        this.padding = true;
    }

    /**
     * @param pMode
     * @param msgInput
     * @return
     * @throws Exception
     */
    private byte[] processMode(String pMode, byte[] msgInput) throws Exception {

        Security.addProvider(new BouncyCastleProvider());
        SecretKeySpec keySpec = new SecretKeySpec(key, encType);
        IvParameterSpec ivSpec = new IvParameterSpec(IVector);
        // The provider is requested by name, which is why it must be registered just before.
        Cipher cipher = Cipher.getInstance(algorithmTransform, "BC");

        cipher.init(pMode.compareTo(CryptUtil.ENCRYPTSTR) == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keySpec,
                ivSpec);

        return cipher.doFinal(msgInput);
    }

    /**
     * Rellena el string con espacios hasta un multiplo del tamano definido en size
     * 
     * @param source
     * @return
     */
    private static String padString(String source) {

        // With size 16, a 20-character string leaves remainder 4 and gets 12 spaces, giving 32. A
        // 16-character string leaves remainder 0 and still gets 16 spaces, so at least one space
        // is always added.
        int remainder = source.length() % CryptUtil.size;
        int padLength = CryptUtil.size - remainder;

        String padString = StringUtils.repeat(" ", padLength);
        return source.concat(padString);
    }

    /**
     * @param msgInput
     * @return
     * @throws Exception
     */
    private byte[] processCommonEncrypt(String msgInput) throws Exception {

        if (this.padding) {
            msgInput = CryptUtil.padString(msgInput);
        }
        // Padding counts characters, while the cipher receives the bytes from the default charset.
        return processMode(CryptUtil.ENCRYPTSTR, msgInput.getBytes());
    }

    public byte[] encryptByte(String msgInput) throws Exception {

        return processCommonEncrypt(msgInput);
    }

    public String decrypt(byte[] msgInput) throws Exception {

        // Pad spaces added when encrypting are not removed here.
        return new String(processMode(CryptUtil.DECRYPTSTR, msgInput));
    }

    public byte[] decryptByte(byte[] msgInput) throws Exception {

        return processMode(CryptUtil.DECRYPTSTR, msgInput);
    }

    public void setEncType(String encType) {
        this.encType = encType;
    }

    public String getEncType() {
        return this.encType;
    }

    public static final byte[] intToByteArray(int value) {
        // Bytes are big-endian, so 258 gives {0, 0, 1, 2}.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    public static int unsignedByteToInt(byte b) {
        // Masking maps a signed byte to 0..255, so byte -1 gives 255.
        return b & 0xFF;
    }
}
