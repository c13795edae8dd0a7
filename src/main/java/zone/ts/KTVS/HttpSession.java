package zone.ts.KTVS;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpSession
{
  List<NameValuePair> result = new ArrayList<NameValuePair>();
  String data = "";
  String cookie = "";

  volatile int resultCode = 0;

  private static HttpClient createClient(String serverCert) throws Exception
  {
    String CN = "";
    KeyStore trustedKeyStore = null;

    if (serverCert.length() > 0)
    {
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
      InputStream inStream = new ByteArrayInputStream(serverCert.getBytes());
      X509Certificate cert = (X509Certificate) certFactory.generateCertificate(inStream);
      CN = cert.getSubjectX500Principal().getName();
      trustedKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      trustedKeyStore.load(null, null);
      trustedKeyStore.setCertificateEntry(CN, cert);
    }

    HttpParams params = new BasicHttpParams();
    params.setBooleanParameter("http.protocol.handle-redirects", false);
    HttpConnectionParams.setConnectionTimeout(params, 30000);
    HttpConnectionParams.setSoTimeout(params, 60000);
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    registry.register(new Scheme("https", new KeyStoreSocketFactory(trustedKeyStore), 443));

    ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
    return new DefaultHttpClient(manager, params);
  }

  public List<NameValuePair> request(final String url, final List<NameValuePair> postParams, final String cookie, final String referer, final String ua, final int redirect)
  {
    resultCode = 0;

    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          HttpClient httpClient = createClient("");

          HttpUriRequest request = null;

          if (postParams == null)
          {
            request = new HttpGet(url);

            if (referer != null && referer.length() > 0)
            {
              request.addHeader("Referer", referer);
            }

            if (ua != null && ua.length() > 0)
            {
              request.addHeader("user-agent", ua);
            }

            if (cookie != null && cookie.length() > 0)
            {
              request.addHeader("Cookie", cookie);
            }
          }
          else
          {
            request = new HttpPost(url);
            ((HttpPost)request).setEntity(new UrlEncodedFormEntity(postParams));

            if (referer != null && referer.length() > 0)
            {
              request.setHeader("Referer", referer);
            }

            if (ua != null && ua.length() > 0)
            {
              request.setHeader("user-agent", ua);
            }

            if (cookie != null && cookie.length() > 0)
            {
              request.setHeader("Cookie", cookie);
            }
          }

          HttpResponse response = httpClient.execute(request);

          if (response != null)
          {
            int statusCode = response.getStatusLine().getStatusCode();

            if (cookie != null && cookie.length() > 0)
            {
              HttpSession.this.cookie = cookie;
            }
            else
            {
              HttpSession.this.cookie = "";
            }

            Header[] headers = response.getAllHeaders();

            for (Header header : headers)
            {
              if (header.getName().equals("Set-Cookie"))
              {
                String[] cookieParts = header.getValue().split(";");

                // keep only name=value pairs, skipping the cookie attributes
                for (int i = 0; i < cookieParts.length; i++)
                {
                  if (cookieParts[i].indexOf("Expires=") == -1 &&
                      cookieParts[i].indexOf("Path=/") == -1 &&
                      cookieParts[i].indexOf("Domain=") == -1 &&
                      cookieParts[i].indexOf("expires=") == -1 &&
                      cookieParts[i].indexOf("path=/") == -1 &&
                      cookieParts[i].indexOf("domain=") == -1 &&
                      cookieParts[i].indexOf("Max-Age=") == -1 &&
                      cookieParts[i].indexOf("max-age=") == -1 &&
                      cookieParts[i].indexOf("SameSite=") == -1 &&
                      cookieParts[i].indexOf("samesite=") == -1 &&
                      cookieParts[i].indexOf("=") != -1)
                  {
                    if (HttpSession.this.cookie.length() > 0)
                    {
                      HttpSession.this.cookie += " ";
                    }

                    HttpSession.this.cookie += (cookieParts[i].replace(" ", "") + ";");
                  }
                }
              }
            }

            if (redirect == 1 && (statusCode == HttpStatus.SC_MOVED_PERMANENTLY || statusCode == HttpStatus.SC_MOVED_TEMPORARILY))
            {
              HttpSession.this.data = "";

              for (Header header : headers)
              {
                if (header.getName().equals("Location"))
                {
                  HttpSession.this.data = header.getValue();
                  break;
                }
              }
            }
            else
            {
              HttpSession.this.data = EntityUtils.toString(response.getEntity());
            }

            HttpSession.this.resultCode = 1;
          }
          else
          {
            HttpSession.this.resultCode = -1;
          }
        }
        catch(Exception e)
        {
          resultCode = -2;
        }
      }
    }).start();

    // block until the worker thread has stored a result
    try
    {
      while (resultCode == 0)
      {
        Thread.sleep(100);
      }
    }
    catch (InterruptedException e)
    {
      resultCode = -3;
    }

    if (resultCode > 0)
    {
      result = new ArrayList<NameValuePair>();
      result.add(new BasicNameValuePair("cookie", this.cookie));
      result.add(new BasicNameValuePair("data", data));

      return result;
    }

    return null;
  }
}
