/*
 * Runs one HTTP request chosen by config.type and reports to its handler through Message codes 0
 * for start, 1 for error and 2 for success, with the task itself as the message object. Playlist
 * reads the body as text, asset streams into a resumable temporary file that is renamed into
 * destDir when complete, bitmap decodes an image, PF tracker checks only the status, and head
 * reads Content-Length. Asset and head errors can start a RetryTask, which re-queues this same
 * task with its fields reused. Each handled type ends by removing the task from the manager and
 * calling processQueue.
 */
package com.calrefen.android.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpConnectionParams;

/** DownloadTask — runs a single HTTP request (playlist, bitmap, asset, tracker or HEAD) */
final class DownloadTask implements Runnable {
	Logger logger = Logger.getInstance();

	String url = null;
	DownloadConfig config = null;

	// values to return in the result
	long contentLength = 0;
	String body = null;
	Bitmap bitmap = null;
	int statusCode = 0;
	String reasonPhrase = null;

	String destDir = null;
	String downloadDir = null;
	boolean flag = false;

	/**
	 * Timeouts are in seconds; retries happen only when both retryDelaySeconds and maxRetries are
	 * non-zero.
	 */
	int timeoutSeconds = 0;
	int retryDelaySeconds = 0;
	int maxRetries = 0;
	int retryCount = 0;
	/**
	 * Cleared at the start of every run; while set, asset failures are not reported.
	 */
	boolean stopped = false;
	/**
	 * Once cancel sets this flag, it stays set, because nothing in this class clears it.
	 */
	private boolean aborting = false;

	HttpClient httpClient;
	Handler handler;
	AssetCache assetCache;
	private long downloadedBytes = 0;
	private long totalBytes = 0;
	private File tempFile;
	HttpGet getRequest = null;
	private HttpHead headRequest = null;
	/**
	 * cancel interrupts and joins this thread whenever a request object exists.
	 */
	Thread thread = null;
	private Timer retryTimer;
	
	public DownloadTask(final String downloadUrl) {
		url = downloadUrl;
	}

	/**
	 * Does not run the request; it hands the task to the DownloadManager queue and always returns
	 * true.
	 */
	final boolean start() {
		DownloadManager.getInstance().addTask(this);
		return true;
	}

	/**
	 * Only asset, head and playlist tasks respond to cancel; for bitmap and tracker tasks it does
	 * nothing. It must not be called from the task's own thread, because join would then wait on
	 * the calling thread itself.
	 */
	final void cancel() {
		if (config.type == DownloadType.YUME_DOWNLOADTYPE_ASSET ||
				config.type == DownloadType.YUME_DOWNLOADTYPE_HEAD ||
				config.type == DownloadType.YUME_DOWNLOADTYPE_PLAYLIST) {

			// keeps the aborted request from being reported as an error
			aborting = true;
			// Stops a pending retry so the cancelled task is not queued again.
			cancelRetryTimer();

			if (config.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
				// If the request exists, aborting it makes execute or the body read fail, and join
				// waits for run to finish. Otherwise the request has not been built yet, and the
				// task is only removed from the manager.
				if (headRequest != null) {
					headRequest.abort();
					thread.interrupt();
					try {
						thread.join();
					} catch (InterruptedException e) {
					}
				} else {
					DownloadManager.getInstance().removeTask(this);
				}

			} else {
				if (getRequest != null) {
					getRequest.abort();
					thread.interrupt();
					try {
						thread.join();
					} catch (InterruptedException e) {
					}
				} else {
					DownloadManager.getInstance().removeTask(this);
				}
			}
		}
	}

	/** The timeout field should be modified before applyTimeouts is called */
	private void applyTimeouts() {
		// getRequest is checked first. For example, timeoutSeconds 4 gives an asset GET a 4000 ms
		// connect timeout but a playlist, bitmap or tracker GET an 8000 ms one, with a 4000 ms
		// socket timeout for all of them.
		if (getRequest != null) {
			if (config.type == DownloadType.YUME_DOWNLOADTYPE_ASSET) {
				HttpConnectionParams.setConnectionTimeout(getRequest.getParams(), timeoutSeconds * 1000);
			} else {
				HttpConnectionParams.setConnectionTimeout(getRequest.getParams(), (timeoutSeconds << 1) * 1000);
			}
			HttpConnectionParams.setSoTimeout(getRequest.getParams(), timeoutSeconds * 1000);

		} else if (headRequest != null) {
			if (config.type == DownloadType.YUME_DOWNLOADTYPE_HEAD) {
				HttpConnectionParams.setConnectionTimeout(headRequest.getParams(), timeoutSeconds * 1000);
			}
			HttpConnectionParams.setSoTimeout(headRequest.getParams(), timeoutSeconds * 1000);
		}
	}

	/**
	 * Every handled type posts a start message first, then one result or status message, unless
	 * the error is suppressed or a retry is scheduled.
	 */
	@Override
	public final void run() {
		HttpResponse response = null;
		// reset stopped if it was set
		if (stopped) {
			// Cleared so a retried run reports its errors again.
			stopped = false;
		}

		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, 0));  // 0 = start
		}

		switch (config.type) {
		case YUME_DOWNLOADTYPE_PLAYLIST:
			try {
				// readBody posts the success or error result itself, and any non-200 status posts
				// an error with the body set to null.
				getRequest = new HttpGet(url);
	            applyTimeouts();
	            
				response = httpClient.execute(getRequest);
				if (handler != null) {
					final StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					reasonPhrase = statusLine.getReasonPhrase();
					if (statusCode == HttpStatus.SC_OK) {
						readBody(response.getEntity());
					} else {
						sendResult(1, null);  // 1 = error
					}
				}

				// Closes the connection if still in progress (in case of error)
				response.getEntity().consumeContent();
			} catch (Exception e) {
				// A cancelled request is not reported as an error.
				if (!aborting) {
					sendResult(1, null);  // 1 = error
				}

				// Releases the connection after an exception, when a response arrived before the
				// failure.
				try {
					if (response != null && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (IOException e1) {
				}
			}
			break;
		case YUME_DOWNLOADTYPE_ASSET:
			try {
				// A retried task reuses this object, so the byte counters from the earlier attempt
				// are reset here.
				downloadedBytes = 0;
				totalBytes = 0;
				final String fileName = AssetCache.getFileName(url);
				// A cache hit reports success without any request; break leaves the switch and
				// still reaches the manager cleanup at the end.
				if (assetCache.isDownloaded(url)) {  // already downloaded
					sendStatus(2);  // 2 = success
					break;
				}

				// Initialize Directory & File
				final File dir = new File(downloadDir);
				tempFile = new File(dir, fileName);

				// The size of an existing partial file becomes the resume offset, so 1000 bytes on
				// disk produce the header "Range: bytes=1000-".
				if (!tempFile.exists()) {
					tempFile.createNewFile();  // Creates the file
					downloadedBytes = 0;
				} else {
					downloadedBytes = tempFile.length();  // in bytes
				}

				// Set Range Header
				getRequest = new HttpGet(url);
				if (downloadedBytes > 0) {
					getRequest.addHeader("Range", "bytes=" + downloadedBytes + "-");
				}

	            applyTimeouts();
	            
				response = httpClient.execute(getRequest);
				if (handler != null) {
					final StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					reasonPhrase = statusLine.getReasonPhrase();
					contentLength = response.getEntity().getContentLength();
					// A 200 means the server ignored the range, so the count restarts at 0 and
					// writeToFile overwrites the file. For a 206, 1000 bytes on disk plus 4000
					// remaining give a total of 5000. Any other status goes through sendStatus and
					// may schedule a retry.
					switch (statusCode) {
					case HttpStatus.SC_OK:
						downloadedBytes = 0;
						totalBytes = contentLength;
						writeToFile(response.getEntity());
						break;
					case HttpStatus.SC_PARTIAL_CONTENT:
						totalBytes = contentLength + downloadedBytes;
						writeToFile(response.getEntity());
						break;
					default:
						sendStatus(1);  // 1 = error
						break;
					}
				}

				// Closes the connection if still in progress (in case of error)
					response.getEntity().consumeContent();
			} catch (final Exception e) {
				// Only report error if task is not stopped and not aborting
				if (!stopped && !aborting) {
					sendStatus(1);  // 1 = error

					try {
						if (response != null && response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					} catch (IOException e1) {
					}
				}
			}
			break;
		case YUME_DOWNLOADTYPE_BITMAP:
			try {
				getRequest = new HttpGet(url);
	            applyTimeouts();

				response = httpClient.execute(getRequest);
				if (handler != null) {
					final StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					reasonPhrase = statusLine.getReasonPhrase();
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						contentLength = entity.getContentLength();
						
	                    HttpEntity bufferedEntity = new BufferedHttpEntity(entity);
	                    InputStream is = bufferedEntity.getContent();

	                    // BitmapFactory returns null for data it cannot decode, and that case is
	                    // still posted as success with bitmap left null. Bitmap errors never
	                    // retry.
	                    bitmap = BitmapFactory.decodeStream(is);
	                    handler.sendMessage(Message.obtain(handler, 2, this));  // 2 = success
					} else {
						handler.sendMessage(Message.obtain(handler, 1, this));  // 1 = error
					}
				}

				// Closes the connection if still in progress (in case of error)
					response.getEntity().consumeContent();
			} catch (Exception e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, 1, this));  // 1 = error
				}

				try {
					if (response != null && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (IOException e1) {
				}
			}
			break;
		case YUME_DOWNLOADTYPE_PFTRACKER:
			try {
				getRequest = new HttpGet(url);
	            applyTimeouts();

				response = httpClient.execute(getRequest);
				if (handler != null) {
					final StatusLine statusLine = response.getStatusLine();
					statusCode = statusLine.getStatusCode();
					reasonPhrase = statusLine.getReasonPhrase();
					// Only the status code matters here; the body is discarded unread.
					if (statusCode == HttpStatus.SC_OK) {
	                    handler.sendMessage(Message.obtain(handler, 2, this));  // 2 = success
					} else {
						handler.sendMessage(Message.obtain(handler, 1, this));  // 1 = error
					}
				}

				// Closes the connection if still in progress (in case of error)
					response.getEntity().consumeContent();
			} catch (Exception e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, 1, this));  // 1 = error
				}

				try {
					if (response != null && response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (IOException e1) {
				}
			}
			break;
		case YUME_DOWNLOADTYPE_HEAD:
			contentLength = -1;  // unknown until the HEAD response arrives
			headRequest = new HttpHead(url);
            
			response = null;
			try {
				response = httpClient.execute(headRequest);

				final StatusLine statusLine = response.getStatusLine();
				final int statusCode = statusLine.getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {  // 200
					final Header[] length = response.getHeaders("Content-Length");
					// A 200 with no Content-Length header succeeds with the length left at -1.
					if (length.length > 0) {
						final String contentLengthString = length[0].getValue();
						// A malformed header makes parseLong throw, and that exception lands in
						// the catch block as an error.
						contentLength = Long.parseLong(contentLengthString);
					}
					sendHeadStatus(2);  // 2 = success
				} else {
					sendHeadStatus(1);  // 1 = error
				}
			} catch (Exception e) {
				// An aborted (cancelled) request is neither reported nor retried.
				if (!aborting) {
					sendHeadStatus(1);  // 1 = error
				}
			}
			break;
		// A NONE type returns before the cleanup below, so such a task is never removed from the
		// manager's list.
		default:
			return;
		}

		// remove the finished task and let the manager continue with its queue
		DownloadManager manager = DownloadManager.getInstance();
		// Because the task removes itself before processQueue runs, the manager can start the next
		// queued task.
		manager.tasks.remove(this);
		manager.processQueue();
	}

	/**
	 * Lines are joined again with the platform separator, so every line, including the last, ends
	 * with it. An unknown length of -1 passes the size check. An empty body, or one too large to
	 * buffer, is reported as an error. Text is decoded with the platform default charset.
	 */
	private void readBody(final HttpEntity entity) throws IllegalStateException, IOException {
		contentLength = entity.getContentLength();
		String body = "";
		if (contentLength <= Integer.MAX_VALUE) {
			BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer buf = new StringBuffer("");
			String inString = null;
			String newLineSeparator = System.getProperty("line.separator");
			while ((inString = in.readLine()) != null) {
				buf.append(inString + newLineSeparator);
			}
			body = buf.toString();
			// Closes the stream.
			in.close();
		} else {
			logger.error("HTTP Content too large to be buffered in memory: Length: " + contentLength);
		}

		if (body.length() == 0) {
			sendResult(1, null);  // 1 = error
		} else {
			sendResult(2, body);  // 2 = success
		}
	}

	/**
	 * A null content stream returns without posting any status. Bytes are appended when resuming
	 * (downloadedBytes above 0); otherwise the file is overwritten. The loop stops on the first
	 * read that returns 0 or -1.
	 */
	private void writeToFile(final HttpEntity entity) throws IOException {
		final InputStream instream = entity.getContent();
		if (instream == null) {
			return;
		}
		final FileOutputStream output = new FileOutputStream(tempFile, downloadedBytes > 0);
		final byte[] buffer = new byte[2048];
		int read = 0;
		try {
			while ((read = instream.read(buffer)) > 0) {
				output.write(buffer, 0, read);
				downloadedBytes += read;
			}
		} finally {
			output.close();
		}

		// The file is moved from the downloading directory to destDir, keeping its name, only when
		// the byte count matches the expected total, or once the whole body is read when the
		// server sent no length.
		if (downloadedBytes == totalBytes || contentLength < 0) {
			final File dir = new File(destDir);
			final boolean success = tempFile.renameTo(new File(dir, tempFile.getName()));
			if (!success) {
				sendStatus(1);  // 1 = error
			} else {
				sendStatus(2);  // 2 = success
			}
		}

		instream.close();
	}

	/**
	 * The body is stored before posting so the handler can read it from the task passed as the
	 * message object; with no handler, the result is dropped.
	 */
	private void sendResult(final int status, final String result) {
		if (handler != null) {
			body = result;
			handler.sendMessage(Message.obtain(handler, status, this));
		}
	}

	/**
	 * With maxRetries 3 and a 5-second delay, errors at retryCount 0, 1 and 2 each start a timer,
	 * and the error at retryCount 3 is posted. If either value is zero, the error is posted at
	 * once.
	 */
	private void sendStatus(final int status) {
		if (handler != null) {
			if (status == 1) {  // 1 = error
				if (maxRetries != 0 && retryDelaySeconds != 0) {
					if (retryCount == maxRetries) {
						handler.sendMessage(Message.obtain(handler, status, this));
					} else {
						startRetryTimer();
					}
				} else {
					handler.sendMessage(Message.obtain(handler, status, this));
				}
			} else {
				handler.sendMessage(Message.obtain(handler, status, this));
			}
		}
	}

	/**
	 * Same retry rule as sendStatus, used by the HEAD branch.
	 */
	private void sendHeadStatus(final int status) {
		if (handler != null) {
			if (status == 1) {
				if (maxRetries != 0 && retryDelaySeconds != 0) {
					if (retryCount == maxRetries) {
						handler.sendMessage(Message.obtain(handler, status, this));
					} else {
						startRetryTimer();
					}
				} else {
					handler.sendMessage(Message.obtain(handler, status, this));
				}
			} else {
				handler.sendMessage(Message.obtain(handler, status, this));
			}
		}
	}

	/**
	 * The guard keeps at most one timer alive. The schedule repeats every delay, but RetryTask
	 * cancels the timer on its first run, so each timer fires once; a 5-second delay becomes 5000
	 * ms.
	 */
	private void startRetryTimer() {
		if (retryTimer != null) return;

		// retry a few seconds later
		final int delayMillis = retryDelaySeconds * 1000;

		retryTimer = new Timer();
		retryTimer.schedule(new RetryTask(this), delayMillis, delayMillis);
	}

	/**
	 * Setting the field to null lets a later failure start a new timer.
	 */
	public final void cancelRetryTimer() {
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
	}
}
