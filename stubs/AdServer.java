// スタブ: アドネットワークの広告配信エンドポイントの代わりに、指定したJSONファイルのバナー配列を返す簡易サーバー
// 使い方: java stubs/AdServer.java PORT BANNERS.json
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AdServer {

	public static void main(String[] args) throws IOException {
		final byte[] body = Files.readAllBytes(Paths.get(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/adserver/www/delivery/ms2.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// 届いたアプリIDとターゲティング用のパラメータを表示
				System.out.println(exchange.getRequestURI().getQuery());
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}
}
