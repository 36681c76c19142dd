package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

// Stands in for an H2 gateway on the local network: on 127.0.0.1 it answers the gateway's local protocol for the
// gateway of its JSON file, a NodeResponse in the gateway's own format with the gateway's security token
// ({"gw_id", "security_token", "nodes": [{"node_id", "node_type", "timestamp", "sensors": [{"sensor_type", "value"}]}]}).
// An HTTP POST {"gw_id", "security_token", "commands": [...]} with the right id and token gets the NodeResponse
// of the nodes and their latest readings (com_type 4) or sets a node's sensor values (com_type 6, ActuatorCommand);
// a wrong id or token is refused (403). A UDP packet holding the gateway's id on port 30303 gets a reply, from which
// the sender's address can be taken. The file is read at each request, so a run can change the readings.
public final class LanGateway {

	public static final int DISCOVERY_PORT = 30303;

	private final Path file;
	private final HttpServer http;
	private final DatagramSocket udp;

	// Starts answering on 127.0.0.1: HTTP on the port (0: any free one), UDP on the discovery port.
	public LanGateway(String file, int port) throws IOException {
		this.file = Paths.get(file);
		InetAddress local = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(DISCOVERY_PORT, local);
		http = HttpServer.create(new InetSocketAddress(local, port), 0);
		http.createContext("/", this::answer);
		http.start();
		Thread discovery = new Thread(this::discover);
		discovery.setDaemon(true);
		discovery.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	// Stops answering, as a gateway that is switched off.
	public void stop() {
		http.stop(0);
		udp.close();
	}

	private synchronized JsonObject read() throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] out = new byte[0];
		int status = 403;
		synchronized (this) {
			JsonObject command = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject gateway = read();
			if (command.get("gw_id").getAsLong() == gateway.get("gw_id").getAsLong()
					&& command.get("security_token").getAsString().equals(gateway.get("security_token").getAsString())) {
				status = 200;
				for (JsonElement c : command.getAsJsonArray("commands")) {
					if (c.getAsJsonObject().get("com_type").getAsInt() == 6) {
						actuate(gateway, c.getAsJsonObject());
					}
				}
				out = nodeResponse(gateway).toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	// The node takes the command's values for its sensors and reports them from now on, stamped at each answer.
	private void actuate(JsonObject gateway, JsonObject command) throws IOException {
		for (JsonElement n : gateway.getAsJsonArray("nodes")) {
			JsonObject node = n.getAsJsonObject();
			if (node.get("node_id").getAsLong() == command.get("node_id").getAsLong()) {
				for (JsonElement p : command.getAsJsonArray("node_commands")) {
					for (JsonElement s : node.getAsJsonArray("sensors")) {
						if (s.getAsJsonObject().get("sensor_type").getAsInt() == p.getAsJsonObject().get("sensor_type").getAsInt()) {
							s.getAsJsonObject().add("value", p.getAsJsonObject().get("value"));
						}
					}
				}
				node.remove("timestamp");
			}
		}
		Files.write(file, gateway.toString().getBytes(StandardCharsets.UTF_8));
	}

	// The NodeResponse of the file's nodes; a reading without a time is stamped with the current one (seconds).
	private static JsonObject nodeResponse(JsonObject gateway) {
		JsonObject r = new JsonObject();
		r.add("gw_id", gateway.get("gw_id"));
		JsonArray nodes = gateway.getAsJsonArray("nodes").deepCopy();
		for (JsonElement n : nodes) {
			if (!n.getAsJsonObject().has("timestamp")) {
				n.getAsJsonObject().addProperty("timestamp", System.currentTimeMillis() / 1000);
			}
		}
		r.add("nodes", nodes);
		return r;
	}

	private void discover() {
		byte[] buffer = new byte[1024];
		while (!udp.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buffer, buffer.length);
				udp.receive(in);
				String id = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8).trim();
				if (id.equals(read().get("gw_id").getAsString())) {
					byte[] reply = id.getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop
			}
		}
	}

	// java standin.LanGateway <file> [port]: answers until the process ends.
	public static void main(String[] args) throws IOException {
		LanGateway g = new LanGateway(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("LAN gateway on 127.0.0.1:" + g.port() + ", discovery on UDP " + DISCOVERY_PORT);
	}
}
