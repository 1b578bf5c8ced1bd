// Stand-in for the scoreboard server that EvaluateFire posts to: keeps each post to /api/posts in
// memory, prints it, and answers 201 Created with it. Run with: java stubs/ScoreServer.java
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	public static void main(String[] args) throws Exception {
		List<String> posts = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 3000), 0);
		server.createContext("/api/posts", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String post = new String(body, "UTF-8");
			posts.add(post);
			System.out.println("Post " + posts.size() + ": " + post);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(201, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("A ouvir em http://localhost:3000/api/posts");
	}
}
