package app.media.proxy;

import app.base.util.FileNameUtil;
import app.base.util.Logger;
import app.base.util.UrlUtils;

import android.text.TextUtils;

import app.media.PlayerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpRequest;

/**
 * 本地代理服务器
 */
public class MediaProxyServer {
    public static final String TAG = "MediaProxyServer";
    /**
     * Read by the listener loop and by every handler's wait and stream loops; stop() sets it false
     * to end them all.
     */
    public boolean running = false;
    public int port;
    /**
     * Synchronized because the listener thread adds handlers while stop() iterates and clears the
     * list.
     */
    public List<RequestHandler> socketResponses = Collections.synchronizedList(new ArrayList<RequestHandler>());
    /**
     * A cached pool gives each concurrent connection its own thread instead of queueing them.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public ServerSocket serverSocket;
    public Thread listenerThread = null;
    /**
     * Downloads the URL into tmpPath; handlers poll it for length, headers and data readiness.
     */
    public FileLoader loader;
    public LoadCallback listener = null;
    /**
     * totalLength, rangeSupported and cacheComplete are handed to loader.stop() when the server
     * stops.
     */
    public long totalLength = -1;
    public boolean rangeSupported;
    public boolean cacheComplete;
    /**
     * Built from the URL under tmp/; the loader is given this path and every handler opens it for
     * reading.
     */
    public String tmpPath;
    /**
     * When true, a connection accepted while any handler is listed gets no handler and is closed.
     * In this class handlers leave the list only in stop().
     */
    public boolean oneSocketResponse = false;

    /**
     * 创建一个新的并启动HttpServer
     *
     * @param url          要下载的URL
     * @param fileLoadListener 下载监听器
     */
    public MediaProxyServer(String url, LoadCallback fileLoadListener) {
        Logger.info(TAG, "create HttpServier from url : " + url);
        // Set before the listener thread starts so its loop runs from the first pass.
        running = true;
        this.listener = fileLoadListener;
        // The tmp/ directory must exist before the loader is given a path inside it.
        UrlUtils.createDir(PlayerConfig.getCacheDir() + "tmp/");
        tmpPath = PlayerConfig.getCacheDir() + "tmp/" + FileNameUtil.fromUrl(url);
        loader = FileLoader.create(url, tmpPath, this.listener);
        try {
            //配置监听地址和接口
            serverSocket = new ServerSocket(port, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
            // With no client, accept() throws SocketTimeoutException, an IOException, every 2 s,
            // so the loop rechecks running instead of blocking forever.
            serverSocket.setSoTimeout(2000);
            // port is still 0 when the socket is opened, so the system picks a free port; the real
            // one is read back here for getPort().
            this.port = serverSocket.getLocalPort();

            // start the listener thread
            listenerThread = new Thread(new Runnable() {
                public void run() {
                    while (running) {
                        Socket client = null;
                        try {
                            // Listen for incoming client requests
                            client = serverSocket.accept();
                            if (client != null) {
                                Logger.debug(TAG, "isOneSocketRespones:" +
                                        oneSocketResponse + " mSocketRespones:" + socketResponses.size());
                                if (oneSocketResponse && !socketResponses.isEmpty()) {
                                    client.close();
                                    continue;
                                }
                                // new thread for servicing the request
                                RequestHandler response = new RequestHandler(client);
                                // Listed before execution so stop() can close this socket even
                                // while the handler is still parsing.
                                socketResponses.add(response);
                                executor.execute(response);
                            }
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                }
            }, "thread-httpserver-listener");
            // Started only after the server socket is bound; if binding fails, the exception is
            // printed and no listener runs.
            listenerThread.start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * HTTP请求处理器
     */
    public class RequestHandler implements Runnable {
        public Socket socket;
        /**
         * Byte offset parsed from the Range header; it stays 0 when none was sent, and the
         * response headers are then left unchanged.
         */
        public long rangeStart = 0;
        /**
         * Bytes streamed since rangeStart; the two together tell the loader which chunk is needed
         * next.
         */
        public long bytesWritten = 0;
        public HttpRequest request;

        public RequestHandler(Socket client) {
            socket = client;
        }

        /**
         * 读取HTTP请求
         */
        public final HttpRequest readRequest(Socket client) {
            HttpRequest request = null;
            InputStream is;
            String firstLine = null;
            String range = null;
            String userAgent = null;
            try {
                is = client.getInputStream();
                // Only the request line and headers are read; any body is ignored.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
                firstLine = reader.readLine();
                Logger.debug(TAG, "=============readRequest start==============");
                boolean find = false;
                boolean userAgentFind = false;
                String line;
                do {
                    line = reader.readLine();
                    Logger.debug(TAG, line);
                    if (line != null) {
                        // Header names match case-insensitively but need exactly one space after
                        // the colon.
                        if (line.toLowerCase().startsWith("range: ")) {
                            range = line.substring("range: ".length());
                            find = true;
                        }
                    }
                    if (line != null) {
                        if (line.toLowerCase().startsWith("user-agent: ")) {
                            userAgent = line.substring("user-agent: ".length());
                            userAgentFind = true;
                        }
                    }
                } while ((!find || !userAgentFind) && !TextUtils.isEmpty(line) && reader.ready());
                Logger.debug(TAG, "=============readRequest  end==============");
            } catch (IOException ie) {
                // A read failure yields null, and run() then writes no response.
                return request;
            }

            if (firstLine == null) {
                return request;
            }

            StringTokenizer st = new StringTokenizer(firstLine);
            String method = st.nextToken();
            String uri = st.nextToken();
            // Drops the leading slash, so "/a.mp4" becomes "a.mp4".
            String realUri = uri.substring(1);
            request = new BasicHttpRequest(method, realUri, new ProtocolVersion("HTTP", 1, 1));

            if (range != null) {
                request.addHeader("Range", range);
                // Assumes the 6-character "bytes=" prefix: "bytes=1000-" gives "1000" and
                // rangeStart 1000, and "bytes=1000" without a dash reads to the end. A suffix
                // range such as "bytes=-500" gives an empty string, and Long.parseLong throws
                // NumberFormatException.
                int start = range.contains("-") ? range.indexOf('-') : range.length();
                String rangeValue = range.substring(6, start);
                rangeStart = Long.parseLong(rangeValue);
            }
            if (userAgent != null) {
                request.addHeader("User-Agent", userAgent);
            }
            return request;
        }

        /**
         * 发送HTTP下载数据给远程Mediaplayer
         */
        public final void writeResponse(Socket socket) {
            //这里需要等待文件loader先创建好tmpFile
            while (running && loader.getLength() < 0) {
                // Polls every 400 ms; stop() clearing running also ends this wait.
                try {
                    Logger.debug(TAG, "loader file is not create wait 100ms");
                    Thread.sleep(400);
                } catch (InterruptedException e1) {
                    Logger.exception(TAG, e1);
                }
            }

            StringBuffer responseStr = new StringBuffer();
            // The loader's stored headers are replayed line by line and adjusted below for the
            // requested offset and for connection reuse.
            String[] header = loader.header.toString().split("\n");
            for (String head : header) {
                if (rangeStart != 0) {
                    if (head.contains("Content-Range")) {
                        // Moves the range start, so "Content-Range: bytes 0-999/1000" with
                        // rangeStart 200 becomes "bytes 200-999/1000".
                        head = head.replace("0-", rangeStart + "-");
                    } else if (head.contains("Content-Length")) {
                        // Keeps the 15 characters of "Content-Length:" and appends the remaining
                        // size, so length 1000 with rangeStart 200 gives "Content-Length:800".
                        int len = 15;
                        head = head.substring(0, len).concat(String.valueOf(loader.getLength() - rangeStart));
                    }
                }
                // A close directive is rewritten so the player keeps the connection open.
                if (head.contains("Connection")) {
                    head = head.replace("close", "keep-alive");
                    head = head.replace("Close", "keep-alive");
                }
                responseStr.append(head);
                responseStr.append("\n");
            }
            // The empty line ends the header block; lines are separated by a bare newline.
            responseStr.append("\n");

            Logger.debug(TAG, "=================respone header start========================");
            Logger.debug(TAG, responseStr.toString());
            Logger.debug(TAG, "=================respone header end========================");

            OutputStream outputStream = null;
            RandomAccessFile rasFile = null;
            try {
                if (!socket.isClosed()) {
                    outputStream = socket.getOutputStream();
                    byte[] buffer = responseStr.toString().getBytes();
                    outputStream.write(buffer, 0, buffer.length);
                    outputStream.flush();

                    // Uses 64 KiB chunks; the same size is passed to isDataReady, so each read
                    // asks for at most what the loader confirmed.
                    buffer = new byte[65536];
                    // Each handler opens its own handle, so its file position is independent of
                    // other handlers.
                    rasFile = new RandomAccessFile(tmpPath, "rw");
                    rasFile.seek(rangeStart);

                    while (running) {
                        // Waits in 100 ms steps until the loader reports the chunk at rangeStart +
                        // bytesWritten as available.
                        while (running && !loader.isDataReady(rangeStart, bytesWritten, 65536)) {
                            try {
                                Logger.debug(TAG, "no data to read wait 100ms,range=" + rangeStart + ",write=" + bytesWritten);
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                Logger.exception(TAG, e1);
                            }
                        }
                        int readCount = rasFile.read(buffer, 0, 65536);
                        // End of file (-1), or a socket closed by stop() or by the client, ends
                        // the stream.
                        if (readCount > -1 && !socket.isOutputShutdown() && !socket.isClosed()) {
                            outputStream.write(buffer, 0, readCount);
                            outputStream.flush();
                            bytesWritten += readCount;
                        } else {
                            Logger.debug(TAG, " range : " + rangeStart + ",write file end : " + bytesWritten);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                Logger.error(TAG, "IOException in socket range : " + rangeStart + ",write=" + bytesWritten);
                Logger.exception(TAG, e);
            } finally {
                // Closes the socket on every exit path, including an IOException from a player
                // that hung up.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (socket != null) {
                        socket.close();
                    }
                    if (rasFile != null) {
                        rasFile.close();
                    }
                } catch (IOException ie1) {
                    Logger.exception(TAG, ie1);
                }
            }
        }

        @Override
        public void run() {
            // When no request is parsed, nothing is written and the socket stays open until stop()
            // closes it.
            request = readRequest(socket);
            if (request != null) {
                writeResponse(socket);
            }
        }
    }

    public int getPort() {
        return this.port;
    }

    public void stop() {
        Logger.debug(TAG, "stop start");
        long start = System.currentTimeMillis();
        // Cleared first so the listener and the handler loops stop at their next check.
        running = false;

        // Iterating a synchronized list needs this manual lock; it also keeps the listener from
        // adding during the sweep.
        synchronized (socketResponses) {
            Iterator<RequestHandler> iter = socketResponses.iterator();
            while (iter.hasNext()) {
                RequestHandler response = iter.next();
                try {
                    if (response != null) {
                        // Closing each socket makes a handler blocked on a write fail with
                        // IOException and run its cleanup.
                        response.socket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            socketResponses.clear();
        }
        // Frees the port and the handler threads; the listener's accept then throws and it ends.
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Accepts no new tasks but does not interrupt running handlers; they end through the
        // closed sockets and the running flag.
        executor.shutdown();
        loader.stop(cacheComplete, totalLength, rangeSupported);
        Logger.debug(TAG, "stop use time : " + String.valueOf(System.currentTimeMillis() - start));
    }

    /**
     * Stored here for stop() and forwarded to the loader if one exists.
     */
    public void setRangeSupported(boolean isSupported) {
        rangeSupported = isSupported;
        if (loader != null) {
            loader.setRangeSupported(isSupported);
        }
    }

    public void setEventListener(EventListener eventListener) {
        if (loader != null) {
            loader.setEventListener(eventListener);
        }
    }


    /**
     * Callbacks keyed by the download URL, registered on the loader through setEventListener.
     */
    public interface EventListener {
        void onStart(String url);

        void onProgress(String url, long size);

        void onComplete(String url, String filepath, boolean appended);

        void onStop(String url);

        void onFailure(String url, long errorCode);
    }

    /**
     * Passed to FileLoader.create in the constructor.
     */
    public interface LoadCallback {
        void onLoaded();
    }
}
