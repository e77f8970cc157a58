package app.web;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Pair;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class LocalProxyServer {
  public final List<ServerSocket> sockets;
  public final ActivityBridgeHandler assets;
  public final CacheStore cache;
  public final String baseUrl;
  public final String gameServerId;
  public final URI targetUri;
  public final int localPort;
  public final AtomicBoolean returnSelect = new AtomicBoolean(false);
  public final boolean httpsOnly = true;
  public final boolean allowLocalTarget = false;
  public final ExecutorService workers;
  public volatile boolean running = true;

  public static final Set<String> hopByHopHeaders = new HashSet<>(Arrays.asList(
      "host", "origin", "connection", "keep-alive", "proxy-connection",
      "transfer-encoding", "upgrade", "content-length", "accept-encoding", "te", "trailer"));

  public LocalProxyServer(
      ActivityBridgeHandler assets,
      CacheStore cache,
      String baseUrl,
      String gameServerId) throws Exception {
    LocalProxyServer self = this;
    this.assets = assets;
    this.cache = cache;
    this.baseUrl = baseUrl;
    this.gameServerId = gameServerId;
    this.targetUri = new URI(baseUrl);

    // 같은 포트로 IPv4/IPv6 loopback 둘 다 열리면 localhost 별칭을 모두 커버할 수 있다.
    List<ServerSocket> candidates = new ArrayList<>();
    for (int port = 17321; port <= 17329; port++) {
      candidates = new ArrayList<>();
      ServerSocket v4;
      try {
        v4 = new ServerSocket();
        v4.setReuseAddress(true);
        v4.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        candidates.add(v4);
      } catch (IOException ignored) {
        for (ServerSocket sock : candidates) {
          try {
            sock.close();
          } catch (IOException closeIgnored) {}
        }
        candidates = new ArrayList<>();
        continue;
      }
      try {
        ServerSocket v6 = new ServerSocket();
        v6.setReuseAddress(true);
        v6.bind(new InetSocketAddress(InetAddress.getByName("::1"), v4.getLocalPort()));
        candidates.add(v6);
      } catch (Exception ipv6Ignored) {
        // IPv6 loopback 바인드 실패 → IPv4 전용으로 대체
      }
      break;
    }
    if (candidates.isEmpty()) {
      // 지정 포트 범위가 모두 사용 중이면 임의 포트로 연다.
      ServerSocket v4 = new ServerSocket();
      v4.setReuseAddress(true);
      v4.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
      candidates = List.of(v4);
    }
    this.sockets = candidates;
    this.localPort = sockets.get(0).getLocalPort();
    this.workers = Executors.newFixedThreadPool(48, new NamedThreadFactory(1));
    for (ServerSocket sock : sockets) {
      Thread acceptor = new Thread(() -> {
        while (self.running) {
          try {
            Socket client = sock.accept();
            self.workers.execute(() -> {
              try (Socket connection = client) {
                self.handleClient(connection);
              } catch (Exception ignored) {}
            });
          } catch (IOException e) {
            if (!self.running) break;
          }
        }
      }, "welmemex-accept");
      acceptor.setDaemon(true);
      acceptor.start();
    }
  }

  public static String findHeader(Map<String, String> headers, String name) {
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      if (key.equalsIgnoreCase(name)) return value;
    }
    return null;
  }

  public static String readLine(BufferedInputStream input) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int next;
    while (line.size() < 8 * 1024) {
      next = input.read();
      if (next < 0) return line.size() == 0 ? null : line.toString(Charsets.ISO_8859_1.name());
      if (next == '\n') {
        String text = line.toString(Charsets.ISO_8859_1.name());
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
      }
      line.write(next);
    }
    return null;
  }

  public static void writeHeaders(
      OutputStream output,
      int status,
      String statusText,
      List<Pair<String, String>> headers) throws IOException {
    StringBuilder sb = new StringBuilder();
    sb.append("HTTP/1.0 ").append(status).append(' ').append(statusText).append("\r\n");
    // CR/LF가 들어 있는 헤더는 응답 분할을 막기 위해 건너뛴다.
    hdrLoop:
    for (Pair<String, String> header : headers) {
      String name = header.getFirst();
      String value = header.getSecond();
      for (int idx = 0; idx < name.length(); idx++) {
        char ch = name.charAt(idx);
        if (ch == '\r' || ch == '\n') continue hdrLoop;
      }
      for (int idx = 0; idx < value.length(); idx++) {
        char ch = value.charAt(idx);
        if (ch == '\r' || ch == '\n') continue hdrLoop;
      }
      sb.append(name).append(": ").append(value).append("\r\n");
    }
    sb.append("Connection: close\r\n\r\n");
    String headerText = sb.toString();
    output.write(headerText.getBytes(Charsets.ISO_8859_1));
  }

  public static void writeResponse(
      OutputStream output,
      int status,
      String statusText,
      byte[] body) throws IOException {
    List<Pair<String, String>> headers = new ArrayList<>();
    headers.add(new Pair<>("Content-Type", "text/plain; charset=utf-8"));
    headers.add(new Pair<>("Content-Length", String.valueOf(body.length)));
    writeHeaders(output, status, statusText, headers);
    if (body.length != 0) output.write(body);
    output.flush();
  }

  public final void handleClient(Socket socket) throws IOException {
    socket.setSoTimeout(30_000);
    socket.setTcpNoDelay(true);
    BufferedInputStream input = new BufferedInputStream(socket.getInputStream());
    OutputStream output = socket.getOutputStream();
    ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
    byte[] one = new byte[1];
    Pair<String, Map<String, String>> request = null;
    while (headerBuffer.size() < 32 * 1024) {
      int read = input.read(one);
      if (read < 0) break;
      headerBuffer.write(one, 0, read);
      byte[] bytes = headerBuffer.toByteArray();
      int length = bytes.length;
      if (length >= 4
          && bytes[length - 4] == '\r'
          && bytes[length - 3] == '\n'
          && bytes[length - 2] == '\r'
          && bytes[length - 1] == '\n') {
        List<String> lines = Arrays.asList(new String(bytes, Charsets.ISO_8859_1).split("\r\n", -1));
        if (lines.isEmpty()) break;
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.size(); ++i) {
          String line = lines.get(i);
          if (line.length() == 0) break;
          int colon = line.indexOf(':');
          if (colon > 0) {
            String key = line.substring(0, colon);
            key = StringsKt.trim((CharSequence) key).toString();
            String value = line.substring(colon + 1);
            value = StringsKt.trim((CharSequence) value).toString();
            if (headers.get(key) != null && key.equalsIgnoreCase("Cookie")) {
              value = headers.get(key) + "; " + value;
            }
            headers.put(key, value);
          }
        }
        request = new Pair<>(lines.get(0), headers);
        break;
      }
    }
    if (request == null) {
      writeResponse(output, 400, "Bad Request", new byte[0]);
      return;
    }
    List<String> requestParts = Arrays.asList(request.getFirst().split(" ", -1));
    if (requestParts.size() < 2) {
      writeResponse(output, 400, "Bad Request", new byte[0]);
      return;
    }

    String method = requestParts.get(0);
    String upperMethod = method.toUpperCase(Locale.ROOT);
    if (upperMethod.equals("CONNECT")) {
      writeResponse(output, 405, "Method Not Allowed", new byte[0]);
      return;
    }

    String path = requestParts.get(1);
    String rawPath = null;
    String query = null;
    // 절대 경로만 허용하고, 스킴·역슬래시·NUL·프래그먼트가 섞인 대상은 거부한다.
    if (path.startsWith("/")
        && !path.startsWith("//")
        && path.indexOf('\\') < 0
        && path.indexOf('\u0000') < 0
        && !path.contains("://")) {
      int qIdx = path.indexOf('?');
      String candidatePath;
      if (qIdx >= 0) {
        candidatePath = path.substring(0, qIdx);
      } else {
        candidatePath = path;
      }

      String candidateQuery;
      if (qIdx >= 0) {
        candidateQuery = path.substring(qIdx);
      } else {
        candidateQuery = "";
      }

      if (candidatePath.indexOf('#') < 0) {
        rawPath = candidatePath;
        query = candidateQuery;
      }
    }

    if (rawPath == null || query == null) {
      writeResponse(output, 400, "Bad Request", new byte[0]);
      return;
    }
    String mappedPath = rawPath;
    String queryStr = query;
    String localPath = !upperMethod.equals("GET") && !upperMethod.equals("HEAD")
        ? mappedPath
        : AssetUrlMapper.remapRequestPath(mappedPath);

    String targetPath = AssetUrlMapper.toSafeFilePath(mappedPath);
    if (targetPath == null) {
      writeResponse(output, 400, "Bad Request", new byte[0]);
      return;
    }

    Map<String, String> requestHeaders = request.getSecond();

    // Request body for methods other than GET/HEAD
    byte[] requestBody = null;
    if (upperMethod.equals("GET") || upperMethod.equals("HEAD")) {
      requestBody = new byte[0];
    } else {
      String transferEncoding = findHeader(requestHeaders, "Transfer-Encoding");
      if (transferEncoding != null && transferEncoding.toLowerCase(Locale.ROOT).contains("chunked")) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String chunkSizeLine;
        chunkLoop:
        while ((chunkSizeLine = readLine(input)) != null) {
          // chunk-size[;chunk-extension]
          int semicolon = chunkSizeLine.indexOf(';');
          String sizeHex = StringsKt.trim(
              (CharSequence) (semicolon >= 0 ? chunkSizeLine.substring(0, semicolon) : chunkSizeLine)).toString();
          Integer chunkSize = StringsKt.toIntOrNull(sizeHex, 16);
          if (chunkSize == null) break;
          int chunkLen = chunkSize.intValue();
          if (chunkLen == 0) {
            // EOF chunk; consume trailer lines until empty line
            while ((chunkSizeLine = readLine(input)) != null && chunkSizeLine.length() != 0) {}
            requestBody = buffer.toByteArray();
            break;
          }
          if (buffer.size() + chunkLen > 8 * 1024 * 1024) {
            break;
          }
          byte[] chunk = new byte[chunkLen];
          int readTotal = 0;
          while (readTotal < chunkLen) {
            int r = input.read(chunk, readTotal, chunkLen - readTotal);
            if (r < 0) break chunkLoop;
            readTotal += r;
          }
          buffer.write(chunk);
          // consume trailing CRLF after chunk data
          readLine(input);
        }
      } else {
        String lenStr = findHeader(requestHeaders, "Content-Length");
        Long parsedLength = lenStr != null ? StringsKt.toLongOrNull(lenStr) : null;
        long lenLong = parsedLength != null ? parsedLength : 0L;
        long maxBody = 8 * 1024 * 1024L;
        if (lenLong >= 0L && lenLong <= maxBody) {
          if (lenLong == 0L) {
            requestBody = new byte[0];
          } else {
            int length = (int) lenLong;
            requestBody = new byte[length];
            int readTotal = 0;
            while (readTotal < length) {
              int r = input.read(requestBody, readTotal, length - readTotal);
              if (r < 0) {
                requestBody = Arrays.copyOf(requestBody, readTotal);
                break;
              }
              readTotal += r;
            }
          }
        }
      }
    }
    if (requestBody == null) {
      writeResponse(output, 413, "Payload Too Large", new byte[0]);
      return;
    }

    // Bundled local assets; index.html gets the bridge script injected
    if (upperMethod.equals("GET") || upperMethod.equals("HEAD")) {
      byte[] localFile = (byte[]) assets.invoke(targetPath);
      if (localFile != null) {
        byte[] bodyBytes = localFile;
        if (targetPath.equalsIgnoreCase("index.html")) {
          String html = new String(bodyBytes, StandardCharsets.UTF_8);
          String script = "<script>window.__WELMEMEX_GAME_SERVER__="
              + gameServerId
              + ";"
              + "(function(){"
              + "window.webkit=window.webkit||{};"
              + "window.webkit.messageHandlers=window.webkit.messageHandlers||{};"
              + "window.webkit.messageHandlers.welmemex={"
              + "postMessage:function(msg){try{var n=window.WelmemexNative;if(!n)return;"
              + "n.postMessage(typeof msg==='string'?msg:JSON.stringify(msg));"
              + "}catch(e){}}"
              + "}"
              + "})();"
              + "try{"
              + "if(localStorage.getItem('welmemex_ios_select')==='1')window.__WELMEMEX_RETURN_SELECT__=true;"
              + "}catch(e){}"
              + (returnSelect.getAndSet(false)
                  ? "try{localStorage.setItem('welmemex_ios_select','1');window.__WELMEMEX_RETURN_SELECT__=true;}catch(e){}"
                  : "")
              + "</script>";
          Pattern headRegex = Pattern.compile("(?i)<head(\\s[^>]*)?>");
          Matcher headMatch = headRegex.matcher(html);
          String injected;
          if (!headMatch.find(0)) {
            injected = script.concat(html);
          } else {
            // <head ...> 태그 바로 뒤에 삽입
            int insertAt = headMatch.end();
            injected = html.substring(0, insertAt) + script + html.substring(insertAt);
          }
          bodyBytes = injected.getBytes(StandardCharsets.UTF_8);
        }
        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<>("Content-Type", AssetUrlMapper.contentTypeFor(targetPath)));
        headers.add(new Pair<>("Content-Length", String.valueOf(bodyBytes.length)));
        headers.add(new Pair<>("X-Content-Type-Options", "nosniff"));
        headers.add(new Pair<>("Cache-Control", "no-cache"));
        writeHeaders(output, 200, "OK", headers);
        if (!upperMethod.equals("HEAD")) output.write(bodyBytes);
        output.flush();
        return;
      }

      // 로컬 번들에 없는 정적 GET 파일은 디스크 캐시에서 스트리밍한다.
      if (AssetUrlMapper.isStaticGetRequest(upperMethod, localPath, AssetUrlMapper.nonEmptyQuery(queryStr))) {
        AssetStore assetCache = (AssetStore) cache;
        InputStream cacheDirect = assetCache.openBundledAsset(localPath);
        if (cacheDirect == null) {
          String key = AssetUrlMapper.toLowerPath(localPath);
          if (key.length() != 0) {
            File file = assetCache.resolveCacheFile(localPath);
            if (file != null) {
              String expectedHash;
              boolean verified;
              synchronized (assetCache.lock) {
                expectedHash = (String) assetCache.hashes.get(key);
                verified = assetCache.knownPaths.contains(key);
              }
              if (expectedHash != null && file.isFile()) {
                if (verified) {
                  cacheDirect = new FileInputStream(file);
                } else {
                  // 아직 검증되지 않은 캐시 파일은 해시가 맞을 때만 사용한다.
                  String actualHash = null;
                  try {
                    actualHash = ServerUtils.sha256Of(file);
                  } catch (Exception hashIgnored) {}
                  if (actualHash != null) {
                    if (actualHash.equals(expectedHash)) {
                      synchronized (assetCache.lock) {
                        assetCache.knownPaths.add(key);
                      }
                      cacheDirect = new FileInputStream(file);
                    } else {
                      file.delete();
                      synchronized (assetCache.lock) {
                        assetCache.hashes.remove(key);
                        assetCache.knownPaths.remove(key);
                        assetCache.hashesDirty = true;
                      }
                    }
                  }
                }
              }
            }
          }
        }
        if (cacheDirect != null) {
          String contentType = AssetUrlMapper.contentTypeFor(localPath);
          Long cacheLength = null;
          InputStream bundled = assetCache.openBundledAsset(localPath);
          if (bundled != null) {
            bundled.close();
          } else {
            String lengthKey = AssetUrlMapper.toLowerPath(localPath);
            if (lengthKey.length() != 0) {
              boolean known;
              synchronized (assetCache.lock) {
                known = assetCache.hashes.containsKey(lengthKey);
              }
              if (known) {
                File cachedFile = assetCache.resolveCacheFile(localPath);
                if (cachedFile != null && cachedFile.isFile()) {
                  cacheLength = cachedFile.length();
                }
              }
            }
          }
          try (InputStream cacheStream = cacheDirect) {
            List<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair<>("Content-Type", contentType));
            headers.add(new Pair<>("X-Content-Type-Options", "nosniff"));
            if (cacheLength != null && cacheLength >= 0L) headers.add(new Pair<>("Content-Length", cacheLength.toString()));
            writeHeaders(output, 200, "OK", headers);
            if (upperMethod.equals("HEAD")) return;
            int read;
            byte[] buffer = new byte[65536];
            while ((read = cacheStream.read(buffer)) >= 0) output.write(buffer, 0, read);
            output.flush();
            return;
          }
        }
        // 캐시 미스 → 원격에서 가져와서 캐시
      }
    }

    // 원격으로 프록시
    Map<String, String> headers = request.getSecond();
    // 원격 대상 검사: 스킴 제한, 루프백 호스트 차단, baseUrl 스킴 일치
    String scheme = targetUri.getScheme();
    boolean isStp = false;
    if (scheme != null) {
      String lowerScheme = scheme.toLowerCase(Locale.ROOT);
      if ((!httpsOnly || lowerScheme.equals("https"))
          && (httpsOnly || lowerScheme.equals("https") || lowerScheme.equals("http"))) {
        String host = targetUri.getHost();
        if (host != null) {
          String lowerHost = host.toLowerCase(Locale.ROOT);
          if (allowLocalTarget
              || !lowerHost.equals("127.0.0.1") && !lowerHost.equals("localhost")
              && !lowerHost.equals("::1") && !lowerHost.equals("0.0.0.0")) {
            isStp = baseUrl.startsWith(lowerScheme.concat("://"));
          }
        }
      }
    }
    if (!isStp) {
      writeResponse(output, 502, "Bad Gateway", new byte[0]);
      return;
    }

    String remoteUrl = AssetUrlMapper.resolveRemoteUrl(baseUrl, localPath, queryStr);
    boolean isHost = remoteUrl.startsWith("https://cdn.example/");
    String method2 = upperMethod.toUpperCase(Locale.ROOT);

    Request.Builder builderRaw = new Request.Builder();
    Request.Builder builder = builderRaw.url(remoteUrl);
    // 헤더 복사 (hop-by-hop 제외, CDN 호스트에는 cookie/authorization/referer 미전달)
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      String lowerKey = key.toLowerCase(Locale.ROOT);
      if (!hopByHopHeaders.contains(lowerKey)
          && !(isHost && (lowerKey.equals("cookie") || lowerKey.equals("authorization") || lowerKey.equals("referer")))) {
        try {
          builder.header(key, value);
        } catch (IllegalArgumentException ignored) {}
      }
    }

    RequestBody okBody = null;
    if (method2.equals("GET") || method2.equals("HEAD")) {
      okBody = null;
    } else {
      okBody = RequestBody.create(requestBody, null);
    }

    builder.method(method2, okBody);

    boolean isStatic = method2.equals("GET")
        && AssetUrlMapper.isStaticGetRequest(method2, localPath, AssetUrlMapper.nonEmptyQuery(queryStr));
    if (isStatic) AssetStore.COUNTER.incrementAndGet();
    File temp = null;
    boolean complete = false;
    boolean wroteResponse = false;
    boolean streamed = false;
    long expectedLength = -1L;
    long written = 0L;

    try {
      OkHttpClient client = isHost ? HttpClients.HTTP_CLIENT_REDIRECTS : HttpClients.HTTP_CLIENT;
      Request okRequest = builder.build();
      try (Response response = client.newCall(okRequest).execute()) {
        Headers responseHeaders = response.headers();
        int statusCode = response.code();
        String statusText = response.message().replace('\r', ' ').replace('\n', ' ');
        if (statusText.length() == 0) {
          statusText = "OK";
        }

        ResponseBody body = response.body();
        String contentType = null;
        if (body != null) {
          MediaType mediaType = body.contentType();
          if (mediaType != null) contentType = mediaType.toString();
        }
        if (contentType == null) contentType = response.header("Content-Type");
        if (contentType == null) contentType = "application/octet-stream";

        String contentTypeLower = contentType.toLowerCase(Locale.ROOT);
        // HTML이 아닌 정적 GET 200 응답만 캐시 대상이다.
        complete = statusCode == 200
            && !contentTypeLower.contains("text/html")
            && method2.equals("GET")
            && AssetUrlMapper.isStaticGetRequest(method2, localPath, AssetUrlMapper.nonEmptyQuery(queryStr));

        List<Pair<String, String>> outHeaders = new ArrayList<>();
        outHeaders.add(new Pair<>("Content-Type", contentType));

        if (body != null) expectedLength = body.contentLength();
        if (expectedLength >= 0L) outHeaders.add(new Pair<>("Content-Length", String.valueOf(expectedLength)));
        int header = responseHeaders.size();

        headerLoop:
        for (int i = 0; i < header; ++i) {
          String name = responseHeaders.name(i);
          String lower = name.toLowerCase(Locale.ROOT);
          switch (lower) {
            case "connection", "transfer-encoding", "content-encoding", "content-length", "content-type" -> {
              continue;
            }
            default -> {
              String value;
              if (lower.equals("set-cookie")) {
                value = AssetUrlMapper.stripCookieAttributes(responseHeaders.value(i));
              } else if (lower.equals("location")) {
                value = responseHeaders.value(i);
                if (value.startsWith(baseUrl)) {
                  String relative = value.substring(baseUrl.length());
                  value = "http://localhost:" + localPort + relative;
                }
              } else {
                value = responseHeaders.value(i);
              }

              for (int idx = 0; idx < value.length(); idx++) {
                char ch = value.charAt(idx);
                if (ch == '\r' || ch == '\n') {
                  continue headerLoop;
                }
              }
              outHeaders.add(new Pair<>(name, value));
            }
          }
        }

        writeHeaders(output, statusCode, statusText, outHeaders);
        wroteResponse = true;
        if (!method2.equals("HEAD") && body != null) {
          InputStream bodyInput = body.byteStream();
          // 번들 캐시에 쓰기 위해 임시 파일 스트리밍
          if (complete) {
            temp = File.createTempFile("welmemex-asset", ".bin");
          }
          try (InputStream source = bodyInput) {
            try (FileOutputStream fileOutput = temp != null ? new FileOutputStream(temp) : null) {
              byte[] buffer = new byte[65536];
              int read;
              while ((read = source.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
                if (fileOutput != null) fileOutput.write(buffer, 0, read);
                written += read;
              }
            }
            streamed = true;
          }
        }
      }
    } catch (Exception e) {
      // 원격 요청 실패
      if (!wroteResponse) {
        writeResponse(output, 502, "Bad Gateway", new byte[0]);
      }
    } finally {
      if (complete && streamed && temp != null && AssetUrlMapper.isRangeValid(expectedLength, written)) {
        ((AssetStore) cache).storeFile(temp, localPath);
      } else if (temp != null) {
        temp.delete();
      }
      if (isStatic) AssetStore.COUNTER.decrementAndGet();
      try {
        output.flush();
      } catch (IOException ignored) {}
    }
  }
}
