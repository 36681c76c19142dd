/*
 * Switches a smart plug on or off by sending a command over HTTP directly to the gateway at the
 * given IP address, not through the cloud connection. doInBackground reads the gateway id and
 * security token from LocalConnection's GatewayInfo. It builds one ActuatorCommand holding a
 * single boolean state, serializes it with the command Gson and POSTs the JSON. Only an HTTP 200
 * response counts as success. onPostExecute hands that result to the listener without a message.
 */
package app.h2.calrorel.h2app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.h2.calrorel.h2app.cloud.integration.LocalConnection;
import app.h2.calrorel.h2app.cloud.integration.data.GatewayInfo;

import de.calrorel.h2.api.bos.NodeType;
import de.calrorel.h2.api.bos.UnitOfMeasurement;
import de.calrorel.h2.api.commands.ActuatorCommand;
import de.calrorel.h2.api.commands.ActuatorCommandParam;
import de.calrorel.h2.api.commands.GatewayCommand;
import de.calrorel.h2.api.commands.GatewayCommandMessage;
import de.calrorel.h2.commons.serialize.CommandSerializationHelper;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Task will be used to control a smartplug.
 */

public class SwitchSmartplugTask extends AsyncTask<Void, Void, Boolean> {
    private boolean on;

    private Activity context;
    private String ip;
    private String nodeId;
    private Boolean result;

    private ITaskListener<Void> listener;

    public SwitchSmartplugTask(ITaskListener<Void> listener, String ip, String nodeId, boolean on, Activity context) {
        this.listener = listener;
        this.nodeId = nodeId;
        this.on = on;
        this.context = context;
        this.ip = ip;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The local gateway takes commands as GetLocalInfoTask sends them: gw_id, security_token
        // and the command list, by HTTP POST.
        try {
            GatewayInfo info = LocalConnection.getInstance().getGatewayInfo();
            List<ActuatorCommandParam> states = new ArrayList<>();
            // The state is encoded as 1 for on and 0 for off, indexed by the boolean unit of
            // measurement.
            states.add(new ActuatorCommandParam(UnitOfMeasurement.BOOLEAN.toEesyIdx(), on ? 1 : 0));
            List<GatewayCommand> commands = new ArrayList<>();
            // nodeId, and the gateway id on the next line, must be decimal strings; a non-numeric
            // value throws NumberFormatException, which is caught below and reported as false.
            commands.add(new ActuatorCommand(Long.parseLong(nodeId), Integer.parseInt(NodeType.SMART_PLUG.getTypeCode()), states));
            String json = CommandSerializationHelper.createGson().toJson(new GatewayCommandMessage(Long.parseLong(info.getGatewayId()), info.getSecurityToken(), commands));

            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ip).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            Writer writer = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer.write(json);
            writer.close();
            // Closing the writer finishes the request body before getResponseCode waits for the
            // server's status.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (listener != null) {
            listener.notifyDone(success, null, null);
        }
    }
}
