/*
 * Turns MQTT messages from the cloud into stored sensor readings. Each run works only while
 * CloudConnection reports a connection. It opens new connections, and their topic callbacks all
 * feed processMessage. processMessage parses the payload as a NodeResponse or, failing that, as an
 * EesyDataMessage, rescales raw values in correctValues and hands each entry to
 * SensorValueManager. The fields managers and subscribed are the only state kept between runs.
 * When the permission cache reads as stale, the permissions are reloaded into PermissionsCache and
 * GatewayInfoStore before the gateway loop.
 */
package app.h2.calrorel.h2app.cloud.integration;

import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfoStore;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.messaging.MessagingService;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.tasks.LoadHistoricalDataCache;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.calrorel.h2.api.bos.CertificateWithKeys;
import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.commands.NodeResponse;
import de.calrorel.h2.api.eesyformat.EesyDataMessage;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Runnable that opens AWS IoT MQTT connections: one for the user topic, then one per gateway found
 * in the cached permissions. Later runs skip the user topic once it is open, and the gateways
 * already in subscribed.
 */
public class MQTTConnection implements Runnable {
	private static final String IOT_ENDPOINT = "iot-endpoint.example";
	private static final Gson GSON = AppSerializationHelper.createGson();
	/**
	 * Gateway ids that already have a connection; Set.add returning false is what stops a gateway
	 * from being connected twice, even after the permissions are reloaded.
	 */
	private Set<String> subscribed = new HashSet<>();
	private CloudConnection connection;
	/**
	 * MQTT managers keyed by the user id or by a gateway id; the user id's presence here is the
	 * only guard against opening the user connection again.
	 */
	private Map<String, AWSIotMqttManager> managers = new HashMap<>();

	public MQTTConnection(CloudConnection connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		// While offline nothing changes, so the next run simply tries again.
		if (CloudConnection.isConnected()) {
			try {
				// The two try blocks are separate, so if getMe or the permission grant throws
				// here, the gateway connections below are still attempted.
				String sub = connection.getUserManager().getMe().getUserId();
				connection.getInfrastructureManager()
						.grantIDPPermissions(connection.getProvider().getIdentityId());
				// the user connection is opened once, kept under the user id like a gateway's
				if (sub != null && !managers.containsKey(sub)) {
					final AWSIotMqttManager mqttManager = new AWSIotMqttManager(UUID.randomUUID().toString(), IOT_ENDPOINT);
					// Topics are subscribed only inside this status callback when the status is
					// Connected, so every later Connected status subscribes again.
					mqttManager.connect(connection.getProvider(), new AWSIotMqttClientStatusCallback() {
						@Override
						public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
							if (throwable != null) {
								throwable.printStackTrace();
							}
							if (status == AWSIotMqttClientStatus.Connected) {
								mqttManager.subscribeToTopic("idmtest", AWSIotMqttQos.QOS0, new AWSIotMqttNewMessageCallback() {
									@Override
									public void onMessageArrived(String s, byte[] data) {
										processMessage(data, true);
									}
								});
							}
						}
					});
					// Stored as soon as connect is requested, not when Connected arrives, so the
					// containsKey check skips this user on the next run.
					managers.put(sub, mqttManager);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Null means the cache is empty, marked dirty or older than 60 seconds, so the
				// list is fetched again, which also restamps the cache.
				if (PermissionsCache.getInstance().getPermissions() == null) {
					List<Permission> loaded = Arrays.asList(connection.getInfrastructureManager().getPermissions());
					PermissionsCache.getInstance().setPermissions(loaded);
					// remembered for the local login, as LoadPermissionsTask does with what it loads
					GatewayInfoStore.getInstance().updateInfos(loaded);
				}
				connection.getInfrastructureManager().grantIDPPermissions(connection.getProvider().getIdentityId());
				List<Permission> perms = PermissionsCache.getInstance().getPermissions();
				if (perms != null) {
					for (final Permission p : perms) {
						if (subscribed.add(p.getTarget().getGatewayId())) {
							// Each gateway gets its own client with a random client id.
							final AWSIotMqttManager mqttManager = new AWSIotMqttManager(UUID.randomUUID().toString(), IOT_ENDPOINT);
							mqttManager.connect(connection.getProvider(), new AWSIotMqttClientStatusCallback() {
								@Override
								public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
									if (throwable != null) {
										throwable.printStackTrace();
									}
									if (status == AWSIotMqttClientStatus.Connected) {
										// History data is passed with historical true so its nodes
										// get marked loaded; the _sensors topic below passes false
										// and skips that.
										mqttManager.subscribeToTopic(p.getTarget().getGatewayId()+"_history", AWSIotMqttQos.QOS0, new AWSIotMqttNewMessageCallback() {
											@Override
											public void onMessageArrived(String s, byte[] data) {
												processMessage(data, true);
											}
										});
										mqttManager.subscribeToTopic(p.getTarget().getGatewayId()+"_sensors", AWSIotMqttQos.QOS0, new AWSIotMqttNewMessageCallback() {
											@Override
											public void onMessageArrived(String s, byte[] data) {
												processMessage(data, false);
											}
										});
									}
								}
							});
							MessagingService.getInstance().sendMessage("Connected", null);
							managers.put(p.getTarget().getGatewayId(), mqttManager);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any exception in the NodeResponse path, including one thrown while storing entries, sends
	 * the same text to the eesy parser, and the outer catch only logs. The historical flag has no
	 * effect on eesy messages.
	 */
	private void processMessage(byte[] payload, boolean historical) {
		try {
			// Decoded with the platform default charset.
			String msg = new String(payload);
			try {
				NodeResponse resp = GSON.fromJson(msg, NodeResponse.class);
				// an eesy message has no gateway id, so it is read below
				if (resp != null && resp.getGw_id() == 0) {
					throw new JsonParseException("not a node response");
				}
				if (resp != null) {
					List<DataEntry> entries = resp.toDataEntries();
					correctValues(entries);
					for (DataEntry entry : entries) {
						if (historical) {
							LoadHistoricalDataCache.markLoaded(entry.getNode().getId());
						}
						// overly large timestamps are scaled down by 1000
						if (entry.getTimestamp() > 99999999999999L) {
							entry.setTimestamp(entry.getTimestamp()/1000);
						}
						SensorValueManager.getInstance().addData(entry);
					}
				}
			} catch (Exception e) {
				// not a node response, fall back to the eesy format
				EesyDataMessage eesy = GSON.fromJson(msg, EesyDataMessage.class);
				if (eesy != null) {
					List<DataEntry> entries = eesy.getDataEntries();
					correctValues(entries);
					for (DataEntry entry : entries) {
						SensorValueManager.getInstance().addData(entry);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rescales readings in place. Pressure and humidity are divided by 100, so 101325 becomes
	 * 1013.25 and 4550 becomes 45.5. Types not listed keep their value.
	 */
	private void correctValues(List<DataEntry> entries) {
		for (DataEntry e : entries) {
			for (Measurement measurement : e.getData()) {
				switch (measurement.getType()) {
					case PRESSURE_HECTOPASCAL:
					case HUMIDITY_PERCENT:
						measurement.setValue(measurement.getValue() / 100.0);
						break;
					case TEMPERATURE_CELCIUS:
						// Truncated to int only to inspect the bit pattern; below 32768 the
						// original double is used as is.
						int i = new Double(measurement.getValue()).intValue();

						double value = measurement.getValue();
						// raw values of 32768 and above are negative 16-bit two's complement numbers
						if (i >= 32768) {
							// Keeps the low 16 bits, inverts them and subtracts one more. Raw
							// 65036 inverts to 499, giving -500 and a reading of -5.0; 65535
							// inverts to 0, giving -1 and -0.01.
							String binaryString = Integer.toBinaryString(i);
							if (binaryString.length() > 16) {
								binaryString = binaryString.substring(binaryString.length() - 16);
							}

							while (binaryString.length() < 16) {
								binaryString = "0" + binaryString;
							}

							String newString = "";
							for (int j = 0; j < binaryString.length(); j++) {
								char c = binaryString.charAt(j);
								newString += c == '0' ? "1" : "0";
							}

							value = (Integer.parseInt(newString, 2) * -1) - 1;
						}

						// A positive raw value such as 2150 ends up as 21.5.
						measurement.setValue(value / 100.0);
						break;
				}
			}
		}
	}

	/**
	 * Builds an in-memory KeyStore from a PEM certificate and a PEM private key held as strings,
	 * with the key algorithm read from the SampleUtil config.
	 */
	private KeyStore getKeyStore(CertificateWithKeys cwk) throws GeneralSecurityException, IOException {
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

		Certificate certificate = certFactory.generateCertificate(
				new ByteArrayInputStream(cwk.getPem().getBytes()));
		PrivateKey privateKey = PrivateKeyReader.getPrivateKey(
				new ByteArrayInputStream(cwk.getPrivateKey().getBytes()),
				SampleUtil.getConfig("keyAlgorithm"));

		SampleUtil.KeyStorePasswordPair pair = SampleUtil.getKeyStorePasswordPair(Arrays.asList(certificate), privateKey);
		return pair.keyStore;

	}
}
