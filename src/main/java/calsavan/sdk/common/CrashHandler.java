/*
 * Turns an uncaught exception anywhere in the process into a report, then ends the process the way
 * it would have ended anyway. init installs this one instance as the default handler and remembers
 * the previous one. On a crash, uncaughtException turns the throwable into text, logs it and
 * stores it in mRequest with the common parameters. It then blocks, and finally passes the crash
 * to the previous handler, or kills its own process when there was none. init must run before any
 * crash, because it both installs the handler and captures what it chains to.
 */
package calsavan.sdk.common;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import calsavan.sdk.common.helper.ParamsHelper;
import calsavan.sdk.common.http.core.Request;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Built eagerly; with the constructor private, getInstance always returns this same object.
     */
    private static CrashHandler mInstance = new CrashHandler();
    private CrashHandler(){
    }

    public static CrashHandler getInstance(){
        return mInstance;
    }

    /**
     * Default handler in place before init, or null if there was none; null sends crashes to
     * killProcess instead.
     */
    private Thread.UncaughtExceptionHandler mDefaultCarshHandler;
    private Context mContxt;
    private Request mRequest;
    private Thread reportThread;
    private Thread t;
    private Throwable ex;
   public void init(Context context){
        mDefaultCarshHandler=Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Holds the application context rather than the given one, so an Activity passed in is not
        // kept alive by this singleton.
        mContxt=context.getApplicationContext();
       // The runnable posts mRequest and then chains to the previous handler, using the t and ex
       // fields that uncaughtException sets; if either is still null it kills the process instead.
       reportThread = new Thread(new Runnable(){
           @Override
           public void run(){
               httpUrlConnPost(mRequest);
               if(mDefaultCarshHandler!=null && t!=null && ex!=null){
                   BLog.d("关闭程序方式：DefaultCarshHandler");
                   mDefaultCarshHandler.uncaughtException(t, ex);
               }
               else{
                   BLog.d("关闭程序方式：killProcess");
                   android.os.Process.killProcess(android.os.Process.myPid());
               }

           }
       });
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // Kept in fields so reportThread's runnable can pass the same thread and throwable on to
        // the previous handler.
        this.t = t;
        this.ex = ex;
        StackTraceElement[] traces=ex.getStackTrace();
        StringBuilder exString=new StringBuilder();
        exString.append("发生了崩溃,SDK版本:").append(ParamsHelper.getSDKVersion()).append("\n");
        exString.append(ex.toString());
        for(StackTraceElement traceElement:traces){
            exString.append("\nat ").append(traceElement);
        }
        // Only the direct cause and its frames are written; deeper causes are not walked, and with
        // no cause the text reads "Caused by:null".
        exString.append("Caused by:" ).append(ex.getCause());
        if(ex.getCause()!=null){
            StackTraceElement[] causeTraces=ex.getCause().getStackTrace();
            for(StackTraceElement ste:causeTraces){
                exString.append("\nat ").append(ste);
            }

        }

        BLog.e( exString.toString());
        ex.printStackTrace();

        // The report carries the common SDK parameters plus log_type ERROR and the full crash text
        // as content.
        mRequest = Request.create();
        Map<String, String> params = ParamsHelper.commonParams();
        params.put("log_type", "ERROR");
        params.put("content",exString.toString());
        mRequest.setParams(params);
        try {
            // Blocks the crashing thread for 10 000 ms before the crash is passed on.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(mDefaultCarshHandler!=null){
            mDefaultCarshHandler.uncaughtException(t, ex);
        }
        else{
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    HttpURLConnection urlConnection;
    /**
     * Sends the request body as UTF-8 in a POST to a fixed URL, with 5 s connect and read
     * timeouts, and logs the reply. Every failure is caught and logged, so it never throws. A null
     * request sends an empty POST.
     */
    private void httpUrlConnPost(Request request){
        OutputStream os=null;
        BufferedOutputStream bos=null;
        InputStream in=null;
        try {
            URL url = new URL("http://www.baidu.com");
            urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setReadTimeout(5000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();
            //发送请求
            os=urlConnection.getOutputStream();
            bos =new BufferedOutputStream(os);
            if(request!=null){
                String body = request.getRequestBodyString();
                bos.write(body.getBytes("utf-8"));
                BLog.d("请求地址:"+url);
                BLog.d("请求数据:"+request.getParams());
            }
            bos.flush();
            int respondCode = urlConnection.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP, so that case is turned
            // into an IOException and logged by the outer catch.
            if (respondCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            try{
                in=urlConnection.getInputStream();
                String result=getContent(in);
                BLog.d("上报异常--成功:"+result);
            }
            catch (IOException e){
                //可能得到错误返回码抛出异常,这里使用ErrorStream重新获取回应包信息
                in = urlConnection.getErrorStream();
                // getErrorStream can be null when the server sent no body; an empty string is
                // logged then.
                String result_post=in==null?"":getContent(in);
                BLog.d("上报异常--失败:"+result_post);
            }


        } catch (Exception e) {
            e.printStackTrace();
            BLog.d("上报异常--失败："+e.toString());
        }
        finally {
            // Exceptions raised while closing are caught here too, so cleanup cannot throw out of
            // the method.
            try {

                if (os != null) {
                    os.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (in != null) {
                    in.close();
                }
                urlConnection.disconnect();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream line by line in the platform default charset and adds "\n" after every
     * line, the last one included. After a read error it returns whatever it had read so far, and
     * it always closes in.
     */
    private String getContent(InputStream in){
        BufferedReader buffer=new BufferedReader(new InputStreamReader(in));
        StringBuilder content=new StringBuilder();
        String line;
        try {
            while ((line=buffer.readLine())!=null){
                content.append(line+"\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content.toString();
    }
}
