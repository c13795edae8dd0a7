/*
 * Runs the same HTTP exchanges against two clients: HttpSession.request called directly, and a
 * RequestHandler run through execute2 whose result is collected from the main looper. Responder is
 * a loopback server thread that keeps the last raw request (headers, a blank line, then the body)
 * and replies with a canned answer. exchange checks cookie merging, the headers sent, form POST
 * bodies, redirect handling and a null result once the server is gone. The https test serves an
 * answer over TLS from a PKCS12 key store that is also set as the JVM trust store.
 */
package zone.ts.KTVS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
  /**
   * One shape for both request paths, so exchange runs unchanged against either; the result's
   * first pair holds the cookie and its second the data.
   */
  interface Client
  {
    List<NameValuePair> request(String url, List<NameValuePair> post, String cookie, String referer, String ua, int redirect) throws Exception;
  }

  /**
   * Builds a fresh HttpSession for every call.
   */
  static final Client SESSION = (url, post, cookie, referer, ua, redirect) ->
      new HttpSession().request(url, post, cookie, referer, ua, redirect);

  /** Job 3: a RequestHandler subclass run by execute2(), its result taken on the main looper. */
  static final Client FETCH_TASK = (url, post, cookie, referer, ua, redirect) ->
  {
    // A list rather than a plain variable, because the anonymous class can only capture
    // effectively final locals.
    final List<List<NameValuePair>> results = new ArrayList<>();
    new RequestHandler()
    {
      public List<NameValuePair> getRequestParams()
      {
        // The redirect flag travels as its decimal string among the request parameters.
        return Arrays.<NameValuePair>asList(new BasicNameValuePair("url", url),
            new BasicNameValuePair("cookie", cookie), new BasicNameValuePair("referer", referer),
            new BasicNameValuePair("ua", ua), new BasicNameValuePair("redirect", String.valueOf(redirect)));
      }

      public List<NameValuePair> getPostParams()
      {
        return post;
      }

      public void onResult(List<NameValuePair> result)
      {
        results.add(result);
      }
    }.execute2();
    // Polls up to 3000 times at 10 ms, about 30 s, running the main looper each time so onResult
    // can be delivered; it stops as soon as one result is in.
    for (int i = 0; results.isEmpty() && i < 3000; i++)
    {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(1, results.size());
    return results.get(0);
  };

  /** A small HTTP server on 127.0.0.1 that answers every request with {@code answer}, its header names as written. */
  static class Responder extends Thread
  {
    final ServerSocket server;
    /**
     * Both fields are volatile because the test thread writes answer and reads received while the
     * server thread does the reverse.
     */
    volatile String answer;
    volatile String received;

    Responder(ServerSocket server)
    {
      this.server = server;
      // A daemon thread, so the endless accept loop does not keep the JVM alive.
      setDaemon(true);
      start();
    }

    String url(String scheme)
    {
      return scheme + "://localhost:" + server.getLocalPort() + "/song";
    }

    void answer(String status, String headers, String body)
    {
      // Content-Length counts chars, which equals bytes for the ASCII bodies used here;
      // Connection: close matches the one-request-per-connection loop below.
      answer = "HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length()
          + "\r\nConnection: close\r\n\r\n" + body;
    }

    public void run()
    {
      while (true)
      {
        try (Socket socket = server.accept())
        {
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
          StringBuilder request = new StringBuilder();
          int length = 0;
          // Header lines are stored with plain \n instead of CRLF, which is the form the
          // assertions compare against.
          for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
          {
            request.append(line).append('\n');
            if (line.toLowerCase().startsWith("content-length:"))
            {
              // substring(15) skips the 15 characters of "content-length:", so "Content-Length:
              // 14" yields 14.
              length = Integer.parseInt(line.substring(15).trim());
            }
          }
          char[] body = new char[length];
          // read may return fewer chars than asked, so it loops until the body is full.
          for (int n = 0; n < length; )
          {
            n += in.read(body, n, length - n);
          }
          received = request.append('\n').append(body).toString();
          socket.getOutputStream().write(answer.getBytes("UTF-8"));
        }
        catch (IOException e)
        {
          // Closing the server socket makes accept throw, which ends the thread.
          return;
        }
      }
    }
  }

  private static void exchange(Client client) throws Exception
  {
    // Port 0 lets the system pick a free port, bound to loopback only.
    Responder responder = new Responder(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
    try
    {
      String url = responder.url("http");

      responder.answer("200 OK", "Set-Cookie: sid=abc; Path=/; Expires=Wed, 21-Oct-2037 07:28:00 GMT\r\n"
          + "Set-Cookie: lang=en; path=/\r\n", "hello");
      List<NameValuePair> result = client.request(url, null, "a=1", "http://ref/", "KTV/1", 0);
      assertEquals("cookie", result.get(0).getName());
      // Each Set-Cookie contributes its "name=value;" with Path and Expires dropped, appended
      // after the cookie passed in.
      assertEquals("a=1 sid=abc; lang=en;", result.get(0).getValue());
      assertEquals("data", result.get(1).getName());
      assertEquals("hello", result.get(1).getValue());
      assertTrue(responder.received, responder.received.startsWith("GET /song HTTP/1.1\n"));
      assertTrue(responder.received, responder.received.contains("\nCookie: a=1\n"));
      assertTrue(responder.received, responder.received.contains("\nReferer: http://ref/\n"));
      // The user agent header is expected under the lowercase name the client writes.
      assertTrue(responder.received, responder.received.contains("\nuser-agent: KTV/1\n"));

      responder.answer("200 OK", "", "posted");
      List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("song", "one"), new BasicNameValuePair("key", "2"));
      result = client.request(url, form, "", "", "", 0);
      assertEquals("", result.get(0).getValue());
      assertEquals("posted", result.get(1).getValue());
      assertTrue(responder.received, responder.received.startsWith("POST /song HTTP/1.1\n"));
      assertTrue(responder.received, responder.received.endsWith("\n\nsong=one&key=2"));

      responder.answer("302 Found", "Location: http://localhost/next\r\n", "moved");
      // With redirect 1 the data is the Location URL, with 0 it is the body of the 302 itself.
      assertEquals("http://localhost/next", client.request(url, null, "", "", "", 1).get(1).getValue());
      assertEquals("moved", client.request(url, null, "", "", "", 0).get(1).getValue());
    }
    finally
    {
      responder.server.close();
    }

    // Once the server is closed the connection fails, and the client must return null rather than
    // throw.
    assertNull(client.request(responder.url("http"), null, "", "", "", 0));
  }

  @Test
  public void fetchTaskRequests() throws Exception
  {
    exchange(FETCH_TASK);
  }

  /** One session serves each request in turn, so each result is that request's own. */
  @Test
  public void sessionRequests() throws Exception
  {
    final HttpSession session = new HttpSession();
    // One session is reused for every request in exchange, so the empty cookie expected on the
    // POST shows that earlier cookies do not carry over.
    exchange((url, post, cookie, referer, ua, redirect) -> session.request(url, post, cookie, referer, ua, redirect));
  }

  @Test
  @ConscryptMode(ConscryptMode.Mode.OFF)
  public void httpsTrustsThePlatformStore() throws Exception
  {
    String store = HttpTest.class.getResource("/localhost.p12").getPath();
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(store))
    {
      keyStore.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, "changeit".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    // Server-side TLS context holding the key from the PKCS12 file; it needs no trust managers of
    // its own.
    tls.init(keys.getKeyManagers(), null, null);

    // The JVM default trust store is pointed at the same file, so the server's certificate
    // validates through the default trust path.
    System.setProperty("javax.net.ssl.trustStore", store);
    System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    Responder responder = new Responder(tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress()));
    try
    {
      responder.answer("200 OK", "", "secure");
      for (Client client : Arrays.asList(SESSION, FETCH_TASK))
      {
        assertEquals("secure", client.request(responder.url("https"), null, "", "", "", 0).get(1).getValue());
      }
    }
    finally
    {
      responder.server.close();
      // Cleared in finally so later tests do not inherit the trust store settings.
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
  }
}
