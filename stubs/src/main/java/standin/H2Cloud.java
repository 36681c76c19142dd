package standin;

import static de.calrorel.h2.api.bos.PermissionType.ACCEPTED;
import static de.calrorel.h2.api.bos.PermissionType.INVITED;
import static de.calrorel.h2.api.bos.PermissionType.OWNS;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.calrorel.h2.api.bos.AppAndroid;
import de.calrorel.h2.api.bos.AppService;
import de.calrorel.h2.api.bos.CertificateWithKeys;
import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Interval;
import de.calrorel.h2.api.bos.IntervalType;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.RoomType;
import de.calrorel.h2.api.bos.Rule;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.api.bos.User;
import de.calrorel.h2.api.commands.NodeResponse;
import de.calrorel.h2.api.commands.NodeStatus;
import de.calrorel.h2.api.exceptions.ExceptionCodes;
import de.calrorel.h2.api.exceptions.H2Exception;
import de.calrorel.h2.api.exceptions.MalformedDataException;
import de.calrorel.h2.api.exceptions.NotFoundException;
import de.calrorel.h2.api.exceptions.PermissionDeniedException;
import de.calrorel.h2.api.services.IInfrastructureManagement;
import de.calrorel.h2.api.services.IRuleManagement;
import de.calrorel.h2.api.services.IUserManagement;
import de.calrorel.h2.commons.connect.messages.ExceptionResponse;
import de.calrorel.h2.commons.connect.messages.Response;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

// Stands in for the H2 cloud, the maker's server: in memory, it answers the services for the user of the token.
public final class H2Cloud {

	private static final Gson GSON = AppSerializationHelper.createGson();
	private static H2Cloud instance;

	// A gateway of the devices file (id, securityToken, nodes); nodes is only read from the file.
	static final class Gw {
		String id, securityToken, timezone;
		List<Nd> nodes;
		Map<String, Pm> perms = new LinkedHashMap<>(); // user id -> permission
		List<Pl> places = new ArrayList<>();
	}

	// A node of the devices file (id, nodeType); gw is the gateway it is on, or null.
	static final class Nd {
		String id, name, gw;
		NodeType nodeType;
		List<NodeStatus> readings = new ArrayList<>();
	}

	static final class Pm {
		PermissionType type;
		String name;

		Pm(PermissionType type) {
			this.type = type;
		}
	}

	static final class Pl {
		String id, name, preferred;
		RoomType roomType;
		List<String> nodes = new ArrayList<>();
	}

	static final class Us {
		List<String> friends = new ArrayList<>(), apps = new ArrayList<>();
		String language;
	}

	// A user's rule on one unit of a node; limits and value in real units.
	static final class Rl {
		String user, node;
		UnitOfMeasurement type;
		Double value, lower, upper;
		boolean enabled, exceeded, acknowledged = true;
	}

	private final Map<String, Gw> gateways = new LinkedHashMap<>();
	private final Map<String, Nd> nodes = new LinkedHashMap<>();
	private final Map<String, Us> users = new HashMap<>();
	private final List<Rl> rules = new ArrayList<>();
	private int placeCount;

	public static synchronized H2Cloud get() {
		if (instance == null) {
			instance = new H2Cloud();
		}
		return instance;
	}

	private H2Cloud() {
		String file = System.getProperty("h2.standin.devices", "stubs/devices.json");
		try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			for (Gw g : GSON.fromJson(r, Gw[].class)) {
				gateways.put(g.id, g);
				for (Nd n : g.nodes) {
					n.gw = g.id;
					nodes.put(n.id, n);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Calls the method that path names with the body's arg0..argN and answers {"out": JSON of a Response or an ExceptionResponse}.
	public synchronized String handle(String path, String body, String userId) {
		Object answer;
		try {
			String[] p = path.split("/");
			JsonObject args = JsonParser.parseString(body == null ? "{}" : body).getAsJsonObject();
			// of overloads (getPermissions), the one with the fewest parameters that takes all args
			Method m = null;
			for (Method c : Class.forName("de.calrorel.h2.api.services." + p[1]).getMethods()) {
				int n = c.getParameterTypes().length;
				if (c.getName().equals(p[2]) && n >= args.size() && (m == null || n < m.getParameterTypes().length)) {
					m = c;
				}
			}
			Type[] types = m.getGenericParameterTypes();
			Object[] a = new Object[types.length];
			for (int i = 0; i < a.length; i++) {
				// an AppService comes as the app's request model declares it: a plain AppAndroid, without a type name
				a[i] = types[i] == AppService.class ? new Gson().fromJson(args.get("arg" + i), AppAndroid.class) : GSON.fromJson(args.get("arg" + i), types[i]);
			}
			answer = new Response(0, m.invoke(new Session(userId), a));
		} catch (InvocationTargetException e) {
			answer = failure(e.getCause());
		} catch (Exception e) {
			answer = failure(e);
		}
		JsonObject out = new JsonObject();
		out.addProperty("out", GSON.toJson(answer));
		return out.toString();
	}

	private static ExceptionResponse failure(Throwable t) {
		if (!(t instanceof H2Exception)) {
			t.printStackTrace();
			t = new MalformedDataException(ExceptionCodes.WRONG_ARGUMENT);
		}
		return new ExceptionResponse(0, (H2Exception) t);
	}

	// A gateway's report of readings (NodeResponse JSON, raw values): stored, published live and checked against the rules.
	public synchronized void report(String gatewayId, String nodeResponseJson) {
		gw(gatewayId);
		NodeResponse r = GSON.fromJson(nodeResponseJson, NodeResponse.class);
		for (NodeStatus s : r.getNodes()) {
			if (s.getTimestamp() == 0) {
				s.setTimestamp(System.currentTimeMillis() / 1000);
			}
			Nd n = nodes.get(Long.toString(s.getNode_id()));
			if (n != null) {
				n.readings.add(s);
				for (DataEntry e : s.toDataEntries()) {
					for (Measurement m : e.getData()) {
						check(n.id, m);
					}
				}
			}
		}
		Broker.publish(gatewayId + "_sensors", GSON.toJson(r).getBytes());
	}

	// A reading outside a rule's limits marks it exceeded, and unacknowledged when it was not exceeded before.
	private void check(String node, Measurement m) {
		if (m.getValue() == null) {
			return;
		}
		double v = m.getValue();
		switch (m.getType()) {
		case TEMPERATURE_CELCIUS:
			v = v >= 32768 ? v - 65536 : v; // 16-bit two's complement, then ×100 as below
		case PRESSURE_HECTOPASCAL:
		case HUMIDITY_PERCENT:
			v /= 100;
			break;
		}
		for (Rl r : rules) {
			if (r.enabled && r.node.equals(node) && r.type == m.getType()) {
				boolean out = r.lower != null && v < r.lower || r.upper != null && v > r.upper;
				if (out && !r.exceeded) {
					r.acknowledged = false;
				}
				r.exceeded = out;
				r.value = v;
			}
		}
	}

	private static NotFoundException notFound() {
		return new NotFoundException(ExceptionCodes.RESOURCE_NOT_FOUND);
	}

	private static PermissionDeniedException denied() {
		return new PermissionDeniedException(ExceptionCodes.RESOURCE_ACCCESS_DENIED);
	}

	private Gw gw(String id) {
		Gw g = gateways.get(id);
		if (g == null) {
			throw notFound();
		}
		return g;
	}

	private Nd nd(String id) {
		Nd n = nodes.get(id);
		if (n == null) {
			throw notFound();
		}
		return n;
	}

	private Us us(String id) {
		if (!Accounts.get().exists(id)) {
			throw notFound();
		}
		Us u = users.get(id);
		if (u == null) {
			users.put(id, u = new Us());
		}
		return u;
	}

	private static Pl place(Gw g, String id) {
		for (Pl p : g.places) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		throw notFound();
	}

	private Nd onGateway(Gw g, String nodeId) {
		Nd n = nd(nodeId);
		if (!g.id.equals(n.gw)) {
			throw notFound();
		}
		return n;
	}

	private static PermissionType type(Gw g, String user) {
		Pm p = g.perms.get(user);
		return p == null ? null : p.type;
	}

	private static boolean member(Gw g, String user) {
		PermissionType t = type(g, user);
		return t == OWNS || t == ACCEPTED;
	}

	private static String owner(Gw g) {
		for (Map.Entry<String, Pm> e : g.perms.entrySet()) {
			if (e.getValue().type == OWNS) {
				return e.getKey();
			}
		}
		return null;
	}

	// The gateway is free again: no permissions, no places.
	private static void release(Gw g) {
		g.perms.clear();
		g.places.clear();
		g.timezone = null;
	}

	private static void unplace(Gw g, String nodeId) {
		for (Pl p : g.places) {
			p.nodes.remove(nodeId);
			if (nodeId.equals(p.preferred)) {
				p.preferred = null;
			}
		}
	}

	private void detach(Nd n) {
		Gw g = gateways.get(n.gw);
		if (g != null) {
			unplace(g, n.id);
		}
		n.gw = null;
	}

	private static Node node(Nd n) {
		return new Node(n.id, n.name, n.nodeType);
	}

	private static User user(String id) {
		User u = new User();
		u.setUserId(id);
		return u;
	}

	// What a user sees of a gateway: nodes and places as a member or while it is free, the security token as a member.
	private Gateway gateway(Gw g, String user) {
		boolean member = member(g, user);
		Gateway v = new Gateway(g.id, new ArrayList<Node>(), new ArrayList<Place>());
		if (member || owner(g) == null) {
			for (Nd n : nodes.values()) {
				if (g.id.equals(n.gw)) {
					v.getNodes().add(node(n));
				}
			}
			for (Pl p : g.places) {
				Place q = new Place(p.id, p.preferred == null ? null : node(nodes.get(p.preferred)), p.name, p.roomType);
				for (String n : p.nodes) {
					q.getNodes().add(node(nodes.get(n)));
				}
				v.getPlaces().add(q);
			}
		}
		if (member) {
			v.setSecurityToken(g.securityToken);
		}
		return v;
	}

	private Permission permission(Gw g, String user) {
		Pm p = g.perms.get(user);
		return new Permission(p.type, user(user), gateway(g, user), p.name);
	}

	private Rule rule(Rl r) {
		return new Rule(node(nodes.get(r.node)), r.type, r.value, r.lower, r.upper, r.enabled, r.exceeded, r.acknowledged);
	}

	// The services for one signed-in user. Comments give how the app fills arguments whose names say otherwise.
	private final class Session implements IUserManagement, IInfrastructureManagement, IRuleManagement {

		private final String me;

		Session(String me) {
			this.me = me;
		}

		// My gateway (own) or one I own or accepted (!own).
		private Gw may(String id, boolean own) {
			Gw g = gw(id);
			if (own ? type(g, me) != OWNS : !member(g, me)) {
				throw denied();
			}
			return g;
		}

		private Nd mayNode(String id, boolean own) {
			Nd n = nd(id);
			if (n.gw == null) {
				throw denied();
			}
			may(n.gw, own);
			return n;
		}

		// A user id argument may only name me.
		private String self(String userId) {
			if (userId != null && !userId.equals(me)) {
				throw denied();
			}
			return me;
		}

		// IUserManagement

		@Override
		public void authenticate(String certificate) {
			// the API Gateway stand-in has checked the token already
		}

		@Override
		public User getMe() {
			Us u = us(me);
			User v = new User(me, new ArrayList<AppService>(), u.language, null);
			for (String a : u.apps) {
				v.getUserApps().add(new AppAndroid(a));
			}
			v.getFriendIds().addAll(u.friends);
			return v;
		}

		@Override
		public void registerUserApp(AppService service) {
			if (service instanceof AppAndroid) {
				registerAppService("android", ((AppAndroid) service).getClientId());
			}
		}

		@Override
		public void removeUserApp(AppService app) {
			if (app instanceof AppAndroid) {
				us(me).apps.remove(((AppAndroid) app).getClientId());
			}
		}

		// Called as ("android", Firebase token).
		@Override
		public void registerAppService(String id, String name) {
			List<String> apps = us(me).apps;
			if (!apps.contains(name)) {
				apps.add(name);
			}
		}

		// Read as (token, my user id).
		@Override
		public void removeAppService(String keyName, String userId) {
			us(self(userId)).apps.remove(keyName);
		}

		@Override
		public void removeMe() {
			for (Gw g : gateways.values()) {
				if (type(g, me) == OWNS) {
					release(g);
				} else {
					g.perms.remove(me);
				}
			}
			rules.removeIf(r -> r.user.equals(me));
			for (Us u : users.values()) {
				u.friends.remove(me);
			}
			users.remove(me);
		}

		@Override
		public void addFriend(String userId) {
			us(userId);
			List<String> f = us(me).friends;
			if (!userId.equals(me) && !f.contains(userId)) {
				f.add(userId);
			}
		}

		@Override
		public void removeFriend(String userId) {
			us(userId).friends.remove(me);
			us(me).friends.remove(userId);
		}

		@Override
		public void setLanguage(String language, String userId) {
			us(self(userId)).language = language;
		}

		// A user's name is his login name, which is his id.
		@Override
		public String getUserName(String userId) {
			us(userId);
			return userId;
		}

		@Override
		public String getUserId(String userName) {
			us(userName);
			return userName;
		}

		// IInfrastructureManagement

		@Override
		public Gateway[] getAllGateways() {
			List<Gateway> l = new ArrayList<>();
			for (Gw g : gateways.values()) {
				if (member(g, me)) {
					l.add(gateway(g, me));
				}
			}
			return l.toArray(new Gateway[0]);
		}

		// null for an unknown serial: CheckSerialTask reads that as "not found"
		@Override
		public Gateway getGateway(String serialNumber) {
			Gw g = gateways.get(serialNumber);
			return g == null ? null : gateway(g, me);
		}

		// null while the node is on no gateway or on a free one
		@Override
		public Gateway getGatewayOfNode(String node) {
			Nd n = nd(node);
			Gw g = n.gw == null ? null : gateways.get(n.gw);
			return g == null || owner(g) == null ? null : gateway(g, me);
		}

		@Override
		public IntervalType[] getIntervalTypes() {
			IntervalType day = new IntervalType(60, 86400), month = new IntervalType(3600, 31 * 86400);
			day.append(month);
			return new IntervalType[] { day, month };
		}

		// interval: an interval type's name ("interval-<depth>"); answers the node's readings of that type's lifetime.
		@Override
		public Object getDataEntry(String node, String interval) {
			Nd n = mayNode(node, false);
			IntervalType t = getIntervalTypes()[0].byDepth(Integer.parseInt(interval.replaceAll("\\D", "")));
			if (t == null) {
				throw notFound();
			}
			long now = System.currentTimeMillis() / 1000;
			Interval iv = t.createInterval(node(n), now);
			for (NodeStatus s : n.readings) {
				if (s.getTimestamp() > now - t.getLifetimeSec()) {
					for (DataEntry e : s.toDataEntries()) {
						iv.putData(e);
					}
				}
			}
			return iv.convertData();
		}

		// Called with a gateway id; null for a free gateway.
		@Override
		public User getOwner(String node) {
			String o = owner(gw(node));
			return o == null ? null : user(o);
		}

		// null for an unknown node, as CheckSerialTask expects
		@Override
		public Node getNode(String id) {
			Nd n = nodes.get(id);
			return n == null ? null : node(n);
		}

		// A free gateway becomes mine.
		@Override
		public void transferGateway(String serialNumber) {
			Gw g = gw(serialNumber);
			String o = owner(g);
			if (o == null) {
				g.perms.put(me, new Pm(OWNS));
			} else if (!o.equals(me)) {
				throw denied();
			}
		}

		@Override
		public void removeGateway(String serialNumber) {
			Gw g = may(serialNumber, true);
			for (Nd n : nodes.values()) {
				if (g.id.equals(n.gw)) {
					n.gw = null;
				}
			}
			gateways.remove(g.id);
		}

		@Override
		public void removeAllData(String node) {
			mayNode(node, true).readings.clear();
		}

		@Override
		public void removeNode(String id) {
			Nd n = mayNode(id, true);
			detach(n);
			n.readings.clear();
			rules.removeIf(r -> r.node.equals(id));
		}

		// Called as (node id, since in seconds): publishes the node's readings on "<gatewayId>_history".
		@Override
		public void flushHistory(String before, int th) {
			Nd n = mayNode(before, false);
			List<NodeStatus> l = new ArrayList<>();
			for (NodeStatus s : n.readings) {
				if (s.getTimestamp() >= th) {
					l.add(s);
				}
			}
			Broker.publish(n.gw + "_history", GSON.toJson(new NodeResponse(Long.parseLong(n.gw), l, null)).getBytes());
		}

		@Override
		public void grantIDPPermissions(String loginName) {
			// the broker stand-in lets every subscriber in
		}

		@Override
		public Permission[] getPermissions() {
			List<Permission> l = new ArrayList<>();
			for (Gw g : gateways.values()) {
				if (g.perms.containsKey(me)) {
					l.add(permission(g, me));
				}
			}
			return l.toArray(new Permission[0]);
		}

		// Everyone's permissions on a gateway I own or accepted.
		@Override
		public Permission[] getPermissions(String serialNumber) {
			Gw g = may(serialNumber, false);
			List<Permission> l = new ArrayList<>();
			for (String u : g.perms.keySet()) {
				l.add(permission(g, u));
			}
			return l.toArray(new Permission[0]);
		}

		// Takes the gateway like transferGateway and answers a new key pair for it.
		@Override
		public CertificateWithKeys registerGateway(String serialNumber) {
			transferGateway(serialNumber);
			try {
				KeyPair k = KeyPairGenerator.getInstance("RSA").generateKeyPair();
				Base64.Encoder b = Base64.getEncoder();
				return new CertificateWithKeys(null, b.encodeToString(k.getPrivate().getEncoded()),
						b.encodeToString(k.getPublic().getEncoded()), serialNumber);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void setGatewayTimezone(String serialNumber, String timeZone) {
			may(serialNumber, true).timezone = timeZone;
		}

		// Names my own permission on the gateway.
		@Override
		public Permission nameGateway(String serialNumber, String name) {
			Gw g = gw(serialNumber);
			Pm p = g.perms.get(me);
			if (p == null) {
				throw denied();
			}
			p.name = name;
			return permission(g, me);
		}

		// Called with the gateway id.
		@Override
		public void acceptInvitation(String invitationId) {
			Pm p = gw(invitationId).perms.get(me);
			if (p == null) {
				throw notFound();
			}
			if (p.type == INVITED) {
				p.type = ACCEPTED;
			}
		}

		// Called as (gateway id, name, "", room type code); answers the new place's id.
		@Override
		public String addPlace(String street, String zipcode, String city, String number) {
			Gw g = may(street, true);
			Pl p = new Pl();
			p.roomType = RoomType.byName(number);
			if (p.roomType == null) {
				throw new MalformedDataException(ExceptionCodes.WRONG_ARGUMENT);
			}
			p.id = Integer.toString(++placeCount);
			p.name = zipcode;
			g.places.add(p);
			return p.id;
		}

		// Called as (gateway id, place id).
		@Override
		public void removePlace(String id, String userId) {
			Gw g = may(id, true);
			g.places.remove(place(g, userId));
		}

		// Called as (gateway id, place id, name).
		@Override
		public void renamePlace(String id, String key, String value) {
			place(may(id, true), key).name = value;
		}

		// This and the next two are called as (gateway id, place id, node id). A node is in one place at most.
		@Override
		public void addNodeToPlace(String placeId, String nodeId, String entryId) {
			Gw g = may(placeId, true);
			Pl p = place(g, nodeId);
			Nd n = onGateway(g, entryId);
			if (!p.nodes.contains(n.id)) {
				unplace(g, n.id);
				p.nodes.add(n.id);
			}
		}

		@Override
		public void removeNodeFromPlace(String placeId, String nodeId, String entryId) {
			Pl p = place(may(placeId, true), nodeId);
			if (!p.nodes.remove(entryId)) {
				throw notFound();
			}
			if (entryId.equals(p.preferred)) {
				p.preferred = null;
			}
		}

		@Override
		public void setPreferredNode(String placeId, String nodeId, String entryId) {
			Pl p = place(may(placeId, true), nodeId);
			if (!p.nodes.contains(entryId)) {
				throw notFound();
			}
			p.preferred = entryId;
		}

		// Called as (node id, gateway id): puts the node on my gateway unless another user has it.
		@Override
		public void transferNode(String nodeId, String userId) {
			Gw g = may(userId, true);
			Nd n = nd(nodeId);
			Gw old = n.gw == null ? null : gateways.get(n.gw);
			String o = old == null ? null : owner(old);
			if (o != null && !o.equals(me)) {
				throw denied();
			}
			if (old != g) {
				detach(n);
				n.gw = g.id;
			}
		}

		// Called as (gateway id, code): the gateway's security token makes it mine, whoever had it.
		@Override
		public void transferByCode(String transfer, String userId) {
			Gw g = gw(transfer);
			if (!g.securityToken.equals(userId)) {
				throw denied();
			}
			if (type(g, me) != OWNS) {
				release(g);
				g.perms.put(me, new Pm(OWNS));
			}
		}

		// invite and revokeInvitation are called as (user id, gateway id).
		@Override
		public void invite(String placeId, String userId) {
			Gw g = may(userId, true);
			us(placeId);
			if (!g.perms.containsKey(placeId)) {
				g.perms.put(placeId, new Pm(INVITED));
			}
		}

		// The owner takes a guest's permission back, or a guest gives up his own.
		@Override
		public void revokeInvitation(String placeId, String userId) {
			Gw g = gw(userId);
			Pm p = g.perms.get(placeId);
			if (p == null) {
				throw notFound();
			}
			if (p.type == OWNS || !me.equals(placeId) && type(g, me) != OWNS) {
				throw denied();
			}
			g.perms.remove(placeId);
		}

		@Override
		public Node renameNode(String nodeId, String name) {
			Nd n = mayNode(nodeId, false);
			n.name = name;
			return node(n);
		}

		@Override
		public Node registerNode(String gatewayId, String nodeId, String name) {
			transferNode(nodeId, gatewayId);
			return renameNode(nodeId, name);
		}

		@Override
		public void freeNode(String id) {
			detach(mayNode(id, true));
		}

		@Override
		public void freeGateway(String id) {
			release(may(id, true));
		}

		// Called as (gateway id, "{nodeId: \"<id>\", action: changeSmartPlug, state: <bool>}"): the plug switches and
		// its gateway reports the new state.
		@Override
		public void sendAction(String platformId, String action) {
			Gw g = may(platformId, false);
			JsonObject a = JsonParser.parseString(action).getAsJsonObject();
			Nd n = onGateway(g, a.get("nodeId").getAsString());
			if (n.nodeType != NodeType.SMART_PLUG || !"changeSmartPlug".equals(a.get("action").getAsString())) {
				throw new MalformedDataException(ExceptionCodes.WRONG_ARGUMENT);
			}
			report(g.id, "{\"gw_id\":" + g.id + ",\"nodes\":[{\"node_id\":" + n.id + ",\"node_type\":"
					+ Integer.parseInt(n.nodeType.getTypeCode()) + ",\"sensors\":[{\"sensor_type\":"
					+ UnitOfMeasurement.BOOLEAN.toEesyIdx() + ",\"value\":" + (a.get("state").getAsBoolean() ? 1 : 0) + "}]}]}");
		}

		// IRuleManagement: my rules on nodes I can reach

		private Rule[] mine(Predicate<Rl> p) {
			List<Rule> l = new ArrayList<>();
			for (Rl r : rules) {
				String gw = nodes.get(r.node).gw;
				if (r.user.equals(me) && gw != null && member(gateways.get(gw), me) && p.test(r)) {
					l.add(rule(r));
				}
			}
			return l.toArray(new Rule[0]);
		}

		private Rl find(String id, UnitOfMeasurement type) {
			for (Rl r : rules) {
				if (r.user.equals(me) && r.node.equals(id) && r.type == type) {
					return r;
				}
			}
			throw notFound();
		}

		@Override
		public Rule[] getExceededRules() {
			return mine(r -> r.exceeded);
		}

		@Override
		public Rule[] getAllNonAcknowledgeRules() {
			return mine(r -> !r.acknowledged);
		}

		@Override
		public Rule[] getAllRules() {
			return mine(r -> true);
		}

		@Override
		public Rule getRule(String id, UnitOfMeasurement type) {
			return rule(find(id, type));
		}

		// A new rule is not exceeded and has nothing to acknowledge.
		@Override
		public Rule setRule(String id, UnitOfMeasurement type, Double min, Double max, boolean enable) {
			mayNode(id, false);
			rules.removeIf(r -> r.user.equals(me) && r.node.equals(id) && r.type == type);
			Rl r = new Rl();
			r.user = me;
			r.node = id;
			r.type = type;
			r.lower = min;
			r.upper = max;
			r.enabled = enable;
			rules.add(r);
			return rule(r);
		}

		@Override
		public void removeRule(String id, UnitOfMeasurement type) {
			rules.remove(find(id, type));
		}

		@Override
		public void acknowledgeRule(String id, UnitOfMeasurement type) {
			find(id, type).acknowledged = true;
		}

		@Override
		public void acknowledgeAllRules() {
			for (Rl r : rules) {
				if (r.user.equals(me)) {
					r.acknowledged = true;
				}
			}
		}
	}
}
