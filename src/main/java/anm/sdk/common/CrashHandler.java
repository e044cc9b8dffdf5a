/*
 * Installs itself as the process-wide default uncaught-exception handler, turns a crash into a
 * text report (SDK version, the exception, its stack, then the direct cause and its stack), logs
 * it, and stores it as the parameters of a new Request. After a ten-second pause it passes the
 * crash to the handler that was default before init, or kills the process if there was none. A
 * separate runnable posts the stored request body over HTTP through httpUrlConnPost, reads the
 * reply with getContent, and then ends the process the same way. The fields t, ex and mRequest are
 * shared between uncaughtException and that runnable.
 */
package anm.sdk.common;

import android.content.Context;
import android.os.Process;

import anm.sdk.common.helper.ParamsHelper;
import anm.sdk.common.http.core.Request;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly at class load, so getInstance never returns null; a second init call would
	 * record this same instance as the previous default.
	 */
	static private CrashHandler mInstance = new CrashHandler();
	/**
	 * The handler that was default before init; when it is null, the process is killed instead of
	 * passing the crash on.
	 */
	private Thread.UncaughtExceptionHandler mDefaultCarshHandler;
	private Context mContxt;
	/**
	 * Built by uncaughtException; if it is still null when httpUrlConnPost runs, the POST goes out
	 * with an empty body.
	 */
	private Request mRequest;
	/**
	 * Shared by the body and the finally block of httpUrlConnPost, which disconnects it there.
	 */
	HttpURLConnection urlConnection = null;
	private Thread reportThread;
	/**
	 * The thread and throwable of the last crash, kept so the report runnable can hand them to the
	 * previous handler.
	 */
	private Thread t;
	private Throwable ex;
	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * Must run before a crash for this handler to see it; only the application context is kept,
	 * not the passed activity.
	 */
	public void init(Context ctx) {
		// Read before replacing it, so the earlier handler stays reachable for delegation.
		mDefaultCarshHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.mContxt = ctx.getApplicationContext();

		reportThread = new Thread(new Runnable() {
			@Override
			public void run() {
				httpUrlConnPost(mRequest);
				// Delegates only when a crash has been recorded (t and ex set) and an earlier
				// handler exists; otherwise the own pid is killed.
				if (mDefaultCarshHandler != null&&t!=null&&ex!=null) {
					BLog.d("关闭程序方式：DefaultCarshHandler");
					mDefaultCarshHandler.uncaughtException(t,ex);
				} else {
					BLog.d("关闭程序方式：killProcess");
					Process.killProcess(Process.myPid());
				}

			}

		});

	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		this.t = t;
		this.ex = ex;
		StackTraceElement[] trace = ex.getStackTrace();
		StringBuilder exString = new StringBuilder();
		exString.append("发生了崩溃,SDK版本:"+ ParamsHelper.getSDKVersion()+"\n");
		exString.append(ex.toString());
		for (StackTraceElement traceElement : trace) {
			exString.append("\n" + "at ").append(traceElement);
		}
		exString.append("Caused by:" + ex.getCause());
		if (ex.getCause() != null) {
			StackTraceElement[] causeTrace = ex.getCause().getStackTrace();
			for (StackTraceElement traceElement : causeTrace) {
				exString.append("\n" + "at ").append(traceElement);
			}
		}

		BLog.e(exString.toString());
		ex.printStackTrace();
		// A new Request is made per crash; commonParams supplies the base fields, and log_type
		// ERROR and the report text are added on top.
		mRequest = Request.create();
		Map<String, String> params = ParamsHelper.commonParams();
		params.put("log_type", "ERROR");
		params.put("content", exString.toString());
		mRequest.setParams(params);

		try {
			// Holds the crashing thread for ten seconds before handing off; an interrupt only cuts
			// the wait short and is printed.
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Ends the same way as the report runnable: the crash is chained to the earlier default
		// handler, otherwise the process is killed.
		if (mDefaultCarshHandler != null) {
			mDefaultCarshHandler.uncaughtException(t, ex);
		} else {
			Process.killProcess(Process.myPid());
		}
	}


	/**
	 * Sends a POST with 5-second connect and read timeouts and writes the request body as UTF-8
	 * when a request is given. It never throws: every failure, including one while closing, is
	 * only logged or printed.
	 */
	private void httpUrlConnPost(Request request) {
		OutputStream os = null;
		BufferedOutputStream bos = null;
		InputStream in = null;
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

			os = urlConnection.getOutputStream();
			bos = new BufferedOutputStream(os);
			if (request != null) {
				String bodyStr = request.getRequestBodyString();
				bos.write(bodyStr.getBytes("utf-8"));
				BLog.d("请求地址:" + url);
				BLog.d("请求数据:" + request.getParams());
			}
			bos.flush();
			// getResponseCode gives -1 when the reply is not valid HTTP; turning it into an
			// IOException sends it to the outer catch as a failure.
			if (urlConnection.getResponseCode() == -1) {
				throw new IOException(
						"Could not retrieve response code from HttpUrlConnection.");
			}
			// getInputStream throws IOException for error status codes, so the reply is then read
			// from the error stream instead.
			try {
				in = urlConnection.getInputStream();
				String responseStr = getContent(in);
				BLog.d("上报异常--成功:" + responseStr);
			} catch (IOException e) {
				in = urlConnection.getErrorStream();
				// An error answer may have no body.
				String errorStr = in == null ? e.toString() : getContent(in);
				BLog.d("上报异常--失败:" + errorStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
			BLog.d("上报异常--失败：" + e.toString());

		} finally {
			// A failure while closing one stream skips the remaining closes and the disconnect,
			// and is only printed.
			try {
				if (os != null)
					os.close();
				if (bos != null)
					bos.close();
				if (in != null)
					in.close();
				urlConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Reads with the platform default charset and puts "\n" after every line, so a reply of
	 * "a\r\nb" becomes "a\nb\n". It closes the stream itself; on a read error it returns the text
	 * read so far.
	 */
	private String getContent(InputStream inputStream) {
		String line = "";
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		StringBuilder builder = new StringBuilder();
		try {
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return builder.toString();
	}
}
