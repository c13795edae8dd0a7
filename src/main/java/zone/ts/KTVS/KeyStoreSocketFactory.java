package zone.ts.KTVS;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** The https socket factory that trusts the given key store; with none, the platform's trusted certificates. */
public class KeyStoreSocketFactory extends SSLSocketFactory
{
  public KeyStoreSocketFactory(KeyStore trustedKeyStore) throws Exception
  {
    super(trustedKeyStore);
  }
}
