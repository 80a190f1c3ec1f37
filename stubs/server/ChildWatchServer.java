/*
 * Stand-in for the watch service's server, which can't be had here: answers ServerApi's calls and the
 * download on 127.0.0.1 from its own state, printing each code that a watch would show.
 * java stubs/server/ChildWatchServer.java <port> <versionNo> <apkFile>
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ChildWatchServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path apk = Paths.get(args[2]);
		Path uploads = Files.createTempDirectory("childwatch-uploads");
		Map<String, String> codes = new HashMap<>();
		int[] lastFileId = {0};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String raw = new String(body, StandardCharsets.ISO_8859_1);
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = new TreeMap<>();
			for (String pair : path.equals("/uploadFile") ? new String[0] : raw.split("&")) {
				form.put(pair.replaceAll("=.*", ""), URLDecoder.decode(pair.replaceAll("^[^=]*=", ""), "UTF-8"));
			}
			int errorCode = 0;
			String bodys = null;
			switch (path) {
			case "/versionUpdate":
				bodys = "{\"versionNo\":\"" + args[1] + "\",\"downUrl\":\"http://127.0.0.1:" + port + "/" + apk.getFileName()
						+ "\",\"apkName\":\"" + apk.getFileName() + "\"}";
				break;
			case "/uploadFile":
				// The file is the last part of the multipart body: loopj writes the text fields first.
				int start = raw.indexOf("\r\n\r\n", raw.indexOf("filename=")) + 4;
				int end = raw.lastIndexOf("\r\n--");
				if (!raw.contains("filename=") || end <= start) {
					errorCode = 101; // Utils.noticeErrorCode: 请求参数错误
					break;
				}
				Path saved = Files.write(uploads.resolve(++lastFileId[0] + ".jpg"), Arrays.copyOfRange(body, start, end));
				System.out.println("kept " + saved + ", fileId " + lastFileId[0]);
				bodys = "{\"fileId\":" + lastFileId[0] + "}";
				break;
			case "/getAddBabyDevcieCode":
				String code = String.format("%04d", new SecureRandom().nextInt(10000));
				codes.put(form.get("imei"), code);
				System.out.println("watch " + form.get("imei") + " (" + form.get("watchPhone") + ") shows the code " + code);
				break;
			case "/addBabyDevice":
				// Succeeds only with the code last made for the IMEI, which is then used up.
				System.out.println("add device: " + form);
				errorCode = codes.remove(form.get("imei"), form.get("code")) ? 0 : 102; // 验证码错误或已失效
				break;
			default:
				send(exchange, Files.readAllBytes(apk));
				return;
			}
			send(exchange, ("{\"status\":" + (errorCode == 0 ? 1 : 0) + ",\"errorCode\":" + errorCode
					+ (bodys == null ? "" : ",\"bodys\":" + bodys) + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("stand-in server on http://127.0.0.1:" + port + ", offering version " + args[1]);
	}

	static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] data) throws IOException {
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}
}
