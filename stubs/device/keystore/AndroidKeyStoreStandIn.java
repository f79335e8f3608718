// Stand-in for the device's key store (the "AndroidKeyStore" security provider), which Robolectric lacks: AES keys
// made through KeyGenParameterSpec and kept in memory under their alias, for the JVM's own ciphers. The start and the
// tests register it.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class AndroidKeyStoreStandIn extends Provider
{
	private static final Map<String, Key> keys = new ConcurrentHashMap<String, Key>();

	public AndroidKeyStoreStandIn()
	{
		super("AndroidKeyStore", "1.0", "stand-in for the device key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static class Generator extends KeyGeneratorSpi
	{
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
		{
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random)
		{
			throw new UnsupportedOperationException("a KeyGenParameterSpec names the key");
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random)
		{
			throw new UnsupportedOperationException("a KeyGenParameterSpec names the key");
		}

		@Override
		protected SecretKey engineGenerateKey()
		{
			try
			{
				KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
				// Always a 256-bit software key from SunJCE, whatever the spec asks. The device
				// key store uses the spec's key size (128 when unset) and enforces its purposes,
				// block modes and paddings. It also keeps the key bytes hidden, so getEncoded
				// gives null there, while this key gives its raw bytes.
				aes.init(256);
				SecretKey key = aes.generateKey();
				keys.put(alias, key);
				return key;
			} catch (java.security.GeneralSecurityException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	public static class Store extends KeyStoreSpi
	{
		@Override
		public Key engineGetKey(String alias, char[] password)
		{
			return keys.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public void engineLoad(InputStream stream, char[] password)
		{
			// the keys live in memory
		}

		@Override
		public Enumeration<String> engineAliases()
		{
			return Collections.enumeration(keys.keySet());
		}

		@Override
		public int engineSize()
		{
			return keys.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias)
		{
			keys.remove(alias);
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias)
		{
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias)
		{
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias)
		{
			// Always null in this stub, unlike the device key store, which reports when the entry
			// was made.
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
		{
			throw new UnsupportedOperationException("keys are made by the key generator");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
		{
			throw new UnsupportedOperationException("keys are made by the key generator");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert)
		{
			throw new UnsupportedOperationException("no certificates");
		}

		@Override
		public boolean engineIsCertificateEntry(String alias)
		{
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert)
		{
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password)
		{
			throw new UnsupportedOperationException("the device key store is not written out");
		}
	}
}
