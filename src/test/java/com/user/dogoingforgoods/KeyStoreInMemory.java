/*
 * Registers a security provider named AndroidKeyStore whose KeyStore and AES KeyGenerator share
 * one static map from alias to key. The generator takes its alias from the KeyGenParameterSpec
 * given at init and stores each new random key under it. The KeyStore side answers lookups,
 * listings and deletions from that same map. install() has to run before anything asks this
 * provider for either service, and since nothing is written out, load and store do nothing.
 */
package com.user.dogoingforgoods;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The phone's Android keystore, which Robolectric lacks: it makes and keeps the AES keys that the app
 * seals its password with (PreferencesUtil.putSecret), in memory and out of the app's files.
 */
public class KeyStoreInMemory extends KeyStoreSpi {
    /**
     * Static, so the generator and every KeyStore instance the provider hands out see the same
     * entries.
     */
    static final Map<String, Key> keys = new HashMap<>();

    static void install() {
        // Provider's constructor is protected, hence the empty anonymous subclass. The two entries
        // name classes that the JCA creates by reflection, so each needs a public no-argument
        // constructor. If a provider with this name is already installed, addProvider leaves the
        // list unchanged.
        Provider p = new Provider("AndroidKeyStore", "1.0", "the Android keystore, in memory") { };
        p.put("KeyStore.AndroidKeyStore", KeyStoreInMemory.class.getName());
        p.put("KeyGenerator.AES", Generator.class.getName());
        Security.addProvider(p);
    }

    public static class Generator extends KeyGeneratorSpi {
        private String alias;

        /**
         * Only a KeyGenParameterSpec is accepted; any other spec fails the cast.
         */
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        protected void engineInit(SecureRandom random) { }

        protected void engineInit(int keysize, SecureRandom random) { }

        protected SecretKey engineGenerateKey() {
            // The key is always 256 bits from 32 random bytes, whatever size was asked for in
            // init.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            return key;
        }
    }

    public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
    public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
    public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
    public void engineDeleteEntry(String alias) { keys.remove(alias); }
    public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
    public int engineSize() { return keys.size(); }
    public void engineLoad(InputStream in, char[] password) { }
    public void engineStore(OutputStream out, char[] password) { }
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
    /**
     * Only Key objects are kept. Raw key bytes and certificates are refused, and certificate
     * queries find nothing.
     */
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    public boolean engineIsCertificateEntry(String alias) { return false; }
    public Certificate[] engineGetCertificateChain(String alias) { return null; }
    public Certificate engineGetCertificate(String alias) { return null; }
    public String engineGetCertificateAlias(Certificate cert) { return null; }
    public Date engineGetCreationDate(String alias) { return null; }
}
