package zone.ts.KTVS;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class RequestHandler
{
    public abstract void onResult(List<NameValuePair> result);
    public abstract List<NameValuePair> getRequestParams();
    public abstract List<NameValuePair> getPostParams();

    public void execute2()
    {
        (new HttpFetchTask(this)).execute();
    }
}
