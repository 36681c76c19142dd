/*
 * Reads node states straight from a gateway on the local network over HTTP and turns them into
 * local model objects. run posts a JSON request holding the gateway id, its security token and one
 * command of type 4. It parses the reply as a NodeResponse and builds a Node for each status of a
 * known type. Those nodes go into a single place of an owned Gateway, whose Permission is stored
 * in LocalConnection. Their data entries, with some units rescaled, are handed to
 * SensorValueManager; the listener learns only success or failure and never receives the node
 * list.
 */
package app.h2.calrorel.h2app.tasks;

import android.content.Context;

import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfo;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfoStore;
import app.h2.calrorel.h2app.repositories.SensorValueManager;
import app.h2.calrorel.h2app.utility.BosHelper;

import de.calrorel.h2.api.bos.DataEntry;
import de.calrorel.h2.api.bos.Gateway;
import de.calrorel.h2.api.bos.Measurement;
import de.calrorel.h2.api.bos.Node;
import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.Permission;
import de.calrorel.h2.api.bos.PermissionType;
import de.calrorel.h2.api.bos.Place;
import de.calrorel.h2.api.bos.RoomType;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.api.commands.NodeResponse;
import de.calrorel.h2.api.commands.NodeStatus;
import de.calrorel.h2.commons.serialize.CommandSerializationHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GetLocalInfoTask extends Thread {
    private GatewayInfo info;
    private ITaskListener<List<Node>> taskListener;
    private String ip;
    private Context context;

    private Random r = new Random(System.currentTimeMillis());
    private int timeOffset = 1;
    private boolean isLocal;

    public GetLocalInfoTask(GatewayInfo gatewayInfo, String ip, Context context, ITaskListener<List<Node>> taskListener) {
        this.taskListener = taskListener;
        this.info = gatewayInfo;
        this.ip = ip;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // ip is used as the host, with a port if one is included, over plain HTTP with no
            // path.
            URL myURL = new URL("http://" + ip);
            HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            // gw_id is written without quotes, so the gateway id must be numeric for the body to
            // be valid JSON; the token is placed inside quotes as is.
            String json = "{\n" +
                    "\t\"gw_id\": " + info.getGatewayId() + ",\n" +
                    "\t\"security_token\": \"" + info.getSecurityToken() + "\",\n" +
                    "\t\"commands\": [\n" +
                    "\t\t{\n" +
                    "\t\t\t\"com_type\": 4\n" +
                    "\t\t}\n" +
                    "\t]\n" +
                    "}";

            writer.write(json);
            writer.flush();
            writer.close();
            os.close();

            // Lines are joined with no separator between them before being parsed as JSON.
            String response = "";
            int responseCode = conn.getResponseCode();
            // Any other status skips all parsing and storage and reports false below.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    response += line;
                }

                // The address is recorded as soon as the gateway answers with 200, before the
                // reply is parsed.
                GatewayInfoStore.getInstance().updateIp(info.getGatewayId(), ip);

                NodeResponse r = CommandSerializationHelper.createGson().fromJson(response, NodeResponse.class);

                List<DataEntry> entries = new ArrayList<>();
                List<Node> nodes = new ArrayList<>();
                for (NodeStatus s : r.getNodes()) {
                    // get node type
                    NodeType t = NodeType.byTypeCode(s.getNode_type());

                    // Statuses whose type code NodeType does not know are dropped together with
                    // their data.
                    if (t == null) {
                        continue;
                    } else {
                        // create node
                        Node n = new Node(Long.toString(s.getNode_id()), BosHelper.getFriendlyName(t, context), t);
                        List<DataEntry> sEntries = s.toDataEntries();
                        for (DataEntry entry : sEntries) {
                            // Each entry points at the node just built, so the sensor store knows
                            // whose values they are.
                            entry.setNode(n);
                        }

                        entries.addAll(sEntries);

                        nodes.add(n);
                    }
                }


                // create entities for local gateway
                List<Place> places = new ArrayList<>();
                // Every local node goes into one place with the fixed id "local" and the
                // living-room type, labelled with the localized local-gateway string.
                places.add(new Place("local", null, context.getResources().getString(R.string.local_gateway), RoomType.LIVING_ROOM));
                places.get(0).getNodes().addAll(nodes);
                Gateway gateway = new Gateway(info.getGatewayId(), nodes, places);

                // An ownership permission with a null user, labelled with the gateway name
                // followed by the localized local suffix in parentheses.
                Permission p = new Permission(PermissionType.OWNS, null, gateway, info.getName() + " (" + context.getString(R.string.local) + ")");

                LocalConnection.getInstance().setPermission(p);


                for (DataEntry entry : entries) {
                    for (Measurement m : entry.getData()) {
                        // The gateway sends these three units in hundredths, e.g. 2150 becomes
                        // 21.5 °C and 101325 becomes 1013.25 hPa; other units are kept as sent.
                        if (m.getType() == UnitOfMeasurement.TEMPERATURE_CELCIUS || m.getType() == UnitOfMeasurement.HUMIDITY_PERCENT || m.getType() == UnitOfMeasurement.PRESSURE_HECTOPASCAL) {
                            m.setValue(m.getValue() / 100.0);
                        }
                    }

                    entry.setTimestamp(entry.getTimestamp());
                    SensorValueManager.getInstance().addData(entry);
                }
            }

            // True only for HTTP 200. A parse or storage error after that ends in the catch
            // instead, with the exception message.
            if (taskListener != null) taskListener.notifyDone(responseCode == HttpURLConnection.HTTP_OK, null, null);
        } catch (Exception e) {
            if (taskListener != null) taskListener.notifyDone(false, e.getMessage(), null);
        }
    }
}
